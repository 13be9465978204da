package com.eg.main;

import com.eg.app.AppInfo;
import com.eg.app.ProjOptions;
import com.eg.app.project.ProjectModule;
import com.eg.main.reg.RegManager;
import com.eg.utils.Resource;

import java.io.File;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

/**
 * The application: its home folder, its resources, options and registration, and the start that
 * builds the frame and its modules.
 */
public class Application
{
    /**
     * The folder that holds the program's files, ending with the file separator: the folder named
     * by the system property "app.home", or else the working folder.
     */
    public static final String HOME = homeFolder();

    private static final Resource resource = new Resource("resources.application");
    private static Application instance = null;

    private final RegManager regManager;
    private final ProjOptions projOptions;

    private Application()
    {
        instance = this;
        regManager = new RegManager();
        projOptions = new ProjOptions();
    }

    public static synchronized Application getInstance()
    {
        if (instance == null)
            new Application();
        return instance;
    }

    public static Resource getResource()
    {
        return resource;
    }

    /**
     * Returns the options of the given set: 1 is the project options (ProjOptions).
     */
    public static Object getOptions(int set)
    {
        return (set == 1) ? getInstance().projOptions : null;
    }

    public RegManager getRegManager()
    {
        return regManager;
    }

    /**
     * Loads an icon from the class path, or returns null when there is none.
     */
    public ImageIcon createImageIcon(String classPathName)
    {
        URL url = Application.class.getClassLoader().getResource(classPathName);
        return (url == null) ? null : new ImageIcon(url);
    }

    private static String homeFolder()
    {
        String home = new File(System.getProperty("app.home", System.getProperty("user.dir"))).getAbsolutePath();
        return home.endsWith(File.separator) ? home : home + File.separator;
    }

    /**
     * Builds the application, the frame and every module of AppInfo.MODULES, activates the
     * project module and shows the window.
     */
    public static void main(String[] args) throws Exception
    {
        SwingUtilities.invokeAndWait(new Runnable()
        {
            public void run()
            {
                getInstance();
                AppFrame frame = new AppFrame();
                for (int i = 0; i < AppInfo.MODULES.length; i++)
                    frame.addModule(AppInfo.MODULES[i]);
                frame.activateModule(ProjectModule.NAME);
                frame.setVisible(true);
            }
        });
    }
}
