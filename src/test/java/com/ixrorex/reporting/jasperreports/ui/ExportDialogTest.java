/*
 * Drives the export dialog through Gui as a user would. Each test queues an action for the shell
 * titled Export before opening the dialog, and the action runs from a timer inside the dialog's
 * loop. The values it reads are gathered and compared once the dialog has closed. The tests cover
 * remembered choices, extension rewriting, the empty-name error, the default folder and the
 * question before overwriting.
 */
package com.ixrorex.reporting.jasperreports.ui;

import static org.junit.Assert.assertEquals;

import com.ixrorex.reporting.jasperreports.example.ExportExample;
import com.ixrorex.reporting.jasperreports.ui.plugin.Activator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExportDialogTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Values are collected rather than asserted inside actions, because Gui.when catches a failure
   * there and only closes the shell.
   */
  private final List<Object> seen = new ArrayList<Object>();

  /** Opens an export dialog for the report "Sales" and runs the action on it. @return its return code */
  private static int open(BiConsumer<ExportDialog, Shell> action) {
    ExportDialog dialog = new ExportDialog(null, "Sales");
    // This is queued before open, since open returns only after the dialog has closed.
    Gui.when("Export", shell -> action.accept(dialog, shell));
    return dialog.open();
  }

  private static Text name(Shell shell) {
    // Null matches any text, so this is the first Text in the dialog, used as the file name field.
    return Gui.find(shell, Text.class, null);
  }

  private static void overwrite(Shell shell, boolean overwrite) {
    Gui.find(shell, Button.class, "Overwrite existing files without warning").setSelection(overwrite);
  }

  /** The format, file name and overwrite choice confirmed through ExportManager.export come back in the next dialog. */
  @Test
  public void theNextDialogShowsTheLastChoice() {
    // The name has no extension; the last assertion expects .xls to be added for the chosen
    // format.
    File file = new File(folder.getRoot(), "Sales");
    Gui.when("Export", shell -> {
      name(shell).setText(file.getPath());
      Gui.press(shell, "XLS");
      overwrite(shell, true);
      Gui.press(shell, "OK");
    });
    // Answers the parameter dialog of each of the two sample reports so the export runs through.
    ExportManagerTest.accept();
    Gui.runExport(() -> new ExportManager().export(ExportExample.sampleReports()));
    open((dialog, shell) -> {
      seen.add(Gui.find(shell, Button.class, "XLS").getSelection());
      seen.add(Gui.find(shell, Button.class, "PDF").getSelection());
      seen.add(Gui.find(shell, Button.class, "Overwrite existing files without warning").getSelection());
      Gui.press(shell, "Cancel");
    });
    assertEquals("[true, false, true]", seen.toString());
    assertEquals(file.getPath() + ".xls", new ExportDialog(null, "Sales").getFileName());
  }

  @Test
  public void formatsRewriteTheExtensionAndAnEmptyNameDisablesOk() {
    open((dialog, shell) -> {
      // Trace: out/Sales.pdf becomes out/Sales.xls on XLS, page.htm stays as it is on Text, Print
      // Preview disables the name field and RTF enables it again.
      name(shell).setText("out/Sales.pdf");
      Gui.press(shell, "XLS");
      seen.add(name(shell).getText());
      name(shell).setText("page.htm");
      Gui.press(shell, "Text");
      seen.add(name(shell).getText());
      Gui.press(shell, "Print Preview");
      seen.add(name(shell).isEnabled());
      Gui.press(shell, "RTF");
      seen.add(name(shell).isEnabled());
      // An empty name shows the error and disables OK; typing x clears the error and enables OK
      // again.
      name(shell).setText("");
      seen.add(dialog.getErrorMessage());
      seen.add(Gui.find(shell, Button.class, "OK").isEnabled());
      name(shell).setText("x");
      seen.add(dialog.getErrorMessage());
      seen.add(Gui.find(shell, Button.class, "OK").isEnabled());
      Gui.press(shell, "Cancel");
    });
    assertEquals("[out/Sales.xls, page.htm, false, true, File Name must be entered, false, null, true]", seen.toString());
  }

  @Test
  public void theDefaultFolderPrefillsTheNextDialog() {
    open((dialog, shell) -> {
      name(shell).setText(folder.getRoot() + "/Sales.pdf");
      Gui.press(shell, "Set as default folder");
      Gui.press(shell, "Cancel");
    });
    assertEquals(folder.getRoot().getPath(), Activator.getPlugin().getDialogSettings().get(ExportDialog.DEFAULT_FOLDER_TO_EXPORT));
    open((dialog, shell) -> {
      seen.add(name(shell).getText());
      Gui.press(shell, "Cancel");
    });
    // The expected extension comes from the format a new dialog starts with, which the earlier
    // choices can change.
    String extension = new ExportDialog(null, "Sales").getFormat().getExtension();
    assertEquals("[" + folder.getRoot() + "/Sales." + extension + "]", seen.toString());
  }

  /** An existing file asks before it is overwritten, unless the box is ticked or nothing is written. */
  @Test
  public void anExistingFileAsksBeforeItIsOverwritten() throws Exception {
    File existing = folder.newFile("Sales.pdf");
    List<String> answers = new ArrayList<String>(List.of("No", "Yes"));
    // The two questions are answered No and then Yes. Each answer is removed when used, so an
    // empty list shows both were asked, the dialog staying open after No.
    Gui.when("Reporting", 2, question -> Gui.press(question, answers.remove(0)));
    int code = open((dialog, shell) -> {
      name(shell).setText(existing.getPath());
      Gui.press(shell, "PDF");
      overwrite(shell, false);
      Gui.press(shell, "OK");
      seen.add(shell.isDisposed());
      Gui.press(shell, "OK");
    });
    assertEquals("[false]", seen.toString());
    assertEquals(0, code);
    assertEquals(List.of(), answers);
    // From here any question records asked, so the empty list at the end shows that neither Print
    // nor a ticked box asks.
    Gui.when("Reporting", question -> {
      answers.add("asked");
      Gui.press(question, "Yes");
    });
    for (String format : new String[] { "Print", "PDF" }) {
      boolean tick = format.equals("PDF");
      assertEquals(0, open((dialog, shell) -> {
        name(shell).setText(existing.getPath());
        Gui.press(shell, format);
        overwrite(shell, tick);
        Gui.press(shell, "OK");
      }));
    }
    // Stops the waiting Reporting action so it cannot act on a later shell.
    Gui.clear();
    assertEquals(List.of(), answers);
  }
}
