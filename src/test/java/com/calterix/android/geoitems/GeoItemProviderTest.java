/*
 * Starts a GeoItemProvider for the tile name "LOCATION" with the int array {1} inside a
 * Robolectric activity, then pumps the main looper until the callback has delivered items,
 * reported an error or a cancel, or 30 seconds have passed. OnLoaded fills the shared loaded list,
 * and OnError and OnCancel set failed; either outcome ends the wait loop. The assertions then
 * require exactly one position item and check its name, language list, latitude and location ID.
 */
package com.calterix.android.geoitems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The provider as FairData uses it, against the stand-in (stubs/, reached as the HTTP proxy). */
@RunWith(RobolectricTestRunner.class)
public class GeoItemProviderTest {
	private final ArrayList<GeoItem> loaded = new ArrayList<GeoItem>();
	private boolean failed;

	@Test
	public void deliversTheLocationOfTheFair() throws InterruptedException {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		GeoItemProvider provider = new GeoItemProvider(activity, "YOUR_API_KEY", "LOCATION", new int[] { 1 }, new IGeoItemProviderCallback() {
			public void OnLoaded(GeoItemProvider p, ArrayList<GeoItem> items) {
				loaded.addAll(items);
			}

			public void onFinished(GeoItemProvider p) {
			}

			public void OnError(GeoItemProvider p) {
				failed = true;
			}

			public void OnCancel(GeoItemProvider p) {
				failed = true;
			}
		});
		provider.start();
		// Each pass runs the queued main-looper tasks so that callbacks posted there reach the
		// listener, and the sleep gives the provider's background work time. On a timeout loaded
		// stays empty and failed stays false, so the size assertion fails instead of the test
		// hanging.
		for (long end = System.currentTimeMillis() + 30000; loaded.isEmpty() && !failed && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// stop is called before any assertion, whatever the outcome of the wait.
		provider.stop();
		// a download that is no GeoItems file is no answer
		assertNull(provider.getCachedGeoItems("http://ping.webservices.example/Ping.html"));

		assertFalse(failed);
		assertEquals(1, loaded.size());
		// The cast throws ClassCastException if the first loaded item is not a position item.
		GeoPosItem location = (GeoPosItem) loaded.get(0);
		assertEquals("Lakeside Tech Fair", location.getProperty("NAME"));
		assertEquals("DEU;ENG", location.getProperty("LCIDS"));
		assertEquals(47.52, location.getPos().getLatitude(), 1e-9);
		assertEquals(7, location.getLocationID());
	}
}
