/*
 * Sends a form-encoded POST body over a URLConnection and returns the whole response as text. One
 * charset is used both to write the body and to read the reply. post reads the timeout and charset
 * fields on each call, so the setters affect only later requests.
 */
package com.norvivex.http;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;

/**
 * HttpMan is mainly used to manage data transaction between client and server, based on URLConnection.
 * 
 *
 */
public class HttpMan {
	private int timeOutMs; //read timeout
	private Charset charset;

	/**
	 * Constructor
	 * @param cs Charset: GB2312, US-ASCII, UTF-8 ...
	 * @param timeout read timeout
	 */
	public HttpMan(String cs, int timeout) {
		timeOutMs = timeout;
		// Charset.forName throws for an unknown or unsupported name, so a bad name fails here
		// rather than at post time.
		if(cs == null)
			charset = Charset.forName("gb2312");
		else
			charset = Charset.forName(cs);
	}
    
    public String post(String urlName, String postData) throws Exception {
    	URL url = new URL(urlName);
    	URLConnection con = url.openConnection();
    	con.setReadTimeout(timeOutMs);
    	con.setDoInput(true);
    	con.setDoOutput(true);
    	con.setUseCaches(false);
    	con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
    	OutputStreamWriter out = new OutputStreamWriter(con.getOutputStream(), charset);
    	out.write(postData);
    	out.flush();
    	// The body must be written and closed before getInputStream, which sends the request and
    	// reads the reply.
    	out.close();
    	StringBuffer sb = new StringBuffer();
    	BufferedReader in = new BufferedReader(
    			new InputStreamReader(con.getInputStream(), charset));
    	String temp;
    	while ((temp = in.readLine()) != null) {
    		// readLine drops each line terminator and a newline is added back. A non-empty reply
    		// therefore always ends with a newline, and CRLF replies come back with plain
    		// newlines.
    		sb.append(temp).append("\n");	    	
    	}
    	return sb.toString();    	
    }

	public int getTimeOutMs() {
		return timeOutMs;
	}

	public void setTimeOutMs(int timeOutMs) {
		this.timeOutMs = timeOutMs;
	}

	public Charset getCharset() {
		return charset;
	}

	public void setCharset(Charset charset) {
		this.charset = charset;
	}
}
