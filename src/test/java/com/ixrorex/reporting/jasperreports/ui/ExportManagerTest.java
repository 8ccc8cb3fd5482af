package com.ixrorex.reporting.jasperreports.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixrorex.reporting.jasperreports.example.ExportExample;

import java.io.File;
import java.text.SimpleDateFormat;

import org.eclipse.core.runtime.IStatus;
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
    Gui.when("Export", shell -> {
      Gui.find(shell, Text.class, null).setText(file.getPath());
      Gui.press(shell, format);
      Gui.press(shell, "OK");
    });
    parameters.run();
    return Gui.runExport(() -> new ExportManager().export(ExportExample.sampleReports()));
  }

  @Test
  public void exportsBothReportsToPdfWithTheTypedValues() throws Exception {
    File pdf = new File(folder.getRoot(), "out.pdf");
    String date = new SimpleDateFormat().format(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2026-03-04 10:30"));
    IStatus status = export("PDF", pdf, () -> Gui.when("Input parameter values", 2, shell -> {
      ((Text) Gui.field(shell, "Title")).setText("Typed title");
      ((Text) Gui.field(shell, "Count")).setText("42");
      Gui.find((DatePickerCombo) Gui.field(shell, "From"), Text.class, null).setText(date);
      ((Combo) Gui.field(shell, "Active")).select(1);
      Gui.press(shell, "Accept");
    }));
    assertEquals(IStatus.OK, status.getSeverity());
    String text = Gui.pdfText(pdf);
    for (String expected : new String[] { "Apples", "Pears", "Hammers", "Nails, long", "Title: Typed title", "Count: 42 Active: false", "From: 2026-03-04" })
      assertTrue(expected + " in " + text, text.contains(expected));
  }
}
