package com.eg.app.charts;

import com.eg.app.AppInfo;
import com.eg.app.SitesModel;
import com.eg.main.Module;
import com.eg.utils.Resource;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Provides user interface controls for manipulating the Chart data being
 * entered and calculated. This panel dynamically updates as sites are added
 * so users can select which sites to view values for.
 */
public class NavigatorPanel extends JPanel {

	private ChartsModule parent = null;

	private JButton selectNoneButton = null;
	private JButton selectAllButton = null;

	JCheckBox[] sitesCheckBox = null;


	/**
	 * Constructs a new NavigatorPanel.
	 *
	 * @param parentModule
	 *     the parent module.
	 *
	 */
	public NavigatorPanel(Module parentModule) {
		super();
		// This must be set before initGUI, which reads the resource and the project through it.
		parent = (ChartsModule) parentModule;

		// Add / Setup all visual components
		initGUI();
	}



    /**
     * Re-build the navigator panel.
     * Called when a new site is added or a project is opened/created.
     *
     */
    public void recalculatePanel() {

		// Remove all old stuff from panel
		this.removeAll();

		// The buttons are kept across removeAll and are created only once, so each listener is
		// attached once. The checkboxes are rebuilt all selected, which matches ResultsData.init
		// showing every site.
		initGUI();
		revalidate();
		repaint();

		System.gc(); // Call garbage-collector to throw out old checkbox arrays.
    }



 	/**
 	 * Initialize the Main Panel
	 *
 	 */
	private void initGUI() {

		// The following vars control the layout of the checkboxes on the nav panel
		final Insets NI0 = new Insets(0,0,0,0);
		final Insets NI_checkbox = new Insets(0,5,0,5);
		final Insets NI_button = new Insets(2,5,2,5);

		final Resource resource = parent.getResource();

		// Set Panel layout
		setLayout( new GridBagLayout() );

		// Create the buttons only once
		if (selectNoneButton == null) {
			selectNoneButton = new JButton();
			selectNoneButton.setText( resource.getString("ChartNavPanel.sel_none_button") );
			selectNoneButton.setToolTipText( resource.getString("ChartNavPanel.sel_none_tooltip") );
			selectNoneButton.setPreferredSize(new Dimension(130, 27));
			// selectNoneCommand is declared further down. Field initializers run before the
			// constructor body calls initGUI, so it is not null here.
			selectNoneButton.addActionListener( selectNoneCommand );
		}

		if (selectAllButton == null) {
			selectAllButton = new JButton();
			selectAllButton.setText( resource.getString("ChartNavPanel.sel_all_button") );
			selectAllButton.setToolTipText( resource.getString("ChartNavPanel.sel_all_tooltip") );
			selectAllButton.setPreferredSize(new Dimension(130, 27));
			selectAllButton.addActionListener( selectAllCommand );
		}


		// / Create checkboxes for each sites
		JLabel sitesToShow = new JLabel( resource.getString("SitesToShow.text") );

		SitesModel model	= AppInfo.getProject().getModel();
		// With no model numSites is 0, and an empty array is kept instead of null, so the select
		// commands loop over nothing.
		int numSites		= (model == null) ? 0 : model.getNumSites();

		if (numSites > 0) {
			sitesCheckBox = new JCheckBox[ numSites ];
			// The label number is i+1, the same as ResultsData.getSeriesName, so checkbox i and
			// the series of site i show the same text.
			for (int i=0; i < numSites; i++) {
				// The tooltip displays the sites URL if known.
				sitesCheckBox[i] = new JCheckBox( resource.getString("SiteNum") + (i+1), true);
				sitesCheckBox[i].setToolTipText( model.getSiteInfo(i).getUrl() );
				sitesCheckBox[i].addActionListener( updateSitesCommand );
			}
		}
		else
			sitesCheckBox = new JCheckBox[0];

		// / Now place the buttons and the sites w/ checkboxes

		add(new JPanel(), new GridBagConstraints(0, 0, 2, 1, .05, .05,
												 GridBagConstraints.CENTER, GridBagConstraints.NONE,
												 NI0, 0, 0));	// padding stuff

		// Add buttons to the left side
		add(selectNoneButton, new GridBagConstraints(0, 1, 1, 1, .1, .1,
												   GridBagConstraints.CENTER, GridBagConstraints.NONE,
												   NI_button, 0, 0));
		add(selectAllButton, new GridBagConstraints(0, 2, 1, 1, .1, .1,
												   GridBagConstraints.CENTER, GridBagConstraints.NONE,
												   NI_button, 0, 0));
		add(sitesToShow, new GridBagConstraints(0, 3, 1, 1, .1, .1,
												    GridBagConstraints.WEST, GridBagConstraints.NONE,
												    NI_button, 0, 0));

		for (int i=0; i < numSites; i++) {
			// The grid rows are: 0 padding, 1 and 2 the buttons, 3 the label, then the checkboxes
			// from row 4. For example, 3 sites fill rows 4 to 6 and the bottom padding takes row
			// 7.
			add(sitesCheckBox[i], new GridBagConstraints(0, i+4, 1, 1, .1, .1,
												   GridBagConstraints.WEST, GridBagConstraints.NONE,
												   NI_checkbox, 0, 0));
		}

		// To separate checkboxes from buttons.
		add(new JPanel(), new GridBagConstraints(1, 1, 1, 1, .05, .05,
												 GridBagConstraints.CENTER, GridBagConstraints.NONE,
												 NI0, 0, 0 ));	// padding stuff

		// Padding below the checkboxes
		add(new JPanel(), new GridBagConstraints(0, 4+numSites, 2, 1, .05, .05,
												 GridBagConstraints.CENTER, GridBagConstraints.NONE,
												 NI0, 0, 0));	// padding stuff
 	}



		/**
		 * This builds the shown-site list in ascending index order, and the dataset uses it as its
		 * series-to-site map. For example, ticking boxes 0 and 2 gives [0, 2], so series 1 plots
		 * site 2. A new Vector is made on every call because the dataset keeps the one it is
		 * given.
		 */
		private class UpdateSitesCommand implements ActionListener {
			public void actionPerformed(ActionEvent e) {
				// Compile list of sites to graph
				Vector sitesToShow = new Vector(sitesCheckBox.length + 1);

				for (int i=0; i < sitesCheckBox.length; i++)
					if ( sitesCheckBox[i].isSelected() )
						sitesToShow.add( new Integer(i) );

				// Tell graph panel to graph this list of sites
				parent.getResultsData().setNewRowLookup(sitesToShow);
			}
		}


		/**
		 * The event argument is never read, so these commands pass null to UpdateSitesCommand.
		 */
		private class SelectNoneCommand implements ActionListener {
			public void actionPerformed(ActionEvent event) {
				for (int i = 0; i < sitesCheckBox.length; i++)
					sitesCheckBox[i].setSelected( false );

				// Activate the UpdateSitesCommand
				updateSitesCommand.actionPerformed(null);
			}
		}


		private class SelectAllCommand implements ActionListener {
			public void actionPerformed(ActionEvent event) {
				for (int i = 0; i < sitesCheckBox.length; i++)
					sitesCheckBox[i].setSelected( true );

				// Activate the UpdateSitesCommand
				updateSitesCommand.actionPerformed(null);
			}
		}

		private UpdateSitesCommand  updateSitesCommand	= new UpdateSitesCommand();

		private SelectNoneCommand	selectNoneCommand 	= new SelectNoneCommand();

		// Commands for the default selection buttons
		private SelectAllCommand 	selectAllCommand  	= new SelectAllCommand();

}
