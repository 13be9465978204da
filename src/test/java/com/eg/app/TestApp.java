package com.eg.app;

import static org.junit.Assert.fail;

import com.eg.app.project.ProjectModule;
import com.eg.app.project.StatusPanel;
import com.eg.app.results.ResultsModule;
import com.eg.main.AppFrame;
import com.eg.main.Application;
import com.eg.main.Module;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * Starts the program once per test run, as its README start does, in a scratch home folder, and
 * drives it on the event thread. Also runs the local web server the checks go to.
 */
public final class TestApp
{
    public static final String BODY = "<html><body>Welcome home</body></html>";

    /** Request times in ms, by path, as the web server received them. */
    public static final Map<String, List<Long>> REQUESTS = new ConcurrentHashMap<String, List<Long>>();
    /** The last Cookie header and request body, by path. */
    public static final Map<String, String> COOKIES = new ConcurrentHashMap<String, String>();
    public static final Map<String, String> BODIES = new ConcurrentHashMap<String, String>();

    private static HttpServer server = null;

    private TestApp() {}

    public static synchronized void start() throws Exception
    {
        if (AppFrame.getInstance() != null)
            return;
        deleteTree(new File(Application.HOME));
        new File(Application.HOME).mkdirs();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", TestApp::handle);
        server.start();
        Application.main(new String[0]);
    }

    /** The server's URL for a path, e.g. url("/good"). */
    public static String url(String path)
    {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * /good answers BODY; /missing 404; /slow BODY after 300 ms; /post echoes the body sent;
     * /cookie sets a cookie.
     */
    private static void handle(HttpExchange exchange) throws IOException
    {
        String path = exchange.getRequestURI().getPath();
        REQUESTS.computeIfAbsent(path, p -> Collections.synchronizedList(new ArrayList<Long>()))
                .add(System.currentTimeMillis());
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        COOKIES.put(path, cookie == null ? "" : cookie);
        String sent = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        BODIES.put(path, sent);
        String body = BODY;
        if (path.equals("/missing"))
        {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        if (path.equals("/slow"))
            sleep(300);
        if (path.equals("/post"))
            body = "posted " + sent;
        if (path.equals("/cookie"))
            exchange.getResponseHeaders().add("Set-Cookie", "session=abc123; Path=/");
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    public static <T> T edt(Callable<T> callable) throws Exception
    {
        FutureTask<T> task = new FutureTask<T>(callable);
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }

    public static void edt(Runnable runnable) throws Exception
    {
        SwingUtilities.invokeAndWait(runnable);
    }

    public static void waitFor(String what, BooleanSupplier condition) throws Exception
    {
        long deadline = System.currentTimeMillis() + 30000;
        while (!edt(() -> condition.getAsBoolean()))
        {
            if (System.currentTimeMillis() > deadline)
                fail("timed out waiting for " + what);
            Thread.sleep(50);
        }
    }

    /** Waits for a showing dialog with the given title. */
    public static Dialog dialog(String title) throws Exception
    {
        Dialog[] found = new Dialog[1];
        waitFor("dialog " + title, () -> {
            for (Window window : Window.getWindows())
                if (window instanceof Dialog && window.isShowing() && title.equals(((Dialog) window).getTitle()))
                    found[0] = (Dialog) window;
            return found[0] != null;
        });
        return found[0];
    }

    public static <T extends Component> List<T> find(Container root, Class<T> type)
    {
        List<T> result = new ArrayList<T>();
        for (Component child : root.getComponents())
        {
            if (type.isInstance(child))
                result.add(type.cast(child));
            if (child instanceof Container)
                result.addAll(find((Container) child, type));
        }
        return result;
    }

    /** Clicks the button with the given text in root, on the event thread. */
    public static void click(Container root, String text) throws Exception
    {
        for (AbstractButton button : find(root, AbstractButton.class))
            if (text.equals(button.getText()))
            {
                SwingUtilities.invokeLater(button::doClick);
                return;
            }
        fail("no button " + text);
    }

    /** The frame's button with the given text, e.g. a module's toolbar button. */
    public static AbstractButton button(String text)
    {
        return find(AppFrame.getInstance().getContentPane(), AbstractButton.class).stream()
                   .filter(b -> text.equals(b.getText())).findFirst().get();
    }

    @SuppressWarnings("unchecked")
    public static <T extends Module> T module(String name)
    {
        return (T) AppFrame.getInstance().getModuleFactory().get(name);
    }

    public static ProjectModule projectModule()
    {
        return module(ProjectModule.NAME);
    }

    public static StatusPanel statusPanel()
    {
        return (StatusPanel) projectModule().getMainPanel();
    }

    /** A new site checking the given URL. */
    public static SiteInfo site(String url)
    {
        SiteInfo site = new SiteInfo();
        site.setUrl(url);
        return site;
    }

    /** Makes a project of these sites the open one, dropping the one before. */
    public static SitesModel openProject(long loopCount, long connections, SiteInfo... sites) throws Exception
    {
        return edt(() -> {
            AppInfo.getProject().close();
            SitesModel model = new SitesModel();
            model.resetModel("test", loopCount, connections, 0, 0, false, false, false);
            model.setSites(sites);
            AppInfo.getProject().create("test", model);
            return model;
        });
    }

    /** Starts monitoring through the Start action and waits until it ended by itself. */
    public static void runToEnd() throws Exception
    {
        edt(() -> statusPanel().startAnalyzing());
        waitFor("monitoring to start", () -> projectModule().isRunning());
        waitFor("monitoring to end", () -> !projectModule().isRunning());
    }

    /** The Results table, its rows brought up to date. */
    public static JTable resultsTable() throws Exception
    {
        ResultsModule results = module(ResultsModule.NAME);
        return edt(() -> {
            JTable table = find(results.getMainPanel(), JTable.class).get(0);
            for (int i = 0; i < table.getRowCount(); i++)
                results.updateRow(i);
            return table;
        });
    }

    public static String cell(JTable table, int row, int column)
    {
        return String.valueOf(table.getModel().getValueAt(row, column));
    }

    public static void deleteTree(File file)
    {
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                deleteTree(child);
        file.delete();
    }

    private static void sleep(long ms)
    {
        try
        {
            Thread.sleep(ms);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
    }
}
