/*
 * Builds the main window and switches it between modules. addModule creates each module through
 * the ModuleFactory, merges its menu item, menus and toolbars into the frame, and records its name
 * in moduleNames at the same index as its display name in the side list, so a list selection maps
 * back to a name. activateModule swaps the work panel's contents, syncs the list and status bar,
 * and tells the old and new modules. The File commands go through confirmDrop, which may save,
 * before they close the project held by AppInfo.
 */
package com.eg.main;

import com.eg.app.AppInfo;
import com.eg.app.ProjectInfoDialog;
import com.eg.app.SitesModel;
import com.eg.app.SitesProject;
import com.eg.swing.html.HtmlDialog;
import com.eg.utils.Resource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The main window. It holds the modules, shows the active one's panels, menu and toolbar, and
 * carries the File and Help menus, the message area and the status bar.
 */
public class AppFrame extends JFrame
{
    /**
     * Set by the constructor, so getInstance returns null until a frame is built and after that
     * the most recently constructed one.
     */
    private static AppFrame instance = null;

    /**
     * Field initializers run in declaration order, so resource must stay above moduleMenu and
     * helpMenu, which read it.
     */
    private final Resource resource = Application.getResource();
    private final ModuleFactory moduleFactory = new ModuleFactory();
    private final StatusBar statusBar = new StatusBar();
    private final JTextArea messageArea = new JTextArea(6, 60);
    private final JMenuBar menuBar = new JMenuBar();
    private final JMenu moduleMenu = new JMenu(resource.getString("ModuleMenu.name"));
    private final JMenu helpMenu = new JMenu(resource.getString("HelpMenu.name"));
    private final JPanel toolbarPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    private final JPanel workPanel = new JPanel(new BorderLayout());
    /**
     * Parallel to moduleListModel: entry i is the factory name of the module whose display name is
     * row i of the side list.
     */
    private final List<String> moduleNames = new ArrayList<String>();
    private final DefaultListModel<String> moduleListModel = new DefaultListModel<String>();
    private final JList<String> moduleList = new JList<String>(moduleListModel);
    /**
     * Null until the first successful activateModule call.
     */
    private Module activeModule = null;

    public AppFrame()
    {
        super(AppInfo.APP_NAME);
        instance = this;
        // Closing the window does nothing by itself; the listener sends it through exit(), so the
        // user can still cancel when there are unsaved changes.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                exit();
            }
        });
        // Built before any module is added, because addModule fills moduleMenu and re-appends
        // helpMenu.
        initMenuBar();

        moduleList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        moduleList.addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                int index = moduleList.getSelectedIndex();
                // Ignores interim drag events, an empty selection (-1) and a click on the module
                // already active. The last check also stops the setSelectedIndex call in
                // activateModule from re-entering it, since activeModule is set by then.
                if (!e.getValueIsAdjusting() && index >= 0
                    && moduleFactory.get(moduleNames.get(index)) != activeModule)
                    activateModule(moduleNames.get(index));
            }
        });
        JScrollPane modulePane = new JScrollPane(moduleList);
        // Width 120; a height of 0 lets the BorderLayout stretch the list to the panel's height.
        modulePane.setPreferredSize(new Dimension(120, 0));
        messageArea.setEditable(false);

        JPanel centerPanel = new JPanel(new BorderLayout());
        centerPanel.add(modulePane, BorderLayout.WEST);
        centerPanel.add(workPanel, BorderLayout.CENTER);
        JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, centerPanel, new JScrollPane(messageArea));
        // When the split pane is resized, 80% of the change in height goes to the modules and 20%
        // to the message area.
        splitPane.setResizeWeight(0.8);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(toolbarPanel, BorderLayout.NORTH);
        getContentPane().add(splitPane, BorderLayout.CENTER);
        getContentPane().add(statusBar, BorderLayout.SOUTH);
        setSize(new Dimension(1000, 700));
        // Null centers the window on the screen.
        setLocationRelativeTo(null);
    }

    public static AppFrame getInstance()
    {
        return instance;
    }

    public ModuleFactory getModuleFactory()
    {
        return moduleFactory;
    }

    public StatusBar getStatusBar()
    {
        return statusBar;
    }

    /**
     * Sets an action's texts, mnemonic, accelerator and icon from the keys of a resource bundle.
     */
    public void initAction(CommandAdapter action, Resource res, String nameKey, String mnemonicKey,
                           String shortDescKey, String longDescKey, KeyStroke accelerator, Icon icon)
    {
        // The mnemonic character is widened to an int and boxed, because CommandAdapter.setValues
        // takes the key code as an Integer.
        action.setValues(res.getString(nameKey), Integer.valueOf(res.getChar(mnemonicKey)),
                         res.getString(shortDescKey), res.getString(longDescKey), accelerator, icon);
    }

    public void addMenuItem(JMenu menu, CommandAdapter command)
    {
        // The menu item takes its text, mnemonic, accelerator and enabled state from the action.
        menu.add(new JMenuItem(command));
    }

    /**
     * Adds a line to the message area; may be called from any thread.
     */
    public void appendMessage(final String text)
    {
        // Swing components must be changed on the event dispatch thread, so the append is queued
        // there; calls keep their order.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                messageArea.append(text + "\n");
            }
        });
    }

    /**
     * Creates the named module and plugs its menu item, menus and toolbars into the frame.
     */
    public Module addModule(String name)
    {
        Module module;
        try
        {
            module = moduleFactory.create(name);
        }
        catch (ReflectiveOperationException e)
        {
            // A reflection failure becomes an unchecked IllegalStateException whose message is the
            // module name.
            throw new IllegalStateException(name, e);
        }
        // The module menu item is added first, then the module's own menus and toolbars.
        module.addMenuItems(moduleMenu);
        module.addCustomMenus(menuBar);
        module.addCustomToolBars(toolbarPanel);
        // Help stays the last menu.
        menuBar.remove(helpMenu);
        // Removing and re-adding moves Help to the end, after any menus the module just added.
        menuBar.add(helpMenu);
        // Both lists are appended together, so index i of moduleNames matches row i of the side
        // list.
        moduleNames.add(name);
        moduleListModel.addElement(module.getDisplayName());
        return module;
    }

    /**
     * Deactivates the current module and shows the named one; returns it, or null when there is
     * no module of that name.
     */
    public Module activateModule(String name)
    {
        // Only modules already created by addModule are found; for an unknown name nothing
        // changes.
        Module module = moduleFactory.get(name);
        if (module == null)
            return null;
        // Activating the module that is already active skips the false call but still rebuilds the
        // panel and calls activate(true) again.
        if (activeModule != null && activeModule != module)
            activeModule.activate(false);
        activeModule = module;

        // Clears the previous module's panels before the new ones are added.
        workPanel.removeAll();
        JComponent navigator = module.getNavigatorPanel();
        // The navigator shows only when the module sets AREA_NAVIGATOR (4) and returns a panel:
        // areas 5 contain the flag, areas 3 do not.
        if ((module.getEnabledAreas() & Module.AREA_NAVIGATOR) != 0 && navigator != null)
        {
            // Fixed width of 220; the height follows the work panel.
            navigator.setPreferredSize(new Dimension(220, 0));
            workPanel.add(navigator, BorderLayout.WEST);
        }
        workPanel.add(module.getMainPanel(), BorderLayout.CENTER);
        // The work panel's children changed, so it is laid out again and redrawn.
        workPanel.revalidate();
        workPanel.repaint();

        // Keeps the side list in step when activation comes from the menu or from main rather than
        // from a click.
        moduleList.setSelectedIndex(moduleNames.indexOf(name));
        ((JLabel) statusBar.getByIndex(0)).setText(module.getDisplayName());
        // The module is told last, once its panels are in place.
        module.activate(true);
        return module;
    }

    private void initMenuBar()
    {
        JMenu fileMenu = new JMenu(resource.getString("FileMenu.name"));
        addMenuItem(fileMenu, new FrameCommand(NEW, "New", KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_DOWN_MASK)));
        addMenuItem(fileMenu, new FrameCommand(OPEN, "Open", KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_DOWN_MASK)));
        addMenuItem(fileMenu, new FrameCommand(SAVE, "Save", null));
        addMenuItem(fileMenu, new FrameCommand(CLOSE, "Close", null));
        fileMenu.addSeparator();
        addMenuItem(fileMenu, new FrameCommand(EXIT, "Exit", null));
        // F1 with no modifier key opens the help page of the active module.
        addMenuItem(helpMenu, new FrameCommand(HELP, "Help", KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0)));
        addMenuItem(helpMenu, new FrameCommand(REGISTER, "Register", null));
        // Menu order is File, the module menu and then Help; custom menus added later go before
        // Help.
        menuBar.add(fileMenu);
        menuBar.add(moduleMenu);
        menuBar.add(helpMenu);
        setJMenuBar(menuBar);
    }

    /**
     * File > New: the project info dialog on a fresh model; a name makes it the open project.
     */
    public void newProject()
    {
        // Returns when the user cancels or a save fails.
        if (!confirmDrop())
            return;
        SitesModel model = new SitesModel();
        ProjectInfoDialog dialog = new ProjectInfoDialog(this, true, "", model, true);
        dialog.setVisible(true);
        // An empty name leaves the current project open and the new model unused.
        String name = dialog.getProjectName();
        if (name.length() > 0)
        {
            // The current project is closed before the new one is created on the model the dialog
            // filled.
            AppInfo.getProject().close();
            AppInfo.getProject().create(name, model);
        }
    }

    public void openProject()
    {
        if (!confirmDrop())
            return;
        // The chooser starts in the application's home folder.
        JFileChooser chooser = new JFileChooser(Application.HOME);
        if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
            return;
        // The current project is closed before the open is tried; a failed open only shows the
        // error message.
        AppInfo.getProject().close();
        try
        {
            AppInfo.getProject().open(chooser.getSelectedFile());
        }
        catch (Exception e)
        {
            showError(resource.getString("Open.error") + e.getMessage());
        }
    }

    /**
     * Saves the open project; returns false when it could not be saved.
     */
    public boolean saveProject()
    {
        // With no model open there is nothing to save, which counts as success, so confirmDrop
        // lets the caller go on.
        if (AppInfo.getProject().getModel() == null)
            return true;
        try
        {
            AppInfo.getProject().save();
            return true;
        }
        catch (Exception e)
        {
            showError(resource.getString("Save.error") + e.getMessage());
            return false;
        }
    }

    public void closeProject()
    {
        if (confirmDrop())
            AppInfo.getProject().close();
    }

    public void exit()
    {
        if (!confirmDrop())
            return;
        AppInfo.getProject().close();
        dispose();
        // Exit code 0 after the window is released.
        System.exit(0);
    }

    /**
     * Asks before unsaved changes are dropped: returns false when the user cancels or saving
     * fails.
     */
    private boolean confirmDrop()
    {
        SitesProject project = AppInfo.getProject();
        // No question is asked when no project is open or nothing has changed.
        if (project.getModel() == null || !project.isChanged())
            return true;
        int answer = JOptionPane.showConfirmDialog(this,
                resource.getString("SaveChanges.text") + project.getFilename() + "?",
                resource.getString("SaveChanges.title"), JOptionPane.YES_NO_CANCEL_OPTION);
        // Yes goes on only if the save works; No drops the changes; Cancel, or closing the
        // question box, returns false.
        if (answer == JOptionPane.YES_OPTION)
            return saveProject();
        return answer == JOptionPane.NO_OPTION;
    }

    private void showError(String message)
    {
        JOptionPane.showMessageDialog(this, message, resource.getString("Error.title"), JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Command codes that FrameCommand.execute switches on; they only need to differ from one
     * another.
     */
    private static final int NEW = 0;
    private static final int OPEN = 1;
    private static final int SAVE = 2;
    private static final int CLOSE = 3;
    private static final int EXIT = 4;
    private static final int HELP = 5;
    private static final int REGISTER = 6;

    /**
     * The commands of the File and Help menus; texts come from the keys that start with key.
     */
    private final class FrameCommand extends CommandAdapter
    {
        private final int command;

        FrameCommand(int command, String key, KeyStroke accelerator)
        {
            this.command = command;
            // Builds the resource keys from the prefix, e.g. "Open" gives "Open.name",
            // "Open.mnemonic", "Open.short_desc" and "Open.long_desc"; no icon is set.
            initAction(this, resource, key + ".name", key + ".mnemonic", key + ".short_desc",
                       key + ".long_desc", accelerator, null);
        }

        public void execute()
        {
            switch (command)
            {
            case NEW: newProject(); break;
            case OPEN: openProject(); break;
            case SAVE: saveProject(); break;
            case CLOSE: closeProject(); break;
            case EXIT: exit(); break;
            case HELP:
                // HtmlDialog shows itself in its constructor, so the new instance is not kept.
                new HtmlDialog(AppFrame.this, resource.getString("SubjectHelpDialog.title"),
                               resource.getString("SubjectHelpDialog.ok_button"), true,
                               activeModule.getSubjectHelpUrl());
                break;
            // Every other code, which here is only REGISTER, opens the registration dialog.
            default:
                Application.getInstance().getRegManager().showRegDialog(false);
            }
        }
    }
}
