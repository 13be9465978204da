/*
 * Drives the one shared application frame through its menus, status bar, help and message area,
 * checking what a user would see. Each test class starts the program once through TestApp.start,
 * and AppFrame.getInstance hands every test the same frame. For that reason, the tests that switch
 * modules end by activating the Project module again, so later tests start from the same view.
 * Top-level menus are found by their text, and Modules menu items are clicked by index in the
 * order of AppInfo.MODULES.
 */
package com.eg.app;

import static com.eg.app.TestApp.click;
import static com.eg.app.TestApp.dialog;
import static com.eg.app.TestApp.edt;
import static com.eg.app.TestApp.find;
import static com.eg.app.TestApp.module;
import static com.eg.app.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.eg.app.project.ProjectModule;
import com.eg.app.results.ResultsModule;
import com.eg.main.AppFrame;
import com.eg.main.Module;

import java.awt.Dialog;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;

import org.junit.BeforeClass;
import org.junit.Test;

public class AppFrameTest
{
    @BeforeClass
    public static void startProgram() throws Exception
    {
        TestApp.start();
    }

    /**
     * Returns the first menu bar entry whose text equals the given text, or null; a missing menu
     * then fails the calling line with a NullPointerException.
     */
    private static JMenu menu(String text)
    {
        for (JMenu menu : find(AppFrame.getInstance().getJMenuBar(), JMenu.class))
            if (text.equals(menu.getText()))
                return menu;
        return null;
    }

    @Test
    public void startBuildsTheFrameWithEveryModule() throws Exception
    {
        AppFrame frame = AppFrame.getInstance();
        assertTrue(frame.isShowing());
        assertEquals(AppInfo.APP_NAME, frame.getTitle());
        for (String name : AppInfo.MODULES)
            assertEquals(name, module(name).getName());
        // The Modules menu has four items, which the next test maps in turn onto AppInfo.MODULES.
        assertEquals(4, menu("Modules").getItemCount());
        // File, Modules, the four custom menus of Project, Configure and Results, Help last.
        assertEquals("Help", frame.getJMenuBar().getMenu(frame.getJMenuBar().getMenuCount() - 1).getText());
    }

    @Test
    public void switchingModulesShowsOnlyTheActiveOnesPanelsMenuAndToolbar() throws Exception
    {
        AppFrame frame = AppFrame.getInstance();
        // Each Modules menu item, in the order of AppInfo.MODULES, ending with Project.
        for (int item : new int[] { 2, 3, 1, 0 })
        {
            String name = AppInfo.MODULES[item];
            edt(() -> menu("Modules").getItem(item).doClick());
            Module module = module(name);
            assertTrue(name, module.getMainPanel().isShowing());
            // Results has no navigator area; Project and Charts show theirs.
            boolean navigator = module.getNavigatorPanel() != null;
            // A module without a navigator gives false on both sides and passes; one with a
            // navigator passes only if that panel is showing.
            assertEquals(name, navigator, navigator && module.getNavigatorPanel().isShowing());
            // Status bar slot 0 must name the active module, and slot 1 must hold some non-blank
            // text.
            assertEquals(module.getDisplayName(), ((JLabel) frame.getStatusBar().getByIndex(0)).getText());
            assertFalse(((JLabel) frame.getStatusBar().getByIndex(1)).getText().trim().isEmpty());
        }
        // Only the Project module's own menu is visible now.
        assertTrue(menu("Project").isVisible());
        assertFalse(menu("Results").isVisible());
        assertFalse(menu("Sites").isVisible());
        // Item 2 brings up the Results menu and item 1 the Sites menu, each hiding the one shown
        // before.
        edt(() -> menu("Modules").getItem(2).doClick());
        assertTrue(menu("Results").isVisible());
        assertFalse(menu("Project").isVisible());
        edt(() -> menu("Modules").getItem(1).doClick());
        assertTrue(menu("Sites").isVisible());
        assertFalse(menu("Results").isVisible());
        edt(() -> frame.activateModule(ProjectModule.NAME));
    }

    @Test
    public void resetAllAndClearSiteWorkBeforeAnyRun() throws Exception
    {
        TestApp.openProject(0, 1, TestApp.site(TestApp.url("/good")), TestApp.site(TestApp.url("/good")));
        ResultsModule results = module(ResultsModule.NAME);
        // Clear site acts on the selected row 1 and runs before Reset all, both on a project that
        // was never started.
        edt(() -> {
            menu("Modules").getItem(2).doClick();
            results.setSelectedRow(1);
            TestApp.button("Clear site").doClick();
            TestApp.button("Reset all").doClick();
        });
        assertEquals("0", TestApp.cell(TestApp.resultsTable(), 1, 2));
        edt(() -> AppFrame.getInstance().activateModule(ProjectModule.NAME));
    }

    @Test
    public void withNoProjectStartPauseAndStopAreDisabled() throws Exception
    {
        // With no project, none of the Start, Pause and Stop buttons may be enabled; a button that
        // is not found is simply not checked.
        edt(() -> AppInfo.getProject().close());
        for (String text : new String[] { "Start", "Pause", "Stop" })
            for (JButton button : find(TestApp.statusPanel(), JButton.class))
                if (text.equals(button.getText()))
                    assertFalse(text, button.isEnabled());
        assertTrue(find(TestApp.statusPanel(), JLabel.class).stream()
                       .anyMatch(label -> "Project: none".equals(label.getText())));
    }

    @Test
    public void helpShowsTheActiveModulesPage() throws Exception
    {
        edt(() -> AppFrame.getInstance().activateModule(ResultsModule.NAME));
        JMenuItem help = menu("Help").getItem(0);
        // invokeLater returns at once, so this thread can go on to look for the Help dialog that
        // the click opens.
        javax.swing.SwingUtilities.invokeLater(help::doClick);
        Dialog dialog = dialog("Help");
        JEditorPane page = find(dialog, JEditorPane.class).get(0);
        // The page is polled because its text may not be loaded when the dialog first appears.
        waitFor("the help page", () -> page.getText().contains("Reset all"));
        click(dialog, "Close");
        waitFor("the help to close", () -> !dialog.isShowing());
        edt(() -> AppFrame.getInstance().activateModule(ProjectModule.NAME));
    }

    @Test
    public void messagesFromOtherThreadsReachTheMessageArea() throws Exception
    {
        // appendMessage is called from a plain thread rather than the event thread. join only
        // proves the call returned, so the text is polled for afterwards.
        Thread thread = new Thread(() -> AppFrame.getInstance().appendMessage("hello from a checker"));
        thread.start();
        thread.join();
        // The message area is the first read-only text area with six rows; if there is none, null
        // fails the next assertion.
        JTextArea area = find(AppFrame.getInstance().getContentPane(), JTextArea.class).stream()
                             .filter(a -> !a.isEditable() && a.getRows() == 6).findFirst().orElse(null);
        assertNotNull(area);
        waitFor("the message", () -> area.getText().contains("hello from a checker\n"));
    }
}
