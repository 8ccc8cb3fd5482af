package com.ixrorex.reporting.jasperreports.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixrorex.reporting.jasperreports.example.ExportExample;
import com.ixrorex.reporting.jasperreports.example.SampleReport;
import com.ixrorex.reporting.jasperreports.report.IRenderableJasperReport;
import com.ixrorex.reporting.jasperreports.report.JasperReportFormat;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.swt.widgets.Shell;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JasperReportManagerTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /** Outside Eclipse the direct calls write to the name given, or to the first report's sanitized name. */
  @Test
  public void directCallsWriteTheirFiles() throws Exception {
    IRenderableJasperReport[] reports = ExportExample.sampleReports();
    File pdf = new File(folder.getRoot(), "direct.pdf");
    JasperReportManager.printReport(reports[0].getJasperPrint(), pdf.getPath(), JasperReportFormat.PDF_FORMAT);
    assertTrue(Gui.pdfText(pdf).contains("Apples"));

    File raw = new File(folder.getRoot(), "raw.csv");
    JasperReportManager.exportRawReportDataAsCSV(reports[1], raw.getPath(), JasperReportFormat.CSVRAW_FORMAT);
    assertTrue(Files.readString(raw.toPath()).startsWith("item,amount\nHammers,7.25\n"));

    File named = new File("Q1_ north_south.csv");
    try {
      JasperReportManager.exportJasperReport(new IRenderableJasperReport[] { new SampleReport("Q1: north/south", new Object[0]), reports[1] },
          JasperReportFormat.CSV_FORMAT);
      assertTrue(Files.readString(named.toPath()).contains("Hammers"));
    }
    finally {
      named.delete();
    }
  }

  /** The save dialog gives the typed path with the extension added, or null on Cancel. */
  @Test
  public void saveAsDialogGivesTheChosenPath() {
    // The application's window, shown without taking the keyboard, which goes to the dialog under the pointer.
    Shell application = new Shell(Gui.display);
    application.setVisible(true);
    try {
      Gui.display.timerExec(2000, () -> Gui.type(folder.getRoot() + "/chosen\r"));
      assertEquals(folder.getRoot() + "/chosen.pdf", JasperReportManager.getSaveAsFileName("pdf", "report"));
      Gui.display.timerExec(2000, () -> Gui.type("\u001b"));
      assertNull(JasperReportManager.getSaveAsFileName("pdf", "report"));
    }
    finally {
      application.dispose();
    }
  }
}
