package com.eg.app.charts;

import java.util.Vector;

import org.jfree.data.AbstractDataset;
import org.jfree.data.XYDataset;

/**
 * Core dataset of the charts: one series of values per site.
 */
public class ResultsData extends AbstractDataset implements XYDataset { 


	// Dimensions of the matrix, rows should = # sites and cols should = max data elements to show
	private int		m_rows		= 0;
	/**
	 * m_rows always equals the length of m_results, or 0 when m_results is null. m_rowLookup holds
	 * Integer site indices, and its position is the chart series.
	 */
	private int		m_maxSize	= 0;

	// A 2-D Vector object, 1 row for each site.
	private Vector[] m_results = null;

	// A lookup table to adjust sites shown and maintain shown order
	private Vector m_rowLookup = null;

	private String m_siteLabel = null;


	/**
	 * Private empty constructor - Use paramerized below
	 */
	private ResultsData() {}



	/**
	 * Paramerized constructor
	 */
	public ResultsData(int numSites, int maxSize, String siteLabel) {
		m_siteLabel = siteLabel;
		init(numSites, maxSize);
	}


	// Interface XYDataSet Functions //

	/**
	 * Returns the x-value for an item within a series.
	 *
	 * @param series the series (zero-based index).
	 * @param item the item (zero-based index).
	 *
	 * @return the x-value.
	 */
	public Number getXValue(int series, int item) {
		// In this case, it will just be the item offset from zero
		return new Integer( item + 1 );
	}


	/**
	 * Returns the y-value for an item within a series.
	 *
	 * @param series the series (zero-based index).
	 * @param item the item (zero-based index).
	 *
	 * @return the y-value.
	 */
	public Number getYValue(int series, int item) {
		// Translate the chart series index to the site index
		int siteNum = ((Integer) m_rowLookup.get(series)).intValue();
		// Items are always Long, because addRowValues stores only Long values.
		return (Long) m_results[siteNum].get(item);
	}


	/**
	 * Returns the number of series in the dataset.
	 *
	 * @return the series count.
	 */
	public int getSeriesCount() {
		// This is the number of shown sites, not m_rows.
		return m_rowLookup.size();
	}


	/**
	 * Returns the name of a series.
	 *
	 * @param series the series (zero-based index).
	 *
	 * @return the name of the series.
	 */
	public String getSeriesName(int series) {
		// Translate the chart series index to the site index
		int siteNum = ((Integer) m_rowLookup.get(series)).intValue();

		// Secondary err check - This should never happen because the data
		// should initialize the m_rowLookup Vector to contain only valid
		// positive series indexes

		if (siteNum < m_rows)
			return m_siteLabel + (siteNum+1);
		else
			return "ERROR: Invalid Row#";
	}


	/**
	 * Returns the number of items in the specified series.
	 *
	 * @param series  the series (zero-based index).
	 *
	 * @return the item count.
	 */
	public int getItemCount(int series) {
		// Translate the chart series index to the site index
		int siteNum = ((Integer) m_rowLookup.get(series)).intValue();
		return m_results[siteNum].size();
	}


	// Other Methods //

	/**
	 * Return the maxium number of elements that this data will keep on hand.
	 */
	public int getMaxSize() {
		return m_maxSize;
	}


 	/**
	 * Use this method to hide/show which sites.
	 */
 	public void setNewRowLookup( Vector sitesToShow ) {
 		// The passed Vector is stored as it is, and listeners are notified so the chart redraws.
 		m_rowLookup = sitesToShow;
 		fireDatasetChanged();
 	}



//////////////
// / DATA BEGINS HERE DATA BEGINS HERE DATA BEGINS HERE DATA BEGINS HERE DATA BEGINS HERE DATA B
  ////////////


	/**
	 * Set up the Results Array to the correct dimensions and then init each row
	 * which should correspond to a sitenum vector to be the correct size.
	 * The is allows the initialization or re-initialization of the dataset.
	 */
	public void init(int numSites, int maxSize) {

		// Create a vector to hold ints dimensioned to the number of sites. Init with all sites
		m_rowLookup = new Vector(numSites + 1);

		// Can't init the data with an invalid number of sites
		if (numSites <= 0 || maxSize <= 0) {
			// With no sites the lookup stays empty, so getSeriesCount is 0 and no accessor reads
			// the null m_results.
			m_results = null;
			m_rows = 0;
			m_maxSize = 0;

			// Let the old results be collected
			System.gc();
			return;
		}

		m_rows	  = numSites;
		m_maxSize = maxSize;

		m_results = new Vector[ numSites ];
		for (int j=0; j < numSites; j++) {
			m_results[j] = new Vector(maxSize + 1);

			// Fill rowLookup with the number of items to graph and associate them with
			// the site number.  The ints are wrapped in a Integer object as vectors
			// don't work like that. I would rather not use Objects but this works still
			m_rowLookup.add(new Integer(j));
		}
	}


	public void fireChanged() {
		// addRowValues does not notify anyone, so callers use this to redraw after adding values.
		fireDatasetChanged();
	}


	// Removs all of the data from the chart but leaves the table dimesions alone
	// use init to re-init the table dimensions.
	public void clearAll( ) {
		// The loop is bounded by m_rows, so with zero sites the null m_results is never touched.
		for (int i=0; i < m_rows; i++) {

			m_results[i].removeAllElements();
		}
	}


	/**
	 * An index outside 0..m_rows-1 is reported on standard output and the value is dropped.
	 */
	public synchronized void addRowValues(int index, long value) {

		// Paranoia - check to make sure the row is >= 0 and less than the number of rows
		if ( !(index < 0 || index >= m_rows) ) {

			// Only keep data up to the max allowed
			if ( m_results[index].size() == m_maxSize ) {

				// Remove oldest element from each site - data is contiguous while displayed
				for (int i=0; i < m_rows; i++) {
					// When the target row is full, the oldest point is removed from every row so
					// that x positions stay aligned. For example, with maxSize 100 and row 2 full,
					// each row drops item 0, and row 2's new value becomes item 99, plotted at x =
					// 100. A row that is already empty has nothing to drop.
					if (!m_results[i].isEmpty())
						m_results[i].remove(0);
				}
			}

			m_results[index].add(new Long(value));
		}
		else
			System.out.println("ERROR: Attempted to add chart row beyond limits. Attemted: " + index);
	}
}
