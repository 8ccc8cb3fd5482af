// Stand-in for the Eclipse workbench, which loads the plug-in; only the members the plug-in calls.
package org.eclipse.ui;

import org.eclipse.swt.widgets.Display;

public interface IWorkbench {
  IWorkbenchWindow getActiveWorkbenchWindow();

  Display getDisplay();
}
