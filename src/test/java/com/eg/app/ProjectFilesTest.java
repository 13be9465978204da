/*
 * Covers the project life cycle through the frame's own dialogs. It creates a project from the
 * Project information dialog, then saves, closes and reopens it through the file chooser. It also
 * tests rejecting bad input, editing the open project's info, a project that starts itself when
 * opened, and the question asked before closing unsaved changes. Actions that open a dialog are
 * queued with invokeLater, so this thread is free to find the window by its title with dialog and
 * press its buttons with click.
 */
package com.eg.app;

import static com.eg.app.TestApp.click;
import static com.eg.app.TestApp.dialog;
import static com.eg.app.TestApp.edt;
import static com.eg.app.TestApp.find;
import static com.eg.app.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.eg.main.AppFrame;
import com.eg.main.Application;

import java.awt.Container;
import java.awt.Dialog;
import java.io.File;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

public class ProjectFilesTest
{
    @BeforeClass
    public static void startProgram() throws Exception
    {
        TestApp.start();
    }

    private static boolean statusShows(String text)
    {
        // True only when some status panel label reads exactly this text.
        return find(TestApp.statusPanel(), JLabel.class).stream().anyMatch(label -> text.equals(label.getText()));
    }

    /** Fills the project info dialog: text fields name, row delay, set delay, loop count, connections. */
    private static void fill(Container dialog, String... values) throws Exception
    {
        // Values go to the text fields in the order find returns them; a null leaves that field as
        // it is, and more values than fields makes get throw IndexOutOfBoundsException.
        List<JTextField> fields = find(dialog, JTextField.class);
        edt(() -> {
            for (int i = 0; i < values.length; i++)
                if (values[i] != null)
                    fields.get(i).setText(values[i]);
        });
    }

    private static Dialog newProjectDialog() throws Exception
    {
        // The open project is closed first, so the dialog creates a new one.
        edt(() -> AppInfo.getProject().close());
        SwingUtilities.invokeLater(AppFrame.getInstance()::newProject);
        return dialog("Project information");
    }

    @Test
    public void newProjectSavedClosedAndOpenedKeepsItsInfo() throws Exception
    {
        Dialog dialog = newProjectDialog();
        // Sets name demo, row delay 2, loop count 3 and two connections, leaving set delay
        // unchanged.
        fill(dialog, "demo", "2", null, "3", "2");
        edt(() -> {
            find(dialog, JTextArea.class).get(0).setText("My demo");
            find(dialog, JComboBox.class).get(0).setSelectedIndex(1); // row delay in seconds
        });
        click(dialog, "OK");
        waitFor("the new project", () -> statusShows("Project: demo"));
        // With seconds chosen in the combo box, the row delay of 2 shows as 2 × 1000 = 2000 ms.
        assertTrue(statusShows("Row delay: 2000 ms"));
        assertTrue(AppInfo.getProject().isChanged());

        edt(() -> AppFrame.getInstance().saveProject());
        File file = new File(Application.HOME, "demo");
        assertTrue(file.isFile());
        // Closing right after the save leaves no model, and the status shows no project.
        edt(() -> AppFrame.getInstance().closeProject());
        assertNull(AppInfo.getProject().getModel());
        assertTrue(statusShows("Project: none"));

        SwingUtilities.invokeLater(AppFrame.getInstance()::openProject);
        Dialog open = dialog("Open");
        JFileChooser chooser = find(open, JFileChooser.class).get(0);
        edt(() -> {
            // Approving the chooser's selection acts as the user picking the saved file.
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        waitFor("the opened project", () -> statusShows("Project: demo"));
        assertTrue(statusShows("Row delay: 2000 ms"));
        assertTrue(statusShows("Loop count: 3"));
        assertEquals(2, AppInfo.getProject().getModel().getConnections());
        // The description typed into the dialog appears in the status panel's first text area.
        assertTrue(find(TestApp.statusPanel(), JTextArea.class).get(0).getText().equals("My demo"));
        JTree tree = find(TestApp.projectModule().getNavigatorPanel(), JTree.class).get(0);
        assertEquals("demo", tree.getModel().getRoot().toString());
        // A freshly opened project counts as unchanged.
        assertFalse(AppInfo.getProject().isChanged());
    }

    /** Fills the dialog, presses OK and expects the dialog's own error, the dialog staying open. */
    private static void assertRejected(Dialog dialog, String error, String... values) throws Exception
    {
        fill(dialog, values);
        click(dialog, "OK");
        Dialog message = dialog("Invalid project information");
        // The error dialog's label must contain the expected text; after its OK, the project
        // dialog must still be showing.
        assertTrue(find(message, JLabel.class).stream().anyMatch(l -> String.valueOf(l.getText()).contains(error)));
        click(message, "OK");
        waitFor("the error to close", () -> !message.isShowing());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void dialogRejectsABlankNameAndBadNumbersAndCancelCreatesNothing() throws Exception
    {
        Dialog dialog = newProjectDialog();
        // A single space counts as a blank name. Next, name x with row delay abc fails the number
        // parse, and the error names NumberFormatException.
        assertRejected(dialog, "needs a name", " ");
        assertRejected(dialog, "NumberFormatException", "x", "abc");
        click(dialog, "Cancel");
        waitFor("the dialog to close", () -> !dialog.isShowing());
        // Cancel leaves no project model behind.
        assertNull(AppInfo.getProject().getModel());
    }

    @Test
    public void projectInfoEditsTheOpenProjectAndShowsItsHelp() throws Exception
    {
        TestApp.openProject(0, 1, TestApp.site(TestApp.url("/good")));
        click(AppFrame.getInstance().getContentPane(), "Project info");
        Dialog dialog = dialog("Project information");
        // The open project's name field is read-only, so only set delay 5 and loop count 7 are
        // entered.
        assertFalse(find(dialog, JTextField.class).get(0).isEditable());
        fill(dialog, null, null, "5", "7");
        click(dialog, "Help");
        Dialog help = dialog("Help");
        JEditorPane page = find(help, JEditorPane.class).get(0);
        waitFor("the help page", () -> page.getText().contains("Set delay"));
        click(help, "Close");
        waitFor("the help to close", () -> !help.isShowing());
        click(dialog, "OK");
        waitFor("the new loop count", () -> statusShows("Loop count: 7"));
        // The set delay entered as 5 shows as 5 ms.
        assertTrue(statusShows("Set delay: 5 ms"));
        assertTrue(AppInfo.getProject().isChanged());
    }

    @Test
    public void aProjectSavedWithAutoStartStartsWhenOpened() throws Exception
    {
        SitesModel model = TestApp.openProject(0, 1, TestApp.site(TestApp.url("/good")));
        edt(() -> {
            model.resetModel("auto", 0, 1, 0, 1000, false, true, false);
            AppFrame.getInstance().saveProject();
            AppInfo.getProject().close();
        });
        edt(() -> {
            AppInfo.getProject().open(new File(Application.HOME, "test"));
            return null;
        });
        // No Start is pressed: opening the saved project alone must start monitoring.
        waitFor("monitoring to start", () -> TestApp.projectModule().isRunning());
        edt(() -> TestApp.projectModule().stop());
        assertFalse(TestApp.projectModule().isRunning());
    }

    @Test
    public void closingAChangedProjectAsksFirst() throws Exception
    {
        TestApp.openProject(0, 1, TestApp.site(TestApp.url("/good")));
        SwingUtilities.invokeLater(AppFrame.getInstance()::closeProject);
        // Cancel keeps the project; the short sleep and second check make sure it is not closed a
        // moment later.
        click(dialog("Unsaved changes"), "Cancel");
        waitFor("the question to close", () -> AppInfo.getProject().getModel() != null);
        Thread.sleep(200);
        assertTrue(AppInfo.getProject().getModel() != null);

        SwingUtilities.invokeLater(AppFrame.getInstance()::closeProject);
        // No closes the project without saving it.
        click(dialog("Unsaved changes"), "No");
        waitFor("the project to close", () -> AppInfo.getProject().getModel() == null);
    }
}
