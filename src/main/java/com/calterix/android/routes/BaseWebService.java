/*
 * Wraps method calls in SOAP 1.2 envelopes, POSTs them to a service URL and returns the response
 * body as text. Each call overload builds the same envelope, with the method element in the
 * service namespace, and differs only in how parameters are given and how failures are reported.
 * The Context overload also caches each response in a file, keyed by a hash of the whole request.
 * serviceURL is read when each call runs, so renameServiceUrl changes the target of every later
 * request. Each overload returns an empty string when an exception is caught.
 */
package com.calterix.android.routes;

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

class BaseWebService 
{
    /**
     * Written as the xmlns of the method element in every envelope; it is fixed for the object's
     * lifetime.
     */
    private final String serviceNamespace;
    /**
     * Read at the start of each call, so a change made by renameServiceUrl or a subclass applies
     * to the next request, not to one already running.
     */
    protected String serviceURL;

    public BaseWebService(String serviceURL, String serviceNamespace)
    {
        this.serviceURL = serviceURL;
        this.serviceNamespace = serviceNamespace;
    }

    public void renameServiceUrl(String newServiceURL)
    {
        this.serviceURL = newServiceURL;
    }

    /**
     * Each map entry becomes one child element of the method element, with the value inserted as
     * is. This overload sets no connect timeout and returns an empty string on any exception.
     */
    protected String call(String methodeName, TreeMap<String, String> params)
    {
        String query = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";

        query += "<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">";
        query += "<soap12:Body>";

        query += "<" + methodeName + " xmlns=\"" + serviceNamespace + "\">";

        // A TreeMap iterates in ascending key order, so {"b"="2", "a"="1"} is written as
        // "<a>1</a><b>2</b>" whatever the insertion order.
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
        HttpURLConnection rc = null;
        try
        {
            URL url = new URL(serviceURL);
            rc = (HttpURLConnection) url.openConnection();
            rc.setRequestMethod("POST");
            rc.setDoOutput(true);
            rc.setDoInput(true);
            rc.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            // The header counts UTF-8 bytes, not chars; for example "ü" counts as 2.
            rc.setRequestProperty("Content-Length",
                    Integer.toString(query.getBytes("UTF-8").length));

            rc.connect();
            OutputStreamWriter out = new OutputStreamWriter(
                    rc.getOutputStream());

            out.write(query, 0, query.length());

            out.flush();
            out.close();

            System.out.println("Request sent, reading response ");

            InputStreamReader read = new InputStreamReader(rc.getInputStream());

            StringBuilder sb = new StringBuilder();

            // Each read returns at most 100000 chars, so a 250000-char body takes at least three
            // reads before read returns -1 and ends the loop.
            while (true)
            {
                char[] cbuf = new char[100000];

                int sz = read.read(cbuf);

                if (sz == -1)
                {
                    break;
                }
                sb.append(cbuf, 0, sz);
            }

            read.close();
            rc.disconnect();
            return sb.toString();

        } catch (Exception e)
        {

        } finally
        {
            if (rc != null)
                rc.disconnect();
        }
        // Reached only after an exception, so callers see "" both for a failure and for an empty
        // response.
        return s;
    }

    /**
     * params must already be serialized XML and goes into the method element verbatim.
     * requiredRevision goes to DirTools.getRevisionDir to pick the cache directory.
     */
    protected String call(Context context, String methodeName, String params, int requiredRevision)
    {
        String query = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
        query += "<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">";
        query += "<soap12:Body>";
        query += "<" + methodeName + " xmlns=\"" + serviceNamespace + "\">";
        query += params;
        query += "</" + methodeName + ">";
        query += "</soap12:Body>";
        query += "</soap12:Envelope>";

        String s = "";
        HttpURLConnection rc = null;
        FileOutputStream sout = null;
        File cacheFile = null;

        try
        {
            String cacheDirPath = DirTools.getRevisionDir(context, requiredRevision);
            // The cache key is the hash of the full envelope, so the same method, namespace and
            // params give the same file name, and a repeat call is answered from disk without a
            // request.
            String fileName = cacheDirPath + "/" + HashTools.GetHash(query);

            cacheFile = new File(fileName);

            // The network is used only on a cache miss.
            if(cacheFile.exists()==false)
            {
                URL url = new URL(serviceURL);
                rc = (HttpURLConnection) url.openConnection();

                // Limits the connection attempt to 10000 ms, that is 10 seconds.
                rc.setConnectTimeout(10000);
                rc.getConnectTimeout();
                rc.setRequestMethod("POST");
                rc.setDoOutput(true);
                rc.setDoInput(true);
                rc.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
                rc.setRequestProperty("Content-Length",
                        Integer.toString(query.getBytes("UTF-8").length));

                rc.connect();
                OutputStreamWriter out = new OutputStreamWriter(
                        rc.getOutputStream());

                out.write(query, 0, query.length());

                out.flush();

                System.out.println("Request sent, reading response ");
                BufferedInputStream sin = new BufferedInputStream(rc.getInputStream());

                if(sin==null)
                    return null;

                // The cache file is created only after the response stream is open, so a failed
                // connect leaves no file behind.
                sout = new FileOutputStream(cacheFile);
                int count;
                // read from the web server and store in the byte array
                byte[] buffer = new byte[102400];
                // Copies raw bytes, so the file holds exactly what the server sent; decoding to
                // text happens only when the file is read back.
                while (true)
                {
                    count = sin.read(buffer);
                    if (count >= 0)
                        sout.write(buffer, 0, count);
                    else
                        break;
                }

                sout.flush();
                sout.close();
                // Setting sout to null marks the file as complete; the catch block deletes the
                // file only while sout is non-null, that is, after a failure during the copy.
                sout = null;
                sin.close();
                rc.disconnect();
            }

            // Fresh and cached responses are both read from the file, so both paths return text
            // decoded the same way.
            FileInputStream inputStream = new FileInputStream(cacheFile);
            InputStreamReader read = new InputStreamReader(inputStream);

            StringBuilder sb = new StringBuilder();

            while (true)
            {
                char[] cbuf = new char[100000];

                int sz = read.read(cbuf);

                if (sz == -1)
                {
                    break;
                }
                sb.append(cbuf, 0, sz);
            }
            read.close();
            return sb.toString();

        } catch (Exception e)
        {
            // Removes the partly written file so that a later call does not read a truncated
            // response as a cache hit.
            if (sout != null)
            {
                try
                {
                    sout.close();
                } catch (Exception ignored)
                {
                }
                cacheFile.delete();
            }
        } finally
        {
            if (rc != null)
                rc.disconnect();
        }
        return s;
    }

    /**
     * Same request as the three-argument overload, but without error reporting.
     */
    protected String call(String methodeName, String params)
    {
        return call(methodeName, params, (GOinError)null);
    }

    /**
     * No cache is used; every call makes a request with a 10-second connect timeout.
     */
    protected String call(String methodeName, String params, GOinError errContext)
    {
        String query = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
        query += "<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">";
        query += "<soap12:Body>";
        query += "<" + methodeName + " xmlns=\"" + serviceNamespace + "\">";
        query += params;
        query += "</" + methodeName + ">";
        query += "</soap12:Body>";
        query += "</soap12:Envelope>";

        HttpURLConnection rc = null;
        try
        {
            {
                URL url = new URL(serviceURL);
                rc = (HttpURLConnection) url.openConnection();

                rc.setConnectTimeout(10000);
                rc.getConnectTimeout();
                rc.setRequestMethod("POST");
                rc.setDoOutput(true);
                rc.setDoInput(true);
                rc.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
                rc.setRequestProperty("Content-Length",
                        Integer.toString(query.getBytes("UTF-8").length));

                rc.connect();
                OutputStreamWriter out = new OutputStreamWriter(
                        rc.getOutputStream());

                out.write(query, 0, query.length());

                out.flush();

                System.out.println("Request sent, reading response ");

                InputStreamReader read = new InputStreamReader(rc.getInputStream());

                StringBuilder sb = new StringBuilder();

                while (true)
                {
                    char[] cbuf = new char[100000];

                    int sz = read.read(cbuf);

                    if (sz == -1)
                    {
                        break;
                    }
                    sb.append(cbuf, 0, sz);
                }

                read.close();
                rc.disconnect();
                return sb.toString();
            }
        } catch (Exception e)
        {
            // Stores the exception and its message so the caller can tell a failure from an empty
            // reply; with a null errContext the only sign of failure is the empty string.
            if(errContext != null)
            {
                errContext.setException(e);
                errContext.setContext(e.getMessage());
            }
        } finally
        {
            if (rc != null)
                rc.disconnect();
        }

        return "";
    }
}
