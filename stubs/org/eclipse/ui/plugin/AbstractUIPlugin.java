// Stand-in for the Eclipse workbench's UI plug-in base class; only the members the plug-in calls.
package org.eclipse.ui.plugin;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogSettings;

/**
 * A UI plug-in whose dialog settings are kept in memory for the life of the plug-in.
 */
public abstract class AbstractUIPlugin extends Plugin {
  private final IDialogSettings dialogSettings = new DialogSettings("Workbench");

  public IDialogSettings getDialogSettings() {
    return dialogSettings;
  }
}
