/*
 * Holds the outcome of one check of a site: the site checked, the time, the cookies and post data
 * sent, the response header, body bytes, code and message, and the client and connection counts.
 * The constructor fixes most values. Success, loop count, average response time and note are set
 * afterwards through setters, so a report should be built only once those are filled in. toString
 * renders the record as localized text in up to three optional sections (summary, header and
 * body), using label constants looked up when the class loads.
 */
package com.eg.app;

import com.eg.main.Application;

import java.nio.ByteBuffer;
import java.util.Date;

public class SiteCheckResultsInfo  
{
	/**
	 * Labels are read once at class initialization from the application's resources; the section
	 * titles carry their own blank lines, so sections are separated without extra appends.
	 */
	public static final String SITE_SUMMARY = Application.getResource().getString("SC.SiteSummary") + "\n\n";
	public static final String FAILURE_SUMMARY = Application.getResource().getString("SC.FailureSummary") + "\n\n";  
	public static final String RESPONSE_HEADER = "\n\n" + Application.getResource().getString("SC.ResponseHeader") + "\n\n";
	public static final String RESPONSE_DATA = "\n\n" + Application.getResource().getString("SC.ResponseData") + "\n\n";
	public static final String RESULTS = Application.getResource().getString("SC.Results");
	public static final String DETAILS = Application.getResource().getString("SC.Details");  
	public static final String DATE_TIME_FIELD = Application.getResource().getString("SC.DateTime");
	public static final String URL_FIELD = Application.getResource().getString("SC.URL");
	public static final String	HTTP_RESPONSE_CODE = Application.getResource().getString("SC.ResponseCode");
	public static final String HTTP_RESPONSE_MESS = Application.getResource().getString("SC.ResponseMessage");
	public static final String COOKIES_SENT = Application.getResource().getString("SC.CookiesSent");	
	public static final String HASH_CODE = Application.getResource().getString("SC.HashCode");  
	public static final String POST_DATA_SENT = Application.getResource().getString("SC.PostDataSent");  
	public static final String CLIENT_NUM = Application.getResource().getString("SC.ClientNumber");
	public static final String CONNECTIONS = Application.getResource().getString("SC.Connections");	  
	public static final String LOOP_COUNT = Application.getResource().getString("SC.LoopCount");
	public static final String RESPONSE_TIME = Application.getResource().getString("SC.ResponseTime");
	public static final String AVE_RESPONSE_TIME = Application.getResource().getString("SC.AveResponseTime");	  
	public static final String	RESPONSE_SIZE = Application.getResource().getString("SC.ResponseSize");	
	public static final String NONE = Application.getResource().getString("SC.None");
	public static final String NO_INFO = Application.getResource().getString("SC.NoInfo");
	public static final String SUCCESS = Application.getResource().getString("SC.Success");  
	public static final String FAILED = Application.getResource().getString("SC.Failed");  
	public static final String CR = "\n";
	
	/**
	 * Private, so every instance made outside this class comes through the full constructor.
	 */
	private SiteCheckResultsInfo() {}
	
    public SiteCheckResultsInfo( SiteInfo siteInfo, Date date, String cookies, long responseTime, String header, byte[] data, 
    							String note, int responseCode, String responseMess, int clientNum, int connections) 
	{
    	m_siteInfo = siteInfo;
    	m_dateTime = date;
    	m_cookies = cookies;
    	m_responseTime = responseTime;
		m_header = header;
		m_data = data;
		m_note = note;
		m_responseCode = responseCode;
		m_responseMess = responseMess;
		m_clientNum = clientNum;
		m_connections = connections;
	}

	public boolean getSuccess()
	{
		return m_success;
	}
	
	public Date getDate()
	{
		return m_dateTime;
	}	
	
	public SiteInfo getSiteInfo()
	{
		return m_siteInfo;
	}
	
	public long getResponseTime()
	{
		return m_responseTime;
	}	

	public long getAveResponseTime()
	{
		return m_aveResponseTime;
	}
	
	public String getResponseHeader()
	{
		return m_header;
	}	

	public byte[] getResponseData()
	{
		return m_data;
	}	
	
	/**
	 * Hashes the response bytes by content through ByteBuffer, so two responses with equal bytes
	 * give equal values; with no data the result is 0.
	 */
	public int getHashCode()
	{
		int result = 0;
		if ( m_data != null )
		{
			ByteBuffer byteBuffer = ByteBuffer.wrap( m_data );
			result = byteBuffer.hashCode();	
		}
		return result;
	}		
	
	public int getResponseDataLen()
	{
		// Null data counts as zero bytes.
		return (m_data == null ? 0 : m_data.length);
	}


	public String getNote()
	{
		return m_note;
	}	
	
	public void setSuccess( boolean success )
	{
		m_success = success;
	}	
	
	public void setLoopCount( long loopCount )
	{
		m_loopCount = loopCount;
	}	

	public void setAveResponseTime( long aveResponseTime )
	{
		m_aveResponseTime = aveResponseTime;
	}

	public void setNote( String note)
	{
		m_note = note;
	}

	public String toString()
	{
		return toString( true, true, true );
	}	  
	  
	public String toString( boolean summary, boolean header, boolean data )
	{
		// Starts at 1000 characters for labels and adds the header, body and note lengths, so a
		// 200-character header with a 5000-byte body reserves 6200 up front.
		int sbSize = 1000;
		if ( m_header != null )
			sbSize += m_header.length();
		if ( m_data != null )
			sbSize += m_data.length;
		if ( m_note != null )
			sbSize += m_note.length();
		
		StringBuffer sb = new StringBuffer( sbSize );

		if ( summary )
		{
			// Site URL info.
		  	if ( m_success )
		  		sb.append(SITE_SUMMARY);
		  	else 
		  		sb.append(FAILURE_SUMMARY);
		
			sb.append(CLIENT_NUM);
			sb.append(Integer.toString(m_clientNum));
			sb.append(CR);	
				
			sb.append(LOOP_COUNT);
			sb.append(Long.toString(m_loopCount));
			sb.append(CR);
			
			sb.append(CONNECTIONS);
			sb.append(Integer.toString(m_connections));
			sb.append(CR);
					
		  	sb.append(RESULTS);
		  	if ( m_success )
		  	{
		  		sb.append(SUCCESS);
		  		sb.append(CR);  		
		  	}
		  	else
		  	{
		  		// Failure information.	  	
		  		sb.append(FAILED);
		  		sb.append(CR);  	
		  	}
		
		  	if (m_note != null)
		  	{
			  	sb.append(DETAILS);  	
			  	sb.append(m_note);
			  	sb.append(CR);   		
		  	}
		  	
		  	if (m_dateTime != null)
		  	{
			  	sb.append(DATE_TIME_FIELD);
			  	sb.append(m_dateTime.toString());
			  	sb.append(CR);		  
		  	}
		  	
		  	if ( m_siteInfo != null )
		  	{
			  	sb.append(URL_FIELD);
			  	sb.append(m_siteInfo.getUrl());
			  	sb.append(CR); 	
		  	}
		  	
		  	// A code of 0 means none was recorded, so the line is left out.
		  	if (m_responseCode != 0)
		  	{
			  	sb.append(HTTP_RESPONSE_CODE);  
			  	sb.append(m_responseCode);
			  	sb.append(CR); 		  
		  	}
		  	
		  	if (m_responseMess != null)
		  	{
			  	sb.append(HTTP_RESPONSE_MESS);
			  	sb.append(m_responseMess);				  
			  	sb.append(CR); 		  
		  	}
		  		  	
		  	sb.append(COOKIES_SENT);
		  	if ( m_cookies != null)
		  		sb.append( m_cookies );		  	
		  	else
		  		sb.append( NONE );
		  	sb.append(CR);  
		  	
		  	sb.append(HASH_CODE);  	
		  	sb.append( getHashCode() );
		  	sb.append(CR);      
		  	
		  	sb.append(POST_DATA_SENT);  	
		  	// Post data counts as absent when there is no site, no post data or an empty string,
		  	// and each of these prints the none label.
		  	if ( (m_siteInfo == null) || (m_siteInfo.getPostData() == null) || (m_siteInfo.getPostData().length() == 0) )
		  		sb.append(NONE);
		  	else
		  		sb.append(m_siteInfo.getPostData());
		  	sb.append(CR);  	  

		  	// Response time starts at -1, so it is printed only for a success or a positive
		  	// measured time; the average is added only on success.
		  	if ( m_success || m_responseTime > 0 )
		  	{
			  	sb.append(RESPONSE_TIME);  	
			  	sb.append(Long.toString(m_responseTime));
			  	sb.append(CR);   	
			  	if ( m_success )
			  	{				
				  	sb.append(AVE_RESPONSE_TIME);  	
				  	sb.append(Long.toString(m_aveResponseTime));
				  	sb.append(CR);   				  	
			  	}
		  	}
				
			// The size line appears whenever a byte array is present, including a zero-length one.
			if (m_data != null)
			{
				sb.append(RESPONSE_SIZE);
				sb.append(m_data.length);
				sb.append(CR); 
			}
		}
		
		if ( header )
		{
			// Header info.
			sb.append(RESPONSE_HEADER);
			
			if (m_header != null )
				sb.append(m_header);
			else
				sb.append(NO_INFO);		
		}
		
		if ( data )
		{
			// Data info.
			sb.append(RESPONSE_DATA);			

			// An empty body prints the no-info label just as a missing one does; bytes are decoded
			// with the platform default charset.
			if ( (m_data != null) && (m_data.length > 0) )
				sb.append(new String(m_data));
			else
				sb.append(NO_INFO);			
		}
		
		return sb.toString();
	}

	//
	// Private Members
	//
	private boolean				m_success		= true; // assume true.
	private	String				m_cookies		= null;
	private String				m_header		= null;
	private byte[]				m_data			= null;
	private String				m_note			= null;
	private SiteInfo			m_siteInfo		= null;
	private Date	 			m_dateTime		= null;
	private int					m_clientNum		= 0;
	private int					m_connections	= 0;
	/**
	 * Starts at 1, so a result whose loop count was never set reports one pass.
	 */
	private long				m_loopCount			= 1;
	/**
	 * -1 marks a time that was never measured, which the response-time check in toString relies
	 * on.
	 */
	private long				m_responseTime		= -1;	
	private long				m_aveResponseTime	= 0;
	private int					m_responseCode		= 0;
	private String				m_responseMess		= null;
	
}
