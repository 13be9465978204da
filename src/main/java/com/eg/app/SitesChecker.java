package com.eg.app;

import com.eg.app.project.ProjectModule;
import com.eg.io.TempFile;
import com.eg.main.AppFrame;
import com.eg.main.Application;
import com.eg.net.EMailSender;
import com.eg.net.http.CookiesManager;
import com.eg.utils.Debug;
import com.eg.utils.Resource;

import java.net.URLDecoder;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class SitesChecker implements Runnable {

    /**
     * Both values are negative so they cannot clash with a row index.
     */
    public static final int RESET_NONE = -2;
    public static final int RESET_ALL = -1;
    
    public static final String UTF8 = "UTF-8";
    
    //-------------------------------------------
    // Constructors
    //-------------------------------------------
    private SitesChecker() {}
    
    public SitesChecker(SitesModel model, SitesCheckListener listener, int clientNum) {
        
        this.model = model;
        this.listener = listener;
        m_clientNum = clientNum;
        
        // The listener must also be a ProjectModule, otherwise the cast throws.
        engine = new SiteCheckEngine(clientNum, (ProjectModule)listener);
    }

    
    //-------------------------------------------
    // Private variables
    //-------------------------------------------
   private int m_rows = 0;
   private int m_clientNum = 0;
   private boolean[] bAlertSent = null;
   private long[] lTotalTimes = null;
   private long[] lTotalTurns = null;
   private long[] lLoopCount = null;

    //-------------------------------------------
    // Private variables
    //-------------------------------------------
    // Set by the Swing thread and read by the checker thread, so each write is seen at once.
    private volatile boolean paused = false;
    private volatile boolean delay = false;
    private volatile boolean stopped = false;
    private volatile int reset_sites = RESET_NONE; // site row to reset flags and variables to; or RESET_ALL or RESET_NONE
    private volatile Thread checker = null;
    private SitesModel model = null;
    private SitesCheckListener listener = null;
    private SiteCheckEngine engine = null;
    
    
    //-------------------------------------------
    // Helper Constants
    //-------------------------------------------
    public static final int STATE_OFF = 0;
    public static final int STATE_ACTIVE = 1;
    public static final int STATE_DELAY = 2;
    public static final int STATE_PAUSED = 3;
    
    //-------------------------------------------
    // Run state info
    //-------------------------------------------
    public int getState() {
        
        if (isRunning() == true) {
            // Paused takes precedence over delay.
            if (paused == true)
                return STATE_PAUSED;
            else if (delay == true)
                return STATE_DELAY;
            return STATE_ACTIVE;
        }
        return STATE_OFF;
    }
    
    public boolean isRunning() {
        
        if (checker != null && checker.isAlive() == true)
            return true;
        return false;
    }
    
    public void updateModel(SitesModel model) {
        
        // The model is read by the checker thread, so monitoring stops before it is replaced.
        if (isRunning() == true)
            stop();
        this.model = model;
    }
    
    
    //-------------------------------------------
    // Start, stop, pause, shutdown
    //-------------------------------------------
    public boolean start() {
        
        if (model == null || model.getNumSites() <= 0) {
            
            Resource resource = Application.getResource();
            AppFrame.getInstance().appendMessage(resource.getString("Message.no_sites_error"));
            return false;
        }
        
        // A live thread is only unpaused. A new thread starts with cleared flags and fresh
        // counters.
        if (checker != null && checker.isAlive() == true) {
            if (paused == true) 
                paused = false;
        }
        else {
            paused = false;
            stopped = false;
            reset_sites = RESET_NONE;
            checker = new Thread(this);
            checker.start();
        }
        return true;
    }
    
    public boolean pause() {
        
        if (paused == true) 
            paused = false;
        else
            paused = true;
        return paused;
    }
    
    public boolean shutdown() {
        
        // The interrupt wakes a sleep in doDelay or doPause at once, instead of waiting for the
        // next flag check.
        if (checker != null && checker.isAlive() == true)
            checker.interrupt();
        return stop();
    }
    
    public boolean stop() {
        
        if (checker != null && checker.isAlive() == true) {
            paused = false;
            stopped = true;
            // Clearing the reference makes isRunning false immediately. The thread itself exits at
            // its next stopped check, even when start has already made a new thread.
            checker = null;
        }
        return true;
    }

    /**
     * siteNum is a 0-based row index or RESET_ALL. It is recorded only while the thread is alive
     * and is applied at the thread's next poll.
     */
    public void resetSites(int siteNum) {
        
        if (checker != null && checker.isAlive() == true) {
            reset_sites = siteNum;
        }
    }
    
    //-------------------------------------------
    // Thread's operation
    //-------------------------------------------
    // Synchronized: a thread made by start waits here until the stopped thread has left.
    public synchronized void run() {
        
        Resource resource = Application.getResource();
        Application.getInstance();
        AppFrame frame = AppFrame.getInstance();
        // Project options (1), project files folder (2)
        String folder = ((ProjOptions)Application.getOptions(1)).getStr(2);
        // File names are appended straight to this folder, so it must end with a separator.
        if (folder.endsWith(System.getProperty( "file.separator")) == false)
            folder += System.getProperty( "file.separator");
        
        if (model == null) {
            frame.appendMessage(resource.getString("Message.no_model_error"));
            return;
        }
        
        frame.appendMessage(resource.getString("Message.started_mon") + m_clientNum);

        try {
            // Number of rows to process
            m_rows = model.getNumSites();
            int i = 0;
            long loopCount = model.getLoopCount();
            long rowDelay = model.getRowDelay();
            long setDelay = model.getSetDelay();
            // Negative delays are clamped to 0, and doDelay then returns at once.
            if (rowDelay < 0) rowDelay = 0;
            if (setDelay < 0) setDelay = 0;
            
            model.getSiteInfo(0).getRepeatCount();
            
            // CookiesManager
            CookiesManager cookiesManager = new CookiesManager();
            
            // Array which contains info on whether the alert has been sent for site
            bAlertSent = new boolean[m_rows];
            lTotalTimes = new long[m_rows];
            lTotalTurns = new long[m_rows];
            lLoopCount = new long[m_rows];
            for (i = 0; i < m_rows; i++)
                bAlertSent[i] = false;
            for (i = 0; i < m_rows; i++)
                lTotalTimes[i] = 0;
            for (i = 0; i < m_rows; i++)
                lTotalTurns[i] = 0;
            for (i = 0; i < m_rows; i++)
                lLoopCount[i] = 0;
                
            
            // Main loop
            i = 0;
            // The loop ends only through the break below or an InterruptedException.
            while (true) {

                // See if need to reset hits/misses counter
                if (reset_sites != RESET_NONE) 
                    doResetSites();
                
                // Get monitor model data
                SiteInfo siteInfo = model.getSiteInfo(i);
                // A missing row ends monitoring through the stopped message.
                if (siteInfo == null) {
                    frame.appendMessage(resource.getString("Message.bad_site_info") + " " + i);
                    break;
                }

                // See if Monitoring control was paused
                if (paused == true)
                    doPause();
    
                // See if Monitoring control was stopped
                if (stopped == true || checker != Thread.currentThread())
                    throw new InterruptedException();
               
                // Check site
                SiteCheckResultsInfo results = engine.checkSite(siteInfo, cookiesManager);
                
                // Update times info
                if (results.getResponseTime() != -1) {
                    // The average counts only checks that got a response. Example: 100 ms and 300
                    // ms give 200; a later -1 leaves it at 200 while the loop count rises to 3.
                    lTotalTimes[i] += results.getResponseTime();
                    lTotalTurns[i]++;
                    results.setAveResponseTime(lTotalTimes[i] / lTotalTurns[i]);
                }
                // Every check is counted, failed or not. validateSite compares this against the
                // site's repeat count.
                lLoopCount[i]++;
                results.setLoopCount(lLoopCount[i]);
                
                // Validate Results
                if (results.getResponseTime() == -1) {
                    // No note is set for a missing response, so the summary line is skipped but
                    // log, alert and command still run.
                    results.setSuccess(false);
                }
                else if (siteInfo.getResTimeLimit() > 0 && results.getResponseTime() > siteInfo.getResTimeLimit()) {
                    results.setSuccess(false);
                    results.setNote(resource.getString("Message.time_exceeded"));
                }
                
                // Each test below runs only while success is still true. The note therefore
                // describes the first failed test. A negative test size disables this test.
                if (results.getSuccess() == true && siteInfo.getTestSize() >= 0) {
                    switch (siteInfo.getTestSizeOp()) {
                    case 0: // at least the test size
                        if (results.getResponseDataLen() < siteInfo.getTestSize())
                            results.setSuccess(false);
                        break;
                    case 1: // at most the test size
                        if (results.getResponseDataLen() > siteInfo.getTestSize())
                            results.setSuccess(false);
                        break;
                    case 2: // not the test size
                        if (results.getResponseDataLen() == siteInfo.getTestSize())
                            results.setSuccess(false);
                        break;
                    default: // exactly the test size
                        if (results.getResponseDataLen() != siteInfo.getTestSize())
                            results.setSuccess(false);
                        break;
                    }
                    
                    if (results.getSuccess() == false)
                        results.setNote(resource.getString("Message.response_size") + results.getResponseDataLen() + " " + resource.getString("Message.is") + SitesModel.TEST_SIZE_OP[siteInfo.getTestSizeOp()] + siteInfo.getTestSize());
                }

                // An expected hash of 0 disables the hash test.
                if (results.getSuccess() == true && siteInfo.getTestHashCode() != 0 && results.getHashCode() != siteInfo.getTestHashCode()) {
                    results.setSuccess(false);
                    results.setNote(resource.getString("Message.hashcode") + results.getHashCode() + "  " + resource.getString("Message.expected") + siteInfo.getTestHashCode());
                }
                
                String pattern = siteInfo.getSearchPattern();
                if (results.getSuccess() == true && results.getResponseData() != null && pattern != null && pattern.length() > 0) {
                    
                    // Pattern is a URL-encoded list of name=value pairs joined by '&'
                    String patName = null;
                    String patVal = null;
                    int endPos = 0;
                    int eqPos = 0;
                    boolean done = false;
                    // Decoded with the platform default charset.
                    String response_data_str = new String(results.getResponseData());
                    int patCount = 0;
                    
                    // Example: "a=x&b=y" is decoded to name "a", value "x", then the rest becomes
                    // "b=y". A name equal to SEARCH_OP[0] requires the value to be absent; any
                    // other name requires it present. The scan stops at the first failing pair or
                    // after the last pair.
                    while (pattern.length() > 0 && done == false) {
                        try {
                            eqPos = pattern.indexOf("=");
                            endPos = pattern.indexOf("&");
                            if (endPos == -1) {
                                endPos = pattern.length();
                                done = true;
                            }
                            patName = URLDecoder.decode(pattern.substring(0, eqPos), UTF8);
                            patVal = URLDecoder.decode(pattern.substring(eqPos+1, endPos), UTF8);
                            
                            if (patName.equals(SitesModel.SEARCH_OP[0])) {
                                if (response_data_str.indexOf(patVal) >= 0) {
                                    results.setSuccess(false);
                                    results.setNote(resource.getString("Message.HAS") + patVal);
                                    done = true;
                                }
                            }
                            else {
                                if (response_data_str.indexOf(patVal) == -1) {
                                    results.setSuccess(false);
                                    results.setNote(resource.getString("Message.HAS_NO") + patVal);
                                    done = true;
                                }
                            }
                        }
                        catch (Exception ex1) {
                            ex1.printStackTrace();
                            // A pattern that cannot be read fails the check instead of passing it.
                            results.setSuccess(false);
                            results.setNote(ex1.toString());
                            done = true;
                        }
                        if (done == false) {
                            
                            pattern = pattern.substring(endPos+1, pattern.length());
                            patCount++;
                        }
                    }
                }
                                
                if (results.getSuccess() == false) {
                    
                    // Alert, log and command fire only on the change from success to failure.
                    // Further failures stay silent until a success clears the flag below.
                    if (bAlertSent[i] == false) {
                        // Post a message only if alert has not been sent already
                        
                        if (results.getNote() != null) {
                            // Display results summary
                            String site_str = resource.getString("Message.site_num") + (i+1);
                            frame.appendMessage(site_str + " " + resource.getString("Message.failed") + " " + results.getNote());
                        }
                        // Write results to file
                        if (results.getSuccess() == false) {
                            
                            // The log runs before launchCommand, so when logging is enabled the %2
                            // and %3 paths already exist when the command starts.
                            saveToLogFile(siteInfo, i+1, folder, results);
                        }
                        
                        // Send e-mail notification
                        sendAlert(siteInfo, i+1, folder, results);
                        // Launch command
                        launchCommand(siteInfo, i+1, folder, results);
                        
                        bAlertSent[i] = true;
                    }
                }
                else {
                    if (bAlertSent[i] == true)
                        bAlertSent[i] = false;
                }
                
                // Display the results
                listener.siteCheckResults(results);
                
                // The listener has already received this result before the whole monitor aborts.
                if (results.getSuccess() == false && siteInfo.getAbortAll() == true)
                    throw new InterruptedException();
                
                // Go to next site
                i++;
                
                // Example: loopCount 3 stops after exactly three full passes. A value of 0 or less
                // loops until stopped.
                if (i >= m_rows)
                    
                    // Finished one pass, start over at the beginning
                {
                    i = 0;
                    if (loopCount > 0) {
                        // Stop monitoring after desired count
                        loopCount--;
                        if (loopCount <= 0)
                            throw new InterruptedException();
                    }
                }
                
                // Skip sites that reached their repeat count or stopped retrying after an alert.
                // A lower index means the skip wrapped past the last row, which also ends a pass.
                int next = validateSite(i, model);
                if (next < i && loopCount > 0 && --loopCount <= 0)
                    throw new InterruptedException();
                i = next;
                
                // Delay monitoring of the site
                doDelay(siteInfo.getSiteDelay(), SitesCheckListener.STATE_ADD_SITE_DELAY);
                // The site's own delay always applies; the set delay or the row delay is added on
                // top of it.
                if (i == 0)
                    // Finished one pass, start over at the beginning
                    doDelay(setDelay, SitesCheckListener.STATE_SET_DELAY);
                else
                    doDelay(rowDelay, SitesCheckListener.STATE_ROW_DELAY);

                // See if Monitoring control was paused after some delay
                if (paused == true)
                    doPause();
    
                // See if Monitoring control was stopped after some delay
                if (stopped == true || checker != Thread.currentThread())
                    throw new InterruptedException();
               
            }
        }
        catch (InterruptedException ex1) {
        }

        // Display stopped message
        frame.appendMessage(resource.getString("Message.stopped_mon") + m_clientNum);
    }
    
    //-------------------------------------------
    // Reset alert flags and counters for one site or all sites
    //-------------------------------------------
    private void doResetSites() {
        
        int i = 0;
        // The request is read once and cleared first, so a request made meanwhile waits for the
        // next poll.
        int site = reset_sites;
        reset_sites = RESET_NONE;
        
        // Resets run only on the checker thread, between checks, so the counters are never changed
        // in the middle of an update.
        if (site == RESET_ALL) {
            // RESET ALL
            for (i = 0; i < m_rows; i++)
                bAlertSent[i] = false;
            for (i = 0; i < m_rows; i++)
                lTotalTimes[i] = 0;
            for (i = 0; i < m_rows; i++)
                lTotalTurns[i] = 0;
            for (i = 0; i < m_rows; i++)
                lLoopCount[i] = 0;
        }
        else {
            // RESET SPECIFIC SITE
            bAlertSent[site] = false;
            lTotalTimes[site] = 0;
            lTotalTurns[site] = 0;
            lLoopCount[site] = 0;
        }    
    }
    
    //-------------------------------------------
    // Pause monitoring
    //-------------------------------------------
    private void doPause()
        throws InterruptedException {
        
        boolean haspaused = false;
        
        while (paused == true) {
            
            if (haspaused == false)
                haspaused = true;
                
            // See if need to reset hits/misses counter
            if (reset_sites != RESET_NONE)
                doResetSites();
            // The thread polls every 250 ms and still applies resets while paused.
            Thread.sleep(250);
        }
    }

    //-------------------------------------------
    // Delay monitoring
    //-------------------------------------------
    private void doDelay(long millis, int delayState)
        throws InterruptedException
    {
        if (millis <= 0)
            return;
        
        // getState reports STATE_DELAY while this is set, unless paused.
        delay = true;
        
        // Sleeping in slices of at most one second lets pause, stop and reset take effect within
        // about a second. Example: 2500 ms sleeps 1000, 1000, then 500.
        long step = 1000;
        long delay_left = millis;
        while (delay_left > 0) {

            if (delay_left <= step)
                step = delay_left;
            
            // See if Monitoring control was paused after some delay
            if (paused == true)
                doPause();

            // See if Monitoring control was stopped after some delay
            if (stopped == true || checker != Thread.currentThread())
                throw new InterruptedException();
           
            
            // See if need to reset hits/misses counter
            if (reset_sites != RESET_NONE) 
                doResetSites();

            // Sleep...
            Thread.sleep(step);
            
            // Decrease total enough time
            delay_left -= step;

        }
        delay = false;
    }
    
    //-------------------------------------------
    // Launch command
    //-------------------------------------------
    private void launchCommand(SiteInfo siteInfo, int siteNum, String folder, SiteCheckResultsInfo results) {
     
        String cmdline = siteInfo.getLaunchCMD();
        if (cmdline == null || cmdline.length() <= 0)
            return;
        
        String errMsg = null;
        Resource resource = Application.getResource();
        
        
        // Create name for saving dat and txt file
        String fileName = "Site" + siteNum + "_" + String.valueOf(results.getDate().getTime());
        String fileNamePref = folder + fileName;
        
        // Insert file name and path into command line
        String pref = fileNamePref.replaceAll("\\\\", "\\\\\\\\");
        String transcript = pref + ".txt";
        String data = pref + ".dat";
        cmdline = cmdline.replaceAll("%1", fileName);
        cmdline = cmdline.replaceAll("%2", transcript);
        cmdline = cmdline.replaceAll("%3", data);
        Debug.message(this, "Attempting to launch: " + cmdline);
        
        try
        {
          Runtime rt=Runtime.getRuntime();
          // exec(String) splits the line on whitespace, so a path containing spaces reaches the
          // process as several arguments.
          rt.exec(cmdline);
          if (rt==null) {
              
              errMsg = resource.getString("FailedToStartProcess.error");
          }
        }
        catch (Exception ex) {
            
            ex.printStackTrace();
            errMsg = ex.toString();
        }
        
        if (errMsg != null) {
            
            // The anonymous Runnable needs a final copy of the message.
            final String errMsg1 = errMsg;
            // This runs on the checker thread, so the dialog is handed to the Swing event thread.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    Resource resource = Application.getResource();
                    JOptionPane.showMessageDialog(AppFrame.getInstance(), errMsg1, resource.getString("FailedToLaunch.error"), JOptionPane.ERROR_MESSAGE);
                }
            });
        }
    }
    
    //-------------------------------------------
    // Send e-mail
    //-------------------------------------------
    private void sendAlert(SiteInfo info, int siteNum, String folder, SiteCheckResultsInfo results) {
     
        if (info.getNotify() == null || info.getNotify().length() <= 0)
            return;
        
        boolean success = false;
        Resource resource = Application.getResource();
        
        String subject = resource.getString("Email.title1") + siteNum + " " + resource.getString("Email.title2");
        String message = results.toString(true, false, false);
        
        // Send message
        success = EMailSender.send(info.getNotify(), info.getSender(), info.getSmtpHost(), subject, message);
        if (success == false) {
            
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    JOptionPane.showMessageDialog(AppFrame.getInstance(), 
                            resource.getString("FailedToNotify.error") + siteNum, 
                            resource.getString("Error.title"), JOptionPane.ERROR_MESSAGE);
                }
            });
        }
    }
    
    //-------------------------------------------
    // Save log file
    //-------------------------------------------
    private void saveToLogFile(SiteInfo info, int siteNum, String folder, SiteCheckResultsInfo results) {
        
        if (!info.getLogSummary() && !info.getLogHead() && !info.getLogBody())
            return;
        
        // Create name for saving data file
        String fileName = "Site" + siteNum + "_" + String.valueOf(results.getDate().getTime()) + ".txt";
        String content = null;
        
        try {
            
            // Save header and summary (if requested)
            if (info.getLogSummary() == true || info.getLogBody() == true || info.getLogHead() == true) {
                
                content = results.toString(info.getLogSummary(), info.getLogHead(), false);
                TempFile.write(folder + fileName, content, true);
            }
            
            // Save body (if requested)
            if (info.getLogBody() == true && results.getResponseData() != null) {
                
                fileName = "Site" + siteNum + "_" + String.valueOf(results.getDate().getTime()) + ".dat";
                TempFile.writeBinary(folder + fileName, results.getResponseData(), true);
            }
        }
        catch (Exception ex) {
            
            AppFrame frame = AppFrame.getInstance();
            ex.printStackTrace(); 
            Resource resource = Application.getResource();
            // fileName is the file that was being written when the failure happened, either .txt
            // or .dat.
            frame.appendMessage(resource.getString("Message.failed_log") + folder + fileName);
        }
    }
    
    
    //-------------------------------------------
    // Validate site
    //-------------------------------------------
    private int validateSite(int site_index, SitesModel model)
        throws InterruptedException {
        
        int repeatCount;
        int skipped_sites = 0;

        // Get the repeat count
        SiteInfo nextInfo = model.getSiteInfo(site_index);
        repeatCount = nextInfo.getRepeatCount();

        // A repeat count of 0 means monitored forever
        while ((repeatCount != 0 && repeatCount <= lLoopCount[site_index]) || (bAlertSent[site_index] == true && nextInfo.getStopRetrying() == true)) {
            
            // Limit waits to max num of sites once around
            skipped_sites++;
            // After m_rows consecutive skips no row is left to check. The InterruptedException
            // ends run() through its catch, which posts the stopped message.
            if (skipped_sites >= m_rows) {
                
                throw new InterruptedException();
            }
            
            site_index++;
            if (site_index >= m_rows)
                site_index = 0;
            
            nextInfo = model.getSiteInfo(site_index);
            repeatCount = nextInfo.getRepeatCount();
        }
        
        // The index may have wrapped here without passing the loopCount test in run(). run() then
        // counts the pass itself, and treats 0 as the end of a pass when it picks the set delay.
        return site_index;
    }


}
