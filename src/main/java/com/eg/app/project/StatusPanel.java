/*
 * Builds the project screen: an action box of five buttons, a status box and an information box,
 * plus a project menu and toolbar that start hidden. Six action objects are shared by the buttons,
 * menu items and toolbar buttons, so enabling or disabling one action changes every control built
 * from it. The constructor first builds the actions, menu, toolbar and layout, then calls
 * resetInformation to set each action's state from the current project model and fill the labels.
 * After that, callers push run-state changes through updateState, client counts through
 * updateCurrentState and the cycling running text through updateStateText. Start, pause and stop
 * hand off to the owning ProjectModule, configure and analyze switch to other modules, and project
 * info opens a dialog.
 */
package com.eg.app.project;

import com.eg.app.AppInfo;
import com.eg.app.ProjectInfoDialog;
import com.eg.app.SitesCheckListener;
import com.eg.app.SitesModel;
import com.eg.app.SitesProject;
import com.eg.app.configure.ConfigureModule;
import com.eg.app.results.ResultsModule;
import com.eg.main.AppFrame;
import com.eg.main.Application;
import com.eg.main.CommandAdapter;
import com.eg.main.Module;
import com.eg.main.reg.RegManager;
import com.eg.swing.JButtonNoFocus;
import com.eg.utils.Resource;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

/**
 * StatusPanel - GUI panel used in the project module.  Used just as a
 *               container for the GUI components on the screen.
 */
public class StatusPanel extends JPanel
{
  // Layout constants used when building the GUI
  public final Insets padNONE = new Insets(0,0,0,0);
  /**
   * padALL puts a 5-pixel margin around the outer boxes and filler cells, and padEW gives the
   * label columns only left and right margins.
   */
  public final Insets padALL = new Insets(5,5,5,5);
  public final Insets padEW = new Insets(0,5,0,5);
  /**
   * These short aliases keep the many GridBagConstraints calls in initGUI readable.
   */
  public final int CENT=GridBagConstraints.CENTER;
  public final int BOTH=GridBagConstraints.BOTH;
  public final int WEST=GridBagConstraints.WEST;
  public final int NONE=GridBagConstraints.NONE;

  /**
   * Constructor - Simple constructor
   * @param module Parent module
   */
  public StatusPanel(Module module)
  {
    // The cast fails with ClassCastException for any Module that is not a ProjectModule. The
    // start, pause and stop actions reach the module through this field. initGUI must run before
    // resetInformation, because the reset writes to labels that initGUI creates and that are null
    // until then.
    parent = (ProjectModule) module;
    initGUI();
    resetInformation();
  }

  /**
   * startAnalyzing - startAnalyzing operation
   * @return boolean result of whether it worked
   */
  public boolean startAnalyzing()
  {
    // Start runs only while its action is enabled, so this obeys the same rules as the button. It
    // returns false while a run is active, when there is no model, or when the model has zero
    // sites.
    if(startAction.isEnabled()) {
      startAction.execute();
      return true;
    }
    return false;
  }

  /**
   * addCustomMenus - Adds custom menus to the top menu bar
   * @param menubar Menu bar
   */
  public void addCustomMenus(JMenuBar menubar)
  {
    // The menu is still hidden after being added; activate(true) makes it visible.
    menubar.add(projectMenu);
  }

  /**
   * addCustomToolBars - Add custom toolbars to the top panel
   * @param toolbarPanel Panel
   */
  public void addCustomToolBars(JPanel toolbarPanel)
  {
    // Like the menu, the toolbar stays hidden until activate(true).
    toolbarPanel.add(projectToolbar);
  }

  /**
   * updateCurrentState - Update the current state
   * @param stateOFF Client off state
   * @param stateON Client on state
   * @param stateDelay Client delay state
   * @param statePAUSE Client pause state
   */
  public void updateCurrentState(int stateOFF, int stateON,
                                 int stateDelay, int statePAUSE)
  {
    // Each line joins two labelled counts with five spaces between them. For example, stateOFF 3
    // and stateON 2 give the ClientsOff text, then 3, five spaces, the ClientsActive text, then 2.
    statusCurrentState1.setText(
        resource.getString("ClientsOff") + stateOFF + "     " + resource.getString("ClientsActive") + stateON);
    statusCurrentState2.setText(
        resource.getString("ClientsDelay") + stateDelay + "     " + resource.getString("ClientsPaused") + statePAUSE);
  }

  /**
   * updateProjectInfo - Update project information
   */
  public void updateProjectInfo()
  {
    // Only the model is null-checked here; the project returned by AppInfo is used directly.
    SitesProject proj = AppInfo.getProject();
    SitesModel model = proj.getModel();

    // A null file name is shown as the InfoNone text rather than as the word null.
    if(proj.getFilename() == null)
      infoProjectName.setText(resource.getString("InfoProjectName") + resource.getString("InfoNone"));
    else
      infoProjectName.setText(resource.getString("InfoProjectName") + proj.getFilename());

    // The description goes into the text area on its own, with no prefix, unlike the other info
    // labels.
    if(model != null)
    {
      infoProjectDesc.setText(model.getDescription());
      infoNumSites.setText(resource.getString("InfoNumSites") + model.getNumSites());
      infoRowDelay.setText(resource.getString("InfoRowDelay") + model.getRowDelay() + " " + resource.getString("InfoMSec"));
      infoSetDelay.setText(resource.getString("InfoSetDelay") + model.getSetDelay() + " " + resource.getString("InfoMSec"));

      // A loop count of 0 is shown as the InfoForever text rather than as 0.
      if(model.getLoopCount() == 0)
        infoLoopCount.setText(resource.getString("InfoLoopCount") + resource.getString("InfoForever"));
      else
        infoLoopCount.setText(resource.getString("InfoLoopCount") + model.getLoopCount());
    }
    else
    {
      // Without a model, every info field falls back to fixed zero values like the ones initGUI
      // first sets.
      infoProjectDesc.setText(resource.getString("InfoNone"));
      infoNumSites.setText(resource.getString("InfoNumSites") + " 0");
      infoRowDelay.setText(resource.getString("InfoRowDelay") + " 0 " + resource.getString("InfoMSec"));
      infoSetDelay.setText(resource.getString("InfoSetDelay") + " 0 " + resource.getString("InfoMSec"));
      infoLoopCount.setText(resource.getString("InfoLoopCount") + " Forever");
    }
  }

  /**
   * updateAllStatusToOFF - Update status to OFF State
   */
  public void updateAllStatusToOFF()
  {
    // Black text marks the off state, against green for running and red for paused in updateState.
    // Both the STATE_OFF branch and resetInformation use this method.
    statusState.setText(resource.getString("StateOff"));
    statusState.setForeground(Color.BLACK);
    statusVerbose.setText(resource.getString("StateReady"));
  }

  /**
   * updateStateText - Update the state text
   */
  public void updateStateText()
  {
    // Check the number to display
    m_stateTextNum++;
    // The counter cycles through 1 to 4 to pick the keys StateOn1 to StateOn4. Because it starts
    // at 1 and is incremented first, the first call shows StateOn2. updateState(STATE_ON) sets
    // StateOn1 directly and does not reset the counter.
    if(m_stateTextNum > 4)
      m_stateTextNum = 1;

    // Update the status
    statusState.setText(resource.getString(
        "StateOn" + m_stateTextNum));
  }

  /**
   * updateState - Update the state
   * @param newState new state
   */
  public void updateState(int newState)
  {
    // The states handled are STATE_ON, STATE_OFF and STATE_PAUSED. Any other value leaves every
    // action and label unchanged. The analyze action is never changed here; only resetInformation
    // sets it.
    if(newState == SitesCheckListener.STATE_ON)
    {
      // Update the edit configuration
      configureAction.setEnabled(false);
      startAction.setEnabled(false);
      pauseAction.setEnabled(true);
      stopAction.setEnabled(true);
      projInfoAction.setEnabled(false);
      statusState.setText(resource.getString("StateOn1"));
      // Green (0,153,0) marks the running state.
      statusState.setForeground(new Color(0, 153, 0));
      statusVerbose.setText(resource.getString("StateStart"));
    }
    else if(newState == SitesCheckListener.STATE_OFF)
    {
      // Update the edit configuration
      configureAction.setEnabled(true);
      // STATE_OFF enables start whatever the site count. resetInformation enables it only when the
      // model has at least one site.
      startAction.setEnabled(true);
      pauseAction.setEnabled(false);
      stopAction.setEnabled(false);
      projInfoAction.setEnabled(true);
      updateAllStatusToOFF();
    }
    else if(newState == SitesCheckListener.STATE_PAUSED)
    {
      // The pause branch leaves the configure and project-info actions as the running state left
      // them, so they stay disabled until STATE_OFF or a reset.
      startAction.setEnabled(true);
      // Start comes back on so that resuming goes through StartAction again, including its
      // registration checks, before parent.start() is called.
      pauseAction.setEnabled(false);
      stopAction.setEnabled(true);
      statusState.setText(resource.getString("StatePaused"));
      // Red (204,0,0) marks the paused state.
      statusState.setForeground(new Color(204, 0, 0));
      statusVerbose.setText(resource.getString("StatePause"));
    }
  }

  /**
   * resetInformation - Reset all information to initial state
   */
  public void resetInformation()
  {
    // Called from the constructor and able to run again later; it rebuilds every action state from
    // the model instead of from the current run state.
    SitesModel model = AppInfo.getProject().getModel();
    if(model == null)
    {
      // Project model is empty; disable most things
      configureAction.setEnabled(false);
      startAction.setEnabled(false);
      pauseAction.setEnabled(false);
      stopAction.setEnabled(false);
      analyzeAction.setEnabled(false);
      projInfoAction.setEnabled(false);
    }
    else
    {
      configureAction.setEnabled(true);
      // Start needs at least one site. Pause and stop are off in both branches because a reset
      // always shows the off status below.
      if(model.getNumSites() > 0)
      {
        startAction.setEnabled(true);
        pauseAction.setEnabled(false);
        stopAction.setEnabled(false);
      }
      else
      {
        startAction.setEnabled(false);
        pauseAction.setEnabled(false);
        stopAction.setEnabled(false);
      }
      // Analyze and project info need only a model, so they stay enabled even when it has zero
      // sites.
      analyzeAction.setEnabled(true);
      projInfoAction.setEnabled(true);
    }

    // Update the status text
    updateAllStatusToOFF();

    // Update the project information
    updateProjectInfo();
  }

  /**
   * activate - Activate or deactivate the view
   * @param activate activate
   */
  public void activate(boolean activate)
  {
    // The menu and toolbar are shown or hidden together, so neither is visible without the other.
    if(activate)
    {
      projectMenu.setVisible(true);
      projectToolbar.setVisible(true);
    }
    else
    {
      projectMenu.setVisible(false);
      projectToolbar.setVisible(false);
    }
  }

  /**
   * initGUI - Initialize the GUI Elements
   */
  private void initGUI()
  {
    // Initialize Actions and GUI
    initActions();
    // initActions sets each action's name, mnemonic, descriptions, accelerator and icon before the
    // menu, toolbar and buttons below are built from those actions.
    initMenuBar();
    initToolbar();
    this.setLayout (new GridBagLayout());

    // Action Box
    JPanel actionBox = new JPanel();
    actionBox.setLayout (new GridBagLayout());
    // Each of the three boxes gets an etched titled border whose title comes from the resource
    // bundle.
    actionBox.setBorder(
      BorderFactory.createTitledBorder(
      BorderFactory.createEtchedBorder(),
      resource.getString("ActionBorder")));

    // Make the buttons
    configureButton = new JButton(configureAction);
    // Centering the text horizontally and placing it at the bottom puts each action's label under
    // its icon. The same three settings repeat for all five buttons.
    configureButton.setVerticalAlignment(SwingConstants.BOTTOM);
    configureButton.setHorizontalTextPosition(SwingConstants.CENTER);
    configureButton.setVerticalTextPosition(SwingConstants.BOTTOM);
    startButton = new JButton(startAction);
    startButton.setVerticalAlignment(SwingConstants.BOTTOM);
    startButton.setHorizontalTextPosition(SwingConstants.CENTER);
    startButton.setVerticalTextPosition(SwingConstants.BOTTOM);
    pauseButton = new JButton(pauseAction);
    pauseButton.setVerticalAlignment(SwingConstants.BOTTOM);
    pauseButton.setHorizontalTextPosition(SwingConstants.CENTER);
    pauseButton.setVerticalTextPosition(SwingConstants.BOTTOM);
    stopButton = new JButton(stopAction);
    stopButton.setVerticalAlignment(SwingConstants.BOTTOM);
    stopButton.setHorizontalTextPosition(SwingConstants.CENTER);
    stopButton.setVerticalTextPosition(SwingConstants.BOTTOM);
    resultsButton = new JButton(analyzeAction);
    resultsButton.setVerticalAlignment(SwingConstants.BOTTOM);
    resultsButton.setHorizontalTextPosition(SwingConstants.CENTER);
    resultsButton.setVerticalTextPosition(SwingConstants.BOTTOM);

    // Add space padders
    actionBox.add(new JPanel(), new GridBagConstraints(0, 0, 7, 1, 0.05, 0.05, CENT, NONE, padNONE, 0, 0));
    actionBox.add(new JPanel(), new GridBagConstraints(0, 1, 1, 1, 0.05, 0.05, CENT, NONE, padNONE, 0, 0));
    actionBox.add(configureButton, new GridBagConstraints(1, 1, 1, 1, 0.9, 0.9, CENT, NONE, padNONE, 0, 0));
    actionBox.add(startButton, new GridBagConstraints(2, 1, 1, 1, 0.9, 0.9, CENT, NONE, padNONE, 0, 0));
    actionBox.add(pauseButton, new GridBagConstraints(3, 1, 1, 1, 0.9, 0.9, CENT, NONE, padNONE, 0, 0));
    actionBox.add(stopButton, new GridBagConstraints(4, 1, 1, 1, 0.9, 0.9, CENT, NONE, padNONE, 0, 0));
    actionBox.add(resultsButton, new GridBagConstraints(5, 1, 1, 1, 0.9, 0.9, CENT, NONE, padNONE, 0, 0));
    actionBox.add(new JPanel(), new GridBagConstraints(6, 1, 1, 1, 0.05, 0.05, CENT, NONE, padNONE, 0, 0));
    actionBox.add(new JPanel(), new GridBagConstraints(0, 2, 7, 1, 0.05, 0.05, CENT, NONE, padNONE, 0, 0));

    // Status Box
    JPanel statusBox = new JPanel();
    statusBox.setLayout (new GridBagLayout());
    statusBox.setBorder(BorderFactory.createEtchedBorder());
    statusBox.setBorder(
      BorderFactory.createTitledBorder(
      BorderFactory.createEtchedBorder(),
      resource.getString("StatusBorder")));
    // Both status labels show StateNoProject only until the constructor's resetInformation
    // replaces them with the off-state text.
    statusState = new JLabel(resource.getString("StateNoProject"));
    statusState.setFont(new Font("Serif", Font.BOLD, 16));
    statusVerbose = new JLabel(resource.getString("StateNoProject"));
    // The first line starts with the All text in place of an off count; updateCurrentState later
    // replaces it with numbers.
    statusCurrentState1 = new JLabel(
        resource.getString("ClientsOff") + resource.getString("All") + "     " + resource.getString("ClientsActive") + "0");
    statusCurrentState2 = new JLabel(
        resource.getString("ClientsDelay") + "0     " + resource.getString("ClientsPaused") + "0");
    // The status labels sit in column 0, rows 1 to 4. Column 1 holds a filler spanning those four
    // rows, and rows 0 and 5 are full-width fillers above and below.
    statusBox.add(new JPanel(), new GridBagConstraints(0, 0, 2, 1, 1.0, 0.01, CENT, NONE, padNONE, 0, 0));
    statusBox.add(statusState, new GridBagConstraints(0, 1, 1, 1, 0.9, 0.1, WEST, NONE, padEW, 0, 0));
    statusBox.add(statusVerbose, new GridBagConstraints(0, 2, 1, 1, 0.9, 0.1, WEST, NONE, padEW, 0, 0));
    statusBox.add(statusCurrentState1, new GridBagConstraints(0, 3, 1, 1, 0.9, 0.1, WEST, NONE, padEW, 0, 0));
    statusBox.add(statusCurrentState2, new GridBagConstraints(0, 4, 1, 1, 0.9, 0.1, WEST, NONE, padEW, 0, 0));
    statusBox.add(new JPanel(), new GridBagConstraints(1, 1, 1, 4, 0.1, 0.4, CENT, NONE, padALL, 0, 0));
    statusBox.add(new JPanel(), new GridBagConstraints(0, 5, 2, 1, 1.0, 0.01, CENT, NONE, padNONE, 0, 0));

    // Information Box
    JPanel infoBox = new JPanel();
    infoBox.setLayout (new GridBagLayout());
    infoBox.setBorder(
      BorderFactory.createTitledBorder(
      BorderFactory.createEtchedBorder(),
      resource.getString("InfoBorder")));
    JLabel infoProjectDescLabel = new JLabel(resource.getString("InfoProjectDesc"));
    // These starting texts match the no-model values in updateProjectInfo, which overwrites them
    // during construction.
    infoProjectName = new JLabel(
        resource.getString("InfoProjectName") + resource.getString("InfoNone"));
    infoNumSites = new JLabel(
        resource.getString("InfoNumSites") + " 0 ");
    infoRowDelay = new JLabel(
        resource.getString("InfoRowDelay") + " 0 " + resource.getString("InfoMSec"));
    infoSetDelay = new JLabel(
        resource.getString("InfoSetDelay") + " 0 " + resource.getString("InfoMSec"));
    infoLoopCount = new JLabel(
        resource.getString("InfoLoopCount") + " Forever ");
    // A read-only, word-wrapping JTextArea takes the description label's colors so it reads like a
    // label but can hold long text. The scroll pane allows only a vertical scrollbar, so wide text
    // wraps instead of scrolling sideways.
    infoProjectDesc = new JTextArea(resource.getString("InfoNone"));
    infoProjectDesc.setSize(new Dimension(280, 28));
    infoProjectDesc.setEditable(false);
    infoProjectDesc.setForeground(infoProjectDescLabel.getForeground());
    infoProjectDesc.setBackground(infoProjectDescLabel.getBackground());
    infoProjectDesc.setLineWrap(true);
    infoProjectDesc.setWrapStyleWord(true);
    JScrollPane infoProjectDescScrollPane = new JScrollPane(
        infoProjectDesc,
        ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
        ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

    infoBox.add(new JPanel(), new GridBagConstraints(0, 0, 2, 1, 1.0, 0.01, CENT, NONE, padNONE, 0, 0));
    infoBox.add(infoProjectName, new GridBagConstraints(0, 1, 1, 1, 0.9, 0.1, WEST, NONE, padEW, 0, 0));
    infoBox.add(infoNumSites, new GridBagConstraints(0, 2, 1, 1, 0.9, 0.1, WEST, NONE, padEW, 0, 0));
    infoBox.add(infoRowDelay, new GridBagConstraints(0, 3, 1, 1, 0.9, 0.1, WEST, NONE, padEW, 0, 0));
    infoBox.add(infoSetDelay, new GridBagConstraints(0, 4, 1, 1, 0.9, 0.1, WEST, NONE, padEW, 0, 0));
    infoBox.add(infoLoopCount, new GridBagConstraints(0, 5, 1, 1, 0.9, 0.1, WEST, NONE, padEW, 0, 0));
    infoBox.add(infoProjectDescLabel, new GridBagConstraints(0, 6, 1, 1, 0.9, 0.1, WEST, NONE, padEW, 0, 0));
    // The description scroll pane spans both columns and rows 7 to 9 with BOTH fill, so it is the
    // part of the info box that grows.
    infoBox.add(infoProjectDescScrollPane, new GridBagConstraints(0, 7, 2, 3, 0.9, 0.1, WEST, BOTH, padEW, 0, 0));
    infoBox.add(new JPanel(), new GridBagConstraints(1, 1, 1, 6, 0.1, 0.6, CENT, NONE, padALL, 0, 0));
    infoBox.add(new JPanel(), new GridBagConstraints(0, 10, 2, 1, 1.0, 0.01, CENT, NONE, padNONE, 0, 0));

    // Add the boxes to the panel
    this.add(actionBox, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.1, CENT, BOTH, padALL, 0, 0));
    this.add(statusBox, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.4, WEST, BOTH, padALL, 0, 0));
    this.add(infoBox, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.6, WEST, BOTH, padALL, 0, 0));
  }

  /**
   * initActions - Initialize the menu/toolbar actions
   */
  private void initActions()
  {
    // Each initAction call takes the action, the bundle, the keys for name, mnemonic, short and
    // long description, an accelerator and an icon. The accelerators are Ctrl+C, Ctrl+S, Ctrl+T,
    // Ctrl+D and Ctrl+I. Pause has no accelerator, and project info has no icon.
    Application application = Application.getInstance();
    AppFrame mgr = AppFrame.getInstance();

    mgr.initAction(
      configureAction,
      resource,
      "Configure.name",
      "Configure.mnemonic",
      "Configure.short_desc",
      "Configure.long_desc",
      KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK),
      application.createImageIcon("icons/Preferences24.gif")
    );

    mgr.initAction(
      startAction,
      resource,
      "Start.name",
      "Start.mnemonic",
      "Start.short_desc",
      "Start.long_desc",
      KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK),
      application.createImageIcon("icons/Play24.gif"));

    mgr.initAction(
      pauseAction,
      resource,
      "Pause.name",
      "Pause.mnemonic",
      "Pause.short_desc",
      "Pause.long_desc",
      null,
      application.createImageIcon("icons/Pause24.gif"));

    mgr.initAction(
      stopAction,
      resource,
      "Stop.name",
      "Stop.mnemonic",
      "Stop.short_desc",
      "Stop.long_desc",
      KeyStroke.getKeyStroke(KeyEvent.VK_T, InputEvent.CTRL_MASK),
      application.createImageIcon("icons/Stop24.gif"));

    mgr.initAction(
      analyzeAction,
      resource,
      "Analyze.name",
      "Analyze.mnemonic",
      "Analyze.short_desc",
      "Analyze.long_desc",
      KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_MASK),
      application.createImageIcon("icons/Zoom24.gif"));

    mgr.initAction(
      projInfoAction,
      resource,
      "ProjInfo.name",
      "ProjInfo.mnemonic",
      "ProjInfo.short_desc",
      "ProjInfo.long_desc",
      KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.CTRL_MASK),
      null);
  }

  /**
   * initMenuBar - Initialize the menu bar structure
   */
  private void initMenuBar()
  {
    // The menu is created hidden; addCustomMenus installs it and activate shows it.
    projectMenu = new JMenu(resource.getString("Menu.name"));
    projectMenu.setVisible(false);

    JMenuItem miInfo = new JMenuItem(projInfoAction);
    JMenuItem miConfigure = new JMenuItem(configureAction);
    JMenuItem miStart = new JMenuItem(startAction);
    JMenuItem miPause = new JMenuItem(pauseAction);
    JMenuItem miStop = new JMenuItem(stopAction);
    JMenuItem miReports = new JMenuItem(analyzeAction);
    // In the menu, project info comes first and a separator follows; on the toolbar it comes last,
    // after the separator.
    projectMenu.add(miInfo);
    projectMenu.addSeparator();
    projectMenu.add(miConfigure);
    projectMenu.add(miStart);
    projectMenu.add(miPause);
    projectMenu.add(miStop);
    projectMenu.add(miReports);
  }

  /**
   * initToolbar - Initialize the toolbar structure
   */
  private void initToolbar()
  {
    // A non-floatable toolbar cannot be dragged away from the frame.
    projectToolbar = new JToolBar(JToolBar.HORIZONTAL);
    projectToolbar.setFloatable(false);
    projectToolbar.setVisible(false);
    // Clearing the text leaves icon-only toolbar buttons. bInfo keeps its text because its action
    // was given no icon, so clearing it would leave the button blank.
    JButtonNoFocus bConfigure = new JButtonNoFocus(configureAction);
    bConfigure.setText(null);
    JButtonNoFocus bStart = new JButtonNoFocus(startAction);
    bStart.setText(null);
    JButtonNoFocus bPause = new JButtonNoFocus(pauseAction);
    bPause.setText(null);
    JButtonNoFocus bStop = new JButtonNoFocus(stopAction);
    bStop.setText(null);
    JButtonNoFocus bReports = new JButtonNoFocus(analyzeAction);
    bReports.setText(null);
    JButtonNoFocus bInfo = new JButtonNoFocus(projInfoAction);
    projectToolbar.add(bConfigure);
    projectToolbar.add(bStart);
    projectToolbar.add(bPause);
    projectToolbar.add(bStop);
    projectToolbar.add(bReports);
    projectToolbar.addSeparator();
    projectToolbar.add(bInfo);
  }

  //
  // Inner Classes
  //
  public static final class ConfigureAction extends CommandAdapter
  {
    /** Constructor */
    public ConfigureAction(StatusPanel panel)
    {
      owner = panel;
      // Every action starts enabled, but resetInformation sets its real state during the panel's
      // construction.
      setEnabled(true);
    }
    /** execute */
    public void execute()
    {
      // Switches the frame to the configure module by its name constant.
      AppFrame.getInstance().activateModule(ConfigureModule.NAME);
    }
    private final StatusPanel owner;
  }

  public static final class StartAction extends CommandAdapter
  {
    /** Constructor */
    public StartAction(StatusPanel panel)
    {
      owner = panel;
      setEnabled(true);
    }
    /** execute */
    public void execute()
    {
      // A registered install skips every check below and starts at once.
      boolean start = true;

      // Check registration when we start the test
      RegManager regMgr = Application.getInstance().getRegManager();
      if(!regMgr.isRegistered())
      {
        // Bring up the registration dialog if more than 10 days have
        // passed since installation
        if(regMgr.getDaysSinceInstall() > 10)
        {
          // The dialog's return value decides whether the run goes ahead.
          start = regMgr.showRegDialog(true);
        }

        // Stop if we have expired
        if(regMgr.isExpired())
        {
          // Expiry overrides the dialog result, so an expired install never starts even if the
          // dialog returned true.
          start = false;
        }
      }

      if(start)
      {
        // A nested class can read the panel's private parent field, so start is handed to the
        // owning ProjectModule.
        owner.parent.start();
      }
    }
    private final StatusPanel owner;
  }

  public static final class PauseAction extends CommandAdapter
  {
    /** Constructor */
    public PauseAction(StatusPanel panel)
    {
      owner = panel;
      setEnabled(true);
    }
    /** execute */
    public void execute()
    {
      // Pause is handed straight to the owning module, with no checks here.
      owner.parent.pause();
    }
    private final StatusPanel owner;
  }

  public static final class StopAction extends CommandAdapter
  {
    /** Constructor */
    public StopAction(StatusPanel panel)
    {
      owner = panel;
      setEnabled(true);
    }
    /** execute */
    public void execute()
    {
      // Stop is handed to the owning module in the same way.
      owner.parent.stop();
    }
    private final StatusPanel owner;
  }

  public static final class AnalyzeAction extends CommandAdapter
  {
    /** Constructor */
    public AnalyzeAction(StatusPanel panel)
    {
      owner = panel;
      setEnabled(true);
    }
    /** execute */
    public void execute()
    {
      // Switches the frame to the results module by its name constant.
      AppFrame.getInstance().activateModule(ResultsModule.NAME);
    }
    private final StatusPanel owner;
  }

  public static final class ProjInfoAction extends CommandAdapter
  {
    /** Constructor */
    public ProjInfoAction(StatusPanel panel)
    {
      owner = panel;
      setEnabled(true);
    }
    /** execute */
    public void execute()
    {
      // Get project information
      SitesProject proj = AppInfo.getProject();

      // Show the project information dialog
      ProjectInfoDialog dlg = new ProjectInfoDialog(
          AppFrame.getInstance(),
          true,
          proj.getFilename(),
          proj.getModel(),
          false);
      // The dialog gets the current file name and model, either of which may be null when opened
      // this way. The button, however, is disabled whenever there is no model.
      dlg.show();
    }
    private final StatusPanel owner;
  }

  //
  // Data Members
  //
  private int m_stateTextNum = 1;
  /**
   * Set once in the constructor and used by the start, pause and stop actions through
   * owner.parent.
   */
  private ProjectModule parent = null;
  /**
   * Every label text, menu name and action key in this panel comes from this bundle.
   */
  private final Resource resource = new Resource("resources.project");

  // Make the actions
  private ConfigureAction configureAction = new ConfigureAction(this);
  /**
   * Field initializers run before the constructor body, so these actions already exist when
   * initGUI and initActions wrap and configure them. Each receives the panel while it is still
   * being built and only stores it.
   */
  private StartAction startAction = new StartAction(this);
  private PauseAction pauseAction = new PauseAction(this);
  private StopAction stopAction = new StopAction(this);
  private AnalyzeAction analyzeAction = new AnalyzeAction(this);
  private ProjInfoAction projInfoAction = new ProjInfoAction(this);

  // Buttons
  private JButton configureButton = null;
  /**
   * The button fields are assigned once in initGUI; their enabled state follows their actions.
   */
  private JButton startButton = null;
  private JButton pauseButton = null;
  private JButton stopButton = null;
  private JButton resultsButton = null;

  // Status Labels
  private JLabel statusState = null;
  /**
   * statusVerbose holds the longer message under the bold state line. The two client lines are
   * rewritten by updateCurrentState.
   */
  private JLabel statusVerbose = null;
  private JLabel statusCurrentState1 = null;
  private JLabel statusCurrentState2 = null;

  // Info Labels
  private JLabel infoProjectName = null;
  /**
   * A text area rather than a label, so that long descriptions wrap.
   */
  private JTextArea infoProjectDesc = null;
  private JLabel infoNumSites = null;
  private JLabel infoRowDelay = null;
  private JLabel infoSetDelay = null;
  /**
   * updateProjectInfo writes all the info fields, using a prefix from the bundle.
   */
  private JLabel infoLoopCount = null;

  // Menus
  private JMenu projectMenu;

  // Toolbar
  private JToolBar projectToolbar;
}
