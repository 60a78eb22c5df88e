/*
 * Checks how the app reacts to changed server data and to servers that are down, each test over
 * its own StandInCopy whose files it edits. The first test adds a drawer label and a news item,
 * raises the data revision, clears the revision cache and broadcasts an update, then waits for a
 * fresh, loaded FairData before reading the drawer and the news screen. The second test stops the
 * servers before the app starts.
 */
package com.calterix.android.meplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.calterix.android.meplan.data.BroadcastEvents;
import com.calterix.android.meplan.data.FairData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RefreshTest {
	@Test
	public void newRevisionReloadsAndTheDrawersShowTheNewData() throws Exception {
		// Closing the copy stops its servers and restores the proxy port, even when an assertion
		// fails.
		try (StandInCopy standIn = new StandInCopy()) {
			AppRunner app = AppRunner.startWithFairData();
			FairData loaded = app.fair();
			int revision = standIn.revision();
			standIn.append("strings.txt", "DRAWER.NEWS=Fair news");
			standIn.append("fair.txt", "[news-late]\nKIND=MEPLAN_NEWS\nNAME=Late opening on Friday");
			// Appends comment lines until the revision is above the one the app loaded, so the
			// next fetch offers newer data.
			while (standIn.revision() <= revision)
				standIn.append("fair.txt", "# a newer revision");
			StandInCopy.forgetRevision();
			app.activity.sendBroadcast(new Intent(BroadcastEvents.ACTION_UPDATE_FAIR_DATA));
			// Comparing references detects a new FairData object; the second condition waits until
			// its providers have loaded.
			app.waitFor(() -> app.fair() != loaded && app.fair().providersLoadedMinOneTime(), 30000);
			app.idle();
			assertTrue(app.rows(R.id.listDrawerLeft).contains("Fair news"));
			// The new DRAWER.NEWS string replaces the old "News" label rather than adding a second
			// row.
			assertFalse(app.rows(R.id.listDrawerLeft).contains("News"));
			app.openSection("Fair news");
			assertTrue(app.screen().contains("Late opening on Friday"));
		}
	}

	@Test
	public void loadErrorWithTheServersDownShowsTheConnectionDialog() throws Exception {
		try (StandInCopy standIn = new StandInCopy()) {
			standIn.stop();
			// The plain constructor is used, so the app starts against servers that are already
			// down.
			AppRunner app = new AppRunner();
			app.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 30000);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("No internet connection", shadowOf(dialog).getTitle().toString());
		}
	}
}
