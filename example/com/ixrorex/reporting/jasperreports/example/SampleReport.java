package com.ixrorex.reporting.jasperreports.example;

import com.ixrorex.reporting.jasperreports.report.AbstractRenderableJasperReport;

import javax.print.attribute.standard.OrientationRequested;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRParameter;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRMapArrayDataSource;
import net.sf.jasperreports.engine.design.JRDesignParameter;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.xml.JRXmlLoader;

/**
 * The caller's part: a report over SampleReport.jrxml whose rows are made in code.
 */
public class SampleReport extends AbstractRenderableJasperReport {
  private static JasperReport template;
  private final String name;
  private final Object[] rows;

  /** @param rows maps of the fields "item" and "amount" */
  public SampleReport(String name, Object[] rows) {
    this.name = name;
    this.rows = rows;
  }

  public synchronized JasperReport getJasperReport() throws JRException {
    if (template == null) {
      JasperDesign design = JRXmlLoader.load(SampleReport.class.getResourceAsStream("SampleReport.jrxml"));
      // JasperReports marks its built-in parameters for prompting too; only the report's own are asked.
      for (JRParameter parameter : design.getParametersList())
        ((JRDesignParameter) parameter).setForPrompting(!parameter.isSystemDefined());
      template = JasperCompileManager.compileReport(design);
    }
    return template;
  }

  public JRDataSource getDataSource() {
    return new JRMapArrayDataSource(rows);
  }

  public OrientationRequested getOrientation() {
    return OrientationRequested.PORTRAIT;
  }

  public String getOutputReportFileName() {
    return name;
  }
}
