/*
 * Collects a value for each prompted report parameter and converts the entered text into typed
 * objects. The caller passes a map from parameter name to JRParameter. Pressing Accept validates
 * every field, then replaces each map entry with the converted value, or null if the field was
 * empty. A static map remembers the values entered per parameter name and type across dialog
 * instances, and the next dialog shows them as its starting values.
 */
package com.ixrorex.reporting.jasperreports.ui;

import com.ixrorex.reporting.jasperreports.ui.plugin.Activator;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.sf.jasperreports.engine.JRParameter;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * This dialog obtains user's input parameter values needed for building the report.
 */
public class JasperReportParameterDialog extends Dialog {
  private Logger logger = Logger.getLogger(getClass());

  /**
   * Shared by every dialog instance and keyed by "name:valueClassName", so two parameters with the
   * same name but different types keep separate values.
   */
  private static Map<String, Object> parameterLastValues = new HashMap<String, Object>();
  /**
   * On entry maps names to JRParameter objects; after Accept the same map object holds the
   * converted values, which is how the caller receives the result.
   */
  private Map<String, Object>        parameters;
  private Map<String, Object>        defaultValues;

  /**
   * Holds a Combo, DatePickerCombo or Text per key, so readers must cast according to the
   * parameter's value class; insertion order matches the on-screen order.
   */
  private Map<String, Object>        texts          = new LinkedHashMap<String, Object>();
  private Map<String, Label>         types          = new LinkedHashMap<String, Label>();

  /**
   * @param parentShell the parentShell
   * @param parameters the parameters
   * @param defaultValues the default values
   */
  public JasperReportParameterDialog(Shell parentShell, Map<String, Object> parameters, Map<String, Object> defaultValues) {
    super(parentShell);
    this.parameters = parameters;
    this.defaultValues = defaultValues;
    // Runs after both maps are assigned because seeding reads them.
    setDefaultValues();
  }

  private void setDefaultValues() {
    Set<String> defaultKeys = defaultValues.keySet();
    for (String parameterName : defaultKeys) {
      JRParameter parameter = findJRParameter(parameterName);
      if (parameter != null) {
        String lastValueKey = getLastValueKey(parameter);
        // A remembered value takes precedence, so defaults only fill keys that have never been
        // entered.
        if (parameterLastValues.get(lastValueKey) == null)
          parameterLastValues.put(lastValueKey, defaultValues.get(parameterName));
      }
    }
  }

  private JRParameter findJRParameter(String name) {
    JRParameter parameter = null;
    Set<String> keys = parameters.keySet();
    for (String key : keys) {
      // Keeps scanning after a match; returns null when the name is absent or its entry is not a
      // JRParameter.
      if (name.equals(key)) {
        if (parameters.get(name) instanceof JRParameter)
          parameter = (JRParameter) parameters.get(name);
        else
          logger.error("Parameters list does not contain the expected JRParameter");
      }
    }
    return parameter;
  }

  private String getLastValueKey(JRParameter parameter) {
    return parameter.getName() + ':' + parameter.getValueClassName();
  }

  protected Control createDialogArea(Composite parent) {
    getShell().setText("Input parameter values");
    Composite pane = new Composite(parent, SWT.NONE);
    GridLayout gl = new GridLayout();
    // Each parameter fills one row: name label, input control, type label.
    gl.numColumns = 3;
    pane.setLayout(gl);

    Iterator<String> keys = parameters.keySet().iterator();
    while (keys.hasNext()) {
      String key = keys.next();
      JRParameter par = (JRParameter) parameters.get(key);

      // Name and label
      Label lblName = new Label(pane, SWT.NONE);
      lblName.setText(par.getName() + ':');

      Control parameter = null;
      Object lastValue = parameterLastValues.get(getLastValueKey(par));
      if (par.getValueClass().equals(Boolean.class)) {
        Combo bool = new Combo(pane, SWT.BORDER | SWT.READ_ONLY);
        bool.add("true");
        bool.add("false");
        // Index 0 is "true", so a Boolean with no remembered value starts as true.
        bool.select((lastValue == null || ((Boolean) lastValue).booleanValue()) ? 0 : 1);
        parameter = bool;
      }
      else if (par.getValueClass().equals(Date.class)) {
        DatePickerCombo picker = new DatePickerCombo(pane, SWT.BORDER);
        picker.setClosePopupWithSingleMouseClick(true);
        // The default SimpleDateFormat pattern here is the same one that validate and
        // prepareParameterValues parse with.
        picker.setFormat(new SimpleDateFormat());
        picker.setSize(100, 90);
        if (lastValue != null)
          picker.setDate((Date) lastValue);
        parameter = picker;
      }
      else {
        Text input = new Text(pane, SWT.BORDER);
        if (lastValue != null)
          input.setText(lastValue.toString());
        parameter = input;
      }

      GridData gd = new GridData(GridData.FILL_HORIZONTAL);
      gd.widthHint = 150;
      parameter.setLayoutData(gd);

      // Class name
      Label lblType = new Label(pane, SWT.NONE);
      // The label text comes from ReportParameterType; a value class it does not map throws
      // IllegalArgumentException there.
      lblType.setText('(' + ReportParameterType.getTypeByJavaType(par.getValueClass()).getName() + ')');

      // Save values
      texts.put(key, parameter);
      types.put(key, lblType);
    }
    return pane;
  }

  /** {@inheritDoc} */
  protected void createButtonsForButtonBar(Composite parent) {
    // Created before the superclass buttons, so Ignore comes before Accept and Cancel.
    Button ignore = createButton(parent, IDialogConstants.IGNORE_ID, "Ignore", false);
    ignore.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        cancelPressed();
        // cancelPressed closes the dialog with CANCEL, and this call then overwrites the return
        // code so open() yields IGNORE_ID; ParameterSetup then sets every parameter to null.
        setReturnCode(IDialogConstants.IGNORE_ID);
      }
    });
    super.createButtonsForButtonBar(parent);

    // OK exists only after the superclass has created its buttons.
    getButton(OK).setText("Accept");
  }

  /** {@inheritDoc} */
  protected void okPressed() {
    if (validate()) {
      // Values must be read before super.okPressed closes the dialog and disposes the widgets.
      prepareParameterValues();
      super.okPressed();
    }
  }

  private boolean validate() {
    Iterator<String> keys = types.keySet().iterator();
    // Resets every type label to black (0 gives RGB 0,0,0), clearing red marks from an earlier
    // failed attempt.
    while (keys.hasNext())
      types.get(keys.next()).setForeground(reportColorToSWT(0));

    keys = texts.keySet().iterator();
    while (keys.hasNext()) {
      String key = keys.next();
      JRParameter par = (JRParameter) parameters.get(key);
      String value = null;
      if (par.getValueClass().equals(Boolean.class))
        value = ((Combo) texts.get(key)).getText();
      else if (par.getValueClass().equals(Date.class))
        value = ((DatePickerCombo) texts.get(key)).getText();
      else
        value = ((Text) texts.get(key)).getText();
      // Empty fields are accepted and later stored as null.
      if (value.length() == 0)
        continue;

      try {
        if (par.getValueClass().equals(Integer.class)) {
          Integer.parseInt(value);
        }
        else if (par.getValueClass().equals(Long.class)) {
          Long.parseLong(value);
        }
        else if (par.getValueClass().equals(Float.class)) {
          Float.parseFloat(value);
        }
        else if (par.getValueClass().equals(Double.class)) {
          Double.parseDouble(value);
        }
        else if (par.getValueClass().equals(Date.class)) {
          DateFormat sdf = new SimpleDateFormat();
          // Non-lenient parsing rejects out-of-range parts that lenient parsing would roll over
          // into the next month or year.
          sdf.setLenient(false);
          sdf.parse(value);
        }
        else if (par.getValueClass().equals(BigDecimal.class)) {
          new BigDecimal(value);
        }
      }
      catch (Exception e) {
        ((Control) texts.get(key)).setFocus();
        // Stops at the first invalid field in display order, focuses it and paints its type label
        // red (0xFF0000 gives RGB 255,0,0).
        types.get(key).setForeground(reportColorToSWT(0xFF0000));
        return false;
      }
    }
    return true;
  }

  private void prepareParameterValues() {
    Map<String, Object> pars = new HashMap<String, Object>();
    pars.putAll(parameters);
    // The caller's map is cleared and refilled with values, so the JRParameter objects are read
    // from the copy.
    parameters.clear();

    Iterator<String> keys = texts.keySet().iterator();
    while (keys.hasNext()) {
      String key = keys.next();
      JRParameter par = (JRParameter) pars.get(key);

      // Get value of the element.
      Object value = null;
      if (par.getValueClass().equals(Boolean.class))
        value = ((Combo) texts.get(key)).getText();
      else if (par.getValueClass().equals(Date.class))
        value = ((DatePickerCombo) texts.get(key)).getText();
      else
        value = ((Text) texts.get(key)).getText();

      // Convert to object.
      if (((String) value).length() == 0) {
        // A String parameter with text "abc" stays the string "abc", while empty text of any type
        // becomes null.
        value = null;
      }
      else if (par.getValueClass().equals(Integer.class)) {
        value = new Integer((String) value);
      }
      else if (par.getValueClass().equals(Long.class)) {
        value = new Long((String) value);
      }
      else if (par.getValueClass().equals(Float.class)) {
        value = new Float((String) value);
      }
      else if (par.getValueClass().equals(Double.class)) {
        value = new Double((String) value);
      }
      else if (par.getValueClass().equals(Date.class)) {
        // Using SimpleDateFormat to parse default.
        try {
          value = new SimpleDateFormat().parse((String) value);
        }
        catch (ParseException e) {
          e.printStackTrace();
        }
      }
      else if (par.getValueClass().equals(BigDecimal.class)) {
        value = new BigDecimal((String) value);
      }
      else if (par.getValueClass().equals(Boolean.class)) {
        value = new Boolean((String) value);
      }

      parameters.put(key, value);
      // Same key format as getLastValueKey, so the next dialog shows these values, including
      // nulls.
      parameterLastValues.put(par.getName() + ':' + par.getValueClassName(), value);
    }
  }

  /**
   * @param color
   * @return the SWT Color correlating to color.
   */
  public static Color reportColorToSWT(int color) {
    ColorRegistry colorRegistry = Activator.INSTANCE.getColorRegistry();
    // The registry is keyed by the decimal string of the color, so 0xFF0000 is stored under
    // "16711680" and later calls reuse the same Color.
    String key = String.valueOf(color);
    Color c = colorRegistry.get(key);
    if (c == null) {
      colorRegistry.put(key, reportColorToRGB(color));
      c = colorRegistry.get(key);
    }
    return c;
  }

  /**
   * @param color
   * @return the RGB Color corresponding to color.
   */
  public static RGB reportColorToRGB(final int color) {
    // Splits 0xRRGGBB into its channels; for example 0x00FF80 gives red 0, green 255 and blue 128.
    return new RGB((color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF);
  }
}
