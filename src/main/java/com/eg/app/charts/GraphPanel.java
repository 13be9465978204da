package com.eg.app.charts;

import com.eg.main.Module;
import com.eg.utils.Resource;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;

/**
 * GraphPanel. This is the main panel of the Charts Module. It charts the
 * ResultsData of the parent module.
 */
public class GraphPanel extends JPanel {

	private ChartsModule parent = null;

	/**
	 * Constructor. Calls initGUI()
	 */
	public GraphPanel(Module parentModule) {
		super();
		// The parent must be a ChartsModule, and it must be set before initGUI reads its resource
		// and dataset.
		parent = (ChartsModule) parentModule;

		// Add / Setup all visual components
		initGUI();
	}



 	/**
 	 * Initialize the Graph Panel GUI
	 *
 	 */
	private void initGUI() {

		final Resource resource = parent.getResource();

		setLayout( new BorderLayout() );

		ResultsData resultsData = parent.getResultsData();

		// The chart redraws whenever the dataset fires a change. The flags turn the legend and
		// tooltips on and URLs off.
		JFreeChart chart = ChartFactory.createXYLineChart( resource.getString("chart.title"),
 		 												   resource.getString("chart.x_label"),
												 		   resource.getString("chart.y_label"),
												 		   resultsData,
												 		   PlotOrientation.VERTICAL,
												 		   true,
												 		   true,
												 		   false);

    	add(new ChartPanel(chart), BorderLayout.CENTER);
    }


}
