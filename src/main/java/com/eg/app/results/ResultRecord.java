package com.eg.app.results;

import com.eg.app.SiteCheckResultsInfo;

import java.util.Date;

/**
 *
 *	Capture saved state for one site check.
 *
 */
public class ResultRecord
{
    static public final int STATE_GOOD = 1;
    static public final int STATE_BAD = 2;

    /**
     * Not used.
     */
    private ResultRecord()
    {
    }


    /**
     * Setup with passed data.
     */
    public ResultRecord(String url)
    {
        m_url = url;
    }


    /**
     * Get change state.
     */
    public boolean getChanged()
    {
        return m_changed;
    }


    /**
     * Get source url.
     */
    public String getURL()
    {
        return m_url;
    }


    /**
     * Get last check time.
     */
    public Date getLastDate()
    {
        return m_lastDate;
    }


    /**
     * Get good hit count.
     */
    public int getGoodHits()
    {
        return m_goodHits;
    }


    /**
     * Get bad hit count.
     */
    public int getBadHits()
    {
        return m_badHits;
    }


    /**
     * Get last response data length.
     */
    public int getLastResponseDataLen()
    {
        return m_lastResponseDataLen;
    }


    /**
     * Get last response time.
     */
    public long getLastResponseTime()
    {
        return m_lastResponseTime;
    }


    /**
     * Get average response time.
     */
    public long getAveResponseTime()
    {
        return m_aveResponseTime;
    }


    /**
     * Get last note text.
     */
    public String getLastNote()
    {
        return m_lastNote;
    }


    /**
     * Get last good data.
     */
    public SiteCheckResultsInfo getLastGoodData()
    {
        return m_goodData;
    }


    /**
     * Get last bad data.
     */
    public SiteCheckResultsInfo getLastBadData()
    {
        return m_badData;
    }


    /**
     * Set the change flag.
     */
    public void setChanged(boolean bval)
    {
        m_changed = bval;
    }


    /**
     * Reset all saved data, except URL text.
     */
    public void resetAll()
    {
        synchronized (this)
        {
            m_lastDate = null;
            m_goodHits = 0;
            m_badHits = 0;
            m_lastResponseDataLen = 0;
            m_lastResponseTime = 0;
            m_totalResponseTimes = 0;
            m_aveResponseTime = 0;

            m_goodData = null;
            m_badData = null;

            m_lastNote = null;
            m_lastState = 0;
            m_changed = false;
        }
    }


    /**
     * Add passed data.  Return true if state has changed.
     */
    public boolean addValues(int rowNum, SiteCheckResultsInfo data)
    {
        boolean changeFlag = false;

        synchronized (this)
        {
            // save data values
            if (data.getSuccess())
            {
                m_goodHits++;
                // bit 1: cache data of passed checks
                if((data.getSiteInfo().getEnableCache() & 1) != 0)
                {
                    m_goodData = data;
                }
                if(m_lastState != ResultRecord.STATE_GOOD)
                {
                    m_lastState = ResultRecord.STATE_GOOD;
                    changeFlag = true;
                }
            }
            else
            {
                m_badHits++;
                // bit 2: cache data of failed checks
                if((data.getSiteInfo().getEnableCache() & 2) != 0)
                {
                    m_badData = data;
                }
                if(m_lastState != ResultRecord.STATE_BAD)
                {
                    m_lastState = ResultRecord.STATE_BAD;
                    changeFlag = true;
                }
            }
            
            m_lastDate = data.getDate();

            m_lastResponseTime = data.getResponseTime();
            m_totalResponseTimes += m_lastResponseTime;
            m_aveResponseTime = (m_totalResponseTimes / (m_goodHits+m_badHits));
            m_lastResponseDataLen = data.getResponseDataLen();

            if (data.getNote() != null)
                m_lastNote = data.getNote();

            m_changed = true;
        }

        return changeFlag;
    }


    // Attributes
    private boolean m_changed = false;
    private int m_lastState = 0;
    private String m_url = null;
    private Date m_lastDate = null;

    private SiteCheckResultsInfo m_goodData = null;
    private SiteCheckResultsInfo m_badData = null;

    private int m_goodHits = 0;
    private int m_badHits = 0;
    private int m_lastResponseDataLen = 0;

    private long m_lastResponseTime = 0;
    private long m_totalResponseTimes = 0;
    private long m_aveResponseTime = 0;

    private String m_lastNote = null;
}
