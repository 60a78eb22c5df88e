/*
 * Starts the app on the fair data and checks the first screen. The root fragment is the live home
 * view titled with the app config's NAME, it lists featured exhibitors, an event and a news item,
 * and both drawers hold their sections and favourite lists.
 */
package com.calterix.android.meplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calterix.android.meplan.live.LiveFragment;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void startsWithHomeAndTheDrawers() {
		AppRunner app = AppRunner.startWithFairData();
		// settle lets the home content load before its texts are collected.
		app.settle(1000);

		assertTrue(app.activity.getRootFragment() instanceof LiveFragment);
		assertEquals(app.fair().appConfig.getProperty("NAME"), app.title());
		List<String> home = app.screen();
		for (String expected : new String[] { "Featured exhibitors", "Acme Sensors", "Bluewave Software", "Opening of the fair",
				"Acme shows its smallest sensor" })
			assertTrue(expected + " in " + home, home.contains(expected));

		List<String> left = app.rows(R.id.listDrawerLeft);
		assertTrue(left.toString(), left.contains("Exhibitors") && left.contains("Map") && left.contains("Jobs"));
		List<String> right = app.rows(R.id.listDrawerRight);
		assertTrue(right.toString(), right.contains("My exhibitors") && right.contains("My events"));
	}
}
