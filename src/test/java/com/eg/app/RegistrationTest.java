/*
 * Most tests set the install time stored in the registration record, open a one-site project and
 * press Start. They then check which registration dialog appears and whether monitoring runs,
 * since the days since install decide between a plain start, a countdown before the start, and a
 * refusal. After every test the install time is reset to now.
 */
package com.eg.app;

import static com.eg.app.TestApp.click;
import static com.eg.app.TestApp.dialog;
import static com.eg.app.TestApp.edt;
import static com.eg.app.TestApp.find;
import static com.eg.app.TestApp.site;
import static com.eg.app.TestApp.url;
import static com.eg.app.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eg.main.AppFrame;
import com.eg.main.Application;
import com.eg.main.reg.RegInfoFile;
import com.eg.main.reg.RegManager;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The trial and registration checks, through the Start action and Help > Register. Only invalid
 * codes are used.
 */
public class RegistrationTest
{
    private static final long DAY = RegManager.MSEC_PER_DAY;

    @BeforeClass
    public static void startProgram() throws Exception
    {
        TestApp.start();
    }

    private static RegManager manager()
    {
        return Application.getInstance().getRegManager();
    }

    @After
    public void backToAFreshTrial()
    {
        // Slot 0 of the record holds the install time; setting it to now gives the next test a
        // fresh trial.
        manager().getRegFile().setLong(0, System.currentTimeMillis());
    }

    private static boolean shows(Window window, String text)
    {
        return find(window, JLabel.class).stream().anyMatch(label -> String.valueOf(label.getText()).contains(text));
    }

    private static void startWithInstallDaysAgo(int days) throws Exception
    {
        // days * DAY is long arithmetic because DAY is long, so the day count cannot overflow int.
        // Start is queued with invokeLater because it may open a dialog that the caller then has
        // to find.
        manager().getRegFile().setLong(0, System.currentTimeMillis() - days * DAY);
        SitesModel model = TestApp.openProject(0, 1, site(url("/good")));
        edt(() -> model.resetModel("trial", 0, 1, 0, 1000, false, false, false));
        SwingUtilities.invokeLater(() -> TestApp.statusPanel().startAnalyzing());
    }

    @Test
    public void aFreshInstallStartsTheTrialAndStartWorks() throws Exception
    {
        File record = new File(Application.HOME, RegInfoFile.FILE_NAME);
        assertTrue(record.isFile());
        // Dividing both times by DAY gives whole day numbers, and a difference of zero means the
        // stored install time falls on today.
        assertEquals(0, new RegInfoFile().getLong(0) / DAY - System.currentTimeMillis() / DAY);
        startWithInstallDaysAgo(0);
        waitFor("monitoring to start", () -> TestApp.projectModule().isRunning());
        edt(() -> TestApp.projectModule().stop());
        assertFalse(manager().isRegistered());
    }

    @Test
    public void pastDayTenStartShowsTheRegistrationCountdownFirst() throws Exception
    {
        startWithInstallDaysAgo(11);
        Dialog dialog = dialog("Registration");
        assertTrue(shows(dialog, "Please wait:"));
        // Installed 11 days ago, the dialog reports 9 days left, an end at day 20, and its OK
        // button stays disabled until the countdown finishes.
        assertTrue(shows(dialog, "ends in 9 days"));
        JButton ok = find(dialog, JButton.class).get(0);
        assertFalse(ok.isEnabled());
        assertFalse(TestApp.projectModule().isRunning());
        waitFor("the countdown", () -> ok.isEnabled());
        click(dialog, "OK");
        waitFor("monitoring to start", () -> TestApp.projectModule().isRunning());
        edt(() -> TestApp.projectModule().stop());
    }

    @Test
    public void anExpiredTrialRefusesToStart() throws Exception
    {
        // At 25 days the trial is over. After the window closes, the short sleep leaves time for a
        // late start to show up before the checks.
        startWithInstallDaysAgo(25);
        Dialog dialog = dialog("Registration");
        assertTrue(shows(dialog, "trial period has ended"));
        edt(() -> dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING)));
        waitFor("the dialog to close", () -> !dialog.isShowing());
        Thread.sleep(300);
        assertTrue(manager().isExpired());
        assertFalse(TestApp.projectModule().isRunning());
    }

    /** Help > Register: enters a name and code and presses OK. */
    private static void register(String name, String code) throws Exception
    {
        // Item 1 of the last menu, Help, opens the registration dialog.
        SwingUtilities.invokeLater(() -> AppFrame.getInstance().getJMenuBar().getMenu(
            AppFrame.getInstance().getJMenuBar().getMenuCount() - 1).getItem(1).doClick());
        Dialog dialog = dialog("Registration");
        assertTrue(shows(dialog, "Thank you for trying"));
        List<JTextField> fields = find(dialog, JTextField.class);
        edt(() -> {
            fields.get(0).setText(name);
            fields.get(1).setText(code);
        });
        click(dialog, "OK");
        waitFor("the dialog to close", () -> !dialog.isShowing());
    }

    @Test
    public void anInvalidCodeIsSavedButLeavesTheTrial() throws Exception
    {
        register("Tester", "12345");
        RegInfoFile saved = new RegInfoFile();
        // The invalid code is still stored, in string 1 with the name in string 3 and a positive
        // long 2, yet the licence stays Trial.
        assertEquals("12345", saved.getStr(1));
        assertEquals("Tester", saved.getStr(3));
        assertTrue(saved.getLong(2) > 0);
        assertFalse(manager().isRegistered());
        assertEquals("Trial", manager().getLicenseTypeDesc());

        register("Tester", "123");
        // The shorter code 123 does not replace the stored 12345.
        assertEquals("12345", new RegInfoFile().getStr(1));
        assertFalse(manager().isRegistered());
    }
}
