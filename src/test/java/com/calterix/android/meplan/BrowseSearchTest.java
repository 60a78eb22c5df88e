/*
 * Starts the app with FairData and types queries into the action-bar search, checking the results
 * panel and list. The one-letter query "a" must bring a heading and a matching row for each kind
 * of content. An empty query hides the panel, and an unmatched one shows "Nothing found". Clicking
 * a result hides the panel and opens that exhibitor's details.
 */
package com.calterix.android.meplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.calterix.android.meplan.exhibitors.ExhibitorDetailsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The action bar's full-text search. */
@RunWith(RobolectricTestRunner.class)
public class BrowseSearchTest {
	@Test
	public void aQueryFindsEachKindAndAResultOpensItsDetails() {
		AppRunner app = AppRunner.startWithFairData();
		View panel = app.activity.findViewById(R.id.layoutSearch);
		app.search("a");
		assertEquals(View.VISIBLE, panel.getVisibility());
		List<String> results = app.rows(R.id.listSearchResult);
		// Rows are matched by prefix, so text after the expected start, such as a longer
		// description, still passes.
		for (String expected : new String[] { "Exhibitors", "Acme Sensors | Hall 1, stand A01", "Events", "Apps for fairs | Forum",
				"Conferences", "Maps on phones", "Product categories", "Hardware", "Industries", "Visitor apps", "Places",
				"Lake Cafe | Hall 1, ground floor", "Doors open at 9:00 | The fair is open daily from 9:00 to 18:00.", "Stands",
				"Stand A01" })
			assertTrue(expected + " in " + results, results.stream().anyMatch(row -> row.startsWith(expected)));

		// An empty query hides the panel instead of showing every item.
		app.search("");
		assertEquals(View.GONE, panel.getVisibility());
		app.search("zeppelin");
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals(List.of("Nothing found"), app.rows(R.id.listSearchResult));

		app.search("bluewave");
		assertEquals(List.of("Exhibitors", "Bluewave Software | Hall 1, stand A02"), app.rows(R.id.listSearchResult));
		app.clickRow((android.widget.AdapterView<?>) app.activity.findViewById(R.id.listSearchResult), "Bluewave");
		assertEquals(View.GONE, panel.getVisibility());
		assertTrue(app.activity.getActiveFragment() instanceof ExhibitorDetailsFragment);
		// The details list opened from the result must show the exhibitor with its country.
		assertTrue(AppRunner.rows(app.topList()).contains("Bluewave Software | Austria"));
	}
}
