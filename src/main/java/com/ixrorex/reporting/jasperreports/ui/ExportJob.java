/*
 * Runs as an Eclipse job that fills one or more JasperReports with shared parameters and merges
 * them into a single JasperPrint. The target is then printed, shown in a preview window, or
 * exported to a file in the chosen format. The first report's JasperPrint collects the pages of
 * every report that follows and also sets the orientation. Any failure becomes the IStatus the job
 * returns and is not thrown out of run, so the job framework reports the problem.
 */
package com.ixrorex.reporting.jasperreports.ui;

import com.ixrorex.reporting.jasperreports.report.IRenderableJasperReport;
import com.ixrorex.reporting.jasperreports.report.JasperReportFormat;
import com.ixrorex.reporting.jasperreports.ui.plugin.Activator;
import com.jasperassistant.designer.viewer.ViewerApp;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.print.attribute.standard.OrientationRequested;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.type.OrientationEnum;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.internal.misc.StatusUtil;

/**
 * This Job combines the given JasperReports and exports, prints or previews them
 * using the given JasperReportFormat.
 */
final class ExportJob extends Job
{
	private static Logger logger = Logger.getLogger(ExportJob.class);

	public static MessageFormat EXPORT_FAILED = new MessageFormat(Activator.INSTANCE.getString("_UI_Export_Failed")); //$NON-NLS-1$
	public static MessageFormat EXPORT_REPORT = new MessageFormat(Activator.INSTANCE.getString("_UI_Export_Report")); //$NON-NLS-1$
	public static MessageFormat EXPORT_SUCCESSFUL = new MessageFormat(Activator.INSTANCE.getString("_UI_Export_Successful")); //$NON-NLS-1$
	public static String FILL_TEMPLATE = Activator.INSTANCE.getString("_UI_Fill_Template"); //$NON-NLS-1$
	public static String SAVING_TO_DISK = Activator.INSTANCE.getString("_UI_Saving_To_Disk"); //$NON-NLS-1$
	
	private final Shell shell;
	private final String fileName;
	private final JasperReportFormat format;
	private final IRenderableJasperReport[] reports;
	private final Map<String, Object> parameters;
	
	public ExportJob(Shell shell, IRenderableJasperReport[] reports, String fileName,
					 JasperReportFormat format, Map<String, Object> parameters)
	{
		// The job name is formatted from the combined report name and the target file name.
		super(EXPORT_REPORT.format(new String[]{JasperReportManager.getMultiReportName(reports), fileName}));
		this.reports = reports;
		this.fileName = fileName;
		this.format = format;
		this.parameters = parameters;
		this.shell = shell;
		// Marks the job as started by the user, so Eclipse shows its progress to the user.
		setUser(true);
	}

	protected IStatus run(IProgressMonitor monitor) 
	{
		// Use this plugin's class loader as the context class loader while the report is processed.
		Thread.currentThread().setContextClassLoader( this.getClass().getClassLoader() );
		
		try
		{
			// Two units of work: filling the reports, then writing or printing the result.
			monitor.beginTask(this.getName(), 2);
			monitor.subTask(FILL_TEMPLATE);
			JasperPrint combinedPrintFile = null;
			for (int i = 0; i < reports.length; i++) {
				// The job's parameters are merged into each report's own parameter map before
				// filling; for the same key, the job's value replaces the report's.
				reports[i].getParameters().putAll(this.parameters);
				JasperPrint printFile = reports[i].getJasperPrint();
				// The first filled report becomes the base, and the pages of each later report are
				// appended to it in order.
				if (combinedPrintFile != null) {
					List<JRPrintPage> pages = printFile.getPages();
					Iterator<JRPrintPage> iter = pages.iterator();
					while (iter.hasNext()) {
						JRPrintPage jrPrintPage = iter.next();
						combinedPrintFile.addPage(jrPrintPage);
					}
				} else {
					combinedPrintFile = printFile;
				}
			}			
			
			// This is null only when no reports were given; then nothing is exported and the
			// success status is still returned.
			if (combinedPrintFile != null)
			{
				monitor.worked(1);
				monitor.subTask(SAVING_TO_DISK);

				try
				{
					if (this.format == JasperReportFormat.PRINT || this.format == JasperReportFormat.PRINT_PREVIEW)
					{
						// take the orientation from the first report
						OrientationEnum orientation = (reports[0].getOrientation() == OrientationRequested.LANDSCAPE)? OrientationEnum.LANDSCAPE : OrientationEnum.PORTRAIT;  
						combinedPrintFile.setOrientation(orientation);

						if (this.format == JasperReportFormat.PRINT_PREVIEW) {

							// Load Report into appropriate viewer
							final ViewerApp printPreviewer = new ViewerApp();

							// Only the preview rejects an empty result. The thrown CoreException's
							// status is returned by the handler below.
							if( combinedPrintFile.getPages().isEmpty() ){
								List<IStatus> errors = new ArrayList<IStatus>();
								errors.add( new Status(IStatus.WARNING, "com.ixrorex.rw.reporting", 99, "Error creating report: " + this.fileName, null) );
								errors.add( new Status(IStatus.WARNING, "com.ixrorex.rw.reporting", 99, "Empty report returned, so print preview is not available.", null) );
								IStatus status = StatusUtil.newStatus( errors, "Error Printing Report", null );
								throw new CoreException( status );
							}

							printPreviewer.getReportViewer().setDocument(combinedPrintFile);
	
							final Display display = shell.getDisplay();
							// Opening the viewer must run on the display's UI thread, and the job
							// thread is not that thread, so the open call is posted there with
							// asyncExec.
							Thread previewThread = new Thread() {
								public void run() {
									display.asyncExec(new Runnable() {
										public void run() {
											printPreviewer.open();
										}
									});
								}
							};
							previewThread.start();							

						} else if (this.format == JasperReportFormat.PRINT){							
							// Open Print Dialog
							JasperReportManager.printReport(combinedPrintFile);
						} else {
							logger.error("Unsupported Jasper Report Format Type: " + this.format.getName());
						}
						
					} else {
						// Every format other than print and preview is written to the file name
						// chosen in the dialog.
						JasperReportManager.printReport(combinedPrintFile, this.format, this.fileName);
					}
					
				} 
				catch(JRException jre) 
				{
					// Turns the JRException into a multi-status with the file name, the exception
					// message and, when present, the message of its cause; the CoreException is
					// caught by the handler below and returned as the job result.
					logger.warn(jre.getMessage(), jre);
					jre.printStackTrace();
					List<IStatus> errors = new ArrayList<IStatus>();
					errors.add( new Status(IStatus.ERROR, "com.ixrorex.rw.reporting", 99, "Error creating report: " + this.fileName, jre) );
					errors.add( new Status(IStatus.ERROR, "com.ixrorex.rw.reporting", 99, jre.getMessage(), jre) );
					if( jre.getCause() != null ){
						errors.add( new Status(IStatus.ERROR, "com.ixrorex.rw.reporting", 99, jre.getCause().getMessage(), jre) );
					}
					IStatus status = StatusUtil.newStatus( errors, "Error Printing Report", jre );
					throw new CoreException( status );

				}
			}		
			// Reached only when no exception was thrown, so the monitor is not marked done on the
			// error paths.
			monitor.done();
		}
		catch (ExceptionInInitializerError e)
		{
			// Failures in static initialization during filling or export are returned as an error
			// status with the message only.
			logger.error(e);
			return new Status(IStatus.ERROR, "com.ixrorex.rw.reporting.jasperreports.ui", 0, e.getLocalizedMessage(), null);
		}
	    catch (CoreException e)
	    {
	        logger.error(e);
	        return e.getStatus();
	    }
	    catch (Exception e)
	    {
	        logger.error(e);
	        // The localized message is used when there is one; otherwise the class name is used
	        // and the exception is attached to the status.
	        if (e.getLocalizedMessage() != null)
	        {
	        	return new Status(IStatus.ERROR, "com.ixrorex.rw.reporting.jasperreports.ui", 0, e.getLocalizedMessage(), null);
	        }
	        else
	        {
	        	return new Status(IStatus.ERROR, "com.ixrorex.rw.reporting.jasperreports.ui", 0, e.getClass().getName(), e);
	        }
	    }
	    // The success message is formatted with the combined report name and the file name.
	    return new Status(IStatus.OK, "com.ixrorex.rw.reporting.jasperreports.ui", 0,
	        EXPORT_SUCCESSFUL.format(new String[]{JasperReportManager.getMultiReportName(reports), this.fileName}), null);
	}
}
