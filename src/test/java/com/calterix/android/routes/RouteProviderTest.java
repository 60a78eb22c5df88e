package com.calterix.android.routes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A route over both floors of the hall, from the bundle the stand-in (stubs/) builds. */
@RunWith(RobolectricTestRunner.class)
public class RouteProviderTest {
	private Boolean success;

	@Test
	public void routesFromTheGroundFloorToTheUpperFloor() throws InterruptedException {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		RouteProvider provider = new RouteProvider(activity, "YOUR_ROUTE_PROVIDER_API_KEY");
		// the fair's centre (stubs/data/index.txt) on level 0 and on level 1
		ArrayList<GpsPos> positions = new ArrayList<GpsPos>();
		positions.add(new GpsPos(47.52, 9.74, 0));
		positions.add(new GpsPos(47.52, 9.74, 1));
		assertTrue(provider.calcRouteAsync(positions, (p, ok) -> success = ok));
		for (long end = System.currentTimeMillis() + 30000; success == null && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}

		assertEquals(Boolean.TRUE, success);
		Set<Integer> levels = new TreeSet<Integer>();
		for (RoutePoint point : provider.getRoutePoints().toArray())
			levels.add(point.getLevel());
		assertEquals(Set.of(0, 1), levels);
	}

	@Test
	public void aBundleAnswerThatCanNotBeReadIsNoAnswer() {
		// BundleUpdater takes any answer that is not null as the bundles to load
		assertNull(new BundleWebService().parseBundleInfo(
				"<GetBundleInfosResult><BundleInfo><LocationID>7</LocationID><BundleVersion>v2</BundleVersion></BundleInfo></GetBundleInfosResult>"));
	}
}
