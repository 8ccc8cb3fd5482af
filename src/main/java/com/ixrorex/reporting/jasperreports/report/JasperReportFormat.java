package com.ixrorex.reporting.jasperreports.report;

/**
 * The output formats of a Jasper Report. Each format is a single constant, so formats compare with ==.
 */
public final class JasperReportFormat {
  public static final JasperReportFormat PDF_FORMAT = new JasperReportFormat("PDF", "pdf");
  public static final JasperReportFormat HTML_FORMAT = new JasperReportFormat("HTML", "html");
  public static final JasperReportFormat XLS_FORMAT = new JasperReportFormat("XLS", "xls");
  public static final JasperReportFormat XML_FORMAT = new JasperReportFormat("XML", "xml");
  public static final JasperReportFormat CSV_FORMAT = new JasperReportFormat("CSV", "csv");
  public static final JasperReportFormat CSVRAW_FORMAT = new JasperReportFormat("CSVRAW", "csv");
  public static final JasperReportFormat PRINT = new JasperReportFormat("PRINT", "pdf");
  public static final JasperReportFormat PRINT_PREVIEW = new JasperReportFormat("PRINT_PREVIEW", "pdf");
  public static final JasperReportFormat RTF_FORMAT = new JasperReportFormat("RTF", "rtf");
  public static final JasperReportFormat TEXT_FORMAT = new JasperReportFormat("TEXT", "txt");

  private final String name;
  private final String extension;

  private JasperReportFormat(String name, String extension) {
    this.name = name;
    this.extension = extension;
  }

  /** @return the format's name, e.g. "PDF" */
  public String getName() {
    return name;
  }

  /** @return the file extension without the dot, e.g. "pdf" */
  public String getExtension() {
    return extension;
  }

  /** A format also equals its name, as the export dialog compares formats with the FORMAT_* names. */
  public boolean equals(Object other) {
    return other == this || name.equals(other);
  }

  public int hashCode() {
    return name.hashCode();
  }
}
