/*
 * Runs the site-checking engine and its status view. start builds an array of SitesChecker threads
 * from the project model, either all at once or one at a time when stagger start is set. A Swing
 * Timer then runs UpdateAction every TIMER_UPDATE ms, which refreshes result rows and, every tenth
 * row update, chart data, adding one more checker under stagger start. Checkers report through
 * siteCheckResults into the results and charts modules that start fetched. start, pause and stop
 * share the m_busy and m_paused flags, and UpdateAction calls stop once every connection counts as
 * off.
 */
package com.eg.app.project;

import com.eg.app.AppInfo;
import com.eg.app.SiteCheckResultsInfo;
import com.eg.app.SitesCheckListener;
import com.eg.app.SitesChecker;
import com.eg.app.SitesModel;
import com.eg.app.SitesProject;
import com.eg.app.charts.ChartsModule;
import com.eg.app.configure.ConfigureModule;
import com.eg.app.results.ResultsModule;
import com.eg.main.AbstractModule;
import com.eg.main.AppFrame;
import com.eg.main.CommandAdapter;
import com.eg.main.Project;
import com.eg.main.ProjectChangeListener;
import com.eg.utils.Debug;
import com.eg.utils.Resource;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Timer;

public class ProjectModule extends AbstractModule implements ProjectChangeListener, SitesCheckListener {

  /**
   * initGUI runs first because projectChanged casts mainPanel and reads navPanel, so the change
   * listener is registered only after both panels exist.
   */
  public ProjectModule() {
    super(NAME);
    initGUI();	
    activateProject = new ActivateProject( this );
    activateProject.setValues(resource.getString("Project.name"),
                            new Integer(resource.getChar("Project.mnemonic")),
                            resource.getString("Project.short_desc"),
                            resource.getString("Project.long_desc"),
                            null,
                            null);
 
    AppInfo.getProject().registerChangeListener( this );
  }

  public Resource getResource(){
    return this.resource;
  }

  public ProjectModule getProjectModule() {
    return this;
  }

  /**
   * Static, so the count is shared by every instance; under stagger start it grows by one per
   * chart refresh until it reaches m_max_connects.
   */
  public static int getNumberOfConnections() {
    return m_connects;
  }

  public String getDisplayName(){
    return resource.getString("Project.name");
  }

  public JComponent getNavigatorPanel(){
    return navPanel;
  }

  public String getDisplayTooltip() {
    return resource.getString("Project.long_desc");
  }

  /**
   * Builds a file URL from the user.dir system property, so the page is looked up relative to the
   * process's working directory.
   */
  public String getSubjectHelpUrl() {
    return "file:///" + System.getProperty("user.dir") + "/docs/project.html";
  }

  public JComponent getMainPanel(){
    return mainPanel;
  }

  /**
   * Area flags are combined by bitwise OR; the host reads which bits are set.
   */
  public int getEnabledAreas() {
    return 1 |
           2 |
           AREA_NAVIGATOR |
           8;
  }


  /**
   * Start analyzing
   */
  public boolean start() {
    // m_busy makes a call to start, pause or stop that overlaps another one return false without
    // doing anything; each path clears it again before returning.
    boolean started;

    if ( m_busy ) {
      return false;
    }

    m_busy = true;

    started = false;

    try {

      // check if started and paused, restart
      if ( m_paused ) {
        for ( int i=0; i<m_connects; ++i ) {
          sitesChecker[i].start();
        }
        ((StatusPanel)mainPanel).updateState(STATE_ON);
        m_paused = false;
        m_busy = false;
        return true;
      }

      AppFrame fr = AppFrame.getInstance();

      // reset results
      m_resModule = (ResultsModule) fr.getModuleFactory().get(ResultsModule.NAME);
      m_resModule.resetTableContents();

      // reset charts
      m_chtModule = (ChartsModule) fr.getModuleFactory().get(ChartsModule.NAME);
      m_chtModule.resetChartContents();

      // setup
      m_max_connects = (int) AppInfo.getProject().getModel().getConnections();
      // With zero or fewer connections nothing starts and false is returned, though results and
      // charts have already been cleared.
      if ( m_max_connects > 0 ) {

        // Sized to the maximum so UpdateAction can fill the remaining slots later under stagger
        // start.
        sitesChecker = new SitesChecker[ m_max_connects ];

        // if stagger start, just start using first connection, otherwise start all
        if ( !AppInfo.getProject().getModel().getStaggerStart() ) {
          m_connects = m_max_connects;
          for ( int i=0; i<m_connects; ++i ) {
            sitesChecker[ i ] = new SitesChecker( AppInfo.getProject().getModel(), this, i+1 );
            sitesChecker[ i ].start();
          }
        }
        else {
          m_connects = 1;
          sitesChecker[ 0 ] = new SitesChecker( AppInfo.getProject().getModel(), this, 1 );
          sitesChecker[ 0 ].start();
        }

        ConfigureModule cfgModule = (ConfigureModule) fr.getModuleFactory().get(ConfigureModule.NAME);
        // Configuration stays locked while checks run; stop enables it again.
        cfgModule.disableActions();

        ((StatusPanel)mainPanel).updateState(STATE_ON);

        // A new timer is made only when none is running, so a second start does not add a second
        // tick source.
        if ( update_timer == null || !update_timer.isRunning() ) {
          update_timer = new Timer(ProjectModule.TIMER_UPDATE, new UpdateAction(this));
          update_timer.start();
        }

        started = true;
      }
    }
    catch( OutOfMemoryError e ) {
      // m_connects may already equal the maximum before every slot is filled, so empty slots are
      // skipped while stopping the checkers that did start.
      if ( sitesChecker != null ) {	
        for ( int i=0; i<m_connects; ++i ) {
          if ( sitesChecker[ i ] != null ) {
            sitesChecker[ i ].stop();
          }
        }
        m_connects = 0;
        sitesChecker = null;
      }
      if ( update_timer != null && update_timer.isRunning() ) {
        update_timer.stop();
      }
      update_timer = null;
      JOptionPane.showMessageDialog(AppFrame.getInstance(),
                    resource.getString("OutOfMemory.error"),
                    resource.getString("FailedToStart.error"),
                    JOptionPane.ERROR_MESSAGE);
      started = false;
    }

    m_busy = false;
    return started;
  }

  /**
   * Pause analyzing
   */
  public boolean pause() {
    // Returns true whenever it ran, even if a checker threw; the exception is only printed.
    if ( m_busy ) {
      return false;
    }
    m_busy = true;
    try {
      for ( int i=0; i<m_connects; ++i ) {
        sitesChecker[i].pause();
      }
      ((StatusPanel)mainPanel).updateState(STATE_PAUSED);
      m_paused = true;
    }
    catch( Exception e ) {
      e.printStackTrace();
    }
    m_busy = false;
    return true;
  }

  /**
   * Stop analyzing
   */
  public boolean stop() {
    if ( m_busy ) {
      return false;
    }
    m_busy = true;
    try {
      // Clearing the pause flag first makes the next start build new checkers instead of resuming
      // these.
      m_paused = false;
      for ( int i=0; i<m_connects; ++i ) {
        sitesChecker[ i ].stop();
      }
      if ( update_timer != null && update_timer.isRunning() ) {
        update_timer.stop();
        update_timer = null;
      }
      AppFrame fr = AppFrame.getInstance();
      ConfigureModule cfgModule = (ConfigureModule) fr.getModuleFactory().get(ConfigureModule.NAME);
      cfgModule.enableActions();

      ((StatusPanel)mainPanel).updateState(STATE_OFF);
      ((StatusPanel)mainPanel).updateCurrentState( m_max_connects, 0, 0, 0 );
      // show the checks made since the last row and chart refresh
      SitesModel model = AppInfo.getProject().getModel();
      // The null checks in the loop condition cover a stop before any start, such as when a
      // project closes.
      for ( int i=0; m_resModule != null && model != null && i<model.getNumSites(); ++i ) {
        m_resModule.updateRow( i );
      }
      if ( m_chtModule != null ) {
        m_chtModule.getResultsData().fireChanged();
      }
      // Dropping the array and zeroing the count makes the next start build fresh checkers;
      // System.gc asks the VM to reclaim the finished ones.
      for ( int i=0; i<m_connects; ++i ) {
        sitesChecker[ i ] = null;
      }
      sitesChecker = null;
      m_connects = 0;
      System.gc();
    }
    catch( Exception e ) {
      e.printStackTrace();
    }
    m_busy = false;
    return true;
  }

  /**
   * Reflects only the timer, so a paused engine still reports running because pause leaves the
   * timer going.
   */
  public boolean isRunning() {
    if ( update_timer != null && update_timer.isRunning() ) {
      return true;
    }
    else {
      return false;
    }
  }

  public void addCustomMenus( JMenuBar menu ){
    ((StatusPanel)mainPanel).addCustomMenus( menu );
  }

  public void addCustomToolBars( JPanel toolbar ){
    ((StatusPanel)mainPanel).addCustomToolBars( toolbar );
  }

  public void addMenuItems( JMenu menu ){
    AppFrame.getInstance().addMenuItem(menu, activateProject);
  }

  /**
   * The menu command is disabled while this module is active and enabled again when it is left.
   */
  public void activate(boolean on){	
    this.isActive = on;
    ((StatusPanel)mainPanel).activate( on );
    if(on){
      Debug.message(this, " activated");
      activateProject.setEnabled(false);
      updateStatusBar();
      mainPanel.repaint();
    } else {
      Debug.message(this, " deactivated");
      activateProject.setEnabled(true);
    }
  }

  /**
   * With no checkers created, m_connects is 0 and only the results module is reset.
   */
  public void resetSites( int resetType ) {
    // reset sites in checker
    for ( int i=0; i<m_connects; ++i ) {
      sitesChecker[ i ].resetSites( resetType );
    }
    // reset sites in results, also before the first start
    ((ResultsModule) AppFrame.getInstance().getModuleFactory().get(ResultsModule.NAME)).resetSites( resetType );
  }
  
  /**
   * changeType is a bit set, so one event can run several of the branches below in order.
   */
  public void projectChanged(Project project, int changeType){

    // CLOSED stops a running engine first, before the content update below hands the new model to
    // the checkers.
    if((changeType & Project.CLOSED) != 0
       && (isRunning()) ){
      Debug.message(this, "Attempting engine shutdown");
      stop();
    }

    if((changeType & Project.RENAMED) != 0
       || (changeType & Project.SAVED) != 0
       || (changeType & Project.LOADED_LIST_CHANGED) != 0 ){ 
      Debug.message(this, "Project Module detected projects change");	
      if(navPanel != null){
        // initGUI wraps the NavigatorPanel in a scroll pane, so it is the first component of the
        // viewport.
        NavigatorPanel loadedProjectsPanel =
        (NavigatorPanel)(((JScrollPane)navPanel)
          .getViewport()
          .getComponent(0));
        loadedProjectsPanel.reloadTree();
      } else {
        Debug.message(this, "No navigator panel to update?");
      }			 
    }

    if((changeType & Project.RENAMED) != 0){
      Debug.message(this, "Project Module detected project name change");
      ((StatusPanel)mainPanel).resetInformation();
    }

    if( ( changeType & Project.OPENED ) != 0 ||
        ( changeType & Project.CLOSED ) != 0 ||
        ( changeType & Project.CONTENT_CHANGED ) != 0) {
      Debug.message(this, "Project Module detected project content change");
      ((StatusPanel)mainPanel).resetInformation();
      SitesModel model = ((SitesProject)project).getModel();
      // The new model goes to each created checker so running checks switch to it.
      if ( ( m_connects > 0 ) && ( sitesChecker != null ) ) {
        for ( int i=0; i<m_connects; ++i ) {
          if ( sitesChecker[ i ] != null ) {
            sitesChecker[ i ].updateModel( model );
          }
        }
      }
      // autostart
      if ( ( changeType & Project.OPENED ) != 0 && model.getAutoStart() ) {
        ((StatusPanel)mainPanel).startAnalyzing();
      }
    }

  }

  /**
   * Called by checkers; the site number is the row index in both the results table and the chart
   * data.
   */
  public void siteCheckResults( SiteCheckResultsInfo scsi ) {
    m_resModule.addRowValues( scsi.getSiteInfo().getNum(), scsi );
    m_chtModule.getResultsData().addRowValues( scsi.getSiteInfo().getNum(), scsi.getResponseTime() );
  }

  /**
   * Menu command that asks the frame to show this module by its NAME.
   */
  public static final class ActivateProject extends CommandAdapter {
    private final ProjectModule projectModule;

    public ActivateProject( ProjectModule projectModule ){
      this.projectModule = projectModule;
      setEnabled(true);
    }

    public void execute() {
      AppFrame.getInstance().activateModule(ProjectModule.NAME);
    }
  }

  /**
   * One instance per timer; the row counter carries over between ticks.
   */
  public final static class UpdateAction extends AbstractAction {
    private final ProjectModule projectModule;
    private int m_chartUpdateInterval;

    public UpdateAction( final ProjectModule projectModule ) {
      this.projectModule = projectModule;
      m_chartUpdateInterval = 0;
    }

    public void actionPerformed( final ActionEvent e ) {
      int numSites;
      int countOff;
      int countActive;
      int countDelayed;
      int countPaused;
      SitesModel model;

      // The start and elapsed time text only moves while not paused.
      if ( !projectModule.m_paused ) {
        // update the panel text for start and elapsed time
        ((StatusPanel)projectModule.mainPanel).updateStateText();
      }

      // update the results panel
      model = AppInfo.getProject().getModel();
      if ( model != null ) {
        numSites = model.getNumSites();
        for ( int i=0; i<numSites; ++i ) {
          projectModule.m_resModule.updateRow( i );
          // Counts row updates, not ticks: with 25 sites one tick refreshes charts after rows 10
          // and 20 and ends at 5, so the next tick refreshes after its fifth row.
          m_chartUpdateInterval++;
          if ( m_chartUpdateInterval >= 10 ) {
            // time to update chart data
            m_chartUpdateInterval = 0;
            projectModule.m_chtModule.getResultsData().fireChanged();
            // stagger start: add one more connection if not all are running yet
            if ( ( !projectModule.m_busy ) &&
                ( !projectModule.m_paused ) &&
                ( m_max_connects > m_connects ) ) {
              // start new sites checker thread
              projectModule.sitesChecker[ m_connects ] = new SitesChecker(AppInfo.getProject().getModel(), projectModule.getProjectModule(), m_connects+1 );
              projectModule.sitesChecker[ m_connects ].start();
              m_connects++;
            }
          }
        }
      }

      // count connections by state
      countOff = 0;
      countActive = 0;
      countDelayed = 0;
      countPaused = 0;
      // Empty slots and checkers in any state other than active, delayed or paused count as off.
      for ( int i=0; i<m_connects; ++i ) {
        if ( projectModule.sitesChecker[ i ] != null ) {
          switch ( projectModule.sitesChecker[ i ].getState() ) {
            case SitesChecker.STATE_ACTIVE:
              countActive++;
              break;
            case SitesChecker.STATE_DELAY:
              countDelayed++;
              break;
            case SitesChecker.STATE_PAUSED:
              countPaused++;
              break;
            default:
              countOff++;
          }
        }
        else {
          countOff++;
        }
      }
      ((StatusPanel)projectModule.mainPanel).updateCurrentState( countOff, countActive, countDelayed, countPaused );

      // check if to stop, all threads have exited
      if ( m_max_connects == countOff ) {
        projectModule.stop();
      }

    }
  }

  //***** MEMBER VARIABLES

  private ResultsModule m_resModule;

  private ChartsModule m_chtModule;

  private static int m_connects = 0;
  private static int m_max_connects = 0;

  /**
   * Set by pause and cleared by start and stop; it decides whether start resumes or rebuilds.
   */
  private boolean m_paused = false;

  /**
   * Slots 0 to m_connects-1 hold created checkers; null when stopped.
   */
  private SitesChecker[] sitesChecker = null;

  private final Resource resource = new Resource("resources.project");
  private CommandAdapter activateProject = null;
  private JComponent mainPanel = null;
  private JComponent navPanel = null;
  private boolean isActive = false;
  private boolean hasChanged = false;
  /**
   * Its running state is what isRunning reports.
   */
  private Timer update_timer = null;
  private boolean m_busy = false;

  /**
   * Sets the second status bar label, at index 1, to the default info text when the module is
   * activated.
   */
  private void updateStatusBar(){
    JLabel info = (JLabel)
      AppFrame.getInstance().getStatusBar().getByIndex(1);
    info.setText(resource.getString("Statusbar.info_default"));
  }

  private void initGUI(){
    navPanel = new JScrollPane(new NavigatorPanel(this));
    mainPanel = new StatusPanel(this);
  }

  //****** CONSTANTS / STATIC

  public static final String NAME = "project.ProjectModule";

  /**
   * Delay in milliseconds between UpdateAction ticks.
   */
  public static final int TIMER_UPDATE = 1000;

}
