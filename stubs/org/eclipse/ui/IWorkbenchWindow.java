// Stand-in for the Eclipse workbench, which loads the plug-in; only the members the plug-in calls.
package org.eclipse.ui;

import org.eclipse.swt.widgets.Shell;

public interface IWorkbenchWindow {
  /** @return the application's open window, or null when none is open */
  Shell getShell();
}
