package com.ixrorex.reporting.jasperreports.report;

import java.util.Map;

import javax.print.attribute.standard.OrientationRequested;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;

/**
 * A report that can be filled and rendered by the export plug-in.
 */
public interface IRenderableJasperReport {
  /** @return the report filled with its parameters and data */
  JasperPrint getJasperPrint() throws JRException;

  /** @return the compiled report template */
  JasperReport getJasperReport() throws JRException;

  /** @return the page orientation used when printing */
  OrientationRequested getOrientation();

  /** @return the suggested output file name, without extension */
  String getOutputReportFileName();

  /** @return the parameter values the report is filled with; they also seed the parameter dialog */
  Map<String, Object> getParameters();
}
