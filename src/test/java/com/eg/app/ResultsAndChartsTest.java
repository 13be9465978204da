/*
 * Drives the running program through its Results and Charts views after a real monitoring run
 * against the local web server. It covers the report dialogs, HTML export, the table's right-click
 * menu, the Clear site and Reset all buttons, row colours and chart series. Most tests begin with
 * runThreeSites, which leaves the first row with only good checks, the second with only 404
 * failures, and the third with failed checks that still carry a body. UI work runs on the event
 * thread through TestApp.edt and waitFor, and dialogs are awaited by their title.
 */
package com.eg.app;

import static com.eg.app.TestApp.BODY;
import static com.eg.app.TestApp.button;
import static com.eg.app.TestApp.cell;
import static com.eg.app.TestApp.click;
import static com.eg.app.TestApp.dialog;
import static com.eg.app.TestApp.edt;
import static com.eg.app.TestApp.find;
import static com.eg.app.TestApp.module;
import static com.eg.app.TestApp.site;
import static com.eg.app.TestApp.url;
import static com.eg.app.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eg.app.charts.ChartsModule;
import com.eg.app.charts.ResultsData;
import com.eg.app.results.ResultsCellRenderer;
import com.eg.app.results.ResultsModule;
import com.eg.main.AppFrame;

import java.awt.Dialog;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

public class ResultsAndChartsTest
{
    /**
     * TestApp.start returns at once when the frame already exists, so the program and web server
     * start only once, however many test classes run.
     */
    @BeforeClass
    public static void startProgram() throws Exception
    {
        TestApp.start();
    }

    /**
     * A loop count of 2 with one connection gives each row two checks, which later asserts rely
     * on: two failures on row 1 and two chart items per series.
     */
    private static void runThreeSites() throws Exception
    {
        TestApp.openProject(2, 1, site(url("/good")), site(url("/missing")), site(url("/good")));
        // Site index 2 is the third row; BODY lacks "Goodbye", so its checks fail although the
        // server answers 200 with BODY, giving a failed check that still has a body to export.
        AppInfo.getProject().getModel().getSiteInfo(2).setSearchPattern("must+contain=Goodbye");
        TestApp.runToEnd();
        edt(() -> AppFrame.getInstance().activateModule(ResultsModule.NAME));
    }

    /**
     * Waits until the closed dialog is no longer showing, so a later lookup by the same title
     * cannot pick up the old one.
     */
    private static String viewReport(int row, String action, String title) throws Exception
    {
        ResultsModule results = module(ResultsModule.NAME);
        edt(() -> results.setSelectedRow(row));
        // The click is queued rather than run through edt, so the test thread is not blocked
        // waiting on the event thread while the dialog is open and can go on to find it.
        SwingUtilities.invokeLater(button(action)::doClick);
        Dialog dialog = dialog(title);
        String text = find(dialog, JTextArea.class).get(0).getText();
        click(dialog, "Close");
        waitFor("the report to close", () -> !dialog.isShowing());
        return text;
    }

    /**
     * Works like viewReport, but the dialog holds a file chooser; the test approves a fresh temp
     * file, reads what was written and deletes the file.
     */
    private static byte[] export(int row, String action, String title) throws Exception
    {
        ResultsModule results = module(ResultsModule.NAME);
        edt(() -> results.setSelectedRow(row));
        SwingUtilities.invokeLater(button(action)::doClick);
        JFileChooser chooser = find(dialog(title), JFileChooser.class).get(0);
        File target = File.createTempFile("export", ".html");
        edt(() -> {
            chooser.setSelectedFile(target);
            chooser.approveSelection();
        });
        // The export may finish after approveSelection returns; the wait ends on the first
        // non-empty write.
        waitFor("the export", () -> target.length() > 0);
        byte[] bytes = Files.readAllBytes(target.toPath());
        target.delete();
        return bytes;
    }

    @Test
    public void viewAndExportTheLastChecks() throws Exception
    {
        runThreeSites();
        String good = viewReport(0, "View good", "Last good check of the selected site");
        assertTrue(good, good.startsWith("SITE CHECK SUMMARY") && good.contains(BODY));
        // Row 0 has only good checks, so View failed is disabled while it is selected.
        assertFalse(button("View failed").isEnabled());
        String failed = viewReport(1, "View failed", "Last failed check of the selected site");
        assertTrue(failed, failed.startsWith("SITE CHECK FAILURE SUMMARY") && failed.contains("HTTP response code: 404"));
        // Row 1's failures are 404 replies sent with no body, so the asserts expect Export failed
        // to be disabled there.
        assertFalse(button("Export failed").isEnabled());

        assertEquals(BODY, new String(export(0, "Export good", "Export the body of the last good check")));
        // Row 2 failed on its search rule but received BODY, so its failed export still equals
        // BODY.
        assertEquals(BODY, new String(export(2, "Export failed", "Export the body of the last failed check")));
    }

    @Test
    public void clearResetAndTheRightClickMenu() throws Exception
    {
        runThreeSites();
        ResultsModule results = module(ResultsModule.NAME);
        JTable table = find(results.getMainPanel(), JTable.class).get(0);
        edt(() -> {
            // Builds a right-button press inside cell (1, 1) with the popup-trigger flag set and
            // hands it straight to each mouse listener, so the table's handling runs within this
            // event-thread task.
            java.awt.Rectangle cellBox = table.getCellRect(1, 1, true);
            MouseEvent press = new MouseEvent(table, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                                              InputEvent.BUTTON3_DOWN_MASK, cellBox.x + 5, cellBox.y + 5, 1, true,
                                              MouseEvent.BUTTON3);
            for (java.awt.event.MouseListener listener : table.getMouseListeners())
                listener.mousePressed(press);
        });
        assertEquals(1, table.getSelectedRow());
        JPopupMenu popup = find(AppFrame.getInstance().getLayeredPane(), JPopupMenu.class).stream()
                               .filter(JPopupMenu::isShowing).findFirst().get();
        assertEquals(8, popup.getComponentCount());
        // Hides the popup so it does not stay showing for the steps and tests that follow.
        edt(() -> popup.setVisible(false));

        edt(() -> results.setSelectedRow(0));
        // Clear site on row 0 zeroes only that row's counts; row 1 keeps its two failures until
        // Reset all zeroes every failed count.
        edt(() -> button("Clear site").doClick());
        assertEquals("0", cell(TestApp.resultsTable(), 0, 2));
        assertEquals("2", cell(TestApp.resultsTable(), 1, 3));
        edt(() -> button("Reset all").doClick());
        for (int row = 0; row < 3; row++)
            assertEquals("0", cell(TestApp.resultsTable(), row, 3));
    }

    @Test
    public void resetAllDuringARunCountsAgainAndColoursTheRows() throws Exception
    {
        SitesModel model = TestApp.openProject(0, 1, site(url("/good")));
        // Reapplies the settings with 200 in the place that RulesTest shows spacing consecutive
        // checks, so counts grow slowly enough to watch them pass five.
        edt(() -> model.resetModel("reset", 0, 1, 200, 0, false, false, false));
        ResultsModule results = module(ResultsModule.NAME);
        JTable table = find(results.getMainPanel(), JTable.class).get(0);
        edt(() -> AppFrame.getInstance().activateModule(ResultsModule.NAME));
        // Started directly, not through runToEnd, because this run is stopped by the finally block
        // rather than waited out.
        edt(() -> TestApp.statusPanel().startAnalyzing());
        try
        {
            // updateRow refreshes row 0 from the model inside the condition, so each poll reads a
            // current count.
            waitFor("five good checks", () -> results.updateRow(0) && Integer.parseInt(cell(table, 0, 2)) >= 5);
            assertEquals(ResultsCellRenderer.GOOD_COLOR, ResultsCellRenderer.getRowColor(0));
            // The timer's next refresh of the reset row must not fail.
            assertTrue(edt(() -> {
                // Clicking and refreshing in one event-thread task makes the refresh run right
                // after the reset, before any later event.
                button("Reset all").doClick();
                return results.updateRow(0);
            }));
            waitFor("the next check", () -> results.updateRow(0) && !"0".equals(cell(table, 0, 2)));
            // After the reset the count starts again from zero, so its first non-zero value is
            // below five, while the colour stays good.
            assertTrue(Integer.parseInt(cell(table, 0, 2)) < 5);
            assertEquals(ResultsCellRenderer.GOOD_COLOR, ResultsCellRenderer.getRowColor(0));
        }
        finally
        {
            // Stops monitoring even when an assert fails, then pauses, so the run is not still
            // going when the next test reuses the program.
            edt(() -> TestApp.projectModule().stop());
            Thread.sleep(500);
        }
    }

    @Test
    public void chartsShowTheSelectedSites() throws Exception
    {
        runThreeSites();
        ChartsModule charts = module("charts.ChartsModule");
        edt(() -> AppFrame.getInstance().activateModule(ChartsModule.NAME));
        ResultsData data = charts.getResultsData();
        // One series per site, each holding the two checks made by the two passes.
        assertEquals(3, data.getSeriesCount());
        assertEquals(2, data.getItemCount(0));
        edt(() -> button("Select none").doClick());
        assertEquals(0, data.getSeriesCount());
        edt(() -> button("Select all").doClick());
        assertEquals(3, data.getSeriesCount());
        // Unticking the second site's box drops its series, so index 1 now names Site 3.
        JCheckBox second = find(charts.getNavigatorPanel(), JCheckBox.class).get(1);
        edt(() -> second.doClick());
        assertEquals(2, data.getSeriesCount());
        assertEquals("Site 3", data.getSeriesName(1));
    }

    @Test
    public void aFullChartRowDropsPointsWhileAnotherRowIsEmpty() throws Exception
    {
        SiteInfo once = site(url("/good"));
        once.setRepeatCount(1);
        // Loop count 103 gives the first row 103 good checks, more than the chart keeps, so its
        // series is expected to be capped at MAX_CHART_ELEMENTS while the second series stays
        // empty.
        TestApp.openProject(103, 1, site(url("/good")), once);
        TestApp.runToEnd();
        assertEquals("103", cell(TestApp.resultsTable(), 0, 2));
        ResultsData data = ((ChartsModule) module("charts.ChartsModule")).getResultsData();
        assertEquals(ChartsModule.MAX_CHART_ELEMENTS, data.getItemCount(0));
        assertEquals(0, data.getItemCount(1));
    }
}
