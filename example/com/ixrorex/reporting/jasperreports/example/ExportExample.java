/*
 * Builds two sample reports over rows made in code, and main opens a small SWT window whose
 * Export... button hands them to ExportManager.export; the tests reuse sampleReports for their own
 * exports.
 */
package com.ixrorex.reporting.jasperreports.example;

import com.ixrorex.reporting.jasperreports.report.IRenderableJasperReport;
import com.ixrorex.reporting.jasperreports.ui.ExportManager;
import com.ixrorex.reporting.jasperreports.ui.plugin.Activator;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * The host's part: a window whose Export... button exports two sample reports.
 */
public class ExportExample {
  /** @return the two sample reports */
  public static IRenderableJasperReport[] sampleReports() {
    SampleReport fruit = new SampleReport("Fruit", new Object[] { Map.of("item", "Apples", "amount", 12.5), Map.of("item", "Pears", "amount", 3.0) });
    // The second item holds a comma and quotes, so a raw CSV export has to quote it.
    SampleReport tools = new SampleReport("Tools", new Object[] { Map.of("item", "Hammers", "amount", 7.25), Map.of("item", "Nails, \"long\"", "amount", 0.5) });
    // Only the first report gets a preset Title, which seeds its parameter dialog; the second
    // starts without one.
    fruit.getParameters().put("Title", "Sample");
    return new IRenderableJasperReport[] { fruit, tools };
  }

  public static void main(String[] args) {
    Display display = new Display();
    // Outside the platform nothing else creates the plug-in, and the constructor stores itself so
    // that Activator.getPlugin returns it.
    new Activator.Implementation();
    Shell shell = new Shell(display);
    shell.setText("Reports");
    shell.setLayout(new RowLayout());
    Button export = new Button(shell, SWT.PUSH);
    export.setText("Export...");
    export.addListener(SWT.Selection, e -> new ExportManager().export(sampleReports()));
    shell.setSize(300, 120);
    shell.open();
    while (!shell.isDisposed()) {
      if (!display.readAndDispatch())
        display.sleep();
    }
    display.dispose();
  }
}
