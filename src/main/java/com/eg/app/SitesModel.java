package com.eg.app;

import java.util.Vector;

/**
 * A project's content: its run settings and its list of sites. A JavaBean, so that a project file
 * can store it. The sites are read by the checker threads while the editor may change them, so the
 * list is synchronized. Every edit through resetModel, addSite or removeSite marks the open
 * project changed and fires its content-changed event.
 */
public class SitesModel
{
    /** Size test operators, in the order of SiteInfo.getTestSizeOp(). */
    public static final String[] TEST_SIZE_OP = { "at least ", "at most ", "not ", "exactly " };

    /** Search pattern names: [0] the value must not be in the response, [1] it must be. */
    public static final String[] SEARCH_OP = { "must not contain", "must contain" };

    private String description = "";
    private long loopCount = 0;
    private long connections = 1;
    private long rowDelay = 0;
    private long setDelay = 0;
    private boolean staggerStart = false;
    private boolean autoStart = false;
    private final Vector<SiteInfo> sites = new Vector<SiteInfo>();

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    /** Number of passes over the sites; 0 forever. */
    public long getLoopCount()
    {
        return loopCount;
    }

    public void setLoopCount(long loopCount)
    {
        this.loopCount = loopCount;
    }

    public long getConnections()
    {
        return connections;
    }

    public void setConnections(long connections)
    {
        this.connections = connections;
    }

    /** Delay in ms between two sites. */
    public long getRowDelay()
    {
        return rowDelay;
    }

    public void setRowDelay(long rowDelay)
    {
        this.rowDelay = rowDelay;
    }

    /** Delay in ms after each pass over the sites. */
    public long getSetDelay()
    {
        return setDelay;
    }

    public void setSetDelay(long setDelay)
    {
        this.setDelay = setDelay;
    }

    public boolean getStaggerStart()
    {
        return staggerStart;
    }

    public void setStaggerStart(boolean staggerStart)
    {
        this.staggerStart = staggerStart;
    }

    public boolean getAutoStart()
    {
        return autoStart;
    }

    public void setAutoStart(boolean autoStart)
    {
        this.autoStart = autoStart;
    }

    public SiteInfo[] getSites()
    {
        return sites.toArray(new SiteInfo[0]);
    }

    public synchronized void setSites(SiteInfo[] newSites)
    {
        sites.clear();
        for (int i = 0; i < newSites.length; i++)
            sites.add(newSites[i]);
        renumber();
    }

    public int getNumSites()
    {
        return sites.size();
    }

    /**
     * Returns the site at index, or null past the end.
     */
    public synchronized SiteInfo getSiteInfo(int index)
    {
        return (index >= 0 && index < sites.size()) ? sites.get(index) : null;
    }

    public void resetModel(String desc, long loopCount, long connections, long rowDelay,
                           long setDelay, boolean staggerStart, boolean autoStart, boolean clearSites)
    {
        synchronized (this)
        {
            this.description = desc;
            this.loopCount = loopCount;
            this.connections = connections;
            this.rowDelay = rowDelay;
            this.setDelay = setDelay;
            this.staggerStart = staggerStart;
            this.autoStart = autoStart;
            if (clearSites)
                sites.clear();
        }
        AppInfo.getProject().contentChanged(this);
    }

    /**
     * Appends a new site with the default settings and returns it.
     */
    public SiteInfo addSite()
    {
        SiteInfo site = new SiteInfo();
        synchronized (this)
        {
            site.setNum(sites.size());
            sites.add(site);
        }
        AppInfo.getProject().contentChanged(this);
        return site;
    }

    public void removeSite(int index)
    {
        synchronized (this)
        {
            sites.remove(index);
            renumber();
        }
        AppInfo.getProject().contentChanged(this);
    }

    private void renumber()
    {
        for (int i = 0; i < sites.size(); i++)
            sites.get(i).setNum(i);
    }
}
