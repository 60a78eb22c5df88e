/*
 * Drives the left drawer's browse sections through the app runner inherited from SectionTest. Each
 * test opens a section by its title, reads the rows shown, taps a row by part of its text and
 * checks the resulting title, active fragment or the URL a web view loaded. Each back() undoes one
 * screen, so a test needs as many back() calls as the screens it opened before it can read the
 * screen below. Comparing against a full List.of checks order and count, empty entries included,
 * while assertRows only names the rows that must appear.
 */
package com.calterix.android.meplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import com.calterix.android.meplan.guidedtours.GuidedTourDetailsFragment;
import com.calterix.android.meplan.jobs.JobsFragment;
import com.calterix.android.meplan.map.MapFragment;
import com.calterix.android.meplan.more.HTMLFragment;
import com.calterix.android.meplan.news.NewsDetailsFragment;
import com.calterix.android.meplan.pois.POIDetailsFragment;
import com.calterix.android.meplan.publictransport.PublicTransportDetailsFragment;
import com.calterix.android.meplan.publictransport.TimeCalculator;
import com.calterix.android.meplan.web.WebFragment;
import com.calterix.android.meplan.youtube.YouTubeFragment;
import com.google.analytics.tracking.android.GoogleAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** The left drawer's other sections: each shows the stand-in's items and leads to their details. */
@RunWith(RobolectricTestRunner.class)
public class BrowseSectionsTest extends SectionTest {
	@Test
	public void placesByCategoryHallAndAToZ() {
		app.openSection("Places");
		// The top level holds only the category headers, each followed by an empty entry that
		// rows() keeps in place.
		assertEquals(List.of("FOOD", "", "SERVICE", ""), rows());
		app.tap("FOOD");
		assertEquals(List.of("Exhibitor lounge | Hall 1, upper floor", "", "Lake Cafe | Hall 1, ground floor", ""), rows());
		app.tap("Lake Cafe");
		assertTrue(app.activity.getActiveFragment() instanceof POIDetailsFragment);
		assertEquals("Lake Cafe", app.title());
		assertRows("Where | Hall 1, ground floor", "Web");
		app.tap("Web");
		assertEquals("http://www.fair.example/visitors.html#cafe", loadedUrl());
		// Three steps back undo the web page, the place details and the FOOD list, which returns
		// to the Places root whose title is checked next.
		app.back();
		app.back();
		app.back();
		assertEquals("Places", app.title());

		// clickText switches the grouping tab. The test then reads the hall view and the A-Z view
		// of the same places.
		app.clickText("Hall");
		// Lake Cafe also lies on the ground floor but is not named here, because assertRows only
		// requires the rows it is given.
		assertRows("HALL 1, GROUND FLOOR", "Information desk | Hall 1, ground floor", "HALL 1, UPPER FLOOR", "Toilets | Hall 1, upper floor");
		app.clickText("A-Z");
		// The letter headers come from the first letters of the names: Exhibitor lounge gives E,
		// Information desk gives I, Lake Cafe and Lift give L, and Toilets gives T.
		assertRows("E", "I", "L", "T", "Lift | Hall 1, east end");
		app.tap("Information desk");
		assertRows("Where | Hall 1, ground floor");
		app.back();
		// Unlike Information desk, a tap on Lift leads to the map fragment rather than to a
		// details screen.
		app.tap("Lift");
		assertTrue(app.activity.getActiveFragment() instanceof MapFragment);
	}

	@Test
	public void newsOfTheFairAndOfExhibitors() {
		app.openSection("News");
		assertRows("Doors open at 9:00 | The fair is open daily from 9:00 to 18:00.",
				"Free shuttle from the station | Buses run every 15 minutes.");
		app.tap("Doors open");
		assertTrue(app.activity.getActiveFragment() instanceof NewsDetailsFragment);
		assertRows("Doors open at 9:00", "The fair is open daily from 9:00 to 18:00.", "Read more");
		app.tap("Read more");
		assertEquals("http://www.fair.example/news.html#open", loadedUrl());
		app.back();
		app.back();
		app.clickText("Exhibitors");
		// The Exhibitors tab shows one article, preceded by an empty entry.
		assertEquals(List.of("", "Acme shows its smallest sensor | Only two millimetres wide."), rows());
		app.tap("Acme shows");
		assertRows("Acme shows its smallest sensor");
	}

	@Test
	public void guidedToursAndTheirExhibitors() {
		app.openSection("Guided tours");
		assertRows("Hardware tour | Sensors and robots on two floors.", "Software tour | Apps and cloud services.");
		app.tap("Hardware tour");
		assertTrue(app.activity.getActiveFragment() instanceof GuidedTourDetailsFragment);
		assertRows("Hardware tour", "Exhibitors of the tour", "Show on the map", "Start the route");
		// The exhibitor list of a tour keeps the tour's name as its title.
		app.tap("Exhibitors of the tour");
		assertEquals("Hardware tour", app.title());
		assertEquals(List.of("Acme Sensors | Hall 1, stand A01", "", "Bluewave Software | Hall 1, stand A02", "",
				"Pinecone Robotics | Hall 1, stand B02"), rows());
		app.tap("Pinecone");
		// Two steps back leave the exhibitor screen and the tour's exhibitor list and return to
		// the tour details, which are titled "Guided tour".
		assertEquals("Exhibitor", app.title());
		app.back();
		app.back();
		assertEquals("Guided tour", app.title());
	}

	@Test
	public void publicTransportConnectionsAndTheirStops() {
		// Each key is a row's text up to its last " | ", and each value is the second row of that
		// connection's details. Because the departures shown vary, the test reads whichever row
		// comes first and looks up its expected stop; for example, a row that starts "RE 5 |
		// Lindau" must show "Wasserburg | 6".
		Map<String, String> stops = Map.of("Shuttle | Lakeside Fair station", "Harbour | 4", "12 | Old town", "Market | 5",
				"RE 5 | Lindau", "Wasserburg | 6", "RE 5 | Friedrichshafen", "Kressbronn | 7", "S 3 | Bregenz", "Lochau | 15");
		app.openSection("Getting here");
		// The connection list fills after the section opens, so the test polls for up to 10000 ms
		// until it has at least one row.
		app.waitFor(() -> app.topList().getAdapter().getCount() > 0, 10000);
		String first = rows().get(0);
		app.tap(first);
		assertTrue(app.activity.getActiveFragment() instanceof PublicTransportDetailsFragment);
		// The first detail row is the departure stop at "0  Min", with two spaces. The second row
		// is looked up by the tapped row's text without its last part.
		assertRows("Fair entrance bus stop | 0  Min", stops.get(first.substring(0, first.lastIndexOf(" | "))));
		app.back();

		app.clickText("Lakeside Fair station");
		// After the station tab is clicked, the previous list may still be shown, so the test
		// waits until the top row is a train line (RE 5 or S 3) and more than two rows are
		// present.
		app.waitFor(() -> rows().size() > 2 && (rows().get(0).startsWith("RE 5") || rows().get(0).startsWith("S 3")), 10000);
		first = rows().get(0);
		app.tap(first);
		assertRows("Lakeside Fair station | 0  Min", stops.get(first.substring(0, first.lastIndexOf(" | "))));
		// a stop reached after midnight
		assertEquals("10", TimeCalculator.calculateTime("23:55", "00:05"));
	}

	@Test
	public void visitorInfoPagesWithTheAnalyticsSwitch() {
		app.openSection("Visitor information");
		assertEquals(List.of("Visit", "Opening hours and tickets", "About the app", "Privacy"), rows());
		app.tap("Opening hours");
		assertEquals("http://www.fair.example/visitors.html", loadedUrl());
		app.back();
		app.tap("Privacy");
		assertTrue(app.activity.getActiveFragment() instanceof HTMLFragment);
		assertEquals("Privacy", app.title());
		// The switch starts checked. One click must set the analytics opt-out and store false
		// under GA-Setting. The default of true passed to getBoolean means a false result can only
		// come from a stored value.
		ToggleButton analytics = findToggle();
		assertTrue(analytics.isChecked());
		analytics.performClick();
		assertTrue(GoogleAnalytics.getInstance(app.activity).getAppOptOut());
		assertFalse(app.activity.getPreferences(Context.MODE_PRIVATE).getBoolean("GA-Setting", true));
	}

	/** The switch in the row added below the page. */
	private ToggleButton findToggle() {
		ViewGroup page = (ViewGroup) app.activity.getActiveFragment().getView();
		// The switch is taken by position: the second child of the last row of the fragment's root
		// view. A change to that layout's order would break the lookup.
		return (ToggleButton) ((ViewGroup) page.getChildAt(page.getChildCount() - 1)).getChildAt(1);
	}

	@Test
	public void webContainerAndJobsShowTheirPages() {
		app.openSection("Side program");
		// A drawer section replaces the root fragment, so the root fragment is checked here rather
		// than the active one.
		assertTrue(app.activity.getRootFragment() instanceof WebFragment);
		assertEquals("Side program", app.title());
		assertEquals("http://www.fair.example/program.html", loadedUrl());

		app.openSection("Jobs");
		assertTrue(app.activity.getRootFragment() instanceof JobsFragment);
		assertEquals("Jobs", app.title());
		assertEquals("http://www.fair.example/jobs.html", loadedUrl());
	}

	@Test
	public void socialMediaTwitterYouTubeAndLinks() {
		app.openSection("Social media");
		assertEquals(List.of("Twitter", "", "Videos", "", "Fair blog", "", "Photo wall"), rows());
		app.tap("Twitter");
		// The Twitter list loads asynchronously. The test waits up to 10000 ms for exactly 6 rows,
		// then checks that the fifth row (index 4) is a tweet by its author and its text.
		app.waitFor(() -> app.topList().getAdapter().getCount() == 6, 10000);
		assertTrue(rows().get(4).startsWith("@lakesidefair | ") && rows().get(4).endsWith("Set-up day: the halls are ready."));
		app.clickText("#lakesidetech");
		// The hashtag tab fills a list of 8 rows, and the fifth row now holds another author's
		// tweet.
		app.waitFor(() -> app.topList().getAdapter().getCount() == 8, 10000);
		assertTrue(rows().get(4).startsWith("@acmesensors | "));
		app.tap("Our smallest sensor");
		// The loaded URL is also passed as the failure message. It must end in a numeric status
		// id, whose value is not fixed.
		assertTrue(loadedUrl(), loadedUrl().matches("http://www.twitter.com/acmesensors/status/\\d+"));
		// Two steps back leave the tweet's page and the Twitter list and return to the Social
		// media list.
		app.back();
		app.back();

		app.tap("Videos");
		assertTrue(app.activity.getActiveFragment() instanceof YouTubeFragment);
		assertEquals("https://www.youtube.com/user/lakesidetechfair", loadedUrl());
		app.back();
		app.tap("Fair blog");
		assertEquals("Fair blog", app.title());
		assertEquals("http://www.fair.example/social.html#blog", loadedUrl());
	}
}
