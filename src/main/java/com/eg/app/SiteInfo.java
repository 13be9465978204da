package com.eg.app;

/**
 * One monitored site and the rules its checks are judged by. A JavaBean, so that a project file
 * can store it; num is its 0-based position in the SitesModel, kept by the model.
 */
public class SiteInfo
{
    private int num = 0;
    /** The address checked. */
    private String url = "http://";
    /** "GET" or "POST". */
    private String method = SiteCheckEngine.METHOD_GET;
    /** The body sent with POST; never null. */
    private String postData = "";
    /** Send the cookies saved for the site. */
    private boolean useCookies = false;
    /** Save the cookies that the site sets. */
    private boolean saveCookies = false;
    /** Longest response time in ms; 0 for no limit. */
    private long resTimeLimit = 0;
    /** Size the response is tested against; negative for no test. */
    private long testSize = -1;
    /** Size test operator, an index into SitesModel.TEST_SIZE_OP. */
    private int testSizeOp = 0;
    /** Expected hash code of the response body; 0 for no test. */
    private int testHashCode = 0;
    /** URL-encoded "name=value&..." pairs, names from SitesModel.SEARCH_OP. */
    private String searchPattern = "";
    /** Stop all monitoring when a check of the site fails. */
    private boolean abortAll = false;
    /** Number of checks of the site; 0 forever. */
    private int repeatCount = 0;
    /** Skip the site once an alert was raised for it. */
    private boolean stopRetrying = false;
    /** Delay in ms after each check of the site. */
    private long siteDelay = 0;
    /** Command launched on an alert; %1 file name, %2 log file, %3 body file. */
    private String launchCMD = "";
    /** Address e-mailed on an alert; empty for none. */
    private String notify = "";
    /** Sender address of the alert e-mail. */
    private String sender = "";
    /** SMTP host the alert e-mail is sent through. */
    private String smtpHost = "";
    /** Log the summary of a failed check. */
    private boolean logSummary = false;
    /** Log the response header of a failed check. */
    private boolean logHead = false;
    /** Log the response body of a failed check. */
    private boolean logBody = false;
    /** Bit 1 keeps the last good check, bit 2 the last failed one. */
    private int enableCache = 3;

    public int getNum()
    {
        return num;
    }

    void setNum(int num)
    {
        this.num = num;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public String getMethod()
    {
        return method;
    }

    public void setMethod(String method)
    {
        this.method = method;
    }

    public String getPostData()
    {
        return postData;
    }

    public void setPostData(String postData)
    {
        this.postData = postData;
    }

    public boolean getUseCookies()
    {
        return useCookies;
    }

    public void setUseCookies(boolean useCookies)
    {
        this.useCookies = useCookies;
    }

    public boolean getSaveCookies()
    {
        return saveCookies;
    }

    public void setSaveCookies(boolean saveCookies)
    {
        this.saveCookies = saveCookies;
    }

    public long getResTimeLimit()
    {
        return resTimeLimit;
    }

    public void setResTimeLimit(long resTimeLimit)
    {
        this.resTimeLimit = resTimeLimit;
    }

    public long getTestSize()
    {
        return testSize;
    }

    public void setTestSize(long testSize)
    {
        this.testSize = testSize;
    }

    public int getTestSizeOp()
    {
        return testSizeOp;
    }

    public void setTestSizeOp(int testSizeOp)
    {
        this.testSizeOp = testSizeOp;
    }

    public int getTestHashCode()
    {
        return testHashCode;
    }

    public void setTestHashCode(int testHashCode)
    {
        this.testHashCode = testHashCode;
    }

    public String getSearchPattern()
    {
        return searchPattern;
    }

    public void setSearchPattern(String searchPattern)
    {
        this.searchPattern = searchPattern;
    }

    public boolean getAbortAll()
    {
        return abortAll;
    }

    public void setAbortAll(boolean abortAll)
    {
        this.abortAll = abortAll;
    }

    public int getRepeatCount()
    {
        return repeatCount;
    }

    public void setRepeatCount(int repeatCount)
    {
        this.repeatCount = repeatCount;
    }

    public boolean getStopRetrying()
    {
        return stopRetrying;
    }

    public void setStopRetrying(boolean stopRetrying)
    {
        this.stopRetrying = stopRetrying;
    }

    public long getSiteDelay()
    {
        return siteDelay;
    }

    public void setSiteDelay(long siteDelay)
    {
        this.siteDelay = siteDelay;
    }

    public String getLaunchCMD()
    {
        return launchCMD;
    }

    public void setLaunchCMD(String launchCMD)
    {
        this.launchCMD = launchCMD;
    }

    public String getNotify()
    {
        return notify;
    }

    public void setNotify(String notify)
    {
        this.notify = notify;
    }

    public String getSender()
    {
        return sender;
    }

    public void setSender(String sender)
    {
        this.sender = sender;
    }

    public String getSmtpHost()
    {
        return smtpHost;
    }

    public void setSmtpHost(String smtpHost)
    {
        this.smtpHost = smtpHost;
    }

    public boolean getLogSummary()
    {
        return logSummary;
    }

    public void setLogSummary(boolean logSummary)
    {
        this.logSummary = logSummary;
    }

    public boolean getLogHead()
    {
        return logHead;
    }

    public void setLogHead(boolean logHead)
    {
        this.logHead = logHead;
    }

    public boolean getLogBody()
    {
        return logBody;
    }

    public void setLogBody(boolean logBody)
    {
        this.logBody = logBody;
    }

    public int getEnableCache()
    {
        return enableCache;
    }

    public void setEnableCache(int enableCache)
    {
        this.enableCache = enableCache;
    }
}
