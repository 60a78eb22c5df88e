/*
 * Loads one station's connections on a background thread while a modal progress dialog is shown,
 * then reports back on the UI thread. load starts the thread and shows the dialog. doLoading runs
 * the web service call and posts a runnable that closes the dialog and passes the result, which
 * may be null, to the delegate.
 */
package com.calterix.android.meplan.publictransport;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import java.util.ArrayList;

public class TimetablesLoader
{
	private final Activity activity;

	private ProgressDialog pd;

	private ArrayList<Connection> result = new ArrayList<Connection>();

	private final String stationID;

	private ITimetablesLoader delegate;

	public TimetablesLoader(Activity activity, String stationID)
	{
		super();
		this.stationID = stationID;
		this.activity = activity;
	}

	public ITimetablesLoader getDelegate()
	{
		return delegate;
	}

	public void setDelegate(ITimetablesLoader delegate)
	{
		this.delegate = delegate;
	}

	private void doLoading()
	{
		TimetableWebService webservice = new TimetableWebService();
		result = webservice.getConnections(stationID);

		// The dialog and the delegate's list updates must be handled on the main thread, so the
		// result is posted there rather than delivered from the worker.
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				pd.dismiss();
				if (TimetablesLoader.this.delegate != null)
					TimetablesLoader.this.delegate.onTimetablesLoaded(TimetablesLoader.this,
							TimetablesLoader.this.result);
			}
		});
	}

	public void load(Activity activity)
	{
		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				doLoading();
			}
		});

		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();

		pd = new ProgressDialog(activity);
		pd.setTitle("Info");
		pd.setMessage("Getting data ...");
		pd.setCancelable(false);

		// Cancel only closes the dialog; the load keeps running and the delegate is still called.
		pd.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});
		pd.show();
	}

	public String getStationID()
	{
		return stationID;
	}
}
