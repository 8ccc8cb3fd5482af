package com.ixrorex.reporting.jasperreports.ui;

import com.ixrorex.reporting.jasperreports.ui.plugin.Activator;

import java.io.File;
import java.util.function.Consumer;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/** Drives the plug-in's dialogs as a user does, on the UI thread of the test. */
final class Gui {
  static final Display display = Display.getDefault();
  static {
    if (Activator.getPlugin() == null)
      new Activator.Implementation();
  }

  /** Runs the action on each of the next shells with the title once it is open, while a dialog's loop runs. */
  static void when(String title, int times, Consumer<Shell> action) {
    display.timerExec(100, new Runnable() {
      int left = times;
      final int started = generation;

      public void run() {
        if (started != generation)
          return;
        for (Shell shell : display.getShells()) {
          if (shell.isVisible() && title.equals(shell.getText())) {
            left--;
            try {
              action.accept(shell);
            }
            catch (RuntimeException | Error e) {
              // the dialog's loop would swallow it and stay open: close it so the test goes on and fails
              e.printStackTrace();
              shell.close();
            }
            break;
          }
        }
        if (left > 0)
          display.timerExec(100, this);
      }
    });
  }

  private static int generation;

  /** Stops waiting for the shells that did not open. */
  static void clear() {
    generation++;
  }

  static void when(String title, Consumer<Shell> action) {
    when(title, 1, action);
  }

  /** @return the first control of the type below root whose text is text (any text when null) */
  @SuppressWarnings("unchecked")
  static <T extends Control> T find(Composite root, Class<T> type, String text) {
    for (Control child : root.getChildren()) {
      if (type.isInstance(child) && (text == null || text.equals(textOf(child).replace("&", ""))))
        return (T) child;
      if (child instanceof Composite) {
        T found = find((Composite) child, type, text);
        if (found != null)
          return found;
      }
    }
    return null;
  }

  private static String textOf(Control control) {
    return control instanceof Button ? ((Button) control).getText() : control instanceof Label ? ((Label) control).getText() : "";
  }

  /** @return the input control in the row of the parameter dialog labelled name */
  static Control field(Shell shell, String name) {
    return cell(shell, name, 1);
  }

  /** @return the type label in the row of the parameter dialog labelled name */
  static Label typeLabel(Shell shell, String name) {
    return (Label) cell(shell, name, 2);
  }

  private static Control cell(Shell shell, String name, int column) {
    Label label = find(shell, Label.class, name + ':');
    Control[] row = label.getParent().getChildren();
    return row[java.util.Arrays.asList(row).indexOf(label) + column];
  }

  /** Presses the button, or selects the radio button and clears its siblings. */
  static void press(Composite root, String text) {
    Button button = find(root, Button.class, text);
    if ((button.getStyle() & SWT.RADIO) != 0) {
      for (Control sibling : button.getParent().getChildren())
        ((Button) sibling).setSelection(false);
      button.setSelection(true);
    }
    button.notifyListeners(SWT.Selection, new Event());
  }

  /** Runs the export and the dialog loop until the export job is done. @return the job's result */
  static IStatus runExport(Runnable export) {
    IStatus[] result = new IStatus[1];
    JobChangeAdapter listener = new JobChangeAdapter() {
      public void done(IJobChangeEvent event) {
        if (event.getJob() instanceof ExportJob)
          result[0] = event.getResult();
        display.wake();
      }
    };
    Job.getJobManager().addJobChangeListener(listener);
    try {
      export.run();
      long end = System.currentTimeMillis() + 60000;
      while (result[0] == null && System.currentTimeMillis() < end)
        spin(50);
      return result[0];
    }
    finally {
      Job.getJobManager().removeJobChangeListener(listener);
    }
  }

  /**
   * Types into the native (GTK) dialog, which opens at the screen's top left, as a user does: the
   * pointer over it, the field's text selected, then the keys. '\r' is Enter, '\u001b' Escape.
   */
  static void type(String keys) {
    Event move = new Event();
    move.type = SWT.MouseMove;
    move.x = move.y = 300;
    display.post(move);
    key(SWT.CTRL, (char) 0, true);
    key(0, 'a', true);
    key(0, 'a', false);
    key(SWT.CTRL, (char) 0, false);
    for (char c : keys.toCharArray()) {
      int code = c == '\r' ? SWT.CR : c == '\u001b' ? SWT.ESC : 0;
      key(code, c, true);
      key(code, c, false);
    }
  }

  private static void key(int keyCode, char character, boolean down) {
    Event event = new Event();
    event.type = down ? SWT.KeyDown : SWT.KeyUp;
    event.keyCode = keyCode;
    event.character = character;
    display.post(event);
  }

  static void sleep(long millis) {
    try {
      Thread.sleep(millis);
    }
    catch (InterruptedException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Lets the UI loop run for the given time. */
  static void spin(long millis) {
    long end = System.currentTimeMillis() + millis;
    display.timerExec((int) millis, () -> { });
    while (System.currentTimeMillis() < end) {
      if (!display.readAndDispatch())
        display.sleep();
    }
  }

  /** @return the text of every page of the PDF file */
  static String pdfText(File file) throws Exception {
    PdfReader reader = new PdfReader(file.getPath());
    StringBuilder text = new StringBuilder();
    for (int page = 1; page <= reader.getNumberOfPages(); page++)
      text.append(new PdfTextExtractor(reader).getTextFromPage(page)).append('\n');
    reader.close();
    return text.toString();
  }
}
