/*
 * Fetches tweets for one account or one hashtag on a minimum-priority worker thread. The list is
 * delivered to the delegate on the UI thread. A modal progress dialog can be shown while the fetch
 * runs and is dismissed on the UI thread just before the delegate is called. Set the delegate
 * before calling load.
 */
package com.calterix.android.meplan.twitter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.calterix.android.geoitems.GeoItem;

import java.util.ArrayList;

public class TwitterLoader {
	private final String userName;
	private final String hashTag;
	private final Activity activity;

	private ProgressDialog pd;

	public boolean isShowLoading() {
		return showLoading;
	}

	public void setShowLoading(boolean showLoading) {
		this.showLoading = showLoading;
	}

	public ITwitterLoader getDelegate() {
		return delegate;
	}

	public void setDelegate(ITwitterLoader delegate) {
		this.delegate = delegate;
	}

	private ITwitterLoader delegate;

	private ArrayList<GeoItem> result = new ArrayList<>();

	private boolean showLoading = true;

	public TwitterLoader(Activity activity, String userName, String hashTag) {
		this.userName = userName;
		this.hashTag = hashTag;
		this.activity = activity;
	}

	/**
	 * Runs on the worker thread; result is written here and read later on the UI thread inside the
	 * posted runnable.
	 */
	private void doLoading(final boolean hashTags) {
		TwitterWebService webservice = new TwitterWebService();

		if (hashTags) {
			result = webservice.getHashTags(hashTag);
		} else {
			result = webservice.getTweets(userName);
		}

		// Without an activity nothing is posted, so the delegate is never called and the dialog
		// stays open.
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (pd != null) {
						pd.dismiss();
					}

					if (delegate != null) {
						delegate.onTweetsLoaded(TwitterLoader.this, result);
					}
				}
			});
		}
	}

	/**
	 * The activity parameter is used only for the dialog; the callback is posted through the
	 * activity given to the constructor.
	 */
	public void load(Activity activity, final boolean hashTags) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				doLoading(hashTags);
			}
		});

		// keep this processing in the background thread -> don't eat up all
		// ui-thread performance
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();

		// if required, start some loading dialog
		if (showLoading) {
			pd = new ProgressDialog(activity);
			pd.setTitle("Info");
			pd.setMessage("Getting data ...");
			// Back cannot close the dialog. The Cancel button only dismisses it; the fetch keeps
			// running and the delegate is still called.
			pd.setCancelable(false);
			pd.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			pd.show();
		}
	}

	public String getUserName() {
		return userName;
	}
}
