/*
 * Checks how each site rule turns one check into a good or failed count and a note in the Results
 * table. The rules covered are the response time limit, size comparisons, body hash, search
 * patterns, repeat count, stop retrying, abort all, delays and network errors. Each test builds
 * SiteInfo rows, opens them as the project, runs monitoring to its end with one connection, and
 * reads counts from columns 2 and 3 and the note from column 8. The program, the web server and
 * its REQUESTS timing map are shared by all tests.
 */
package com.eg.app;

import static com.eg.app.TestApp.BODY;
import static com.eg.app.TestApp.REQUESTS;
import static com.eg.app.TestApp.cell;
import static com.eg.app.TestApp.edt;
import static com.eg.app.TestApp.site;
import static com.eg.app.TestApp.url;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.swing.JTable;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules each check is judged by, run through the Start action with one connection.
 */
public class RulesTest
{
    @BeforeClass
    public static void startProgram() throws Exception
    {
        TestApp.start();
    }

    /**
     * The operator codes are traced by the asserts below, with BODY length L: op 0 passes at L and
     * fails at L + 1 ("at least"), op 1 fails at L - 1 and passes at L, op 2 fails at L ("not")
     * and passes at L + 1, and op 3 passes at L and fails at L - 1.
     */
    private static SiteInfo sized(long size, int op)
    {
        SiteInfo site = site(url("/good"));
        site.setTestSize(size);
        site.setTestSizeOp(op);
        return site;
    }

    /**
     * The pattern is written in query-string form, for example must+contain=A&must+not+contain=B.
     */
    private static SiteInfo pattern(String searchPattern)
    {
        SiteInfo site = site(url("/good"));
        site.setSearchPattern(searchPattern);
        return site;
    }

    /** Asserts each row's good and failed counts: {good, failed} per row. */
    private static void assertCounts(JTable table, int[][] counts)
    {
        for (int row = 0; row < counts.length; row++)
        {
            assertEquals("good, row " + row, Integer.toString(counts[row][0]), cell(table, row, 2));
            assertEquals("failed, row " + row, Integer.toString(counts[row][1]), cell(table, row, 3));
        }
    }

    @Test
    public void timeLimitSizeHashAndSearchRules() throws Exception
    {
        // BODY is ASCII, so its character count equals the byte count the server sends.
        int length = BODY.length();
        SiteInfo slow = site(url("/slow"));
        // The 100 ms limit is below the 300 ms that /slow waits before answering, so row 0 fails
        // with the time-limit note.
        slow.setResTimeLimit(100);
        SiteInfo rightHash = site(url("/good"));
        // The expected hash is ByteBuffer.hashCode over BODY's UTF-8 bytes, which the asserts
        // expect to match; 12345 is expected to fail with a "Hash code" note.
        rightHash.setTestHashCode(ByteBuffer.wrap(BODY.getBytes(StandardCharsets.UTF_8)).hashCode());
        SiteInfo wrongHash = site(url("/good"));
        wrongHash.setTestHashCode(12345);
        // A loop count of 1 checks each row once, and table rows follow the argument order, so row
        // 0 is slow, rows 1 to 8 are the sized sites, and so on.
        TestApp.openProject(1, 1, slow,
                            sized(length, 0), sized(length + 1, 0), sized(length - 1, 1), sized(length, 1),
                            sized(length, 2), sized(length + 1, 2), sized(length, 3), sized(length - 1, 3),
                            rightHash, wrongHash,
                            pattern("must+contain=Welcome&must+not+contain=Goodbye"),
                            pattern("must+not+contain=Welcome"), pattern("must+contain=Goodbye"));
        TestApp.runToEnd();
        JTable table = TestApp.resultsTable();
        assertCounts(table, new int[][] { {0, 1}, {1, 0}, {0, 1}, {0, 1}, {1, 0}, {0, 1}, {1, 0}, {1, 0},
                                          {0, 1}, {1, 0}, {0, 1}, {1, 0}, {0, 1}, {0, 1} });
        assertEquals("Response time limit exceeded", cell(table, 0, 8));
        assertEquals("Response size " + length + " bytes, required: at least " + (length + 1), cell(table, 2, 8));
        assertEquals("Response size " + length + " bytes, required: not " + length, cell(table, 5, 8));
        assertTrue(cell(table, 10, 8).startsWith("Hash code "));
        // Row 12 fails because BODY contains "Welcome"; row 11 passes since "Welcome" is present
        // and "Goodbye" absent.
        assertEquals("Response contains: Welcome", cell(table, 12, 8));
        assertEquals("Response lacks: Goodbye", cell(table, 13, 8));
    }

    @Test
    public void repeatCountAndStopRetryingSkipSites() throws Exception
    {
        SiteInfo twice = site(url("/good"));
        twice.setRepeatCount(2);
        SiteInfo giveUp = site(url("/missing"));
        giveUp.setStopRetrying(true);
        // With four passes the first row stops after its 2 checks, the 404 site is checked once
        // and then not retried, and the last row gets all 4.
        TestApp.openProject(4, 1, twice, giveUp, site(url("/good")));
        TestApp.runToEnd();
        assertCounts(TestApp.resultsTable(), new int[][] { {2, 0}, {0, 1}, {4, 0} });

        // Skipping the last row ends a pass too.
        SiteInfo once = site(url("/good"));
        // The first row still gets both passes while this row stops after one.
        once.setRepeatCount(1);
        TestApp.openProject(2, 1, site(url("/good")), once);
        TestApp.runToEnd();
        assertCounts(TestApp.resultsTable(), new int[][] { {2, 0}, {1, 0} });
    }

    @Test
    public void monitoringEndsWhenEverySiteReachedItsRepeatCount() throws Exception
    {
        SiteInfo once = site(url("/good"));
        once.setRepeatCount(1);
        SiteInfo twice = site(url("/good"));
        twice.setRepeatCount(2);
        // A loop count of 0 still lets runToEnd return, since monitoring ends once the rows reach
        // their repeat counts of 1 and 2.
        TestApp.openProject(0, 1, once, twice);
        TestApp.runToEnd();
        assertCounts(TestApp.resultsTable(), new int[][] { {1, 0}, {2, 0} });
    }

    @Test
    public void abortAllStopsMonitoringOnAFailure() throws Exception
    {
        SiteInfo abort = site(url("/missing"));
        abort.setAbortAll(true);
        // The first row's failure stops the whole run before row 1 is checked even once, leaving
        // it at {0, 0}.
        TestApp.openProject(3, 1, abort, site(url("/good")));
        TestApp.runToEnd();
        assertCounts(TestApp.resultsTable(), new int[][] { {0, 1}, {0, 0} });
    }

    @Test
    public void siteRowAndSetDelaysSpaceTheChecks() throws Exception
    {
        SiteInfo second = site(url("/delay2"));
        second.setSiteDelay(300);
        SitesModel model = TestApp.openProject(2, 1, site(url("/delay1")), second);
        // The 200 and 500 set here, with the second site's 300, give the gaps asserted below: at
        // least 200 ms between rows, and 800 = 300 + 500 ms between the second row and the next
        // pass.
        edt(() -> model.resetModel("delays", 2, 1, 200, 500, false, false, false));
        TestApp.runToEnd();
        List<Long> first = REQUESTS.get("/delay1");
        List<Long> other = REQUESTS.get("/delay2");
        assertTrue(other.get(0) - first.get(0) >= 200);
        assertTrue(first.get(1) - other.get(0) >= 800);
        assertTrue(other.get(1) - first.get(1) >= 200);
    }

    @Test
    public void networkErrorsBecomeTheNote() throws Exception
    {
        int closedPort;
        // Binding port 0 takes a free port; closing the socket right away leaves that port
        // refusing connections.
        try (ServerSocket socket = new ServerSocket(0))
        {
            closedPort = socket.getLocalPort();
        }
        // The three failures cover an unresolvable host, a refused connection and a URL with a bad
        // scheme.
        TestApp.openProject(1, 1, site("http://nosuchhost.invalid/"), site("http://127.0.0.1:" + closedPort + "/"),
                            site("htp:/nowhere"));
        TestApp.runToEnd();
        JTable table = TestApp.resultsTable();
        assertCounts(table, new int[][] { {0, 1}, {0, 1}, {0, 1} });
        assertEquals("Unknown host: nosuchhost.invalid", cell(table, 0, 8));
        // Only the start of the note is fixed, so the rest of the message is not compared.
        assertTrue(cell(table, 1, 8), cell(table, 1, 8).startsWith("Cannot connect: Connection refused"));
        assertEquals("Malformed URL: htp:/nowhere", cell(table, 2, 8));
    }
}
