package com.calterix.android.routes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Directions and distances along a route from the stand-in's bundle (stubs/data/routes.txt). */
@RunWith(RobolectricTestRunner.class)
public class RouteInfoProviderTest {
	private Boolean success;

	@Test
	public void announcesTheLiftThenTheDistanceToTheDestination() throws InterruptedException {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		RouteProvider provider = new RouteProvider(activity, "YOUR_ROUTE_PROVIDER_API_KEY");
		// from the corridor's west end on the ground floor (50 m west, 5 m south of the centre) to
		// the workshop room upstairs (35 m east, 10 m north), by the lift at the east end
		ArrayList<GpsPos> positions = new ArrayList<GpsPos>();
		positions.add(new GpsPos(47.52 - 5 / 111200.0, 9.74 - 50 / 75170.0, 0));
		positions.add(new GpsPos(47.52 + 10 / 111200.0, 9.74 + 35 / 75170.0, 1));
		assertTrue(provider.calcRouteAsync(positions, (p, ok) -> success = ok));
		for (long end = System.currentTimeMillis() + 30000; success == null && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertEquals(Boolean.TRUE, success);

		RouteInfoProvider info = new RouteInfoProvider(provider);
		RoutePoint[] points = provider.getRoutePoints().toArray();
		int up = 0;
		while (points[up].getLevel() == 0)
			up++;
		RoutePoint start = points[0], liftBelow = points[up - 1], upstairs = points[up + 1], destination = points[points.length - 1];

		RouteInfoItem atStart = info.getInfo(start.getLatitude(), start.getLongitude(), 0, "Workshop room");
		assertEquals(RouteInfoItemKind.WayDirections, atStart.getKind());
		assertEquals("In 150m go upstairs to floor 1", atStart.getText());
		assertEquals("In < 10m go upstairs to floor 1", info.getInfo(liftBelow.getLatitude(), liftBelow.getLongitude(), 0, "Workshop room").getText());
		// upstairs no further floor change lies ahead (the room's route node has a KIND, as the lift's)
		RouteInfoItem onTheWay = info.getInfo(upstairs.getLatitude(), upstairs.getLongitude(), 1, "Workshop room");
		assertEquals(RouteInfoItemKind.Info, onTheWay.getKind());
		assertEquals("50m to \"Workshop room\"", onTheWay.getText());
		assertEquals("You have reached your destination \"Workshop room\"",
				info.getInfo(destination.getLatitude(), destination.getLongitude(), 1, "Workshop room").getText());
	}
}
