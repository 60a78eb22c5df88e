/*
 * Builds SOAP 1.2 requests and posts them over HTTP to one endpoint, returning the response body
 * as a string. Each call wraps the method name, in the namespace given at construction, around
 * either a sorted map of simple elements or a ready-made XML fragment, and posts it to the current
 * service URL. One variant stores each response in a per-revision directory under a hash of the
 * full request, so an identical request in the same revision is read back from disk instead of the
 * network. Every variant returns an empty string when any step throws.
 */
package com.calterix.android.maps;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

class BaseWebService {
	/**
	 * Read at the start of every call, so a change through renameServiceUrl affects only requests
	 * started afterwards.
	 */
	protected String serviceURL;
	private final String serviceNamespace;
	
	public BaseWebService(String serviceURL, String serviceNamespace) {
		this.serviceURL = serviceURL;
		this.serviceNamespace = serviceNamespace;
	}

	public void renameServiceUrl(String serviceURL) {
		this.serviceURL = serviceURL;
	}
	
	/**
	 * Each map entry becomes one child element named by its key. The TreeMap yields keys in sorted
	 * order, so element order is alphabetical, not insertion order. Keys and values are pasted in
	 * as given, so the caller must supply text that is already valid inside XML.
	 */
	protected String call(String methodeName, TreeMap<String, String> params) {
		String query = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
		query += "<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">";
		query += "<soap12:Body>";
		query += "<" + methodeName + " xmlns=\"" + serviceNamespace + "\">";
		Set<String> keys = params.keySet();
		Iterator<String> itr = keys.iterator();
		while (itr.hasNext())
		{
			String key = itr.next();
			String value = params.get(key);
			query += "<" + key + ">" + value + "</" + key + ">";
		}
		query += "</" + methodeName + ">";
		query += "</soap12:Body>";
		query += "</soap12:Envelope>";
		String s = "";
		try {
			URL url = new URL(serviceURL);
			HttpURLConnection rc = (HttpURLConnection) url.openConnection();
			rc.setRequestMethod("POST");
			rc.setDoOutput(true);
			rc.setDoInput(true);
			rc.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			// Counted in UTF-8 bytes, not characters: a body containing one 'ü' gives a count one
			// higher than query.length().
			rc.setRequestProperty("Content-Length", Integer.toString(query.getBytes("UTF-8").length));
			rc.connect();
			OutputStreamWriter out = new OutputStreamWriter(rc.getOutputStream());
			out.write(query, 0, query.length());
			out.flush();
			out.close();
			System.out.println("Request sent, reading response ");
			InputStreamReader read = new InputStreamReader(rc.getInputStream());
			StringBuilder sb = new StringBuilder();
			// Reads up to 100000 chars per pass and appends only the count actually read, stopping
			// when read returns -1 at end of stream.
			while (true) {
				char[] chars = new char[100000];
				int count;
				count = read.read(chars);
				if (count != -1)
					sb.append(chars, 0, count);
				else
					break;
			}
			read.close();
			rc.disconnect();
			s = sb.toString();
		} catch (Exception e) {
		}
		return s;
	}
	
	/**
	 * Unlike the map overload, params is an XML fragment inserted verbatim, and the reply is
	 * cached on disk. The file name is the hash of the complete envelope, inside the directory for
	 * revision, so changing either the request or the revision forces a new download.
	 */
	protected String call(Context context, String methodeName, String params, int revision) {
		String query = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
		query += "<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">";
		query += "<soap12:Body>";
		query += "<" + methodeName + " xmlns=\"" + serviceNamespace + "\">";
		query += params;
		query += "</" + methodeName + ">";
		query += "</soap12:Body>";
		query += "</soap12:Envelope>";
		String s = "";
		try {
			String dirName = DirTools.getRevisionDir(context, revision);
			String fileName = dirName + "/" + HashTools.GetHash(query);
			File file = new File(fileName);
			// Only a missing file triggers a network request; an existing file, even one written
			// by an earlier run, is used as the response without contacting the server.
			if (!file.exists())
			{
	            URL url = new URL(serviceURL);
	            HttpURLConnection rc = (HttpURLConnection)url.openConnection();
	            // Connection attempts give up after 10 seconds.
	            rc.setConnectTimeout(10000);
	            rc.getConnectTimeout();
	            
		        rc.setRequestMethod("POST");
		        rc.setDoOutput(true);
		        rc.setDoInput(true);
		        rc.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		        rc.setRequestProperty("Content-Length", Integer.toString(query.getBytes("UTF-8").length));
		        rc.connect();
		        OutputStreamWriter out = new OutputStreamWriter(rc.getOutputStream());
		        out.write(query, 0, query.length());
		        out.flush();

		        System.out.println("Request sent, reading response ");
		        
		        // der reader zum lesen der antwort
		        BufferedInputStream sin = new BufferedInputStream(rc.getInputStream());
		        if (sin == null)
		        	return null;
	
	            FileOutputStream sout = new FileOutputStream(file);
	            try {
	            // Copies raw bytes, 100 KB per pass, so the cache file holds the response exactly
	            // as the server sent it.
	            byte[] buffer = new byte[100 * 1024];
	            while (true)
	            {
	            	int count = sin.read(buffer);
	            	if (count < 0)
	            		break;
	            	sout.write(buffer, 0, count);
	            }
	            sout.flush();
	            } catch (Exception e) {
	            	// A copy that fails partway removes the partial file, so the next call
	            	// downloads again instead of reading truncated XML. The rethrow lands in the
	            	// outer catch, which returns the empty string.
	            	sout.close();
	            	file.delete();
	            	throw e;
	            } finally {
	            sout.close();
	            rc.disconnect();
	            }
			}

			// Reached both after a fresh download and on a cache hit, so both paths return the
			// text as decoded from the stored file.
			FileInputStream inputStream = new FileInputStream(file);
			InputStreamReader read = new InputStreamReader(inputStream);
			StringBuilder sb = new StringBuilder();
			while (true) {
				char[] chars = new char[100000];
				int count;
				count = read.read(chars);
				if (count != -1)
					sb.append(chars, 0, count);
				else
					break;
			}
			read.close();
			s = sb.toString();
		} catch (Exception e) {
		}
		return s;
	}

	/**
	 * Same envelope as the cached overload, but posted directly each time with a 10-second connect
	 * timeout and no disk cache.
	 */
	protected String call(String methodeName, String params) {
		String query = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
		query += "<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">";
		query += "<soap12:Body>";
		query += "<" + methodeName + " xmlns=\"" + serviceNamespace + "\">";
		query += params;
		query += "</" + methodeName + ">";
		query += "</soap12:Body>";
		query += "</soap12:Envelope>";
		String s = "";
		try {
            URL url = new URL(serviceURL);
            HttpURLConnection rc = (HttpURLConnection)url.openConnection();
            rc.setConnectTimeout(10000);
            rc.getConnectTimeout();
            
	        rc.setRequestMethod("POST");
	        rc.setDoOutput(true);
	        rc.setDoInput(true);
	        rc.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
	        rc.setRequestProperty("Content-Length", Integer.toString(query.getBytes("UTF-8").length));
	        rc.connect();
	        OutputStreamWriter out = new OutputStreamWriter(rc.getOutputStream());
	        out.write(query, 0, query.length());
	        out.flush();

	        System.out.println("Request sent, reading response ");
	        
	        // der reader zum lesen der antwort
	        InputStreamReader read = new InputStreamReader(rc.getInputStream());
	        StringBuilder sb = new StringBuilder();
	        while (true) {
	            char[] chars = new char[100000];
	            int count;
	            count = read.read(chars);
	            if (count != -1)
	                sb.append(chars, 0, count);
	            else break;
	        }
	        read.close();
	        rc.disconnect();
	        s = sb.toString();
		}
		catch (Exception e) { }
        return s;
	}
}
