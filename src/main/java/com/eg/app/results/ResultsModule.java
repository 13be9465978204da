/*
 * Shows per-site check results in a nine-column read-only table, and offers actions to reset
 * statistics and to view or export the selected site's last good or failed response. Each table
 * row is paired by index with a ResultRecord in resultRecord. addRowValues feeds a result into a
 * record and colours its row, and updateRow later copies a changed record into the row's cells.
 * Opening, closing or changing the project rebuilds both the records and the rows. Reset and
 * reload work is moved onto the Swing event thread with invokeAndWait when it is called from
 * another thread. The six actions are shared by the menu, the toolbar and the popup menu, and
 * updateActions enables them from the selected row's record.
 */
package com.eg.app.results;

import com.eg.app.AppInfo;
import com.eg.app.ProjOptions;
import com.eg.app.SiteCheckResultsInfo;
import com.eg.app.SiteInfo;
import com.eg.app.SitesChecker;
import com.eg.app.SitesModel;
import com.eg.app.project.ProjectModule;
import com.eg.io.GeneralFileFilter;
import com.eg.io.TempFile;
import com.eg.main.AbstractModule;
import com.eg.main.AppFrame;
import com.eg.main.Application;
import com.eg.main.CommandAdapter;
import com.eg.main.Project;
import com.eg.main.ProjectChangeListener;
import com.eg.main.options.OptionsTab;
import com.eg.swing.JButtonNoFocus;
import com.eg.swing.TextDialog;
import com.eg.utils.Debug;
import com.eg.utils.Resource;

import java.awt.BorderLayout;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

/**
 * A module the frame switches to by NAME. While it is active, its menu and toolbar are visible.
 */
public class ResultsModule
  extends AbstractModule
  implements ProjectChangeListener
{
  /**
   * Key the frame uses to find and activate this module, as ActivateStatus.execute does.
   */
  public static final String NAME = "results.ResultsModule";
  /**
   * Holds one empty string per table column. insertRow inserts it as a placeholder row before
   * resetRow fills the cells, so its length must match the nine columns created in
   * createTableModel.
   */
  public static final String BLANK_ROW[] =
  {"", "", "", "", "", "", "", "", ""};

  /**
   * The order matters. initPopupMenu attaches its listener to resTable, which initGUI creates.
   * updateActions reads resTable, so it must come after initGUI.
   */
  public ResultsModule()
  {
    super(NAME);
    activateStatus = new ActivateStatus(this);
    activateStatus.setValues(resource.getString("Results.name"),
                             new Integer(resource.getChar("Results.mnemonic")),
                             resource.getString("Results.short_desc"),
                             resource.getString("Results.long_desc"), null,
                             null);
    initActions();
    initGUI();
    updateActions();
    initPopupMenu();
    Application.getInstance();
    // addRowValues reads projOpt to choose row colours, so it must be set before any results
    // arrive.
    projOpt = (ProjOptions) Application.getOptions(1);
    // Registering last means project-change events reach the module only after the table and
    // actions exist.
    AppInfo.getProject().registerChangeListener(this);
  }

  public String getDisplayName()
  {
    return resource.getString("Results.name");
  }

  public String getDisplayTooltip()
  {
    return resource.getString("Results.long_desc");
  }

  /**
   * The path is built from the directory the process was started in, not from the class location.
   */
  public String getSubjectHelpUrl()
  {
    return "file:///" + System.getProperty("user.dir") + "/docs/results.html";
  }

  /**
   * Returns null because the module has no options tab.
   */
  public OptionsTab getOptionsPanel()
  {
    return null;
  }

  public JComponent getMainPanel()
  {
    return mainPanel;
  }

  /**
   * Combines three area flags into the value 11.
   */
  public int getEnabledAreas()
  {
    return (1 | 2 | 8);
  }

  public void addCustomMenus(JMenuBar main)
  {
    main.add(resultsMenu);
  }

  public void addCustomToolBars(JPanel container)
  {
    container.add(resultsToolbar);
  }

  public void addMenuItems(JMenu menu)
  {
    AppFrame.getInstance().addMenuItem(menu, activateStatus);
  }

  /**
   * The flag is kept in isActive. The module's menu and toolbar are shown only while it is active.
   */
  public void activate(boolean flag)
  {
    isActive = flag;
    if (flag)
    {
      Debug.message(this, " activated");
      // The activate command is disabled while the module is already active and re-enabled on
      // deactivation.
      activateStatus.setEnabled(false);
      updateStatusBar();
      resultsMenu.setVisible(true);
      resultsToolbar.setVisible(true);
      mainPanel.repaint();
    }
    else
    {
      Debug.message(this, " deactivated");
      activateStatus.setEnabled(true);
      resultsMenu.setVisible(false);
      resultsToolbar.setVisible(false);
    }
  }

  /**
   * Rebuilds the records and rows from the current project model, or empties the table when there
   * is no model.
   */
  public void resetTableContents()
  {
    try
    {
      // invokeAndWait throws an Error when called on the event thread itself, so on that thread
      // the rebuild runs directly.
      if (SwingUtilities.isEventDispatchThread())
        resetAndClearTable();
      else
        SwingUtilities.invokeAndWait(new Runnable()
                                     { 
                                       public void run()
                                       {
                                         resetAndClearTable();
                                       }
                                     });
    }
    catch (Exception excp)
    {
      // If the hand-off fails (interrupted, or the task threw), the rebuild is tried again on the
      // calling thread.
      excp.printStackTrace();
      resetAndClearTable();
    }
    // updateActions indexes the new resultRecord array with the selected row, so it runs after the
    // rebuild.
    updateActions();
  }

  /**
   * The flag is also pushed to the project, so a change here marks the whole project as changed.
   */
  public void setChanged(boolean flag)
  {
    hasChanged = flag;
    AppInfo.getProject().setChanged(flag);
  }

  /**
   * rowNum indexes resultRecord and must be below the number of sites. This method only sets the
   * row colour; the cells are written by updateRow.
   */
  public void addRowValues(final int rowNum, SiteCheckResultsInfo info)
  {
    // The row colour changes only when addValues reports that the record took the values.
    if (resultRecord[rowNum].addValues(rowNum, info))
    {
      if (info.getSuccess())
      {
        // Option 7 chooses between success/failure colouring and the normal colour. With it off,
        // every row gets NORMAL_COLOR whatever the outcome.
        if (projOpt.getBool(7))
          ResultsCellRenderer.setRowColor(rowNum, ResultsCellRenderer.GOOD_COLOR);
        else
          ResultsCellRenderer.setRowColor(rowNum, ResultsCellRenderer.NORMAL_COLOR);
      }
      else if (projOpt.getBool(7))
        ResultsCellRenderer.setRowColor(rowNum, ResultsCellRenderer.BAD_COLOR);
      else
        ResultsCellRenderer.setRowColor(rowNum, ResultsCellRenderer.NORMAL_COLOR);
    }
  }

  /**
   * Copies one record into its table row and returns false only when writing a cell throws.
   */
  public boolean updateRow(int rowNum)
  {
    // An unchanged record needs no update and counts as success.
    if (!resultRecord[rowNum].getChanged())
      return true;
    boolean result = false;
    // Locks are taken in the order table model, then record. Any other code that holds both should
    // take them in the same order, to avoid deadlock.
    synchronized (tableModel)
    {
      synchronized (resultRecord[rowNum])
      {
        try
        {
          // Column 0 shows the 1-based row number, so row index 3 shows 4. Column 1 keeps whatever
          // resetRow put there.
          tableModel.setValueAt(new Integer(rowNum + 1), rowNum, 0);
          tableModel.setValueAt(Integer.toString(resultRecord[rowNum].getGoodHits()),
                                rowNum, 2);
          tableModel.setValueAt(Integer.toString(resultRecord[rowNum].getBadHits()),
                                rowNum, 3);
          tableModel.setValueAt(resultRecord[rowNum].getLastDate().toString(),
                                rowNum, 4);
          // A negative last response time means no timing is available, so both time columns show
          // the NA text instead of a number.
          if (resultRecord[rowNum].getLastResponseTime() < 0)
          {
            tableModel.setValueAt(resource.getString("Field.NA"), rowNum, 5);
            tableModel.setValueAt(resource.getString("Field.NA"), rowNum, 6);
          }
          else
          {
            tableModel.setValueAt(Long.toString(resultRecord[rowNum].getLastResponseTime()) + " " +
                                  resource.getString("Field.msec"), rowNum, 5);
            tableModel.setValueAt(Long.toString(resultRecord[rowNum].getAveResponseTime()) + " " +
                                  resource.getString("Field.msec"), rowNum, 6);
          }
          // A zero length shows the None text. Otherwise a length of 512 becomes "512 " followed
          // by the bytes word.
          if (resultRecord[rowNum].getLastResponseDataLen() == 0)
            tableModel.setValueAt(resource.getString("Field.None"), rowNum, 7);
          else
          {
            String sizeField = Integer.toString(resultRecord[rowNum].getLastResponseDataLen()) + " " + resource.getString("Field.bytes");
            tableModel.setValueAt(sizeField, rowNum, 7);
          }
          // A null note leaves column 8 holding its previous text.
          if (resultRecord[rowNum].getLastNote() != null)
            tableModel.setValueAt(resultRecord[rowNum].getLastNote(), rowNum,
                                  8);
          // The changed flag is cleared only after every cell was written. A failed update leaves
          // the record marked changed, so a later call writes it again.
          resultRecord[rowNum].setChanged(false);
          result = true;
        }
        catch (Exception excp)
        {
          System.out.println("ERROR: Failed to update row " + rowNum + " of table...");
          excp.printStackTrace();
        }
      }
    }
    // The view and export actions depend on the record's saved data, which may have changed.
    updateActions();
    System.gc();
    return result;
  }

  /**
   * Replaces any current selection with the single given row, then refreshes the actions for it.
   */
  public void setSelectedRow(int rowNum)
  {
    ListSelectionModel selectionModel = resTable.getSelectionModel();
    selectionModel.removeSelectionInterval(0, resTable.getRowCount() - 1);
    selectionModel.setSelectionInterval(rowNum, rowNum);
    updateActions();
  }

  /**
   * A rowNum of RESET_ALL resets every site's stats and reloads the whole table. Any other value resets
   * only that record and its row. resultRecord must hold at least as many entries as the model has
   * sites.
   */
  public void resetSites(int rowNum)
  {
    if (rowNum == SitesChecker.RESET_ALL)
    {
      Debug.message(this, "Resetting stats for all sites");
      // Without a project model, nothing is reset.
      final SitesModel model = AppInfo.getProject().getModel();
      if (model != null)
      {
        int numSites = model.getNumSites();
        for (int j = 0; j < numSites; j++)
          resultRecord[j].resetAll();
        try
        {
          // As in resetTableContents, the reload runs directly on the event thread and is handed
          // to it from any other thread.
          if (SwingUtilities.isEventDispatchThread())
            reloadTable(model);
          else
            SwingUtilities.invokeAndWait(new Runnable()
            {
              public void run()
              {
                reloadTable(model);
              }
            });
        }
        catch (Exception excp)
        {
          // A failed reload is only logged; the records have already been reset by this point.
          excp.printStackTrace();
        }
      }
    }
    else
    {
      Debug.message(this, "Clearing stats for site " + rowNum);
      // The public resetRow handles the event-thread hand-off for this single row.
      resultRecord[rowNum].resetAll();
      resetRow(rowNum);
    }
    updateActions();
    System.gc();
  }

  /**
   * Zeroes the statistic cells of one existing row on the event thread and returns whether that
   * completed.
   */
  public boolean resetRow(final int rowNum)
  {
    boolean result = false;
    try
    {
      if (SwingUtilities.isEventDispatchThread())
        synchronized (tableModel)
        {
          // Passing null info keeps the URL in column 1 and zeroes only the statistic cells.
          resetRow(rowNum, null);
        }
      else
        SwingUtilities.invokeAndWait(new Runnable()
                                     { 
                                       public void run()
                                       {
                                         synchronized (tableModel)
                                         {
                                           resetRow(rowNum, null);
                                         }
                                       }
                                     });
      // result becomes true when the reset call returns without an exception.
      result = true;
    }
    catch (Exception excp)
    {
      System.out.println("ERROR: Failed while resetting row " + rowNum + " of table");
      excp.printStackTrace();
      // On failure, the reset is tried again on the calling thread, and its outcome becomes the
      // result.
      result = resetRow(rowNum, null);
    }
    updateActions();
    return result;
  }

  /**
   * Each selection change re-evaluates which actions apply to the newly selected row.
   */
  private void selectedRowChanged(int rowNum)
  {
    updateActions();
  }

  public void projectChanged(Project proj, int type)
  {
    // type is a bit mask. Any one of content change, open or close triggers a full rebuild of the
    // records and rows.
    if ((type & Project.CONTENT_CHANGED) != 0 || (type & Project.OPENED) != 0 || (type & Project.CLOSED) != 0)
    {
      Debug.message(this, "Results Module detected project change");
      resetTableContents();
    }
  }

  /**
   * The status bar entry at index 1 is cast to JLabel, so that slot must hold a JLabel.
   */
  private void updateStatusBar()
  {
    ((JLabel) AppFrame.getInstance().getStatusBar().getByIndex(1)).setText(
        resource.getString("Statusbar.info_default"));
  }

  /**
   * Builds the menu and toolbar, then the table with its fixed column widths and shared renderer,
   * inside a scroll pane.
   */
  private void initGUI()
  {
    initMenuBar();
    initToolbar();
    resTable = new JTable(createTableModel());
    resTable.getTableHeader().setReorderingAllowed(false);
    resTable.setRowSelectionAllowed(true);
    // With AUTO_RESIZE_OFF the column widths below apply and the table scrolls sideways. The
    // actions rely on SINGLE_SELECTION when they read one selected row.
    resTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    resTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // Any change of selection, including its removal, refreshes the actions.
    resTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
    {
      public void valueChanged(ListSelectionEvent event)
      {
        selectedRowChanged(resTable.getSelectedRow());
      }
    });
    // Every column uses the same renderer, so a row's colour shows in all of its cells.
    ResultsCellRenderer cellRenderer = new ResultsCellRenderer();
    // Each column gets a minimum, maximum and preferred width. The preferred widths add up to 1270
    // pixels across the nine columns.
    TableColumn col = resTable.getColumnModel().getColumn(0);
    col.setMinWidth(25);
    col.setMaxWidth(100);
    col.setPreferredWidth(50);
    col.setCellRenderer(cellRenderer);
    col = resTable.getColumnModel().getColumn(1);
    col.setMinWidth(120);
    col.setMaxWidth(440);
    col.setPreferredWidth(250);
    col.setCellRenderer(cellRenderer);
    col = resTable.getColumnModel().getColumn(2);
    col.setMinWidth(30);
    col.setMaxWidth(100);
    col.setPreferredWidth(70);
    col.setCellRenderer(cellRenderer);
    col = resTable.getColumnModel().getColumn(3);
    col.setMinWidth(30);
    col.setMaxWidth(100);
    col.setPreferredWidth(70);
    col.setCellRenderer(cellRenderer);
    col = resTable.getColumnModel().getColumn(4);
    col.setMinWidth(70);
    col.setMaxWidth(300);
    col.setPreferredWidth(130);
    col.setCellRenderer(cellRenderer);
    col = resTable.getColumnModel().getColumn(5);
    col.setMinWidth(50);
    col.setMaxWidth(200);
    col.setPreferredWidth(100);
    col.setCellRenderer(cellRenderer);
    col = resTable.getColumnModel().getColumn(6);
    col.setMinWidth(50);
    col.setMaxWidth(200);
    col.setPreferredWidth(100);
    col.setCellRenderer(cellRenderer);
    col = resTable.getColumnModel().getColumn(7);
    col.setMinWidth(50);
    col.setMaxWidth(200);
    col.setPreferredWidth(100);
    col.setCellRenderer(cellRenderer);
    col = resTable.getColumnModel().getColumn(8);
    col.setMinWidth(200);
    col.setMaxWidth(800);
    col.setPreferredWidth(400);
    col.setCellRenderer(cellRenderer);
    // The scroll pane supplies the column header and the sideways scroll bar that AUTO_RESIZE_OFF
    // needs.
    mainPanel.setLayout(new BorderLayout());
    mainPanel.add(new JScrollPane(resTable), BorderLayout.CENTER);
  }

  /**
   * Builds the menu items from the shared actions: the two reset commands, then the view/export
   * pair for good data, then the pair for failed data.
   */
  private void initMenuBar()
  {
    resultsMenu = new JMenu(resource.getString("Menu.name"));
    // The menu stays hidden until activate(true) shows it.
    resultsMenu.setVisible(false);
    // Each item is built from a shared action, so enabling or disabling the action updates the
    // menu, toolbar and popup together. setText replaces the item's label with the short
    // description.
    JMenuItem resetItem = new JMenuItem(resetStatsAction);
    resetItem.setText(resource.getString("ResetStats.short_desc"));
    JMenuItem clearItem = new JMenuItem(clearStatsAction);
    clearItem.setText(resource.getString("ClearStats.short_desc"));
    JMenuItem viewGoodItem = new JMenuItem(viewLastGoodAction);
    viewGoodItem.setText(resource.getString("ViewLastGood.short_desc"));
    JMenuItem expGoodItem = new JMenuItem(expLastGoodAction);
    expGoodItem.setText(resource.getString("ExpLastGood.short_desc"));
    JMenuItem viewBadItem = new JMenuItem(viewLastBadAction);
    viewBadItem.setText(resource.getString("ViewLastBad.short_desc"));
    JMenuItem expBadItem = new JMenuItem(expLastBadAction);
    expBadItem.setText(resource.getString("ExpLastBad.short_desc"));
    resultsMenu.add(resetItem);
    resultsMenu.add(clearItem);
    resultsMenu.addSeparator();
    resultsMenu.add(viewGoodItem);
    resultsMenu.add(expGoodItem);
    resultsMenu.addSeparator();
    resultsMenu.add(viewBadItem);
    resultsMenu.add(expBadItem);
  }

  /**
   * The toolbar is fixed in place and stays hidden until activate(true). Its buttons use the same
   * six actions and grouping as the menu.
   */
  private void initToolbar()
  {
    resultsToolbar = new JToolBar(JToolBar.HORIZONTAL);
    resultsToolbar.setFloatable(false);
    resultsToolbar.setVisible(false);
    JButtonNoFocus resetButton = new JButtonNoFocus(resetStatsAction);
    JButtonNoFocus clearButton = new JButtonNoFocus(clearStatsAction);
    JButtonNoFocus viewGoodButton = new JButtonNoFocus(viewLastGoodAction);
    JButtonNoFocus expGoodButton = new JButtonNoFocus(expLastGoodAction);
    JButtonNoFocus viewBadButton = new JButtonNoFocus(viewLastBadAction);
    JButtonNoFocus expBadButton = new JButtonNoFocus(expLastBadAction);
    resultsToolbar.add(resetButton);
    resultsToolbar.add(clearButton);
    resultsToolbar.addSeparator();
    resultsToolbar.add(viewGoodButton);
    resultsToolbar.add(expGoodButton);
    resultsToolbar.addSeparator();
    resultsToolbar.add(viewBadButton);
    resultsToolbar.add(expBadButton);
  }

  /**
   * Mirrors the menu bar's items and grouping for right-clicks on the table. It must run after
   * initGUI, because it attaches its listener to resTable.
   */
  private void initPopupMenu()
  {
    tablePopupMenu = new JPopupMenu();
    JMenuItem resetItem = new JMenuItem(resetStatsAction);
    resetItem.setText(resource.getString("ResetStats.short_desc"));
    JMenuItem clearItem = new JMenuItem(clearStatsAction);
    clearItem.setText(resource.getString("ClearStats.short_desc"));
    JMenuItem viewGoodItem = new JMenuItem(viewLastGoodAction);
    viewGoodItem.setText(resource.getString("ViewLastGood.short_desc"));
    JMenuItem expGoodItem = new JMenuItem(expLastGoodAction);
    expGoodItem.setText(resource.getString("ExpLastGood.short_desc"));
    JMenuItem viewBadItem = new JMenuItem(viewLastBadAction);
    viewBadItem.setText(resource.getString("ViewLastBad.short_desc"));
    JMenuItem expBadItem = new JMenuItem(expLastBadAction);
    expBadItem.setText(resource.getString("ExpLastBad.short_desc"));
    tablePopupMenu = new JPopupMenu();
    tablePopupMenu.add(resetItem);
    tablePopupMenu.add(clearItem);
    tablePopupMenu.addSeparator();
    tablePopupMenu.add(viewGoodItem);
    tablePopupMenu.add(expGoodItem);
    tablePopupMenu.addSeparator();
    tablePopupMenu.add(viewBadItem);
    tablePopupMenu.add(expBadItem);
    popupListener = new PopupListener(this);
    resTable.addMouseListener(popupListener);
  }

  /**
   * Builds a model with the nine localized headers and no rows, and stores it in tableModel. The
   * column order here fixes the indexes that updateRow and resetRow write to.
   */
  private DefaultTableModel createTableModel()
  {
    String columnNames[] =
    {resource.getString("Table.Num"), resource.getString("Table.URL"),
     resource.getString("Table.Good"), resource.getString("Table.Failures"),
     resource.getString("Table.DateTime"), resource.getString("Table.RespTime"),
     resource.getString("Table.AveRespTime"),
     resource.getString("Table.RespBytes"), resource.getString("Table.Notes")};
    // Results are display-only
    tableModel = new DefaultTableModel(columnNames, 0)
    {
      public boolean isCellEditable(int row, int column)
      {
        return false;
      }
    };
    return tableModel;
  }

  /**
   * Clears every row colour, then removes rows from the last index down, so a removal never shifts
   * a row still to be removed.
   */
  private void clearAll()
  {
    ResultsCellRenderer.clearColors();
    synchronized (tableModel)
    {
      int i = tableModel.getRowCount();
      while (i > 0)
      {
        i--;
        Debug.message(this, "Removing table row " + i);
        tableModel.removeRow(i);
      }
    }
  }

  /**
   * Writes zeroed values into an existing row, and returns false if a write throws. It takes no
   * lock itself; insertRow and the public resetRow call it while holding tableModel.
   */
  private boolean resetRow(int rowNum, SiteInfo info)
  {
    Debug.message(this, "Clearing contents of table row " + rowNum);
    boolean result = false;
    ResultsCellRenderer.clearRowColor(rowNum);
    try
    {
      tableModel.setValueAt(new Integer(rowNum + 1), rowNum, 0);
      // With null info, the URL cell keeps its current value.
      if (info != null)
        tableModel.setValueAt(info.getUrl(), rowNum, 1);
      tableModel.setValueAt("0", rowNum, 2);
      tableModel.setValueAt("0", rowNum, 3);
      tableModel.setValueAt(resource.getString("Field.None"), rowNum, 4);
      tableModel.setValueAt("0 " + resource.getString("Field.msec"), rowNum, 5);
      tableModel.setValueAt("0 " + resource.getString("Field.msec"), rowNum, 6);
      tableModel.setValueAt("0 " + resource.getString("Field.bytes"), rowNum, 7);
      tableModel.setValueAt("", rowNum, 8);
      result = true;
    }
    catch (Exception excp)
    {
      System.out.println("ERROR: Failed to clear row " + rowNum + " of table...");
      excp.printStackTrace();
    }
    return result;
  }

  /**
   * If filling the new row fails, the row is removed again, so no half-built row stays. The false
   * result also stops reloadTable's loop.
   */
  private boolean insertRow(int rowNum, SiteInfo info)
  {
    boolean result = false;
    synchronized (tableModel)
    {
      tableModel.insertRow(rowNum, BLANK_ROW);
      result = resetRow(rowNum, info);
      if (!result)
        tableModel.removeRow(rowNum);
    }
    return result;
  }

  private void resetAndClearTable()
  {
    SitesModel model = AppInfo.getProject().getModel();
    if (model != null)
    {
      int numSites = model.getNumSites();
      // A fresh record per site, keyed by its URL, replaces the old array. It is built before
      // reloadTable because reloadTable may restore a selection, and updateActions then indexes
      // resultRecord.
      resultRecord = new ResultRecord[numSites];
      for (int i = 0; i < numSites; i++)
        resultRecord[i] = new ResultRecord(model.getSiteInfo(i).getUrl());

      reloadTable(model);
    }
    else
    {
      // With no model, only the rows are removed; resultRecord keeps its previous contents.
      clearAll();
    }
  }

  private void reloadTable(SitesModel model)
  {
    Debug.message(this, "Reloading table contents");
    // The selection is read before clearAll because removing the rows drops it.
    int selectedRow = resTable.getSelectedRow();
    clearAll();
    if (model != null)
    {
      boolean ok = true;
      SiteInfo info = null;
      int i = 0;
      // The loop stops at the first row that fails to insert, leaving the later sites out of the
      // table.
      while (i < model.getNumSites() && ok)
      {
        Debug.message(this, "Inserting table row " + i);
        info = model.getSiteInfo(i);
        ok = insertRow(i, info);
        i++;
      }
      // The old selection is restored only if that index still exists. For example, a selection at
      // row 5 is dropped when the model now has 3 sites.
      if (selectedRow >= 0 && selectedRow < model.getNumSites())
      {
        Debug.message(this, "Setting selected row " + selectedRow);
        setSelectedRow(selectedRow);
      }
    }
  }

  /**
   * Gives each action its text, mnemonic and descriptions from the resource bundle, plus a Ctrl
   * shortcut: R and C for the two reset commands, G and E for good data, F and X for failed data.
   */
  private void initActions()
  {
    Application.getInstance();
    AppFrame frame = AppFrame.getInstance();
    frame.initAction(resetStatsAction, resource, "ResetStats.name",
                     "ResetStats.mnemonic", "ResetStats.short_desc",
                     "ResetStats.long_desc",
                     KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_MASK), null);
    frame.initAction(clearStatsAction, resource, "ClearStats.name",
                     "ClearStats.mnemonic", "ClearStats.short_desc",
                     "ClearStats.long_desc",
                     KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK), null);
    frame.initAction(viewLastGoodAction, resource, "ViewLastGood.name",
                     "ViewLastGood.mnemonic", "ViewLastGood.short_desc",
                     "ViewLastGood.long_desc",
                     KeyStroke.getKeyStroke(KeyEvent.VK_G, InputEvent.CTRL_MASK), null);
    frame.initAction(expLastGoodAction, resource, "ExpLastGood.name",
                     "ExpLastGood.mnemonic", "ExpLastGood.short_desc",
                     "ExpLastGood.long_desc",
                     KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_MASK), null);
    frame.initAction(viewLastBadAction, resource, "ViewLastBad.name",
                     "ViewLastBad.mnemonic", "ViewLastBad.short_desc",
                     "ViewLastBad.long_desc",
                     KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_MASK), null);
    frame.initAction(expLastBadAction, resource, "ExpLastBad.name",
                     "ExpLastBad.mnemonic", "ExpLastBad.short_desc",
                     "ExpLastBad.long_desc",
                     KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK), null);
  }

  /**
   * Starts with the row-dependent actions disabled, then enables those the selected record
   * supports.
   */
  private void updateActions()
  {
    // The reset-stats action is not touched here and stays enabled, as its constructor left it.
    int selectedRow = resTable.getSelectedRow();
    clearStatsAction.setEnabled(false);
    viewLastGoodAction.setEnabled(false);
    expLastGoodAction.setEnabled(false);
    viewLastBadAction.setEnabled(false);
    expLastBadAction.setEnabled(false);
    // With no selection (-1), resultRecord is never read. This is what lets the constructor call
    // this method before any records exist.
    if (selectedRow >= 0)
    {
      clearStatsAction.setEnabled(true);
      if (resultRecord[selectedRow].getLastGoodData() != null)
      {
        viewLastGoodAction.setEnabled(true);
        // Export also needs a non-zero length for the record's last response.
        if (resultRecord[selectedRow].getLastResponseDataLen() != 0)
          expLastGoodAction.setEnabled(true);
      }
      if (resultRecord[selectedRow].getLastBadData() != null)
      {
        viewLastBadAction.setEnabled(true);
        if (resultRecord[selectedRow].getLastResponseDataLen() != 0)
          expLastBadAction.setEnabled(true);
      }
    }
  }

  /**
   * Package-visible so addMenuItems can hand it to the frame as this module's menu command.
   */
  CommandAdapter activateStatus;
  private JComponent mainPanel = new JPanel();
  /**
   * Bundle for all of this module's labels, headers, field texts and action properties.
   */
  private final Resource resource = new Resource("resources.results");
  private ProjOptions projOpt = null;
  private ResetStatsAction resetStatsAction = new ResetStatsAction(this);
  private ClearStatsAction clearStatsAction = new ClearStatsAction(this);
  private ViewLastGoodAction viewLastGoodAction = new ViewLastGoodAction(this);
  private ExpLastGoodAction expLastGoodAction = new ExpLastGoodAction(this);
  private ViewLastBadAction viewLastBadAction = new ViewLastBadAction(this);
  private ExpLastBadAction expLastBadAction = new ExpLastBadAction(this);
  private JMenu resultsMenu;
  private JToolBar resultsToolbar;
  private JPopupMenu tablePopupMenu = null;
  private PopupListener popupListener;
  private JTable resTable = null;
  /**
   * Also serves as the lock for table edits in updateRow, resetRow, insertRow and clearAll.
   */
  private DefaultTableModel tableModel = null;
  private boolean isActive = false;
  private boolean hasChanged = false;
  /**
   * Holds one record per site, index-aligned with the table rows. It is replaced whenever
   * resetAndClearTable runs with a model.
   */
  private ResultRecord resultRecord[];
  
  /**
   * The command offered in the frame's module menu. Running it asks the frame to switch to this
   * module.
   */
  public static final class ActivateStatus extends CommandAdapter
  {
    public void execute()
    {
      AppFrame.getInstance().activateModule(ResultsModule.NAME);
    }

    public ActivateStatus(ResultsModule module)
    {
      this.module = module;
      setEnabled(true);
    }

    private final ResultsModule module;
  }

  /**
   * Both press and release are checked, because platforms differ on which mouse event is the popup
   * trigger.
   */
  static class PopupListener extends MouseAdapter
  {
    public void mousePressed(MouseEvent event)
    {
      maybeShowPopup(event);
    }

    public void mouseReleased(MouseEvent event)
    {
      maybeShowPopup(event);
    }

    private void maybeShowPopup(MouseEvent event)
    {
      if (event.isPopupTrigger())
      {
        // A popup click on a row selects that row first, so the popup's actions apply to it. A
        // click below the last row keeps the current selection.
        int rowNum = module.resTable.rowAtPoint(event.getPoint());
        if (rowNum != -1)
          module.setSelectedRow(rowNum);
        module.tablePopupMenu.show(event.getComponent(), event.getX(),
                                   event.getY());
      }
    }

    private final ResultsModule module;

    PopupListener(ResultsModule module)
    {
      this.module = module;
    }
  }

  /**
   * Goes through the project module's resetSites with RESET_ALL rather than this module's own
   * method. It is enabled from construction.
   */
  public static final class ResetStatsAction extends CommandAdapter
  {
    public void execute()
    {
      ProjectModule module =
          (ProjectModule) AppFrame.getInstance().getModuleFactory().get(ProjectModule.NAME);
      module.resetSites(SitesChecker.RESET_ALL);
    }

    public ResetStatsAction(ResultsModule module)
    {
      this.module = module;
      setEnabled(true);
    }

    private final ResultsModule module;
  }

  /**
   * Does nothing without a selection. Otherwise it passes the selected index to the project
   * module's resetSites.
   */
  public static final class ClearStatsAction extends CommandAdapter
  {
    public void execute()
    {
      int selectedRow = module.resTable.getSelectedRow();
      if (selectedRow >= 0)
      {
        // This local shadows the module field, so from here on module means the project module.
        ProjectModule module =
            (ProjectModule) AppFrame.getInstance().getModuleFactory().get(ProjectModule.NAME);
        module.resetSites(selectedRow);
      }
    }

    public ClearStatsAction(ResultsModule module)
    {
      this.module = module;
      setEnabled(false);
    }

    private final ResultsModule module;
  }


  /**
   * Shows the toString text of the selected record's last good data in a TextDialog. It does
   * nothing when no row is selected or no data is saved.
   */
  public static final class ViewLastGoodAction extends CommandAdapter
  {
    public void execute()
    {
      int selectedRow = module.resTable.getSelectedRow();
      if (selectedRow >= 0 &&
          module.resultRecord[selectedRow].getLastGoodData() != null)
        new TextDialog(AppFrame.getInstance(),
                       module.resource.getString("ViewLastGood.long_desc"),
                       module.resource.getString("ViewDialog.done"), true,
                       module.resultRecord[selectedRow].getLastGoodData().
                       toString());
    }

    public ViewLastGoodAction(ResultsModule module)
    {
      this.module = module;
      setEnabled(false);
    }

    private final ResultsModule module;
  }

  /**
   * Saves the raw bytes of the last good response to a file the user picks. The chooser opens in
   * the temp folder under Application.HOME and offers image and HTML filters, but the chosen path
   * is written as given.
   */
  public static final class ExpLastGoodAction extends CommandAdapter
  {
    public void execute()
    {
      int selectedRow = module.resTable.getSelectedRow();
      if (selectedRow >= 0 &&
          module.resultRecord[selectedRow].getLastGoodData() != null &&
          module.resultRecord[selectedRow].getLastGoodData().
          getResponseDataLen() != 0)
      {
        // Requires a selection, saved data and a non-zero data length; without all three, no
        // chooser is shown.
        JFileChooser fc = new JFileChooser(Application.HOME + "temp");
        GeneralFileFilter htmlFilter = new GeneralFileFilter(
            new String[]
            {"html", "htm"}, "Html Files");
        fc.addChoosableFileFilter(new GeneralFileFilter(
            new String[]
            {"gif", "jpg", "jpeg", "png", "tif", "tiff", "bmp"
            }, "Images"));
        fc.addChoosableFileFilter(htmlFilter);
        fc.setDialogTitle(module.resource.getString("ExpLastGood.long_desc"));
        if (fc.showSaveDialog(AppFrame.getInstance())
            == JFileChooser.APPROVE_OPTION)
          TempFile.writeBinary(fc.getSelectedFile().getAbsolutePath(),
                               module.resultRecord[selectedRow].
                               getLastGoodData().getResponseData(), false);
      }
    }

    public ExpLastGoodAction(ResultsModule module)
    {
      this.module = module;
      setEnabled(false);
    }

    private final ResultsModule module;
  }

  /**
   * Same as ViewLastGoodAction, but shows the last failed response's data.
   */
  public static final class ViewLastBadAction extends CommandAdapter
  {
    public void execute()
    {
      int selectedRow = module.resTable.getSelectedRow();
      if (selectedRow >= 0 &&
          module.resultRecord[selectedRow].getLastBadData() != null)
        new TextDialog(AppFrame.getInstance(),
                       module.resource.getString("ViewLastBad.long_desc"),
                       module.resource.getString("ViewDialog.done"), true,
                       module.resultRecord[selectedRow].getLastBadData().
                       toString());
    }

    public ViewLastBadAction(ResultsModule module)
    {
      this.module = module;
      setEnabled(false);
    }

    private final ResultsModule module;
  }

  /**
   * Same as ExpLastGoodAction, but writes the bytes of the last failed response.
   */
  public static final class ExpLastBadAction extends CommandAdapter
  {

    public void execute()
    {
      int selectedRow = module.resTable.getSelectedRow();
      if (selectedRow >= 0 &&
          module.resultRecord[selectedRow].getLastBadData() != null &&
          module.resultRecord[selectedRow].getLastBadData().
          getResponseDataLen() != 0)
      {
        // The chooser starts in the same temp folder and offers the same filters as the good-data
        // export.
        JFileChooser fc = new JFileChooser(Application.HOME + "temp");
        GeneralFileFilter htmlFilter = new GeneralFileFilter(
            new String[]
            {"html", "htm"}, "Html Files");
        fc.addChoosableFileFilter(new GeneralFileFilter(
            new String[]
            {"gif", "jpg", "jpeg", "png", "tif", "tiff", "bmp"
            }, "Images"));
        fc.addChoosableFileFilter(htmlFilter);
        fc.setDialogTitle(module.resource.getString("ExpLastBad.long_desc"));
        if (fc.showSaveDialog(AppFrame.getInstance())
            == JFileChooser.APPROVE_OPTION)
          TempFile.writeBinary(fc.getSelectedFile().getAbsolutePath(),
                               module.resultRecord[selectedRow].getLastBadData().
                               getResponseData(), false);
      }
    }

    public ExpLastBadAction(ResultsModule module)
    {
      this.module = module;
      setEnabled(false);
    }

    private final ResultsModule module;
  }

}
