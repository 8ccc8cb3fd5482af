package com.ixrorex.reporting.jasperreports.ui;

import com.ixrorex.reporting.jasperreports.report.IRenderableJasperReport;
import com.ixrorex.reporting.jasperreports.report.JasperReportFormat;
import com.ixrorex.utils.file.UtilsFile;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperPrint;

import org.eclipse.emf.common.EMFPlugin;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * The class provides SWT/JFace/Eclipse specific implementation of Jasper Reports
 */
public class JasperReportManager extends com.ixrorex.reporting.jasperreports.JasperReportManager {

  /**
   * @param printFile
   * @param outputFileName
   * @param reportFormat
   * @throws JRException
   */
  public static void printReport(JasperPrint printFile, String outputFileName, JasperReportFormat reportFormat) throws JRException {
    // Inside Eclipse the user picks the path in a save dialog seeded with outputFileName; outside
    // Eclipse the name is used as given. A null path means the dialog was cancelled, and nothing
    // is printed.
    String fullPathFileName;
    if (EMFPlugin.IS_ECLIPSE_RUNNING)
      fullPathFileName = getSaveAsFileName(reportFormat.getExtension(), outputFileName);
    else
      fullPathFileName = outputFileName;
    if (fullPathFileName == null)
      return;
    com.ixrorex.reporting.jasperreports.JasperReportManager.printReport(printFile, reportFormat, fullPathFileName);
  }

  /** This method is used to export the raw data of a report as CSV.
   * @param report the report
   * @param outputReportFileName filename for report
   * @param reportFormat format
   * @throws Exception */
  protected static void exportRawReportDataAsCSV(IRenderableJasperReport report, String outputReportFileName, JasperReportFormat reportFormat)
      throws Exception {
    // Same path rule as printReport: a cancelled save dialog skips the export silently.
    String dest;
    if (EMFPlugin.IS_ECLIPSE_RUNNING)
      dest = getSaveAsFileName(reportFormat.getExtension(), outputReportFileName);
    else
      dest = outputReportFileName;

    if (dest == null)
      return;

    com.ixrorex.reporting.jasperreports.JasperReportManager.exportRawReportDataAsCSV(report, dest, reportFormat);
  }

  /** export the reports into the given format
   * @param reports array of reports, the output extension is appended to the filename
   * @param reportFormat format
   * @throws Exception */
  public static void exportJasperReport(IRenderableJasperReport[] reports, JasperReportFormat reportFormat) throws Exception {
    // Only the first report's name is used. For example, "Sales" with extension "pdf" gives
    // "Sales.pdf" before sanitizing.
    String outputReportFileName = reports[0].getOutputReportFileName() + "." + reportFormat.getExtension();
    outputReportFileName = UtilsFile.sanitizeFileName(outputReportFileName, false);
    String fullPathFileName;
    if (EMFPlugin.IS_ECLIPSE_RUNNING) {
      // Print preview never opens the save dialog; the sanitized name is passed on as is.
      if (reportFormat != JasperReportFormat.PRINT_PREVIEW)
        fullPathFileName = getSaveAsFileName(reportFormat.getExtension(), outputReportFileName);
      else
        fullPathFileName = outputReportFileName;
    }
    else
      fullPathFileName = outputReportFileName;

    if (fullPathFileName == null)
      return;
    com.ixrorex.reporting.jasperreports.JasperReportManager.exportJasperReport(reports, reportFormat, fullPathFileName);
  }

  /**
   * Opens SWT File dialog and returns full filename
   * @param fileExtension
   * @param suggestedFileName the suggested file name
   * @return file name
   */
  public static String getSaveAsFileName(String fileExtension, String suggestedFileName) {
    // Needs an active workbench window. The extension check is case sensitive: with "pdf",
    // "report" becomes "report.pdf" and "report.PDF" becomes "report.PDF.pdf".
    final Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
    String file = UIUtils.openFilePathDialog(shell, "*." + fileExtension, SWT.SAVE, suggestedFileName);
    if (file != null && !file.endsWith("." + fileExtension)) {
      file += "." + fileExtension;
    }

    return file;
  }
}
