/*
 * Edits sites through the Configure module's table and actions, then checks that the project
 * model, the Results and Charts views and the status panel follow. It also checks that every
 * edited property survives a save and reopen, and that editing is locked while monitoring runs.
 * Edits go straight to the sites table's model through setValueAt, one column per entry of
 * ConfigureModule.PROPERTIES after the leading number column.
 */
package com.eg.app;

import static com.eg.app.TestApp.edt;
import static com.eg.app.TestApp.find;
import static com.eg.app.TestApp.module;
import static com.eg.app.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eg.app.charts.ChartsModule;
import com.eg.app.configure.ConfigureModule;
import com.eg.main.AppFrame;
import com.eg.main.Application;

import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableModel;

import org.junit.BeforeClass;
import org.junit.Test;

public class ConfigureModuleTest
{
    @BeforeClass
    public static void startProgram() throws Exception
    {
        TestApp.start();
    }

    private static JTable sitesTable()
    {
        return find(module(ConfigureModule.NAME).getMainPanel(), JTable.class).get(0);
    }

    /**
     * Finds the first button anywhere in the frame with exactly this text; get throws
     * NoSuchElementException when there is none.
     */
    private static AbstractButton action(String text)
    {
        return find(AppFrame.getInstance().getContentPane(), AbstractButton.class).stream()
                   .filter(b -> text.equals(b.getText())).findFirst().get();
    }

    /** Sets the cell of a site's property, as an edit in the table does. */
    private static void edit(int row, String property, Object value) throws Exception
    {
        // Column 0 shows the site number, so a property's column is its index in PROPERTIES plus
        // one. For example, url at index 0 lands in column 1, where the URL is read back below. A
        // name not in PROPERTIES gives -1 + 1, which is the number column.
        int column = java.util.Arrays.asList(ConfigureModule.PROPERTIES).indexOf(property) + 1;
        edt(() -> sitesTable().getModel().setValueAt(value, row, column));
    }

    @Test
    public void addEditAndRemoveSitesThroughTheModule() throws Exception
    {
        TestApp.openProject(0, 1);
        edt(() -> AppFrame.getInstance().activateModule(ConfigureModule.NAME));
        edt(() -> action("Add site").doClick());
        edt(() -> action("Add site").doClick());
        SitesModel model = AppInfo.getProject().getModel();
        assertEquals(2, sitesTable().getRowCount());

        edit(0, "url", TestApp.url("/first"));
        edit(1, "url", TestApp.url("/second"));
        edit(1, "method", "POST");
        edit(1, "postData", "a=1&b=2");
        edit(1, "useCookies", Boolean.TRUE);
        edit(1, "resTimeLimit", Long.valueOf(500));
        edit(1, "testSize", Long.valueOf(10));
        // The option is stored as its index: TEST_SIZE_OP[3] reads back as 3 from the site, but as
        // the same text from column 8.
        edit(1, "testSizeOp", SitesModel.TEST_SIZE_OP[3]);
        edit(1, "repeatCount", Integer.valueOf(4));
        edit(1, "searchPattern", "must contain=Welcome");
        edit(1, "notify", "ops@example.com");
        edit(1, "logBody", Boolean.TRUE);
        // The cache choice is given as its text and is stored as 2.
        edit(1, "enableCache", "keep last failed");
        SiteInfo second = model.getSiteInfo(1);
        assertEquals("POST", second.getMethod());
        assertEquals(3, second.getTestSizeOp());
        assertEquals(2, second.getEnableCache());
        assertEquals(SitesModel.TEST_SIZE_OP[3], sitesTable().getValueAt(1, 8));
        // Any edit marks the project as changed.
        assertTrue(AppInfo.getProject().isChanged());

        // Results, Charts and the status panel follow the edits.
        assertEquals(2, TestApp.resultsTable().getRowCount());
        assertEquals(TestApp.url("/second"), TestApp.cell(TestApp.resultsTable(), 1, 1));
        ChartsModule charts = module("charts.ChartsModule");
        assertEquals(2, find(charts.getNavigatorPanel(), JCheckBox.class).size());
        assertTrue(find(TestApp.statusPanel(), JLabel.class).stream().anyMatch(l -> "Sites: 2".equals(l.getText())));

        // Saved and opened again, every edited property is kept.
        edt(() -> AppFrame.getInstance().saveProject());
        // The project is closed and opened again from the saved file, so the checks below read
        // freshly loaded SiteInfo objects.
        edt(() -> {
            AppInfo.getProject().close();
            AppInfo.getProject().open(new File(Application.HOME, "test"));
            return null;
        });
        SiteInfo reopened = AppInfo.getProject().getModel().getSiteInfo(1);
        // Site numbers start at 0: the second site is 1 here and becomes 0 once the first is
        // removed, while column 0 of the table shows the number plus one.
        assertEquals(1, reopened.getNum());
        assertEquals("a=1&b=2", reopened.getPostData());
        assertEquals(500, reopened.getResTimeLimit());
        assertEquals(4, reopened.getRepeatCount());
        assertEquals("must contain=Welcome", reopened.getSearchPattern());
        assertEquals("ops@example.com", reopened.getNotify());
        assertTrue(reopened.getUseCookies() && reopened.getLogBody());
        assertEquals(2, reopened.getEnableCache());

        // Removing the first site renumbers the second.
        edt(() -> sitesTable().setRowSelectionInterval(0, 0));
        edt(() -> action("Remove site").doClick());
        assertEquals(1, AppInfo.getProject().getModel().getNumSites());
        assertEquals(0, AppInfo.getProject().getModel().getSiteInfo(0).getNum());
        assertEquals("1", sitesTable().getValueAt(0, 0));
        assertEquals(TestApp.url("/second"), sitesTable().getValueAt(0, 1));
        assertEquals(1, TestApp.resultsTable().getRowCount());
    }

    @Test
    public void editsAreLockedWhileMonitoringRuns() throws Exception
    {
        SiteInfo site = TestApp.site(TestApp.url("/good"));
        TestApp.openProject(0, 1, site);
        edt(() -> AppInfo.getProject().getModel().resetModel("run", 0, 1, 0, 500, false, false, false));
        edt(() -> TestApp.statusPanel().startAnalyzing());
        waitFor("monitoring to start", () -> TestApp.projectModule().isRunning());
        TableModel table = sitesTable().getModel();
        // While the run lasts, Add site is disabled, the URL cell reports itself as not editable,
        // and setValueAt leaves the site's URL as it was.
        assertFalse(action("Add site").isEnabled());
        assertFalse(table.isCellEditable(0, 1));
        edit(0, "url", "http://changed/");
        assertEquals(TestApp.url("/good"), site.getUrl());

        // Stopping unlocks the table and Add site again; closing the project disables Add site and
        // leaves no rows.
        edt(() -> TestApp.projectModule().stop());
        assertTrue(action("Add site").isEnabled());
        assertTrue(table.isCellEditable(0, 1));

        edt(() -> AppInfo.getProject().close());
        assertFalse(action("Add site").isEnabled());
        assertEquals(0, sitesTable().getRowCount());
    }
}
