// Stand-in for the SWT report viewer application, which no registry serves: a window showing the
// pages of a report, one after another, as JasperReports renders them.
package com.jasperassistant.designer.viewer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ViewerApp {
  private final ReportViewer reportViewer = new ReportViewer();

  /** Holds the report to show. */
  public static class ReportViewer {
    private JasperPrint document;

    public void setDocument(JasperPrint document) {
      this.document = document;
    }
  }

  public ReportViewer getReportViewer() {
    return reportViewer;
  }

  /** Opens the viewer window on the current (UI) thread, a page image per page. */
  public void open() {
    JasperPrint document = reportViewer.document;
    Shell shell = new Shell(Display.getCurrent());
    shell.setText("Print Preview - " + document.getName());
    shell.setLayout(new FillLayout());
    ScrolledComposite scroll = new ScrolledComposite(shell, SWT.V_SCROLL | SWT.H_SCROLL);
    Composite pages = new Composite(scroll, SWT.NONE);
    pages.setLayout(new GridLayout());
    for (int i = 0; i < document.getPages().size(); i++) {
      Image image = new Image(shell.getDisplay(), new ByteArrayInputStream(renderPage(document, i)));
      Label page = new Label(pages, SWT.BORDER);
      page.setImage(image);
      page.addDisposeListener(e -> image.dispose());
    }
    scroll.setContent(pages);
    pages.setSize(pages.computeSize(SWT.DEFAULT, SWT.DEFAULT));
    shell.setSize(document.getPageWidth() + 60, 700);
    shell.open();
  }

  private static byte[] renderPage(JasperPrint document, int pageIndex) {
    try {
      ByteArrayOutputStream png = new ByteArrayOutputStream();
      ImageIO.write((BufferedImage) JasperPrintManager.printPageToImage(document, pageIndex, 1f), "png", png);
      return png.toByteArray();
    }
    catch (JRException | IOException e) {
      throw new IllegalStateException("Cannot render page " + (pageIndex + 1), e);
    }
  }
}
