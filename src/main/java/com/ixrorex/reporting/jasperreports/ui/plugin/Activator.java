package com.ixrorex.reporting.jasperreports.ui.plugin;

import org.eclipse.emf.common.EMFPlugin;
import org.eclipse.emf.common.util.ResourceLocator;
import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The plug-in: its strings come from plugin.properties, its dialog settings from the Eclipse plug-in
 * {@link Implementation} that the platform creates.
 */
public final class Activator extends EMFPlugin {
  /** The singleton instance of the plug-in. */
  public static final Activator INSTANCE = new Activator();

  /** The plug-in created by the platform. */
  private static Implementation plugin;

  private ColorRegistry colorRegistry;

  private Activator() {
    super(new ResourceLocator[] {});
  }

  /**
   * The Eclipse plug-in is no resource locator, so strings are read from plugin.properties.
   * @return null
   */
  public ResourceLocator getPluginResourceLocator() {
    return null;
  }

  /** @return the Eclipse plug-in, once the platform has created it */
  public static Implementation getPlugin() {
    return plugin;
  }

  /** @return the plug-in's colors, created on the first call on the UI thread */
  public synchronized ColorRegistry getColorRegistry() {
    if (colorRegistry == null)
      colorRegistry = new ColorRegistry();
    return colorRegistry;
  }

  /**
   * The Eclipse plug-in, created by the platform.
   */
  public static class Implementation extends AbstractUIPlugin {
    public Implementation() {
      super();
      plugin = this;
    }
  }
}
