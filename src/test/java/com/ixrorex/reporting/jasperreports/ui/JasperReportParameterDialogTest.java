/*
 * Drives the report-parameter input dialog through the Gui helpers and checks what it leaves
 * behind. Each test arranges its answers with Gui.when before the dialog or export opens. It then
 * checks either the parameter map, which after Accept holds converted values in place of the
 * design parameters, or the exported PDF. The last test pins how Java types and type names map to
 * ReportParameterType.
 */
package com.ixrorex.reporting.jasperreports.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixrorex.reporting.jasperreports.example.ExportExample;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.design.JRDesignParameter;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JasperReportParameterDialogTest {
  private static final String TITLE = "Input parameter values";

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Each parameter is named prefix plus simple type name, so "v" with Integer.class gives
   * "vInteger"; the LinkedHashMap keeps the types' order, which the expected label list relies on.
   */
  private static Map<String, Object> parameters(String prefix, Class<?>... types) {
    Map<String, Object> parameters = new LinkedHashMap<String, Object>();
    for (Class<?> type : types) {
      JRDesignParameter parameter = new JRDesignParameter();
      parameter.setName(prefix + type.getSimpleName());
      parameter.setValueClass(type);
      parameters.put(parameter.getName(), parameter);
    }
    return parameters;
  }

  private static Text text(Shell shell, String name) {
    return (Text) Gui.field(shell, name);
  }

  /** @return the parameters whose type label is red */
  private static List<String> red(Shell shell, Map<String, Object> parameters) {
    List<String> red = new ArrayList<String>();
    for (String name : parameters.keySet())
      if (Gui.typeLabel(shell, name).getForeground().getRGB().equals(new RGB(255, 0, 0)))
        red.add(name);
    return red;
  }

  /** A bad value keeps the dialog open with its type label red; once mended, Accept converts every value. */
  @Test
  public void validatesEachTypeAndConvertsTheValues() throws Exception {
    Map<String, Object> parameters = parameters("v", Integer.class, Long.class, Float.class, Date.class, String.class);
    List<Object> seen = new ArrayList<Object>();
    Gui.when(TITLE, shell -> {
      for (String name : parameters.keySet())
        seen.add(Gui.typeLabel(shell, name).getText());
      DatePickerCombo picker = (DatePickerCombo) Gui.field(shell, "vDate");
      // Each value is out of reach for its type: 3000000000 is above Integer's largest value
      // 2147483647, 1.5 is no whole number for a Long, and x is no number at all.
      String[][] bad = { { "vInteger", "3000000000" }, { "vLong", "1.5" }, { "vFloat", "x" } };
      for (String[] field : bad) {
        text(shell, field[0]).setText(field[1]);
        Gui.press(shell, "Accept");
        seen.add(red(shell, parameters));
        // Clearing the field before the next try keeps only one field bad at a time, so each red
        // list holds a single name.
        text(shell, field[0]).setText("");
      }
      // Month 13 and day 45 make no date, so the vDate label turns red.
      Gui.find(picker, Text.class, null).setText("13/45/26, 9:00 AM");
      Gui.press(shell, "Accept");
      seen.add(red(shell, parameters));
      // the drop-down calendar: a click on a day sets the text and closes it
      Gui.find(picker, Button.class, "").notifyListeners(SWT.Selection, null);
      Shell popup = null;
      for (Shell open : Gui.display.getShells())
        if (Gui.find(open, DateTime.class, null) != null)
          popup = open;
      DateTime calendar = Gui.find(popup, DateTime.class, null);
      // SWT's DateTime counts months from zero, so month 2 is March and the stored date reads
      // 2026-03-04.
      calendar.setDate(2026, 2, 4);
      calendar.notifyListeners(SWT.Selection, null);
      seen.add(popup.isDisposed());
      text(shell, "vInteger").setText("42");
      text(shell, "vLong").setText("3000000000");
      text(shell, "vFloat").setText("1.5");
      Gui.press(shell, "Accept");
    });
    assertEquals(Window.OK, new JasperReportParameterDialog(null, parameters, new LinkedHashMap<String, Object>()).open());
    // Long shares the "(Integer)" label with Integer and Float shows as "(Decimal)"; each
    // bracketed list is the red labels after one failed Accept, and true is the popup closed by
    // the day click.
    assertEquals("[(Integer), (Integer), (Decimal), (Date and time), (String), [vInteger], [vLong], [vFloat], [vDate], true]", seen.toString());
    assertEquals(Integer.valueOf(42), parameters.get("vInteger"));
    assertEquals(Long.valueOf(3000000000L), parameters.get("vLong"));
    assertEquals(Float.valueOf(1.5f), parameters.get("vFloat"));
    assertEquals("2026-03-04", new SimpleDateFormat("yyyy-MM-dd").format(parameters.get("vDate")));
    // A String left empty is stored as null, not as an empty string, and its key stays in the map.
    assertTrue(parameters.containsKey("vString") && parameters.get("vString") == null);
  }

  /** Ignore goes on with every prompted parameter null, over the report's own values. */
  @Test
  public void ignoreFillsTheReportsWithNulls() throws Exception {
    File pdf = new File(folder.getRoot(), "ignored.pdf");
    ExportManagerTest.export("PDF", pdf, () -> Gui.when(TITLE, 2, shell -> Gui.press(shell, "Ignore")));
    String text = Gui.pdfText(pdf);
    assertTrue(text, text.contains("Title: null") && text.contains("Count: null Active: null") && text.contains("Hammers"));
  }

  @Test
  public void cancelStopsTheExport() {
    File pdf = new File(folder.getRoot(), "cancelled.pdf");
    ExportManagerTest.choose("PDF", pdf);
    Gui.when(TITLE, shell -> Gui.press(shell, "Cancel"));
    new ExportManager().export(ExportExample.sampleReports());
    // Waits until the Eclipse job manager has no job running or waiting, calling Gui.spin in 50 ms
    // steps meanwhile, so the file check runs after the export job has ended.
    while (!Job.getJobManager().isIdle())
      Gui.spin(50);
    assertFalse(pdf.exists());
  }

  /** The next dialog shows the value entered last; the report's default fills a field with none. */
  @Test
  public void remembersTheLastValues() {
    Map<String, Object> defaults = new LinkedHashMap<String, Object>();
    defaults.put("rString", "default");
    List<String> shown = new ArrayList<String>();
    // Three rounds: type a value, type an empty value, touch nothing. The field shows default
    // first (nothing remembered yet), then typed (remembered from round one), then default again
    // because the empty value of round two lets the report's default fill it.
    for (String typed : new String[] { "typed", "", null }) {
      Gui.when(TITLE, shell -> {
        shown.add(text(shell, "rString").getText());
        if (typed != null)
          text(shell, "rString").setText(typed);
        Gui.press(shell, "Accept");
      });
      // A new map each round, since Accept replaces the design parameters in the map with the
      // entered values.
      new JasperReportParameterDialog(null, parameters("r", String.class), defaults).open();
    }
    assertEquals("[default, typed, default]", shown.toString());
  }

  @Test
  public void mapsJavaTypesToParameterTypes() {
    assertEquals(ReportParameterType.NUMBER, ReportParameterType.getTypeByJavaType(Long.class));
    assertEquals(ReportParameterType.INTEGER, ReportParameterType.getTypeByJavaType(Integer.class));
    assertEquals(ReportParameterType.DECIMAL, ReportParameterType.getTypeByJavaType(Float.class));
    assertEquals(ReportParameterType.BOOLEAN, ReportParameterType.getTypeByJavaType(Boolean.class));
    assertEquals(ReportParameterType.DATE, ReportParameterType.getTypeByJavaType(java.sql.Timestamp.class));
    assertEquals(ReportParameterType.STRING, ReportParameterType.getTypeByJavaType(String.class));
    assertEquals(ReportParameterType.INTEGER, ReportParameterType.getTypeByJavaType("java.lang.Integer"));
    // Double, by class or by name, and an unknown class name must each throw
    // IllegalArgumentException; fail() throws an AssertionError, which the catch does not take.
    for (Object unknown : new Object[] { Double.class, "java.lang.Double", "no.such.Type" }) {
      try {
        if (unknown instanceof Class)
          ReportParameterType.getTypeByJavaType((Class<?>) unknown);
        else
          ReportParameterType.getTypeByJavaType((String) unknown);
        fail(unknown + " has a type");
      }
      catch (IllegalArgumentException expected) {
      }
    }
  }
}
