package com.eg.app.charts;

import com.eg.app.AppInfo;
import com.eg.app.SitesModel;
import com.eg.app.SitesProject;
import com.eg.main.AbstractModule;
import com.eg.main.AppFrame;
import com.eg.main.Application;
import com.eg.main.CommandAdapter;
import com.eg.main.Project;
import com.eg.main.ProjectChangeListener;
import com.eg.main.options.OptionsTab;
import com.eg.utils.Debug;
import com.eg.utils.Resource;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JScrollPane;

/**
 * Module that charts the results collected for each site.
 */
public class ChartsModule extends AbstractModule implements ProjectChangeListener {

	public static final String NAME = "charts.ChartsModule";
	/**
	 * This is the number of points kept per site. Once a site's series reaches it, addRowValues
	 * drops the oldest point from every site that has one.
	 */
	public static final int MAX_CHART_ELEMENTS = 100;

	/**
	 * The bundle is a field initializer, so it is ready before the constructor body builds the
	 * command and the panels that read it.
	 */
	private final Resource resource = new Resource("resources.charts");


	//	///////////////////////////////////////////////////////////////////////////////////////////
	//	GUI COMPONENTS
	//
	private JComponent navPanel = null;
	private JComponent mainPanel = null;
	/**
	 * This is the menu command. While the module is active it is disabled; activate re-enables it
	 * when the module goes to the background.
	 */
	CommandAdapter activateCharts = null;


	//	///////////////////////////////////////////////////////////////////////////////////////////
	//	DATA MEMBERS
	//
	private boolean isActive = false;

	private boolean hasChanged = false;

	// Maintains all of the results for the charts panel
	private ResultsData resultsData = null;


	/**
	 * Order matters here. resultsData must exist before initGUI, because both panels read it
	 * through this module while they are being built. The dataset starts with zero sites, so the
	 * chart stays empty until a project change supplies a site count. Registering as a listener
	 * comes last, after the panels exist.
	 */
	public ChartsModule() {
		super(NAME);

		activateCharts = new ActivateCharts(this);
		activateCharts.setValues(resource.getString("Charts.name"),
							 	 new Integer(resource.getChar("Charts.mnemonic")),
								 resource.getString("Charts.short_desc"),
								 resource.getString("Charts.long_desc"),
								 null,
								 null);

		// Initialize data variables
		resultsData = new ResultsData( 0,
									   MAX_CHART_ELEMENTS,
									   resource.getString("SiteNum"));

		// Init gui
		initGUI();

		// Register as a project change listener
		AppInfo.getProject().registerChangeListener(this);
	}



	/**
	 * Return the resource bundle of this module.
	 */
	public Resource getResource() {
		return resource;
	}



    /**
     * Return the localized display module name.
     *
     * @return the localized display module name.
     *
     */
    public String getDisplayName() {
	    return resource.getString("Charts.name");
    }



    /**
     * Return the localized display module tooltip.
     *
     * @return the localized display module tooltip.
     *
     */
    public String getDisplayTooltip() {
	    return resource.getString("Charts.long_desc");
    }



    /**
     * Get the URL of this module's help information.
     *
     * @return the URL for the subject help document
     *
     */
    public String getSubjectHelpUrl() {
        return "file:///" + Application.HOME + "/docs/charts.html";
    }



    /**
     * Get the component containing this module's navigator panel.
     *
     * @return the component containing the navigator panel
     *
     * @see	NavigatorPanel
     */
    public JComponent getNavigatorPanel() {
        return navPanel;
    }



	/**
	 * No options panel for this module
	 */
	public OptionsTab getOptionsPanel() {
		return null;
	}



    /**
     * Get the main panel for this module. The main panel is the GraphPanel of this module.
     *
     * @return the main panel.
     *
     */
    public JComponent getMainPanel() {
        return mainPanel;
    }



    /**
     * Returns the flags of the application areas to enable for this module.
     *
     * @return int flag specifying which areas to enable.
     *
     */
    public int getEnabledAreas() {
		// 1 | 2 | 4 | 8 = 15, so the four lowest flag bits are all set.
		return 1 | 2 | AREA_NAVIGATOR | 8;
    }



	/**
	 * Return the Results Data that this chart needs
	 */
	public ResultsData getResultsData( ) {
		return resultsData;
	}



    /**
     * Adds the menu items required by this module to the menu.
     */
    public void addMenuItems(JMenu menu) {
		AppFrame appFrame = AppFrame.getInstance();
		appFrame.addMenuItem(menu, activateCharts);
    }



    /**
     * Put this module in the passed active state. This method should be called when the module
     * comes to the foreground and when it goes into the background.
     *
     * @param isActive true sets the module active, false inactive.
     *
     */
    public void activate(boolean isActive) {

        this.isActive = isActive;

        if(isActive) {
            Debug.message(this, " activated");
            // The command is disabled while this module is in the foreground, so it cannot be
            // invoked again until the module is deactivated.
            activateCharts.setEnabled(false);

			updateStatusBar();
			mainPanel.repaint();
        }
        else {
            Debug.message(this, " deactivated");
            activateCharts.setEnabled(true);
        }
    }



    /**
     * Set the "dirty" flag.
     *
     * @param hasChanged true marks this module dirty; false marks it clean.
     */
    public void setChanged(boolean hasChanged) {
        this.hasChanged = hasChanged;
        AppInfo.getProject().setChanged(hasChanged);
    }



	/**
	 * Structural project change notification
	 */
	public void projectChanged(Project project, int changeType) {

		Debug.message(this, "Charts Module detected project change");

		// The cast assumes that any non-null project is a SitesProject.
		SitesModel model = (project == null) ? null : ((SitesProject) project).getModel();

		// The flags are tested in the order CONTENT_CHANGED, OPENED, CLOSED, so when several are
		// set only the first matching branch runs. getSeriesCount counts the shown series, not the
		// sites. If the user has hidden sites, the test below also passes, and the selection is
		// reset to all sites even when the site count is unchanged. In each branch the navigator
		// is rebuilt before the dataset is re-initialised, and both end with every site shown.
		if ((changeType & Project.CONTENT_CHANGED) != 0) {

			// If there is a sites model, and [the # of site chares are different than before
			// or the size before was not already set to the max] then recalc numSites otherwise
			// leave the size alone.
			if (model != null &&
			    (resultsData.getSeriesCount() != model.getNumSites() || resultsData.getMaxSize() != MAX_CHART_ELEMENTS) )
			{
				// Recalculate navigator panel with new number of sites
				((NavigatorPanel) ((JScrollPane) navPanel).getViewport().getComponent(0)).recalculatePanel();

				// Update resultsData with new numSites but same size
				resultsData.init(model.getNumSites(), MAX_CHART_ELEMENTS);
			}
		}
		else if ((changeType & Project.OPENED) != 0) {
			// Recalculate navigator panel
			((NavigatorPanel) ((JScrollPane) navPanel).getViewport().getComponent(0)).recalculatePanel();

			// Null model means there's nothing open.
			if (model == null)
				resultsData.init(0, MAX_CHART_ELEMENTS);
			// The open project has changed and the Data needs to have the arrays re-initalized
			else
				resultsData.init(model.getNumSites(), MAX_CHART_ELEMENTS);
		}
		else if ((changeType & Project.CLOSED) != 0) {
			// Recalculate navigator panel
			((NavigatorPanel) ((JScrollPane) navPanel).getViewport().getComponent(0)).recalculatePanel();
			// This branch clears to zero sites even when a model is still present.
			resultsData.init(0, MAX_CHART_ELEMENTS);
		}
		// Redraw the chart from the re-initialised dataset.
		resultsData.fireChanged();
	}



	/**
	 * Re-initialize the model data / clear the charts
	 */
	public void resetChartContents() {
		// Dimensions and the site selection are kept, and no change notification is fired.
		resultsData.clearAll();
	}



    /**
     * Update the message field at the bottom right of the application's status bar.
     */
    private void updateStatusBar() {
		AppFrame appFrame = AppFrame.getInstance();
		// Field 1 of the status bar must be a JLabel, or the cast fails.
		JLabel message = (JLabel) appFrame.getStatusBar().getByIndex(1); // Select the message field
		message.setText(resource.getString("Statusbar.info_default"));
    }



	/**
	 * Initialize both the Main Panel & Navigator Panel
	 */
	private void initGUI() {
		// navPanel is always a JScrollPane whose viewport component 0 is the NavigatorPanel.
		// projectChanged depends on this structure when it casts.
		navPanel = new JScrollPane( new NavigatorPanel(this) );
		// GraphPanel binds the chart to resultsData once. init later changes that same object and
		// does not replace it, so the chart stays bound.
		mainPanel = new GraphPanel(this);
	}





//	/////////////////////////////////////////////////////////////////////////////////////////////
//	MODULE COMMANDS
//

    // Command to properly enable a charts panel
    public static final class ActivateCharts extends CommandAdapter {

        private final ChartsModule chartsModule;

        public ActivateCharts(ChartsModule chartsModule) {
            this.chartsModule = chartsModule;
            // The command starts enabled, and the module then toggles it through activate.
            setEnabled(true);
        }

        public void execute() {
            // Activation is requested from AppFrame by NAME. The stored chartsModule field is not
            // used here.
            AppFrame.getInstance().activateModule(ChartsModule.NAME);
        }
    }

}
