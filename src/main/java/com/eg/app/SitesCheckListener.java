/*
 * Receives each finished site check as a results object; the numbered constants name the checker's
 * run and delay states.
 */
package com.eg.app;

public interface SitesCheckListener
{
	static final int STATE_OFF 				= 0;
	static final int STATE_INIT 			= 1;
	static final int STATE_ON 				= 2;
	static final int STATE_PAUSED 			= 3;
	static final int STATE_ADD_SITE_DELAY	= 4;
	static final int STATE_ROW_DELAY		= 5;
	static final int STATE_SET_DELAY		= 6;
	
	public void siteCheckResults( final SiteCheckResultsInfo results );

}
