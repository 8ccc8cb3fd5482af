// Stand-in for the Eclipse workbench, which loads the plug-in; only the members the plug-in calls.
package org.eclipse.ui;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Gives the workbench of the running application: its display and its open top-level window.
 */
public final class PlatformUI {
  private static final IWorkbench WORKBENCH = new IWorkbench() {
    public Display getDisplay() {
      return Display.getDefault();
    }

    public IWorkbenchWindow getActiveWorkbenchWindow() {
      return new IWorkbenchWindow() {
        public Shell getShell() {
          for (Shell shell : getDisplay().getShells()) {
            if (shell.getParent() == null && shell.isVisible())
              return shell;
          }
          return null;
        }
      };
    }
  };

  private PlatformUI() {
  }

  public static IWorkbench getWorkbench() {
    return WORKBENCH;
  }
}
