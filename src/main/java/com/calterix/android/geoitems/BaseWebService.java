/*
 * Sends SOAP 1.2 requests by POST to a configurable endpoint and returns the response body as a
 * string. Each of the three call overloads wraps its parameters in the same envelope, with the
 * method element in the service namespace. It then posts the envelope and reads the whole reply.
 * The context overload also keeps each response in a file under a per-revision cache directory,
 * named by a hash of the envelope, so an identical request repeated in the same revision is
 * answered from disk. In every overload an exception ends the call with an empty string.
 */
package com.calterix.android.geoitems;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

public class BaseWebService {
	
	/**
	 * Written as the default xmlns of the method element in every envelope; it cannot change after
	 * construction.
	 */
	private final String serviceNamespace;
	/**
	 * Endpoint that every call posts to; it is read at each call, so a change through
	 * renameServiceUrl affects only later requests.
	 */
	protected String serviceURL;
	
	public BaseWebService(String serviceURL, String serviceNamespace) {
		super();
		this.serviceURL = serviceURL;
		this.serviceNamespace = serviceNamespace;
	}
	
	public void renameServiceUrl(String serviceURL){
		this.serviceURL = serviceURL;
	}
	
	/**
	 * params is inserted as raw XML between the method tags, so it must already be well-formed
	 * child elements. The revision selects the cache directory, so a new revision number never
	 * sees responses cached under an older one.
	 */
	protected String call(Context context, String methodeName, String params, int revision) {
		
		String query = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
		   query +=    "<soap12:Envelope " +
					   "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
					   "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +
					   "xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">";
		   query +=    "<soap12:Body>";
		   query +=       "<" + methodeName + " xmlns=\"" + this.serviceNamespace + "\">";
		   query +=          params;
		   query +=       "</" + methodeName + ">";
		   query +=    "</soap12:Body>";
		   query +=    "</soap12:Envelope>";
		   
		   String result = "";
		   try{
			   // DirTools creates the revision directory if it is missing; the file name is the
			   // hash of the whole envelope, so any change in method, namespace or params gives a
			   // different file.
			   String dir = DirTools.getRevisionDir(context, revision);
			   dir += "/"+HashTools.GetHash(query);
			   
			   final File tmpFile = new File(dir);
			   // A cache hit skips the network entirely and falls through to reading the stored
			   // file.
			   if(tmpFile.exists() == false)
			   {
				   // make web request and store response in file

				   final URL url =new URL(this.serviceURL);
				   final HttpURLConnection rc =(HttpURLConnection) url.openConnection();
				   rc.setConnectTimeout(10000);
				   rc.getConnectTimeout();

				   rc.setRequestMethod("POST");
				   rc.setDoOutput(true);
				   rc.setDoInput(true);

				   rc.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
				   // The length counts UTF-8 bytes, not characters, so a parameter holding one
				   // two-byte character such as é adds 2, not 1.
				   rc.setRequestProperty("Content-Length", Integer.toString(query.getBytes("UTF-8").length));

				   rc.connect();
				   final OutputStreamWriter out = new OutputStreamWriter(rc.getOutputStream());

				   out.write(query,0,query.length());
				   out.flush();

				   System.out.println("Request sent, reading response ");

				   final BufferedInputStream sin = new BufferedInputStream(rc.getInputStream());
				   
				   if(sin == null) return null;
				   
				   FileOutputStream sout = null;
				   boolean complete = false;
				   try {
				   sout = new FileOutputStream(tmpFile);

				   // Copies the response in 100 KB chunks straight to the cache file, writing only
				   // the c bytes that each read returns.
				   final byte[] b = new byte[100*1024];
				   int c;

				   while ((c = sin.read(b)) >= 0)
					   sout.write(b, 0, c);
				   sout.flush();
				   // Set only after every byte is written and flushed; the finally block relies on
				   // it.
				   complete = true;
				   } finally {
					   if (sout != null) {
						   try {
							   sout.close();
						   } catch (IOException e) {
							   complete = false;
						   }
					   }
					   // Removes a partly written file when copying or closing failed, since a
					   // surviving file would be taken as a complete cached response by the next
					   // call.
					   if (!complete) tmpFile.delete();
					   rc.disconnect();
				   }
			   }
			   
			   // read from file
			   
			   FileInputStream inputStream = new FileInputStream(tmpFile);
			   final InputStreamReader read= new InputStreamReader(inputStream);
			    final StringBuilder sb = new StringBuilder();
			    try {
			    // Reads the cached file, whether just written or already present, in chunks of up
			    // to 100000 chars until read returns -1.
			    while (true) {
				    char[] chars = new char[100000];
				    int count = read.read(chars);
				    if (count == -1) break;
				    sb.append(chars,0,count);
			    }
			    } finally {
			    read.close();
			    }

			    result = sb.toString();
			    return result;	   
			   
		   }catch(Exception ex){}

		   // Reached only when an exception was thrown, with result still empty.
		   return result;
	}
	
	/**
	 * Builds one child element per map entry, then posts without caching and without setting a
	 * connect timeout.
	 */
	protected String call(String methodeName, TreeMap<String,String> params) {
		
		String query = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
		   query +=    "<soap12:Envelope " +
					   "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
					   "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +
					   "xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">";
		   query +=    "<soap12:Body>";
		   query +=       "<" + methodeName + " xmlns=\"" + this.serviceNamespace + "\">";
		   
		   Set<String> keys = params.keySet();
		   
		   // TreeMap yields keys in ascending order, so the elements are emitted sorted: {b=2,
		   // a=1} becomes <a>1</a><b>2</b>.
		   for (Iterator<String> itr = keys.iterator();itr.hasNext();)
	        {
	            String key = itr.next();
	            String value = params.get(key);
	            
	            query += "<"+key+">"+value+"</"+key+">";
	            
	        }
		   
		   query +=       "</" + methodeName + ">";
		   query +=    "</soap12:Body>";
		   query +=    "</soap12:Envelope>";
		   
		   String result = "";
		   try{
			   		final URL url =new URL(this.serviceURL);
			   		final HttpURLConnection rc =(HttpURLConnection) url.openConnection();
			   
			   		rc.setRequestMethod("POST");
			   
			   		rc.setDoOutput(true);
			   		rc.setDoInput(true);
			   
			   		rc.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			   		rc.setRequestProperty("Content-Length", Integer.toString(query.getBytes("UTF-8").length));
			   
			   		rc.connect();			   
			   		final OutputStreamWriter out = new OutputStreamWriter(rc.getOutputStream());
			   
			   		out.write(query,0,query.length());
			   		out.flush();
			   		out.close();
			   
				   		System.out.println("Request sent, reading response ");
			   
				   		final InputStreamReader read= new InputStreamReader(rc.getInputStream());
				   		final StringBuilder sb = new StringBuilder();
				   		while (true) {
					   		char[] chars = new char[100000];
					   		int count = read.read(chars);
					   		if (count == -1) break;
					   		sb.append(chars,0,count);
				   		}
			   
				   		read.close();
				   		rc.disconnect();			
			   
				   		result = sb.toString();
				   		return result;
		   
		   }catch(Exception ex){}

		   
		   return result;
	}
	 
	/**
	 * Same envelope and request as the caching overload, but it always goes to the network and
	 * returns the body directly.
	 */
	protected String call(String methodeName, String params) {
		
		String query = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
		   query +=    "<soap12:Envelope " +
					   "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
					   "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +
					   "xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">";
		   query +=    "<soap12:Body>";
		   query +=       "<" + methodeName + " xmlns=\"" + this.serviceNamespace + "\">";
		   query +=          params;
		   query +=       "</" + methodeName + ">";
		   query +=    "</soap12:Body>";
		   query +=    "</soap12:Envelope>";
		   
		   String result = "";
		   try{
		   final URL url =new URL(this.serviceURL);
		   final HttpURLConnection rc =(HttpURLConnection) url.openConnection();
		   rc.setConnectTimeout(10000);
		   rc.getConnectTimeout();
		   
		   
		   rc.setRequestMethod("POST");
		   rc.setDoOutput(true);
		   rc.setDoInput(true);
		   
		   rc.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		   rc.setRequestProperty("Content-Length", Integer.toString(query.getBytes("UTF-8").length));
		   rc.connect();
		   
		   final OutputStreamWriter out = new OutputStreamWriter(rc.getOutputStream());
		   
		   out.write(query,0,query.length());
		   out.flush();
		   
		   System.out.println("Request sent, reading response ");
		   
		   
		   
		   final InputStreamReader read= new InputStreamReader(rc.getInputStream());
		   final StringBuilder sb = new StringBuilder();
		   while (true) {
			   char[] chars = new char[100000];
			   int count = read.read(chars);
			   if (count == -1) break;
			   sb.append(chars,0,count);
		   }
		   
		   

		   read.close();
		   rc.disconnect();
		   
		   
		   result = sb.toString();
		   return result;
		   }catch(Exception ex){}
		   
		   return result;
	}
}
