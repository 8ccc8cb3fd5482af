/*
 * Checks printing and print preview end to end through ExportManager. Print tests answer Java's
 * Swing print dialog from a background thread, then poll the printer's output folder for files
 * changed since the test began and count their pages with PdfReader. The preview test finds the
 * viewer shell and counts its page images, and the last test checks the error status an empty
 * report gives.
 */
package com.ixrorex.reporting.jasperreports.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixrorex.reporting.jasperreports.example.ExportExample;
import com.ixrorex.reporting.jasperreports.example.SampleReport;
import com.ixrorex.reporting.jasperreports.report.IRenderableJasperReport;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import com.lowagie.text.pdf.PdfReader;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Printing goes to the CUPS queue PDF, whose cups-pdf printer writes each job to ~/PDF. */
public class PrintTest {
  private static final File PRINTED = new File(System.getProperty("user.home"), "PDF");

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /** Presses the button of Java's print dialog once it is open, from a thread of its own. */
  private static void answerPrintDialog(String button) {
    // Every 100 ms, searches all showing AWT windows for a button with the given text and clicks
    // the first one found; the click goes through invokeLater so it runs on the AWT event thread,
    // and the thread ends after that one click.
    Thread answer = new Thread(() -> {
      while (true) {
        for (Window window : Window.getWindows()) {
          AbstractButton found = window.isShowing() ? find(window, button) : null;
          if (found != null) {
            SwingUtilities.invokeLater(found::doClick);
            return;
          }
        }
        Gui.sleep(100);
      }
    });
    // Daemon, so a dialog that never opens leaves a polling thread that does not keep the JVM from
    // exiting.
    answer.setDaemon(true);
    answer.start();
  }

  private static AbstractButton find(Container container, String text) {
    for (Component child : container.getComponents()) {
      if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))
        return (AbstractButton) child;
      AbstractButton found = child instanceof Container ? find((Container) child, text) : null;
      if (found != null)
        return found;
    }
    return null;
  }

  private static List<File> printedSince(long since) {
    List<File> printed = new ArrayList<File>();
    // listFiles gives null when the folder is missing or unreadable, which counts as nothing
    // printed; empty files are left out as not yet written.
    File[] files = PRINTED.listFiles();
    for (File file : files == null ? new File[0] : files)
      if (file.lastModified() >= since && file.length() > 0)
        printed.add(file);
    return printed;
  }

  /** @return the file printed since the time, once it is complete */
  private static File awaitPrinted(long since) {
    // Up to 600 polls of Gui.spin(100), about a minute, before failing; the one-second sleep after
    // a file appears gives the printer time to finish writing it before it is read.
    for (int i = 0; i < 600; i++) {
      List<File> printed = printedSince(since);
      if (!printed.isEmpty()) {
        Gui.sleep(1000);
        return printed.get(0);
      }
      Gui.spin(100);
    }
    throw new AssertionError("nothing printed to " + PRINTED);
  }

  private static int pages(File pdf) throws Exception {
    PdfReader reader = new PdfReader(pdf.getPath());
    try {
      return reader.getNumberOfPages();
    }
    finally {
      reader.close();
    }
  }

  @Test
  public void printSendsBothReportsToThePrinter() throws Exception {
    long since = System.currentTimeMillis();
    answerPrintDialog("Print");
    IStatus status = ExportManagerTest.export("Print", new File(folder.getRoot(), "print"), ExportManagerTest::accept);
    assertEquals(IStatus.OK, status.getSeverity());
    // Two pages in one printed file show both sample reports went into a single job.
    assertEquals(2, pages(awaitPrinted(since)));
  }

  /** A cancelled print dialog prints nothing; the next, confirmed, prints the one report. */
  @Test
  public void printReportPrintsWhatTheDialogConfirms() throws Exception {
    long since = System.currentTimeMillis();
    answerPrintDialog("Cancel");
    new ExportManager().printReport(ExportExample.sampleReports()[0].getJasperPrint());
    Gui.spin(3000);
    // Three seconds without a new file shows the cancelled dialog printed nothing; the same start
    // time is kept, so the file awaited next is the confirmed print of the one report.
    assertEquals(List.of(), printedSince(since));
    answerPrintDialog("Print");
    new ExportManager().printReport(ExportExample.sampleReports()[1].getJasperPrint());
    assertEquals(1, pages(awaitPrinted(since)));
  }

  @Test
  public void printPreviewShowsThePagesOfBothReports() {
    IStatus status = ExportManagerTest.export("Print Preview", new File(folder.getRoot(), "preview"), ExportManagerTest::accept);
    assertEquals(IStatus.OK, status.getSeverity());
    Shell viewer = null;
    // Up to 100 looks with Gui.spin(100) between them, about ten seconds, for a visible shell
    // whose title starts with Print Preview.
    for (int i = 0; i < 100 && viewer == null; i++) {
      Gui.spin(100);
      for (Shell shell : Gui.display.getShells())
        if (shell.isVisible() && shell.getText().startsWith("Print Preview"))
          viewer = shell;
    }
    int pages = 0;
    // Counts the siblings of the first label found that carry an image, one per rendered page.
    for (Control page : Gui.find(viewer, Label.class, null).getParent().getChildren())
      pages += ((Label) page).getImage() != null ? 1 : 0;
    viewer.close();
    assertEquals(2, pages);
  }

  @Test
  public void anEmptyReportHasNoPreview() {
    File file = new File(folder.getRoot(), "empty");
    ExportManagerTest.choose("Print Preview", file);
    Gui.when("Input parameter values", shell -> Gui.press(shell, "Accept"));
    IStatus status = Gui.runExport(() -> new ExportManager().export(new IRenderableJasperReport[] { new SampleReport("Empty", new Object[0]) }));
    assertTrue(!status.isOK() && status.getChildren().length == 2);
    // The first child names the chosen file with .pdf added; the second gives why an empty report
    // gets no preview.
    assertEquals("Error creating report: " + file.getPath() + ".pdf", status.getChildren()[0].getMessage());
    assertEquals("Empty report returned, so print preview is not available.", status.getChildren()[1].getMessage());
  }
}
