package com.calterix.android.meplan.web;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calterix.android.meplan.R;
import com.calterix.android.meplan.fragments.FairFragment;

/**
 * Shows a web page inside the app: the given HTML content, or else the page at url. Links stay
 * in this view; other schemes than http(s) (twitter://, mailto:, tel:) go to the app that
 * handles them.
 */
@SuppressLint("ValidFragment")
public class WebFragment extends FairFragment {
	private final String title;
	private final String url;
	private final String content;

	public WebFragment(String title, String url, String content) {
		this.title = title;
		this.url = url;
		this.content = content;
		setSubPageName(title);
	}

	@Override
	public String getTitle(Context context) {
		return title;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_html, container, false);
		WebView webView = (WebView) rootView.findViewById(R.id.textContent);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String link) {
				return openExternally(link);
			}
		});

		if (content != null && content.length() > 0) {
			webView.getSettings().setDefaultTextEncodingName("utf-8");
			webView.loadDataWithBaseURL(url, content, "text/html; charset=utf-8", "utf-8", null);
		} else if (url != null && !openExternally(url)) {
			webView.loadUrl(url);
		}
		return rootView;
	}

	/** Hands a link that is not http(s) to another app; false for http(s) links. */
	private boolean openExternally(String link) {
		if (link.startsWith("http://") || link.startsWith("https://"))
			return false;
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
		} catch (ActivityNotFoundException ex) {
		}
		return true;
	}
}
