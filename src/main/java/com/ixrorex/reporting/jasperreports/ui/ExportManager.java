package com.ixrorex.reporting.jasperreports.ui;

import com.ixrorex.reporting.jasperreports.report.AbstractRenderableJasperReport;
import com.ixrorex.reporting.jasperreports.report.IRenderableJasperReport;
import com.ixrorex.reporting.jasperreports.report.JasperReportFormat;
import com.ixrorex.utils.exception.ExceptionUtil;
import com.ixrorex.utils.file.FileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRParameter;
import net.sf.jasperreports.engine.JRReport;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;
import net.sf.jasperreports.engine.JasperReport;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.misc.StatusUtil;

/**
 * This class is responsible for prompting the user for output format and file and exporting the Jasper Report
 */
public final class ExportManager {
  private Logger logger = Logger.getLogger(getClass());

  /**
   * Runs on the UI thread through syncExec. status stays null until run() finishes, so getStatus()
   * may only be called after run() has completed.
   */
  private static final class ParameterSetup implements Runnable {
    private final Map<String, Object> parameters;
    private final Map<String, Object> defaultValues;
    private Boolean status = null;

    /** public constructor
     * @param parameters the parameters
     * @param parentShell
     * @param defaultValues */
    public ParameterSetup(Map<String, Object> parameters, Shell parentShell, Map<String, Object> defaultValues) {
      this.parameters = parameters;
      this.defaultValues = defaultValues;
    }

    /** @return status */
    public boolean getStatus() {
      // Unboxing throws NullPointerException if run() has not yet set status.
      return this.status.booleanValue();
    }

    /** {@inheritDoc} */
    public void run() {
      Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
      JasperReportParameterDialog dialog = new JasperReportParameterDialog(shell, parameters, defaultValues);
      int returnCode = dialog.open();

      // Ignore keeps every prompted parameter name but maps each one to null, so the report gets
      // no values. The export still goes on, because status becomes true below.
      if (returnCode == IDialogConstants.IGNORE_ID) {
        // The names are copied first because keySet() is a live view that clear() would empty.
        List<String> params = new LinkedList<String>(parameters.keySet());
        parameters.clear();
        Iterator<String> i = params.iterator();
        while (i.hasNext()) {
          String element = i.next();
          parameters.put(element, null);
        }
      }
      else if (returnCode == JasperReportParameterDialog.CANCEL) {
        status = Boolean.FALSE;
        return;
      }

      status = Boolean.TRUE;
    }
  }

  /**
   * Performs exporting of the reports: shows the export dialog prompting for output format and file name, then renders the
   * reports into the chosen format and exports them to the file system.
   * @param reports an array of reports of the same report type
   */
  public synchronized void export(final IRenderableJasperReport[] reports) {
    // This class's loader is installed as the UI thread's context class loader in performExport
    // before any report work starts there.
    ClassLoader cl = this.getClass().getClassLoader();
    try {
      // Blocks the caller until the export dialog and all parameter dialogs are done. Failures are
      // only logged; they are not rethrown. The shell is looked up on the UI thread.
      Display.getDefault().syncExec(new Runnable() {
        public void run() {
          performExport(cl, reports, UIUtils.getShell());
        }
      });
    }
    catch (Exception e) {
      logger.debug(e);
      e.printStackTrace();
    }
  }

  private void performExport(ClassLoader cl, final IRenderableJasperReport[] reports, final Shell shell) {

    // The first report's name is suggested as the file name for every report in the array, so the
    // array must not be empty here.
    String reportName = reports[0].getOutputReportFileName();
    Thread.currentThread().setContextClassLoader(cl);
    final ExportDialog ed = new ExportDialog(shell, reportName);

    // Any close but OK does nothing.
    if (ed.open() == ExportDialog.OK) {
      BusyIndicator.showWhile(shell.getDisplay(), new Runnable() {
        public void run() {
          try {
            doExport(reports, shell, ed);
          }
          catch (Exception e) {
            logger.error(ExceptionUtil.getStackTrace(e), e);
          }
        }
      });
    }
  }

  private void doExport(IRenderableJasperReport[] reports, final Shell shell, final ExportDialog ed) throws Exception {
    if (reports.length == 0) {
      return;
    }
    /* get export parameters */
    JasperReportFormat reportFormat = ed.getFormat();
    // Raw CSV is written synchronously, with no job. Every report goes into the same file: the
    // first write (i == 0) replaces the file and later ones append.
    if (reportFormat == JasperReportFormat.CSVRAW_FORMAT) {
      for (int i = 0; i < reports.length; i++) {
        String outputReportFileName = ed.getFileName();
        String csvString = JasperReportManager.runRawDataReport(reports[i]);
        try {
          FileUtils.writeTextFile(outputReportFileName, i > 0, csvString);
        }
        catch (IOException ioe) {
          logger.warn(ioe.getMessage(), ioe);
          ioe.printStackTrace();
          List<IStatus> errors = new ArrayList<IStatus>();
          // The IOException is wrapped in a CoreException whose multi-status carries the file
          // name, the message and the cause's message when there is one.
          errors.add(new Status(IStatus.ERROR, "com.ixrorex.rw.reporting", 99, "Error creating CSV file: " + outputReportFileName, ioe));
          errors.add(new Status(IStatus.ERROR, "com.ixrorex.rw.reporting", 99, ioe.getMessage(), ioe));
          if (ioe.getCause() != null)
            errors.add(new Status(IStatus.ERROR, "com.ixrorex.rw.reporting", 99, ioe.getCause().getMessage(), ioe));
          IStatus status = StatusUtil.newStatus(errors, "Error Writing Report To File", ioe);
          throw new CoreException(status);
        }
      }
      return;
    }
    else {

      // These formats are rendered without page breaks. All other formats stay paginated.
      boolean ignorePagination = false;
      if (reportFormat == JasperReportFormat.HTML_FORMAT || reportFormat == JasperReportFormat.TEXT_FORMAT
          || reportFormat == JasperReportFormat.XML_FORMAT || reportFormat == JasperReportFormat.CSV_FORMAT)
        ignorePagination = true;

      /* fill Jasper report parameters */
      Map<String, Object> updatedParameters = new HashMap<String, Object>();
      for (int i = 0; i < reports.length; i++) {
        ((AbstractRenderableJasperReport) reports[i]).setIgnorePagination(ignorePagination);
        Map<String, Object> defaultParameters = reports[i].getParameters();
        JasperReport jasperReport = reports[i].getJasperReport();
        Map<String, Object> filledParameters = fillParameters(jasperReport, shell, defaultParameters);
        // the parameter dialog was cancelled
        if (filledParameters == null) {
          return;
        }
        updatedParameters.putAll(filledParameters);
      }

      // Rendering and writing run in a background job, so the busy cursor ends once the job is
      // scheduled.
      Job job = new ExportJob(shell, reports, ed.getFileName(), ed.getFormat(), updatedParameters);
      job.schedule();
    }
  }

  /**
   * @param printFile
   * @throws JRException
   */
  public void printReport(JasperPrint printFile) throws JRException {
    // true shows the print dialog. The elapsed time is logged in milliseconds.
    long start = System.currentTimeMillis();
    JasperPrintManager.printReport(printFile, true);
    logger.info("Printing time : " + (System.currentTimeMillis() - start));
  }

  /**
   * This method can be triggered after the export is done
   * @param template
   */
  public synchronized void exportDone(IRenderableJasperReport[] template) {
    /** do nothing */
  }

  /** @param jr
   * @param parentShell
   * @param defaultValues
   * @return the parameter values, or null if the parameter dialog was cancelled */
  public static Map<String, Object> fillParameters(JRReport jr, Shell parentShell, Map<String, Object> defaultValues) {
    // Only prompted parameters are asked for. Names starting with "REPORT_" and InputStream-valued
    // parameters are skipped. Until the dialog runs, the map values are the JRParameter
    // descriptors themselves.
    JRParameter[] jrParameters = jr.getParameters();
    Map<String, Object> parameters = new HashMap<String, Object>();
    for (int p = 0; p < jrParameters.length; p++) {
      if (jrParameters[p].isForPrompting() && !jrParameters[p].getName().startsWith("REPORT_")
          && jrParameters[p].getValueClass() != InputStream.class)
        parameters.put(jrParameters[p].getName(), jrParameters[p]);
    }

    // When nothing needs prompting, no dialog opens and an empty map is returned, not null.
    if (parameters.size() > 0) {
      ParameterSetup parametersFiller = new ParameterSetup(parameters, parentShell, defaultValues);
      parentShell.getDisplay().syncExec(parametersFiller);
      if (!parametersFiller.getStatus()) {
        return null;
      }
    }
    return parameters;
  }
}
