/*
 * Edits the open project's sites in a JTable whose rows are read from the SitesModel on every call
 * and whose columns map, through one PropertyDescriptor per PROPERTIES entry, onto SiteInfo
 * getters and setters called by reflection. Cell edits and the add and remove actions change the
 * model, then report through the project's contentChanged. The module is registered for project
 * changes and, on OPENED, CLOSED or CONTENT_CHANGED, refreshes the table and the action states.
 * The locked flag, set by disableActions and cleared by enableActions, is checked on every edit
 * path: isCellEditable, setValueAt and both actions. Columns with an entry in choices are edited
 * through a combo box.
 */
package com.eg.app.configure;

import com.eg.app.AppInfo;
import com.eg.app.SiteCheckEngine;
import com.eg.app.SiteInfo;
import com.eg.app.SitesModel;
import com.eg.main.AbstractModule;
import com.eg.main.AppFrame;
import com.eg.main.CommandAdapter;
import com.eg.main.Project;
import com.eg.main.ProjectChangeListener;
import com.eg.swing.JButtonNoFocus;
import com.eg.utils.Debug;
import com.eg.utils.Resource;

import java.awt.BorderLayout;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.util.Arrays;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

/**
 * Module that edits the open project's sites: a table with one row per site and one column per
 * SiteInfo property, and actions to add and remove sites. Editing is locked while monitoring runs.
 */
public class ConfigureModule extends AbstractModule implements ProjectChangeListener
{
    public static final String NAME = "configure.ConfigureModule";

    /** The SiteInfo properties shown as the table's columns, after the site number. */
    public static final String[] PROPERTIES =
    { "url", "method", "postData", "useCookies", "saveCookies", "resTimeLimit", "testSize",
      "testSizeOp", "testHashCode", "searchPattern", "abortAll", "repeatCount", "stopRetrying",
      "siteDelay", "launchCMD", "notify", "sender", "smtpHost", "logSummary", "logHead",
      "logBody", "enableCache" };

    private final Resource resource = new Resource("resources.configure");
    /**
     * Holds, at the same index as PROPERTIES, the descriptor that getColumnClass, getValueAt and
     * setValueAt use. A name in PROPERTIES without a matching public getter and setter on SiteInfo
     * makes the constructor fail with IllegalStateException.
     */
    private final PropertyDescriptor[] descriptors = new PropertyDescriptor[PROPERTIES.length];
    /** The texts offered for each column edited through a list, or null. */
    private final String[][] choices = new String[PROPERTIES.length][];

    /**
     * The JTable on the next line builds its columns from this model while it is constructed,
     * calling getColumnName, which reads resource. Field initializers run in order, so resource
     * has to stay declared above these two fields.
     */
    private final SitesTableModel tableModel = new SitesTableModel();
    private final JTable sitesTable = new JTable(tableModel);
    private final JPanel mainPanel = new JPanel(new BorderLayout());
    private JMenu configureMenu;
    private JToolBar configureToolbar;
    private final AddSiteAction addSiteAction = new AddSiteAction(this);
    private final RemoveSiteAction removeSiteAction = new RemoveSiteAction(this);
    CommandAdapter activateConfigure;
    /**
     * True between disableActions and enableActions. Every edit path reads it at the moment it
     * runs, not only through the enabled state of the actions.
     */
    private boolean locked = false;

    public ConfigureModule()
    {
        super(NAME);
        activateConfigure = new ActivateConfigure();
        activateConfigure.setValues(resource.getString("Configure.name"),
                                    Integer.valueOf(resource.getChar("Configure.mnemonic")),
                                    resource.getString("Configure.short_desc"),
                                    resource.getString("Configure.long_desc"), null, null);
        try
        {
            for (int i = 0; i < PROPERTIES.length; i++)
                descriptors[i] = new PropertyDescriptor(PROPERTIES[i], SiteInfo.class);
        }
        catch (IntrospectionException e)
        {
            throw new IllegalStateException(e);
        }
        // Choice slots are found by name, so the order of PROPERTIES can change without breaking
        // them. The method column stores the text itself, while testSizeOp and enableCache store
        // an int that is the index of the text in their array; for example, testSizeOp 1 shows "at
        // most ".
        choices[Arrays.asList(PROPERTIES).indexOf("method")] =
            new String[] { SiteCheckEngine.METHOD_GET, SiteCheckEngine.METHOD_POST };
        choices[Arrays.asList(PROPERTIES).indexOf("testSizeOp")] = SitesModel.TEST_SIZE_OP;
        choices[Arrays.asList(PROPERTIES).indexOf("enableCache")] = new String[]
            { resource.getString("Cache.0"), resource.getString("Cache.1"),
              resource.getString("Cache.2"), resource.getString("Cache.3") };
        // initGUI reads descriptors and choices to size the columns and attach the combo editors,
        // so both must be filled first. updateActions then sets the initial enabled states before
        // the module subscribes to project changes.
        initActions();
        initGUI();
        updateActions();
        AppInfo.getProject().registerChangeListener(this);
    }

    public String getDisplayName()
    {
        return resource.getString("Configure.name");
    }

    public String getDisplayTooltip()
    {
        return resource.getString("Configure.long_desc");
    }

    public String getSubjectHelpUrl()
    {
        return "file:///" + System.getProperty("user.dir") + "/docs/configure.html";
    }

    public JComponent getMainPanel()
    {
        return mainPanel;
    }

    public int getEnabledAreas()
    {
        return 1 | 2 | 8;
    }

    public void addCustomMenus(JMenuBar menuBar)
    {
        menuBar.add(configureMenu);
    }

    public void addCustomToolBars(JPanel toolbarPanel)
    {
        toolbarPanel.add(configureToolbar);
    }

    public void addMenuItems(JMenu menu)
    {
        AppFrame.getInstance().addMenuItem(menu, activateConfigure);
    }

    public void activate(boolean isActive)
    {
        Debug.message(this, isActive ? " activated" : " deactivated");
        activateConfigure.setEnabled(!isActive);
        configureMenu.setVisible(isActive);
        configureToolbar.setVisible(isActive);
        if (isActive)
            ((JLabel) AppFrame.getInstance().getStatusBar().getByIndex(1)).setText(
                resource.getString("Statusbar.info_default"));
    }

    /**
     * Locks every edit of the sites, while monitoring runs.
     */
    public void disableActions()
    {
        // The flag is set before the open editor is cancelled. Cancelling discards the typed value
        // instead of writing it, so no edit from this table reaches a site once it is locked.
        locked = true;
        if (sitesTable.isEditing())
            sitesTable.getCellEditor().cancelCellEditing();
        updateActions();
    }

    public void enableActions()
    {
        locked = false;
        updateActions();
    }

    /**
     * The table follows the sites of the open project; the selected row is kept where it still
     * exists.
     */
    public void projectChanged(Project project, int changeType)
    {
        // Only opening, closing or editing changes the rows; a SAVED event alone leaves the table
        // as it is.
        if ((changeType & (Project.OPENED | Project.CLOSED | Project.CONTENT_CHANGED)) != 0)
        {
            // fireTableDataChanged makes the JTable drop its selection, so the row is saved first
            // and restored if it still exists. Removing row 0 of three reselects row 0, which is
            // now the former second site. Removing row 2 of three leaves 2 rows and no selection.
            int selectedRow = sitesTable.getSelectedRow();
            tableModel.fireTableDataChanged();
            if (selectedRow >= 0 && selectedRow < sitesTable.getRowCount())
                sitesTable.setRowSelectionInterval(selectedRow, selectedRow);
            // Runs after the selection is restored, so the remove action follows the final
            // selection. The add action is switched on or off here when a project opens or closes.
            updateActions();
        }
    }

    private void updateActions()
    {
        boolean open = AppInfo.getProject().getModel() != null;
        addSiteAction.setEnabled(open && !locked);
        removeSiteAction.setEnabled(open && !locked && sitesTable.getSelectedRow() >= 0);
    }

    private void initActions()
    {
        AppFrame frame = AppFrame.getInstance();
        frame.initAction(addSiteAction, resource, "AddSite.name", "AddSite.mnemonic",
                         "AddSite.short_desc", "AddSite.long_desc",
                         KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK), null);
        frame.initAction(removeSiteAction, resource, "RemoveSite.name", "RemoveSite.mnemonic",
                         "RemoveSite.short_desc", "RemoveSite.long_desc",
                         KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, InputEvent.CTRL_DOWN_MASK), null);
    }

    private void initGUI()
    {
        configureMenu = new JMenu(resource.getString("Menu.name"));
        configureMenu.setVisible(false);
        configureMenu.add(new JMenuItem(addSiteAction));
        configureMenu.add(new JMenuItem(removeSiteAction));

        configureToolbar = new JToolBar(JToolBar.HORIZONTAL);
        configureToolbar.setFloatable(false);
        configureToolbar.setVisible(false);
        configureToolbar.add(new JButtonNoFocus(addSiteAction));
        configureToolbar.add(new JButtonNoFocus(removeSiteAction));

        sitesTable.getTableHeader().setReorderingAllowed(false);
        sitesTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        sitesTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Keeps the remove action in step with the selection, since a selection change fires no
        // project event.
        sitesTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                updateActions();
            }
        });
        // Column 0 is the read-only site number. Property i sits in column i + 1, the offset used
        // throughout SitesTableModel.
        sitesTable.getColumnModel().getColumn(0).setPreferredWidth(40);
        for (int i = 0; i < PROPERTIES.length; i++)
        {
            TableColumn column = sitesTable.getColumnModel().getColumn(i + 1);
            column.setPreferredWidth(descriptors[i].getPropertyType() == String.class ? 200 : 90);
            // A choice column gets a combo box editor. Its selected text goes to setValueAt, which
            // turns it back into an index for int properties.
            if (choices[i] != null)
                column.setCellEditor(new DefaultCellEditor(new JComboBox<String>(choices[i])));
        }
        mainPanel.add(new JScrollPane(sitesTable), BorderLayout.CENTER);
    }

    /**
     * The sites of the open project as table rows: column 0 the site number, then PROPERTIES.
     */
    private final class SitesTableModel extends AbstractTableModel
    {
        public int getRowCount()
        {
            SitesModel model = AppInfo.getProject().getModel();
            return (model == null) ? 0 : model.getNumSites();
        }

        public int getColumnCount()
        {
            return PROPERTIES.length + 1;
        }

        public String getColumnName(int column)
        {
            return resource.getString((column == 0) ? "Column.num" : "Column." + PROPERTIES[column - 1]);
        }

        public Class<?> getColumnClass(int column)
        {
            // Choice columns report String because getValueAt returns their text. Primitive types
            // map to wrappers because JTable looks up default renderers and editors by class, so
            // booleans get a check box and ints and longs a number editor.
            if (column == 0 || choices[column - 1] != null)
                return String.class;
            Class<?> type = descriptors[column - 1].getPropertyType();
            if (type == boolean.class)
                return Boolean.class;
            if (type == int.class)
                return Integer.class;
            if (type == long.class)
                return Long.class;
            return type;
        }

        public boolean isCellEditable(int row, int column)
        {
            // No cell is editable while locked, and column 0 never is.
            return column > 0 && !locked;
        }

        public Object getValueAt(int row, int column)
        {
            // This assumes an open project. With none open, getRowCount is 0 and the table asks
            // for no cells.
            SiteInfo site = AppInfo.getProject().getModel().getSiteInfo(row);
            // The stored number is 0-based and the table shows it 1-based, so site 0 appears as 1.
            if (column == 0)
                return Integer.toString(site.getNum() + 1);
            try
            {
                Object value = descriptors[column - 1].getReadMethod().invoke(site);
                // An int with choices is shown as the text at that index; for example, enableCache
                // 3 shows the resource text Cache.3.
                if (value instanceof Integer && choices[column - 1] != null)
                    return choices[column - 1][((Integer) value).intValue()];
                return value;
            }
            catch (ReflectiveOperationException e)
            {
                throw new IllegalStateException(e);
            }
        }

        /**
         * Writes an edited cell to its site, then tells the project of the edit.
         */
        public void setValueAt(Object value, int row, int column)
        {
            SitesModel model = AppInfo.getProject().getModel();
            // locked is checked here as well as in isCellEditable, since setValueAt can also be
            // called directly. Column 0 has no setter.
            if (locked || model == null || column == 0)
                return;
            Object newValue = value;
            // Turns the chosen text back into its index, so "exactly " becomes 3. String choice
            // columns such as method, and every column without choices, pass the value as given.
            // invoke unboxes the wrappers for the primitive setters.
            if (descriptors[column - 1].getPropertyType() == int.class && choices[column - 1] != null)
                newValue = Integer.valueOf(Arrays.asList(choices[column - 1]).indexOf(value));
            try
            {
                descriptors[column - 1].getWriteMethod().invoke(model.getSiteInfo(row), newValue);
            }
            catch (ReflectiveOperationException e)
            {
                throw new IllegalStateException(e);
            }
            // The SiteInfo setters notify no one, so the project is told here. This marks the
            // project changed and fires CONTENT_CHANGED.
            AppInfo.getProject().contentChanged(model);
        }
    }

    public static final class ActivateConfigure extends CommandAdapter
    {
        public ActivateConfigure()
        {
            // Starts enabled. activate turns it off while this module is the active one and back
            // on when it is deactivated.
            setEnabled(true);
        }

        public void execute()
        {
            AppFrame.getInstance().activateModule(ConfigureModule.NAME);
        }
    }

    public static final class AddSiteAction extends CommandAdapter
    {
        private final ConfigureModule module;

        public AddSiteAction(ConfigureModule module)
        {
            this.module = module;
        }

        /**
         * Appends a site to the open project and selects its row.
         */
        public void execute()
        {
            SitesModel model = AppInfo.getProject().getModel();
            // Project and lock are checked again here rather than trusting the action's enabled
            // state.
            if (model != null && !module.locked)
            {
                // The new site's number is the site count before the append, so with three sites
                // it is 3. That is the index of the new last row, which is then selected.
                int row = model.addSite().getNum();
                module.sitesTable.setRowSelectionInterval(row, row);
            }
        }
    }

    public static final class RemoveSiteAction extends CommandAdapter
    {
        private final ConfigureModule module;

        public RemoveSiteAction(ConfigureModule module)
        {
            this.module = module;
        }

        /**
         * Removes the selected site; the sites after it move up one number.
         */
        public void execute()
        {
            SitesModel model = AppInfo.getProject().getModel();
            int row = module.sitesTable.getSelectedRow();
            // Needs a selected row. Row indexes address sites directly, since no row sorter is
            // set.
            if (model != null && !module.locked && row >= 0)
            {
                // Any open editor is cancelled first. Otherwise it would keep pointing at a row
                // index that, after the removal, holds another site or no site.
                if (module.sitesTable.isEditing())
                    module.sitesTable.getCellEditor().cancelCellEditing();
                model.removeSite(row);
            }
        }
    }
}
