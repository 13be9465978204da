/*
 * Runs real monitoring against the test paths built by url, then checks its output. That covers
 * results cells and row colours, chart series and messages, alert mail caught by an in-process
 * GreenMail SMTP server, and log files. It also covers the command launched on failure, posted
 * bodies and cookies, and how Stop, Pause, resume and a restart of one checker behave. The tests
 * count the entries that REQUESTS holds per path to tell whether checks go on or have stopped.
 * Sites are built with site, loaded with openProject, and the runs end through runToEnd or an
 * explicit stop.
 */
package com.eg.app;

import static com.eg.app.TestApp.BODY;
import static com.eg.app.TestApp.REQUESTS;
import static com.eg.app.TestApp.cell;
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
import com.eg.app.results.ResultsModule;
import com.eg.app.project.ProjectModule;
import com.eg.app.results.ResultsCellRenderer;
import com.eg.main.AppFrame;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;

import javax.mail.internet.MimeMessage;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextArea;

import org.junit.BeforeClass;
import org.junit.Test;

public class MonitoringTest
{
    @BeforeClass
    public static void startProgram() throws Exception
    {
        TestApp.start();
    }

    /**
     * Returns the text of the frame's message area, the first text area with six rows; get throws
     * if there is none.
     */
    private static String messages()
    {
        return find(AppFrame.getInstance().getContentPane(), JTextArea.class).stream()
                   .filter(a -> a.getRows() == 6).findFirst().get().getText();
    }

    /**
     * Lists the files, in the directory named by string 2 of options set 1, whose names start with
     * the prefix. listFiles gives null for a missing or unreadable directory, which becomes an
     * empty array so the length and stream checks still run.
     */
    private static File[] logFiles(String prefix)
    {
        File[] files = new File(((ProjOptions) com.eg.main.Application.getOptions(1)).getStr(2))
                           .listFiles((dir, name) -> name.startsWith(prefix));
        return files == null ? new File[0] : files;
    }

    @Test
    public void threeSitesRunToTheLoopCountAndRaiseAlerts() throws Exception
    {
        // A free port is found by binding port 0 and reading the port the system chose; the socket
        // is closed before GreenMail binds that same number.
        int smtpPort;
        try (ServerSocket socket = new ServerSocket(0))
        {
            smtpPort = socket.getLocalPort();
        }
        System.setProperty("mail.smtp.port", Integer.toString(smtpPort));
        GreenMail greenMail = new GreenMail(new ServerSetup(smtpPort, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        greenMail.start();
        File commandOut = Files.createTempDirectory("command").toFile();
        try
        {
            // Site 2 requests a missing page and sends alerts. Site 3 gets a good page but
            // requires text the page lacks, and it logs head and body and launches a command.
            SiteInfo missing = site(url("/missing"));
            missing.setNotify("ops@test.local");
            missing.setSender("monitor@test.local");
            missing.setSmtpHost("127.0.0.1");
            missing.setLogSummary(true);
            SiteInfo lacking = site(url("/good"));
            lacking.setSearchPattern("must+contain=Goodbye");
            lacking.setLogHead(true);
            lacking.setLogBody(true);
            // The checks at the end expect %1 to become the Site3_ name with its digits, and the
            // archive to hold a .txt and a .dat file.
            lacking.setLaunchCMD("tar -cf " + commandOut + "/%1.tar %2 %3");
            TestApp.openProject(3, 2, site(url("/good")), missing, lacking);
            TestApp.runToEnd();

            JTable table = TestApp.resultsTable();
            // Row 0 is the good site: six checks, no failures, and column 7 starting with the
            // length of BODY followed by a space.
            assertEquals("6", cell(table, 0, 2));
            assertEquals("0", cell(table, 0, 3));
            assertTrue(cell(table, 0, 7).startsWith(BODY.length() + " "));
            assertEquals("6", cell(table, 1, 3));
            // Column 8 holds the last error; for site 3 it names only the text after the equals
            // sign of the pattern.
            assertTrue(cell(table, 1, 8).startsWith("Page not found: "));
            assertEquals("6", cell(table, 2, 3));
            assertEquals("Response lacks: Goodbye", cell(table, 2, 8));
            // The renderer colours row 0 as good and row 1 as bad.
            assertEquals(ResultsCellRenderer.GOOD_COLOR, ResultsCellRenderer.getRowColor(0));
            assertEquals(ResultsCellRenderer.BAD_COLOR, ResultsCellRenderer.getRowColor(1));
            // Chart series 0 holds one item per check of the first site, six in all.
            assertEquals(6, ((ChartsModule) module("charts.ChartsModule")).getResultsData().getItemCount(0));
            // The stop messages are polled, since they may be appended after runToEnd returns.
            waitFor("the stop messages", () -> messages().contains("Stopped monitoring, client 2"));
            assertTrue(messages().contains("Started monitoring, client 1"));
            assertTrue(messages().contains("Site 2 failed: Page not found: "));

            // One alert per connection for each failing site.
            assertTrue(greenMail.waitForIncomingEmail(10000, 2));
            MimeMessage mail = greenMail.getReceivedMessages()[0];
            assertEquals("Alert: site 2 check failed", mail.getSubject());
            assertEquals("ops@test.local", mail.getAllRecipients()[0].toString());
            assertTrue(String.valueOf(mail.getContent()).contains("SITE CHECK FAILURE SUMMARY"));
            assertTrue(logFiles("Site2_").length >= 1);
            File[] site3Logs = logFiles("Site3_");
            assertTrue(List.of(site3Logs).stream().anyMatch(f -> f.getName().endsWith(".dat")));
            assertTrue(List.of(site3Logs).stream().anyMatch(f -> f.getName().endsWith(".txt")));
            // One command per alert; two connections failing in the same millisecond share a name.
            long alerts = List.of(site3Logs).stream().map(f -> f.getName().replaceAll("\\..*", "")).distinct().count();
            waitFor("the command", () -> commandOut.list().length == alerts);
            // tar -tf lists the first archive, and readAllBytes reads the listing until its output
            // ends.
            Process list = new ProcessBuilder("tar", "-tf", commandOut.listFiles()[0].getPath()).start();
            String listed = new String(list.getInputStream().readAllBytes());
            assertTrue(commandOut.list()[0], commandOut.list()[0].matches("Site3_\\d+\\.tar"));
            assertTrue(listed, listed.contains(".txt") && listed.contains(".dat"));
        }
        finally
        {
            // GreenMail is stopped and the temporary directory is removed even when an assertion
            // fails.
            greenMail.stop();
            TestApp.deleteTree(commandOut);
        }
    }

    @Test
    public void postDataIsSentAndCookiesComeBack() throws Exception
    {
        SiteInfo post = site(url("/post"));
        post.setMethod("POST");
        post.setPostData("name=value&x=1");
        SiteInfo cookie = site(url("/cookie"));
        cookie.setUseCookies(true);
        cookie.setSaveCookies(true);
        TestApp.openProject(2, 1, post, cookie);
        // Four checks make no periodic chart refresh, so the end of monitoring draws them.
        boolean[] redrawn = new boolean[1];
        ChartsModule charts = module("charts.ChartsModule");
        charts.getResultsData().addChangeListener(event -> redrawn[0] = true);
        TestApp.runToEnd();
        assertTrue(redrawn[0]);
        // BODIES and COOKIES hold what the server received on each path: the posted form data, and
        // the cookie sent back.
        assertEquals("name=value&x=1", TestApp.BODIES.get("/post"));
        assertEquals("session=abc123", TestApp.COOKIES.get("/cookie"));
        assertEquals("2", cell(TestApp.resultsTable(), 0, 2));
    }

    @Test
    public void stopShowsTheChecksMadeSinceTheLastRefresh() throws Exception
    {
        TestApp.openProject(0, 1, site(url("/slow")));
        ResultsData data = ((ChartsModule) module("charts.ChartsModule")).getResultsData();
        JTable table = find(module(ResultsModule.NAME).getMainPanel(), JTable.class).get(0);
        edt(() -> AppFrame.getInstance().activateModule(ProjectModule.NAME));
        edt(() -> TestApp.statusPanel().startAnalyzing());
        // Two checks of 300 ms, then Stop before the first timer refresh at one second.
        String[] counts = new String[2];
        // Stop is clicked from inside the condition as soon as the chart has two items. Both
        // counts are read in that same pass, with no polling interval between the click and the
        // reads.
        waitFor("two checks", () -> {
            if (data.getItemCount(0) < 2)
                return false;
            TestApp.button("Stop").doClick();
            counts[0] = Integer.toString(data.getItemCount(0));
            counts[1] = cell(table, 0, 2);
            return true;
        });
        // The results cell must already equal the chart count, although no timer refresh has run.
        assertEquals(counts[0], counts[1]);
        Thread.sleep(500);
    }

    @Test
    public void aStartRightAfterStopEndsTheStoppedThread() throws Exception
    {
        SitesModel model = TestApp.openProject(1, 1, site(url("/restart")));
        TestApp.runToEnd();
        // One check, then a set delay of five seconds, in which the checker is stopped and started.
        edt(() -> model.resetModel("restart", 0, 1, 0, 5000, false, false, false));
        SitesChecker checker = new SitesChecker(model, TestApp.projectModule(), 9);
        checker.start();
        // Size 2 means the earlier run's request plus the new checker's first one.
        waitFor("the first check", () -> REQUESTS.get("/restart").size() == 2);
        // Stop and start happen at once inside the five-second delay. The stopped thread must
        // still end and report client 9, the number given to the constructor, while the checker
        // stays running.
        checker.stop();
        checker.start();
        try
        {
            waitFor("the stopped thread to end", () -> messages().contains("Stopped monitoring, client 9"));
            assertTrue(checker.isRunning());
        }
        finally
        {
            checker.stop();
        }
    }

    @Test
    public void pauseResumeStopAndStaggeredStart() throws Exception
    {
        SiteInfo[] sites = new SiteInfo[10];
        for (int i = 0; i < sites.length; i++)
            sites[i] = site(url("/stagger"));
        SitesModel model = TestApp.openProject(0, 3, sites);
        edt(() -> model.resetModel("stagger", 0, 3, 50, 0, true, false, false));
        edt(() -> TestApp.statusPanel().startAnalyzing());
        // Right after Start only one connection is open; the others come up later until there are
        // three.
        assertEquals(1, ProjectModule.getNumberOfConnections());
        waitFor("all connections", () -> ProjectModule.getNumberOfConnections() == 3);
        // The pattern allows one or more spaces between the two counts.
        waitFor("the client count", () -> find(TestApp.statusPanel(), JLabel.class).stream()
                   .anyMatch(l -> l.getText().matches("Clients off: 0 +Clients active: \\d+")));

        edt(() -> TestApp.projectModule().pause());
        assertTrue(find(TestApp.statusPanel(), JLabel.class).stream().anyMatch(l -> "Paused".equals(l.getText())));
        // Half a second lets any check already under way finish before the count is taken; the
        // count must then stay the same for a full second.
        Thread.sleep(500);
        int paused = REQUESTS.get("/stagger").size();
        Thread.sleep(1000);
        assertEquals(paused, REQUESTS.get("/stagger").size());

        // Start resumes the paused run, and more than three new requests show that checks go on.
        edt(() -> TestApp.statusPanel().startAnalyzing());
        waitFor("checks to resume", () -> REQUESTS.get("/stagger").size() > paused + 3);

        edt(() -> TestApp.projectModule().stop());
        assertFalse(TestApp.projectModule().isRunning());
        // After Stop no connections remain, the status panel reports all three clients off, and
        // the request count stops growing.
        assertEquals(0, ProjectModule.getNumberOfConnections());
        List<String> clients = find(TestApp.statusPanel(), JLabel.class).stream().map(JLabel::getText).toList();
        assertTrue(clients.toString(), clients.contains("Clients off: 3     Clients active: 0"));
        assertTrue(clients.toString(), clients.contains("Clients delayed: 0     Clients paused: 0"));
        Thread.sleep(500);
        int stopped = REQUESTS.get("/stagger").size();
        Thread.sleep(1000);
        assertEquals(stopped, REQUESTS.get("/stagger").size());
    }
}
