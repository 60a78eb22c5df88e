/*
 * Shows the web page named by the JOBS-URL app configuration entry in a WebView with JavaScript
 * on, while a progress dialog covers the load. The dialog opens in onCreateView and closes through
 * its Cancel button or when the WebViewClient reports the page finished. onDestroyView closes it
 * again if it is still showing.
 */
package com.calterix.android.meplan.jobs;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calterix.android.meplan.MainActivity;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.data.FairData;
import com.calterix.android.meplan.fragments.FairFragment;

@SuppressLint("ValidFragment")
public class JobsFragment extends FairFragment
{
	private View rootView;
	private final String title;
	private ProgressDialog pd;
	private WebView wv;

	public JobsFragment(String title)
	{
		this.title = title;
	}

	@Override
	public String getTitle(Context context)
	{
		return title;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.fragment_html, container, false);

		ActionBar actionBar = getActivity().getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		pd = new ProgressDialog(MainActivity.getInstance());
		pd.setTitle("Info");
		pd.setMessage("Getting data ...");
		// The Back key cannot dismiss the dialog; the Cancel button is the only way for the user
		// to close it.
		pd.setCancelable(false);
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

		wv = (WebView) rootView.findViewById(R.id.textContent);

		WebSettings settings = wv.getSettings();
		settings.setJavaScriptEnabled(true);
		wv.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
				// The dialog closes as soon as the page has loaded.
				pd.dismiss();
			}
		});

		String url = FairData.getInstance().appConfig.getProperty("JOBS-URL");
		System.err.println("jobs-url " + url);
		// When JOBS-URL is null or empty, nothing loads and the dialog stays until Cancel or
		// onDestroyView.
		if (url != null && url.length() > 0)
			wv.loadUrl(url);
		return rootView;
	}

	@Override
	public void onDestroyView()
	{
		// pd is still null if onCreateView never ran.
		if (pd != null && pd.isShowing())
			pd.dismiss();
		super.onDestroyView();
	}

}
