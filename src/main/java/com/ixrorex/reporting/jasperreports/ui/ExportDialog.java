/*
 * Shows the export dialog, where the user picks a target file, a report format and an overwrite
 * option, and keeps the last confirmed choices in static fields. createDialogArea builds the text
 * field, the Browse button and the format radio buttons, preselects a format and fills in the file
 * name from the saved default folder. Selecting a format rewrites the file extension through
 * updateFileExtension, or disables the file field for print and preview. okPressed fixes the
 * extension, stores the file name, format and overwrite flag, and may ask before overwriting. The
 * extra button bar entry saves the folder part of the current file name as the default folder for
 * later dialogs.
 */
package com.ixrorex.reporting.jasperreports.ui;

import com.ixrorex.reporting.jasperreports.report.JasperReportFormat;
import com.ixrorex.reporting.jasperreports.ui.plugin.Activator;

import java.io.File;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ExportDialog extends TitleAreaDialog
{
	/**
	 * Key under which the default export folder is kept in the plugin's dialog settings; "Set as
	 * default folder" writes it and createDialogArea reads it.
	 */
	public static final String DEFAULT_FOLDER_TO_EXPORT = "DefaultFolderToExport";
	public static final String FORMAT_PDF = JasperReportFormat.PDF_FORMAT.getName();
	public static final String FORMAT_HTML = JasperReportFormat.HTML_FORMAT.getName();
	public static final String FORMAT_HTM = "HTM"; 
	public static final String FORMAT_XLS = JasperReportFormat.XLS_FORMAT.getName();
	public static final String FORMAT_XML = JasperReportFormat.XML_FORMAT.getName();
	public static final String FORMAT_CSV = JasperReportFormat.CSV_FORMAT.getName();
	public static final String FORMAT_CSVRAW = JasperReportFormat.CSVRAW_FORMAT.getName();
	public static final String FORMAT_PRINT = JasperReportFormat.PRINT.getName();
	public static final String FORMAT_PRINT_PREVIEW = JasperReportFormat.PRINT_PREVIEW.getName();
	public static final String FORMAT_RTF = JasperReportFormat.RTF_FORMAT.getName();
	public static final String FORMAT_TEXT = JasperReportFormat.TEXT_FORMAT.getName();
	
	/**
	 * These three are static, so every dialog instance shares them: they hold the values from the
	 * last OK and seed the next dialog's controls.
	 */
	private static String fileName = "";	
	private static JasperReportFormat format = JasperReportFormat.PDF_FORMAT;
	private static boolean overwrite = false;

	private Text txtFileName;
	private Button chkOverwrite;
	private Button btnPDF;
	private Button btnHTML;
	private Button btnXLS;
	private Button btnCSV;
	private Button btnXML;
	private Button btnCSVRAW;
	private Button btnPRINT;
	private Button btnPRINTPREVIEW;
	private Button btnRTF;
	private Button btnTEXT;
	private String reportName;
	
	/**
	 * Shared by every format radio button; Print and Print Preview produce no file, so the file
	 * field is disabled for them, while any other format re-enables it and swaps in the new
	 * extension.
	 */
	private SelectionAdapter formatSelectionAdapter = new SelectionAdapter()
	{
		public void widgetSelected(SelectionEvent e)
		{
			if (e.widget == btnPRINT || e.widget == btnPRINTPREVIEW) 
			{
				if (txtFileName.isEnabled()) txtFileName.setEnabled(false);
			}
			else
			{				
				if (!txtFileName.isEnabled()) txtFileName.setEnabled(true);
				updateFileExtension();
			}
		}
	};
	
	/**
	 * reportName is the base name used when a file name is built from a chosen or default folder.
	 */
	public ExportDialog(Shell parentShell, String reportName)
	{
		super(parentShell);
		this.reportName = reportName;
	}
	
	protected Control createDialogArea(Composite parent)
	{
		parent.getShell().setText("Export");
		setTitle("File system");
		setMessage("Please enter a destination file");
		
		Composite c = new Composite(parent, SWT.NONE);
		c.setLayoutData(new GridData(GridData.FILL_BOTH));
		c.setLayout(new GridLayout(3, false));
		
		new Label(c, SWT.NONE).setText("To File:");
		txtFileName = new Text(c, SWT.BORDER);
		txtFileName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Button button = new Button(c, SWT.PUSH);
		button.setText("Browse...");
		button.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// When the field already holds text, the directory chooser starts in that
				// directory, or in the parent of the file named there.
				DirectoryDialog dd = new DirectoryDialog(getShell());
				dd.setText("Export To Directory");
				dd.setMessage("Select a directory to export to.");				
				if (txtFileName.getText().length() > 0) {
					String fName = txtFileName.getText();
					File file = new File(fName);
					dd.setFilterPath((file.isDirectory() ? file.getPath() : file.getParent()));
				}
				String path = dd.open();
				if (path != null) {
					// A separator is added only when the chosen path lacks one; choosing
					// "/tmp/out" for report "sales" gives "/tmp/out/sales." plus the selected
					// format's extension.
					txtFileName.setText(path + (path.endsWith(File.separator) ? "" : File.separator) + reportName + '.' + getSelectedFormat().getExtension());
				}
				// Focus goes back to the field even when the chooser was cancelled and open()
				// returned null.
				txtFileName.setFocus();
			}
		});
		
		// Empty label that fills the first of the three grid columns, so the options group starts
		// under the text field.
		new Label(c, SWT.NONE).setText("");
		
		Group options = new Group(c, SWT.NONE);		
		options.setLayout(new GridLayout(1, false));
		options.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		options.setText("Options:");
		
		chkOverwrite = new Button(options, SWT.CHECK);
		chkOverwrite.setText("Overwrite existing files without warning");
		chkOverwrite.setSelection(overwrite);

		Group formats = new Group(options, SWT.NONE);
		formats.setLayout(new GridLayout(6, true));
		formats.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		formats.setText("Format:");
	
		btnPDF = new Button(formats, SWT.RADIO);
		btnPDF.setText("PDF");
		btnPDF.addSelectionListener(formatSelectionAdapter);
		
		btnHTML = new Button(formats, SWT.RADIO);
		btnHTML.setText("HTML");
		btnHTML.addSelectionListener(formatSelectionAdapter);
		
		btnXLS = new Button(formats, SWT.RADIO);
		btnXLS.setText("XLS");		
		btnXLS.addSelectionListener(formatSelectionAdapter);
		
		btnXML = new Button(formats, SWT.RADIO);
		btnXML.setText("XML");	
		btnXML.addSelectionListener(formatSelectionAdapter);
		
		btnCSV = new Button(formats, SWT.RADIO);
		btnCSV.setText("CSV");
		btnCSV.addSelectionListener(formatSelectionAdapter);
		
		btnCSVRAW = new Button(formats, SWT.RADIO);
		btnCSVRAW.setText("CSV Raw");
		btnCSVRAW.addSelectionListener(formatSelectionAdapter);
		
		btnPRINT = new Button(formats, SWT.RADIO);
		btnPRINT.setText("Print");		
		btnPRINT.addSelectionListener(formatSelectionAdapter);
		
		btnPRINTPREVIEW = new Button(formats, SWT.RADIO);
		btnPRINTPREVIEW.setText("Print Preview");
		btnPRINTPREVIEW.addSelectionListener(formatSelectionAdapter);
		
		btnRTF = new Button(formats, SWT.RADIO);
		btnRTF.setText("RTF");
		btnRTF.addSelectionListener(formatSelectionAdapter);
		
		btnTEXT = new Button(formats, SWT.RADIO);
		btnTEXT.setText("Text");
		btnTEXT.addSelectionListener(formatSelectionAdapter);

		if (format.equals(FORMAT_HTML)) btnHTML.setSelection(true);
		else if (format.equals(FORMAT_XLS)) btnXLS.setSelection(true);
		else if (format.equals(FORMAT_XML)) btnXML.setSelection(true);
		else if (format.equals(FORMAT_CSV)) btnCSV.setSelection(true);
		else if (format.equals(FORMAT_CSVRAW)) btnCSVRAW.setSelection(true);
		else if (format.equals(FORMAT_PRINT)) btnPRINT.setSelection(true);
		else if (format.equals(FORMAT_PRINT_PREVIEW)) btnPRINTPREVIEW.setSelection(true);
		else if (format.equals(FORMAT_RTF)) btnRTF.setSelection(true);
		else if (format.equals(FORMAT_TEXT)) btnTEXT.setSelection(true);
		else btnPDF.setSelection(true);	
			
		// A non-empty saved folder yields an initial name such as
		// "<folder>/<reportName>.<extension>" for the preselected format.
		IDialogSettings settings = Activator.getPlugin().getDialogSettings();
		String path = settings.get(DEFAULT_FOLDER_TO_EXPORT);
		if ((path != null) && (path.length() > 0)) {
			txtFileName.setText(path + File.separatorChar + reportName + '.' + getSelectedFormat().getExtension());
		}

		// The listener is added after the initial setText, so that text does not call
		// updateControls while the dialog area is built, before the OK button exists.
		txtFileName.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updateControls();
			}
		});
		
		new Label(c, SWT.NONE).setText("");
		
		return super.createDialogArea(parent); 
	}

	/**
	 * Swaps the extension of the current file name for the selected format's one and keeps the
	 * folder part; with "/tmp/out/sales.pdf" the path becomes "/tmp/out/", the name "sales", and
	 * the result "/tmp/out/sales.<extension>". An empty field is left as it is.
	 */
	private void updateFileExtension() {
		String fName = txtFileName.getText();
		if (fName.length() == 0) return;
		File file = new File(fName);
		String path = file.getPath();
		int lastSeparator = path.lastIndexOf(File.separatorChar);
		if (lastSeparator >= 0) {
			path = path.substring(0, lastSeparator + 1);
		} else {
			path = "";	
		}
		
		String name = file.getName();
		// A name ending in ".HTM" in any case is kept unchanged; a name with no dot, such as
		// "sales", just gets the extension appended.
		if (!name.toUpperCase().endsWith(".HTM")) {		
			int lastPoint = name.lastIndexOf('.');
			if (lastPoint >= 0) {
				name = name.substring(0, lastPoint);
			}
			name = name + '.' + getSelectedFormat().getExtension();
		}
		txtFileName.setText(path + name);
	}
	
	/**
	 * Returns the format stored by the last okPressed, not the current radio selection.
	 */
	public JasperReportFormat getFormat()
	{
		return format;
	}
	
	/**
	 * Returns the file name stored by the last okPressed, with its extension already adjusted.
	 */
	public String getFileName()
	{
		return fileName;
	}
	
	/**
	 * The extension is fixed before the text is read, so the stored file name matches the stored
	 * format.
	 */
	protected void okPressed()
	{
		updateFileExtension();
		fileName = txtFileName.getText();
		format = getSelectedFormat();
		overwrite = chkOverwrite.getSelection();		
		
		if (!overwrite && (!format.equals(FORMAT_PRINT) && !format.equals(FORMAT_PRINT_PREVIEW))) 
		{
			File file = new File(fileName);
			// Answering No returns before super.okPressed(), so the dialog stays open and the user
			// can change the name.
			if (file.exists()) 
			{
				if (!askYesNo("Reporting", "Are you sure you want to overwrite " + fileName + '?')) return;
			}
		}

		super.okPressed();
	}
	
	public boolean askYesNo(final String title, final String message)
	{
		return MessageDialog.openQuestion(getShell(), title, message);
	}	
	
	/**
	 * Maps the checked radio button to its format; when none of the other buttons is checked the
	 * result is PDF.
	 */
	private JasperReportFormat getSelectedFormat()
	{	
		if (btnHTML.getSelection()) return JasperReportFormat.HTML_FORMAT;
		else if (btnXLS.getSelection()) return JasperReportFormat.XLS_FORMAT;
		else if (btnXML.getSelection()) return JasperReportFormat.XML_FORMAT;
		else if (btnCSV.getSelection()) return JasperReportFormat.CSV_FORMAT;
		else if (btnCSVRAW.getSelection()) return JasperReportFormat.CSVRAW_FORMAT;
		else if (btnPRINT.getSelection()) return JasperReportFormat.PRINT;
		else if (btnPRINTPREVIEW.getSelection()) return JasperReportFormat.PRINT_PREVIEW;
		else if (btnRTF.getSelection()) return JasperReportFormat.RTF_FORMAT;
		else if (btnTEXT.getSelection()) return JasperReportFormat.TEXT_FORMAT;
		else return JasperReportFormat.PDF_FORMAT;
	}
	
	/**
	 * An empty file name shows an error and disables OK; any text clears the error and enables OK.
	 */
	private void updateControls()
	{
		if (txtFileName.getText().length() == 0)
		{
			setErrorMessage("File Name must be entered");
		}
		else
		{
			setErrorMessage(null);
		}
		updateOKButton();
	}

	private void updateOKButton()
	{
		// getButton returns the OK button only after the button bar exists, so this is called only
		// from the modify listener and after createButtonsForButtonBar.
		getButton(IDialogConstants.OK_ID).setEnabled(txtFileName.getText().length() != 0);
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{		
		Button button = new Button(parent, SWT.PUSH);
		button.setText("Set as default folder");
		// Stores only the folder part of the current name, with no trailing separator:
		// "/tmp/out/sales.pdf" stores "/tmp/out". A name with no separator stores "", which
		// createDialogArea ignores.
		button.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				String fName = txtFileName.getText();
				if (fName.length() == 0) return;				
				File file = new File(fName);
				String path = file.getPath();
				int lastSeparator = path.lastIndexOf(File.separatorChar);
				if (lastSeparator >= 0) {
					path = path.substring(0, lastSeparator);
				} else {
					path = "";	
				}								
				IDialogSettings settings = Activator.getPlugin().getDialogSettings();				
				settings.put(DEFAULT_FOLDER_TO_EXPORT, path);
			}
		});
		
		// The standard OK and Cancel buttons are added after the custom button, and the column
		// count is then set to 3 so all three buttons fit the bar's grid; OK exists only after
		// this call, so its state is set last.
		super.createButtonsForButtonBar(parent);
		((GridLayout)parent.getLayout()).numColumns = 3;
		updateOKButton();
	}
}
