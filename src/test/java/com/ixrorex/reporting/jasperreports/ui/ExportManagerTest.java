/*
 * Runs whole exports of the two sample reports through the dialogs and checks what is written:
 * both reports in each file format, typed parameter values in the PDF, a caller on a background
 * thread, an error for a file that cannot be created, and the raw CSV rows. Actions for each
 * dialog are queued with Gui.when before the export starts, and runExport spins the UI loop until
 * the export job reports its result.
 */
package com.ixrorex.reporting.jasperreports.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixrorex.reporting.jasperreports.example.ExportExample;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Text;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExportManagerTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /** Export dialog to a file and format, then the parameter dialog of each report. */
  static IStatus export(String format, File file, Runnable parameters) {
    // The export dialog's action is queued before the parameter dialogs' actions; all of them fire
    // from timers once the loop spins.
    choose(format, file);
    parameters.run();
    // This is null when the job has not finished within runExport's minute.
    return Gui.runExport(() -> new ExportManager().export(ExportExample.sampleReports()));
  }

  static void choose(String format, File file) {
    Gui.when("Export", shell -> {
      Gui.find(shell, Text.class, null).setText(file.getPath());
      Gui.press(shell, format);
      Gui.press(shell, "OK");
    });
  }

  @Test
  public void exportsBothReportsToPdfWithTheTypedValues() throws Exception {
    File pdf = new File(folder.getRoot(), "out.pdf");
    // Turns a fixed time into text in SimpleDateFormat's default pattern for the locale; the PDF
    // is then expected to show From: 2026-03-04.
    String date = new SimpleDateFormat().format(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2026-03-04 10:30"));
    // Runs twice, once for each sample report's parameter dialog.
    IStatus status = export("PDF", pdf, () -> Gui.when("Input parameter values", 2, shell -> {
      ((Text) Gui.field(shell, "Title")).setText("Typed title");
      ((Text) Gui.field(shell, "Count")).setText("42");
      // The date field is a DatePickerCombo, and the typed date goes into its inner Text.
      Gui.find((DatePickerCombo) Gui.field(shell, "From"), Text.class, null).setText(date);
      ((Combo) Gui.field(shell, "Active")).select(1);
      Gui.press(shell, "Accept");
    }));
    assertEquals(IStatus.OK, status.getSeverity());
    String text = Gui.pdfText(pdf);
    for (String expected : new String[] { "Apples", "Pears", "Hammers", "Nails, \"long\"", "Title: Typed title", "Count: 42 Active: false", "From: 2026-03-04" })
      assertTrue(expected + " in " + text, text.contains(expected));
  }

  /** A caller on a background thread waits while the dialogs run on the UI thread. */
  @Test
  public void exportsForACallerOnABackgroundThread() throws Exception {
    File pdf = new File(folder.getRoot(), "background.pdf");
    choose("PDF", pdf);
    accept();
    // The new thread returns at once, so runExport keeps the UI loop running for the dialogs until
    // the job is done.
    IStatus status = Gui.runExport(() -> new Thread(() -> new ExportManager().export(ExportExample.sampleReports())).start());
    // Drops any action whose dialog did not open, so it cannot fire in a later test.
    Gui.clear();
    assertTrue("the export ended: " + status, status != null && status.isOK());
    assertTrue(Gui.pdfText(pdf).contains("Hammers"));
  }

  static void accept() {
    Gui.when("Input parameter values", 2, shell -> Gui.press(shell, "Accept"));
  }

  /** Each file format holds both reports; HTML, XML, CSV and Text are filled as one page a report. */
  @Test
  public void writesEachFileFormatWithBothReports() throws Exception {
    String[][] formats = { { "HTML", "html" }, { "XLS", "xls" }, { "XML", "xml" }, { "CSV", "csv" }, { "RTF", "rtf" }, { "Text", "txt" } };
    for (String[] format : formats) {
      // The name has no extension, and the file is read back as out plus the format's extension.
      IStatus status = export(format[0], new File(folder.getRoot(), "out"), ExportManagerTest::accept);
      assertEquals(format[0], IStatus.OK, status.getSeverity());
      File file = new File(folder.getRoot(), "out." + format[1]);
      String text = format[0].equals("XLS") ? xlsText(file) : new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
      assertTrue(format[0] + ": " + text, text.contains("Apples") && text.contains("Hammers"));
    }
    String xml = new String(Files.readAllBytes(new File(folder.getRoot(), "out.xml").toPath()), StandardCharsets.UTF_8);
    assertTrue(xml, xml.contains("pageHeight=\"140\""));
  }

  private static String xlsText(File file) throws Exception {
    StringBuilder text = new StringBuilder();
    // XLS is binary, so its text is gathered cell by cell, one per line.
    try (HSSFWorkbook workbook = new HSSFWorkbook(new FileInputStream(file))) {
      for (Sheet sheet : workbook)
        for (Row row : sheet)
          for (Cell cell : row)
            text.append(cell.toString()).append('\n');
    }
    return text.toString();
  }

  @Test
  public void aFileThatCannotBeWrittenEndsInAnErrorNamingIt() {
    // The folder missing does not exist under the temporary root, so the PDF cannot be created.
    File file = new File(folder.getRoot(), "missing/out.pdf");
    IStatus status = export("PDF", file, ExportManagerTest::accept);
    assertEquals(IStatus.ERROR, status.getSeverity());
    assertTrue(status.getMessage(), status.getMessage().contains(file.getPath()));
  }

  /** CSV Raw asks for no parameters and writes every report's rows, quoted where CSV needs it. */
  @Test
  public void csvRawWritesTheRowsOfEveryReport() throws Exception {
    File file = new File(folder.getRoot(), "raw.csv");
    // This old content must be replaced, not extended; ticking the overwrite box keeps the dialog
    // from asking first.
    Files.writeString(file.toPath(), "old content\n");
    Gui.when("Export", shell -> {
      Gui.find(shell, Text.class, null).setText(file.getPath());
      Gui.press(shell, "CSV Raw");
      Gui.find(shell, Button.class, "Overwrite existing files without warning").setSelection(true);
      Gui.press(shell, "OK");
    });
    boolean[] asked = { false };
    // Closes a parameter dialog if one appears, so the test ends and the flag records it.
    Gui.when("Input parameter values", shell -> {
      asked[0] = true;
      shell.close();
    });
    new ExportManager().export(ExportExample.sampleReports());
    Gui.clear();
    assertFalse(asked[0]);
    // Trace: each report writes its header item,amount and then a line per row. Nails, "long"
    // holds a comma and quotes, so it is wrapped in quotes with each quote doubled.
    assertEquals("item,amount\nApples,12.5\nPears,3.0\nitem,amount\nHammers,7.25\n\"Nails, \"\"long\"\"\",0.5\n", Files.readString(file.toPath()));
  }
}
