package com.calterix.android.meplan.connection;

import android.app.Activity;

import com.calterix.android.meplan.general.Dialogs;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Date;

public class ConnectionTest
{
	/**
	 * The last time at which the internet connection problem was shown to the user
	 */
	private static Date dateLastAlert = null;

	/**
	 * Tests for an internet connection and show an error dialog to the user if the request did fail
	 * 
	 * @param activity
	 */
	public void check(final Activity activity)
	{
		// The request blocks on network I/O, so it runs on its own thread. Android does not allow
		// network access on the UI thread.
		Thread thread = new Thread(new Runnable()
		{
			public void run()
			{
				runInternal(activity);
			}
		});

		thread.start();
	}

	/**
	 * Runs the connection test. Should be invoked from any thread other then the UI-Thread.
	 * 
	 * @param activity
	 */
	private void runInternal(final Activity activity)
	{
		// The response is read in chunks of up to 100000 chars and appended, so a response of any
		// length is read in full.
		char[] buffer = new char[100000];
		String result = null;

		try
		{
			URL oracle = new URL("http://ping.webservices.example/Ping.html");
			BufferedReader in = new BufferedReader(new InputStreamReader(oracle.openStream()));
			try
			{
				StringBuilder textResult = new StringBuilder();

				int charsRead = 0;
				while (true)
				{
					charsRead = in.read(buffer);
					if (charsRead == -1)
						break;

					textResult.append(buffer, 0, charsRead);
				}

				result = textResult.toString();
			}
			finally
			{
				in.close();
			}
		}
		catch(Exception e)
		{
		}

		// Any exception leaves result null. A response that lacks the marker string also counts as
		// no connection.
		if (result == null || result.contains("2C611E30-8100-478B-86EC-EAA621609256") == false)
		{
			// The dialog must be shown on the UI thread. The throttle check runs there too, so
			// dateLastAlert is only read and written on that thread.
			activity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					if (checkDelayOverAndUpdateDateLastAlertIfNeeded())
					{
						Dialogs.showInternetConnectionError(activity);
					}
				}
			});
		}
	}

	/**
	 * Gets a value indicating whether the delay was over since the last time the alert was shown.<br>
	 * Also updates the 'dateLastAlert', if needed.
	 */
	private static boolean checkDelayOverAndUpdateDateLastAlertIfNeeded()
	{
		// Example: an alert shown at 0 s, then failures at 20 s and 31 s. Only the one at 31 s
		// shows a dialog, and it restarts the 30000 ms window.
		boolean showAlertResult = false;

		// alert never shown or last alert older than 30 seconds
		if (dateLastAlert == null || new Date().getTime() - dateLastAlert.getTime() > 30000)
		{
			// set current time and inform the caller that the delay has been over
			dateLastAlert = new Date();
			showAlertResult = true;
		}

		return showAlertResult;
	}
}
