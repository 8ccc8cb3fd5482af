package com.ixrorex.reporting.jasperreports.report;

import java.util.HashMap;
import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRParameter;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;

/**
 * A report filled from its compiled template, its parameter values and the data source the concrete
 * report gives.
 */
public abstract class AbstractRenderableJasperReport implements IRenderableJasperReport {
  private final Map<String, Object> parameters = new HashMap<String, Object>();
  private boolean ignorePagination = false;

  /** @return a new data source over the report's rows; it is read once per call */
  public abstract JRDataSource getDataSource() throws JRException;

  /** @param ignorePagination true to fill the report as one long page */
  public void setIgnorePagination(boolean ignorePagination) {
    this.ignorePagination = ignorePagination;
  }

  public Map<String, Object> getParameters() {
    return parameters;
  }

  public JasperPrint getJasperPrint() throws JRException {
    Map<String, Object> values = new HashMap<String, Object>(parameters);
    values.put(JRParameter.IS_IGNORE_PAGINATION, Boolean.valueOf(ignorePagination));
    return JasperFillManager.fillReport(getJasperReport(), values, getDataSource());
  }
}
