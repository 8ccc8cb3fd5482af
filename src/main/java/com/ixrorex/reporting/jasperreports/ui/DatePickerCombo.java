package com.ixrorex.reporting.jasperreports.ui;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * A text field holding a date in the set format, and a button that drops down a calendar to pick
 * the day. The time of day in the field is kept when a day is picked.
 */
public class DatePickerCombo extends Composite {
  private final Text text;
  private DateFormat format = DateFormat.getDateTimeInstance();
  private boolean closePopupWithSingleMouseClick = false;

  public DatePickerCombo(Composite parent, int style) {
    super(parent, style);
    GridLayout layout = new GridLayout(2, false);
    layout.marginWidth = 0;
    layout.marginHeight = 0;
    setLayout(layout);
    text = new Text(this, SWT.NONE);
    text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    Button button = new Button(this, SWT.ARROW | SWT.DOWN);
    button.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        openPopup();
      }
    });
  }

  private void openPopup() {
    final Shell popup = new Shell(getShell(), SWT.NO_TRIM | SWT.ON_TOP);
    popup.setLayout(new FillLayout());
    final DateTime calendar = new DateTime(popup, SWT.CALENDAR);
    final Calendar date = Calendar.getInstance();
    try {
      date.setTime(format.parse(text.getText()));
    }
    catch (ParseException e) {
      date.set(Calendar.HOUR_OF_DAY, 0);
      date.set(Calendar.MINUTE, 0);
    }
    calendar.setDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
    calendar.addSelectionListener(new SelectionAdapter() {
      // A single click picks the day; a double click picks it and always closes the drop-down.
      public void widgetSelected(SelectionEvent e) {
        pick(closePopupWithSingleMouseClick);
      }

      public void widgetDefaultSelected(SelectionEvent e) {
        pick(true);
      }

      private void pick(boolean close) {
        date.set(calendar.getYear(), calendar.getMonth(), calendar.getDay());
        setDate(date.getTime());
        if (close)
          popup.dispose();
      }
    });
    popup.addListener(SWT.Deactivate, e -> popup.dispose());
    popup.pack();
    popup.setLocation(toDisplay(0, getSize().y));
    popup.open();
  }

  /** @param close true to close the drop-down as soon as a day is clicked */
  public void setClosePopupWithSingleMouseClick(boolean close) {
    this.closePopupWithSingleMouseClick = close;
  }

  /** @param format the format the date is shown and read in */
  public void setFormat(DateFormat format) {
    this.format = format;
  }

  /** @param date the date to show, or null for none */
  public void setDate(Date date) {
    text.setText(date == null ? "" : format.format(date));
  }

  /** @return the date as shown, in the set format */
  public String getText() {
    return text.getText();
  }
}
