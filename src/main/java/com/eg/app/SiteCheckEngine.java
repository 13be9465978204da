/*
 * Performs one HTTP request for a SiteInfo and reports it as a SiteCheckResultsInfo with timing,
 * headers, body, response code and any error text. checkSite opens the connection and, if asked,
 * sends cookies from a CookiesManager. It then writes POST data or issues a GET. Next it calls
 * getHeader to collect the response headers, saving Set-Cookie values if requested, and getData to
 * read the body. getData reads through the 2 MB array m_bBuffer, which is allocated once per
 * engine and reused on every call, so concurrent calls on one instance would share that array. I/O
 * failures and out-of-memory errors become an error message with time -1 instead of being thrown.
 */
package com.eg.app;

import com.eg.app.project.ProjectModule;
import com.eg.io.DynamicByteBuffer;
import com.eg.main.Application;
import com.eg.net.http.CookiesManager;
import com.eg.utils.Debug;
import com.eg.utils.Resource;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.Date;

public class SiteCheckEngine
{
    public static final int MAXBUFFERSIZE = 2048 * 1024;   // 2 MB at a time (w/o saturating memory)

    public static final String METHOD_GET = "GET";
    public static final String METHOD_POST = "POST";

    /**
     * Scratch buffer for getData. Its contents are filled and flushed into a DynamicByteBuffer on
     * each read, and mean nothing between calls.
     */
    byte[] m_bBuffer;

    /**
     * clientNum is reported in every result. When projectModule is non-null, the result's second
     * count becomes the project-wide connection count instead of clientNum.
     */
    public SiteCheckEngine(int clientNum, ProjectModule projectModule)
    {
        m_bBuffer = new byte[MAXBUFFERSIZE];
        m_clientNum = clientNum;
        m_projModule = projectModule;
    }

    public SiteCheckResultsInfo checkSite(SiteInfo siteInfo, CookiesManager cookManager)
            throws InterruptedException
    {
        URL url = null;
        byte[] bData = null;
        long overallTime;
        String siteErrMsg = null;
        int responseCode = 0;
        String responseMessage = null;
        String siteHeader = null;
        String cookiesSent = null;
        long connectTime = 0; // Time to connect to site
        long readTime = 0; // Time to read all data from site

        // Any method other than GET, compared case-insensitively, is sent as POST.
        boolean getMethod = siteInfo.getMethod().equalsIgnoreCase(METHOD_GET);

        try
        {
            // Get the start time
            long lStartMS = new Date().getTime();

            // Connect to the URL...
            url = new URL(siteInfo.getUrl());
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            // Automatically handle redirect's on reads
            HttpURLConnection.setFollowRedirects(true);
            // Set cookies if requested
            if (cookManager != null && siteInfo.getUseCookies())
            {
                // Cookies are looked up for this URL. A null result means none are stored, and
                // then no Cookie header is sent.
                cookiesSent = cookManager.getCookies(url);
                if (cookiesSent != null)
                {
                    conn.setRequestProperty("Cookie", cookiesSent);
                    Debug.message(this, "Cookies sent");
                } else
                {
                    Debug.message(this, "No saved cookies to send");
                }
            }
            // Set to no cache data return
            conn.setUseCaches(false);
            // Indicate that we're reading data
            conn.setDoInput(true);

            // If not GET method...
            if (!getMethod)
            {
                // This is a POST, must write to outputstream and
                // use the Content-* header fields...
                conn.setRequestMethod("POST");
                // Content-Length comes from the post data string's length. With empty data nothing
                // is written, and getResponseCode below still sends the request.
                conn.setDoOutput(true);

                int postDataLength = siteInfo.getPostData().length();
                conn.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");
                conn.setRequestProperty("Content-Length",
                        Integer.toString(postDataLength));

                if (postDataLength > 0)
                {
                    BufferedWriter wr = new BufferedWriter(
                            new OutputStreamWriter(conn.getOutputStream()));
                    wr.write(siteInfo.getPostData());
                    wr.flush();
                    wr.close();
                }
            } else
            {
                // This is a GET, use standard methods...
                conn.setRequestMethod("GET");
                conn.setDoOutput(false);
                conn.connect();
            }

            // Get response code and message before opening the input stream
            responseCode = conn.getResponseCode();
            // Both values are stored before getInputStream, so they stay in the result when
            // getInputStream throws for an error status. For example, a 404 becomes a
            // FileNotFoundException, yet responseCode keeps 404.
            responseMessage = conn.getResponseMessage();

            // Get the input stream and read data
            BufferedInputStream in = new BufferedInputStream(conn.getInputStream());

            // Get connection time
            long lEndMS = new Date().getTime();
            // Connect time runs from before the URL is opened until the input stream is available,
            // so it includes writing POST data and waiting for the status. Header collection below
            // is counted in neither time.
            connectTime += (lEndMS - lStartMS);

            // Get the response header & save cookies if requested (otherwise, nothing sent)
            siteHeader = getHeader(conn, (siteInfo.getSaveCookies()) ? cookManager : null);
            if (Debug.enabled())
            {
                Debug.message(this, "RESPONSE HEADER:");
                System.out.println(siteHeader);
            }
            
            // Get the start read time
            lStartMS = new Date().getTime();
            // Read the data
            try
            {
                // getData may end in an OutOfMemoryError that carries the byte count; the finally
                // block closes the stream either way.
                bData = getData(in);
            } finally
            {
                // Close our input stream, also when the read fails
                in.close();
            }
            // Get the end read time
            lEndMS = new Date().getTime();
            // Adjust for read time
            readTime += (lEndMS - lStartMS);
            // For example, 120 ms to connect plus 80 ms to read gives 200. Both catch blocks use
            // -1 instead.
            overallTime = connectTime + readTime;
        } catch (OutOfMemoryError ome)
        {
            // An OutOfMemoryError from getData already carries a localized message with the bytes
            // read so far. It is stored as the site error instead of propagating.
            overallTime = -1;
            Debug.message(this, ome.toString());
            siteErrMsg = ome.toString();
        } catch (IOException e)
        {
            Resource res = Application.getResource();
            overallTime = -1;
            Debug.message(this, e.toString());
            // ConnectException is tested before SocketException because it is a subclass of it.
            // MalformedURLException comes from new URL while url is still null, so it reports the
            // configured URL string. UnknownHostException is raised after url is set, so it can
            // use url.getHost().
            if (e instanceof FileNotFoundException)
                siteErrMsg = res.getString("FileNotFound.error")
                        + siteInfo.getUrl();
            else if (e instanceof MalformedURLException)
                siteErrMsg = res.getString("MalformedURL.error")
                        + siteInfo.getUrl();
            else if (e instanceof UnknownHostException)
                siteErrMsg = res.getString("UnknownHost.error")
                        + url.getHost();
            else if (e instanceof ConnectException)
                siteErrMsg = res.getString("Connect.error") + e.getMessage();
            else if (e instanceof SocketException)
                siteErrMsg = res.getString("Socket.error") + e.getMessage();
            else
                siteErrMsg = e.toString();
        }

        if (Debug.enabled())
        {
            // bData is null on failure, so the size is logged as 0.
            int processed = (bData == null ? 0 : bData.length);
            Debug
                    .message(this, "Num#:" + siteInfo.getNum() + " \tTime:"
                            + overallTime + "msec \tSize:" + processed
                            + " \tURL:" + url);
        }

        // Return the site check results
        int conNum = m_clientNum;
        // With a project module present, the second count is the project's current connection
        // count; otherwise it repeats m_clientNum.
        if (m_projModule != null)
        {
            conNum = ProjectModule.getNumberOfConnections();
        }
        // Results from a failed check still carry any cookies, headers and status that were
        // obtained before the error.
        return new SiteCheckResultsInfo(siteInfo, new Date(), cookiesSent,
                overallTime, siteHeader, bData, siteErrMsg, responseCode,
                responseMessage, m_clientNum, conNum);
    }

    /**
     * Walks the header fields by index until getHeaderField returns null and builds one "Key:
     * value" line per field. Entries with a null key, such as the status line that
     * HttpURLConnection reports at index 0, are skipped. Every Set-Cookie value goes to
     * cookManager when one is given; checkSite passes null when the site does not save cookies.
     */
    private String getHeader(URLConnection conn, CookiesManager cookManager)
    {
        String sHeader = "";
        String sKey = null;
        String sValue = null;
        int index = 0;

        while (conn.getHeaderField(index) != null)
        {
            sKey = conn.getHeaderFieldKey(index);
            if (sKey != null)
            {
                sValue = conn.getHeaderField(index);
                sHeader += sKey + ": " + sValue + "\n";

                if (cookManager != null)
                {
                    if (sKey.equalsIgnoreCase("Set-Cookie"))
                    {
                        cookManager.addCookie(conn.getURL(), sValue);
                        Debug.message(this, "Cookie saved");
                    }
                }
            }
            index++;
        }
        return sHeader;
    }

    /**
     * Reads the stream to its end and returns all its bytes. Data gathers in m_bBuffer at offset
     * until the stream ends or fewer than 2 bytes of room remain. That block is then appended to
     * the DynamicByteBuffer and the offset is reset. For example, a 5000-byte body read as 4096,
     * then 904, then end of stream gives offsets 4096 and 5000, and the final -1 read appends all
     * 5000 bytes.
     */
    private byte[] getData(BufferedInputStream in)
            throws java.io.IOException, OutOfMemoryError
    {
        DynamicByteBuffer byteBuffer = new DynamicByteBuffer();
        int size = 0;
        int totalSize = 0;
        int nread = 0;
        int offset = 0;

        Debug.message(this, "Starting to read from input stream...");
        try
        {
            // Read in chunks of at most MAXBUFFERSIZE bytes
            do
            {
                nread = in.read(m_bBuffer, offset, MAXBUFFERSIZE - offset);

                // At end of stream nread is -1, so size is just what is already buffered.
                if (nread < 0)
                    size = offset;
                else
                    size = offset + nread;

                // Flushes when the stream has ended or the buffer holds at least 2,097,151 bytes;
                // the next read then starts at offset 0.
                if ((nread > 0) && (size < (MAXBUFFERSIZE - 1)))
                {
                    // Adjust the offset (to continue reading on next read
                    Debug.message(this, "Read " + nread + " bytes...");
                    offset += nread;
                } else
                {
                    // Insert what we have in the dynamic buffer
                    Debug.message(this, "Appending " + size
                            + " bytes to buffer...");
                    byteBuffer.append(m_bBuffer, 0, size);
                    totalSize += size;
                    offset = 0; // Re-initialize the offset
                }
            } while (nread > 0);
        } catch (OutOfMemoryError ome)
        {
            // Try to correct out of memory error if possible
            System.gc();

            System.out.println("ERROR: Out of memory. "
                    + "Site data was too large for processing!");

            // Get resource object
            Resource resource = Application.getResource();

            // The reported count is the bytes in the current block plus those already appended.
            String sMessage = resource.getString("OutOfMemory.error1")
                    + (size + totalSize) + " " + resource.getString("OutOfMemory.error2");

            // Rethrown with the localized text so checkSite can store it as the site error.
            throw new OutOfMemoryError(sMessage);
        }
        Debug.message(this, "Finished reading from input stream");
        return byteBuffer.array();
    }

    /**
     * Set by the constructor and reported as the client number in every result.
     */
    int m_clientNum = 0;
    ProjectModule m_projModule = null;
}
