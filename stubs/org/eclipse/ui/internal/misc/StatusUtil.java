// Stand-in for the Eclipse workbench's status helper; only the member the plug-in calls.
package org.eclipse.ui.internal.misc;

import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;

public final class StatusUtil {
  private StatusUtil() {
  }

  /** @return a status holding the children, as severe as the worst of them */
  public static IStatus newStatus(List<IStatus> children, String message, Throwable exception) {
    return new MultiStatus("org.eclipse.ui", IStatus.OK, children.toArray(new IStatus[0]), message, exception);
  }
}
