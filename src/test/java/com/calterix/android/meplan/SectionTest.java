package com.calterix.android.meplan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import java.util.List;

import org.junit.Before;

/** A test of a left-drawer section: the app started with its fair data, and the rows on top. */
abstract class SectionTest {
	protected AppRunner app;

	@Before
	public void start() {
		app = AppRunner.startWithFairData();
	}

	/** The rows of the list on the screen on top. */
	protected List<String> rows() {
		return AppRunner.rows(app.topList());
	}

	protected void assertRows(String... expected) {
		List<String> rows = rows();
		for (String row : expected)
			assertTrue(row + " in " + rows, rows.contains(row));
	}

	/** The page the web view of the screen on top loads. */
	protected String loadedUrl() {
		WebView web = (WebView) app.activity.getActiveFragment().getView().findViewById(R.id.textContent);
		return shadowOf(web).getLastLoadedUrl();
	}
}
