/*
 * Shows a block of HTML in a WebView as a pushed sub-page and, when asked, adds a row with a
 * toggle that switches Google Analytics tracking on or off. The constructor stores the title, HTML
 * and analytics flag and names the sub-page after the title. onCreateView loads the HTML, sends
 * every tapped link to a new WebFragment, and builds the toggle row only for the flag "TRUE" in
 * any letter case. The user's choice is kept in the activity's private preferences under one key
 * and is applied to the tracker again each time the view is built.
 */
package com.calterix.android.meplan.more;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.calterix.android.meplan.MainActivity;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.fragments.FairFragment;
import com.calterix.android.meplan.fragments.FragmentTools;
import com.calterix.android.meplan.web.WebFragment;

@SuppressLint("ValidFragment")
public class HTMLFragment extends FairFragment {

	/**
	 * All four values are fixed at construction; googleAnalytics is a text flag, and a null value
	 * is treated the same as any value other than "TRUE".
	 */
	private final String title, htmlContent, googleAnalytics, url;

	private View rootView;
	private ToggleButton gaButton;
	/**
	 * Preference key for the user's tracking choice; a missing entry is read as tracking enabled.
	 */
	private static final String GA_SETTING = "GA-Setting";

	public HTMLFragment(String title, String htmlContent,
			String googleAnalytics, String url) {
		this.title = title;
		this.htmlContent = htmlContent;
		this.googleAnalytics = googleAnalytics;
		this.url = url;
		// The title also becomes the sub-page name.
		setSubPageName(title);
	}

	@Override
	public String getTitle(Context context) {
		return title;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_html, container, false);

		getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);

		WebView wv = (WebView) rootView.findViewById(R.id.textContent);
		// links inside the HTML content open in a separate web fragment
		wv.setWebViewClient (new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url){
				// Returning true stops the WebView from loading the link itself, so the URL opens
				// only in the pushed WebFragment.
				WebFragment webFragment = new WebFragment("", url, null);
				FragmentTools.pushChild(webFragment);
				return true;
			}
		});

		wv.getSettings().setDefaultTextEncodingName("utf-8");
		// Given with a base URL, the content is not read as a URL, so a '#' in it cannot cut it off.
		wv.loadDataWithBaseURL(null, this.htmlContent, "text/html", "utf-8", null);

		// For a null, "false" or any other flag the page is just the HTML, and the method returns
		// before any toggle is built.
		if (googleAnalytics == null
				|| !googleAnalytics.equalsIgnoreCase("TRUE"))
			return rootView;

		Context ctxt = inflater.getContext();

		LinearLayout ll = new LinearLayout(ctxt);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		lp.setMargins(30, 30, 30, 30);
		ll.setLayoutParams(lp);

		TextView tv = new TextView(ctxt);
		tv.setText("Google Analytics");
		LayoutParams lp1 = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp1.setMargins(0, 0, 30, 0);
		tv.setLayoutParams(lp1);
		ll.addView(tv);

		gaButton = new ToggleButton(ctxt);
		LayoutParams lp2 = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		gaButton.setLayoutParams(lp2);

		// Both are final so the change listener below can still use them after onCreateView
		// returns.
		final GoogleAnalytics ga = GoogleAnalytics.getInstance(ctxt);
		final SharedPreferences pref = MainActivity.getInstance()
				.getPreferences(Context.MODE_PRIVATE);

		// With no saved choice the default is true, so on a first visit the opt-out is set to
		// false and the button shows as checked.
		boolean gaActive = pref.getBoolean(GA_SETTING, true);
		// The saved choice is applied here on every view build, so the tracker follows it even if
		// the toggle is never touched.
		ga.setAppOptOut(!gaActive);
		gaButton.setChecked(gaActive);

		gaButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The opt-out is the inverse of the checked state: checked means tracking on.
				ga.setAppOptOut(!isChecked);

				SharedPreferences.Editor editor = pref.edit();
				editor.putBoolean(GA_SETTING, isChecked);
				// commit writes synchronously, so the choice is stored before the handler returns.
				editor.commit();
			}
		});
		ll.addView(gaButton);

		LinearLayout layout1 = (LinearLayout) rootView
				.findViewById(R.id.htmlLayout);
		// The toggle row is appended at the end of the htmlLayout container, after what the layout
		// already holds.
		layout1.addView(ll);

		return rootView;
	}

}
