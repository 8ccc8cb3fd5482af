package com.ixrorex.reporting.jasperreports.ui;

import java.io.File;

import org.eclipse.emf.common.EMFPlugin;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * User interface util methods
 */
public class UIUtils {
  private static Shell hiddenShell;

  /**
   * This method will open a SWT file dialog and return a file path for saving the file
   * @param fileExtensionFilter file extension filter
   * @param style SWT dialog style
   * @return file path
   */
  public static String openFilePathDialog(Shell shell, String fileExtensionFilter, int style) {
    return openFilePathDialog(shell, fileExtensionFilter, style, null);
  }

  /**
   * @param fileExtensionFilter
   * @param style
   * @param initialFileName
   * @return file path
   */
  public static String openFilePathDialog(Shell shell, String fileExtensionFilter, int style, String initialFileName) {
    // A null filter becomes "*.*".
    FileDialog fileDialog = new FileDialog(shell, style);
    if (fileExtensionFilter == null)
      fileExtensionFilter = "*.*";
    fileDialog.setFilterExtensions(new String[] { fileExtensionFilter });
    if (initialFileName != null)
      fileDialog.setFileName(initialFileName);
    // Cancel or an empty name returns null. Otherwise the path is rebuilt from filter path,
    // separator and file name, so "/tmp" and "a.pdf" give "/tmp/a.pdf".
    String fileName = fileDialog.open();
    if (fileName != null && fileName.length() > 0) {
      fileName = fileDialog.getFilterPath() + File.separator + fileDialog.getFileName();
    }
    else {
      fileName = null;
    }
    return fileName;
  }

  /**
   * @return a shell
   */
  public static Shell getShell() {
    Shell shell;
    // With no active shell, one trimless shell is created on the display and reused by later
    // calls.
    if (getDisplay().getActiveShell() == null) {
      if (hiddenShell == null || hiddenShell.isDisposed())
        hiddenShell = new Shell(getDisplay(), SWT.NO_TRIM);
      shell = hiddenShell;
    }
    else
      shell = getDisplay().getActiveShell();
    return shell;
  }

  /**
   * @return the current display
   */
  public static Display getDisplay() {
    // Prefers the current thread's display, then the workbench display when Eclipse is running,
    // then Display.getDefault().
    Display display = Display.getCurrent();
    if (display == null && EMFPlugin.IS_ECLIPSE_RUNNING) {
      display = PlatformUI.getWorkbench().getDisplay();
    }
    return display != null ? display : Display.getDefault();
  }

}
