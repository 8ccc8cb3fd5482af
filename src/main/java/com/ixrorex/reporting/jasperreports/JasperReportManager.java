package com.ixrorex.reporting.jasperreports;

import com.ixrorex.reporting.jasperreports.report.AbstractRenderableJasperReport;
import com.ixrorex.reporting.jasperreports.report.IRenderableJasperReport;
import com.ixrorex.reporting.jasperreports.report.JasperReportFormat;
import com.ixrorex.utils.file.FileUtils;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;
import net.sf.jasperreports.engine.export.JRCsvExporter;
import net.sf.jasperreports.engine.export.JRRtfExporter;
import net.sf.jasperreports.engine.export.JRTextExporter;
import net.sf.jasperreports.engine.export.JRXlsExporter;
import net.sf.jasperreports.export.Exporter;
import net.sf.jasperreports.export.ExporterOutput;
import net.sf.jasperreports.export.SimpleExporterInput;
import net.sf.jasperreports.export.SimpleOutputStreamExporterOutput;
import net.sf.jasperreports.export.SimpleTextReportConfiguration;
import net.sf.jasperreports.export.SimpleWriterExporterOutput;

/**
 * Renders, prints and exports Jasper Reports; no user interface.
 */
public class JasperReportManager {

  /**
   * Writes the report to a file in the given format.
   * @param printFile the filled report
   * @param reportFormat a file format
   * @param outputFileName the file
   * @throws JRException when the format is not a file format or the file cannot be written
   */
  public static void printReport(JasperPrint printFile, JasperReportFormat reportFormat, String outputFileName) throws JRException {
    if (reportFormat == JasperReportFormat.PDF_FORMAT)
      JasperExportManager.exportReportToPdfFile(printFile, outputFileName);
    else if (reportFormat == JasperReportFormat.HTML_FORMAT)
      JasperExportManager.exportReportToHtmlFile(printFile, outputFileName);
    else if (reportFormat == JasperReportFormat.XML_FORMAT)
      JasperExportManager.exportReportToXmlFile(printFile, outputFileName, false);
    else if (reportFormat == JasperReportFormat.XLS_FORMAT)
      export(new JRXlsExporter(), printFile, new SimpleOutputStreamExporterOutput(outputFileName));
    else if (reportFormat == JasperReportFormat.CSV_FORMAT)
      export(new JRCsvExporter(), printFile, new SimpleWriterExporterOutput(outputFileName));
    else if (reportFormat == JasperReportFormat.RTF_FORMAT)
      export(new JRRtfExporter(), printFile, new SimpleWriterExporterOutput(outputFileName));
    else if (reportFormat == JasperReportFormat.TEXT_FORMAT) {
      // Text needs the size of a character cell to lay the page out in characters.
      JRTextExporter exporter = new JRTextExporter();
      SimpleTextReportConfiguration configuration = new SimpleTextReportConfiguration();
      configuration.setCharWidth(7f);
      configuration.setCharHeight(14f);
      exporter.setConfiguration(configuration);
      export(exporter, printFile, new SimpleWriterExporterOutput(outputFileName));
    }
    else
      throw new JRException("Unsupported Jasper Report Format Type: " + reportFormat.getName());
  }

  @SuppressWarnings({ "rawtypes", "unchecked" })
  private static void export(Exporter exporter, JasperPrint printFile, ExporterOutput output) throws JRException {
    exporter.setExporterInput(new SimpleExporterInput(printFile));
    exporter.setExporterOutput(output);
    exporter.exportReport();
  }

  /**
   * Opens the print dialog and prints the report on the chosen printer.
   * @param printFile the filled report
   * @throws JRException
   */
  public static void printReport(JasperPrint printFile) throws JRException {
    JasperPrintManager.printReport(printFile, true);
  }

  /**
   * Writes the raw data of the report as CSV, replacing the file.
   * @param report the report
   * @param outputReportFileName the file
   * @param reportFormat the format
   * @throws Exception
   */
  protected static void exportRawReportDataAsCSV(IRenderableJasperReport report, String outputReportFileName, JasperReportFormat reportFormat)
      throws Exception {
    FileUtils.writeTextFile(outputReportFileName, false, runRawDataReport(report));
  }

  /**
   * Fills the reports, appends the pages of the later ones to the first and writes it to the file.
   * @param reports the reports
   * @param reportFormat a file format
   * @param outputReportFileName the file
   * @throws Exception
   */
  public static void exportJasperReport(IRenderableJasperReport[] reports, JasperReportFormat reportFormat, String outputReportFileName)
      throws Exception {
    JasperPrint combined = reports[0].getJasperPrint();
    for (int i = 1; i < reports.length; i++) {
      for (JRPrintPage page : reports[i].getJasperPrint().getPages())
        combined.addPage(page);
    }
    printReport(combined, reportFormat, outputReportFileName);
  }

  /**
   * @param reports the reports
   * @return their output names joined by ", "
   */
  public static String getMultiReportName(IRenderableJasperReport[] reports) {
    StringBuilder names = new StringBuilder();
    for (IRenderableJasperReport report : reports) {
      if (names.length() > 0)
        names.append(", ");
      names.append(report.getOutputReportFileName());
    }
    return names.toString();
  }

  /**
   * @param report the report
   * @return the report's data as CSV: a line of its field names, then a line per row
   * @throws JRException
   */
  public static String runRawDataReport(IRenderableJasperReport report) throws JRException {
    JRField[] fields = report.getJasperReport().getFields();
    JRDataSource dataSource = ((AbstractRenderableJasperReport) report).getDataSource();
    StringBuilder csv = new StringBuilder();
    for (int f = 0; f < fields.length; f++)
      csv.append(f > 0 ? "," : "").append(csvValue(fields[f].getName()));
    csv.append('\n');
    while (dataSource.next()) {
      for (int f = 0; f < fields.length; f++)
        csv.append(f > 0 ? "," : "").append(csvValue(dataSource.getFieldValue(fields[f])));
      csv.append('\n');
    }
    return csv.toString();
  }

  /** A value holding a comma, a quote or a line break is quoted, its quotes doubled; null is empty. */
  private static String csvValue(Object value) {
    String text = value == null ? "" : value.toString();
    if (text.matches("(?s).*[,\"\r\n].*"))
      return '"' + text.replace("\"", "\"\"") + '"';
    return text;
  }
}
