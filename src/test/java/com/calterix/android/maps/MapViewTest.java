/*
 * Lays a MapView out at 400 by 600 pixels, centred on one point at zoom 17, and tests its
 * projection and pinch zoom. setUp calls doNextAnimations until it returns false, so the animated
 * move is complete before any test reads the projection or the zoom. The event helper builds
 * multi-pointer MotionEvents, which the pinch test feeds through onTouchEvent as a full two-finger
 * gesture.
 */
package com.calterix.android.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapViewTest {
	private MapView mapView;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		mapView = new MapView(activity, "KEY");
		activity.setContentView(mapView);
		// Measuring and laying out by hand gives the view a fixed size, which places the map
		// centre on a known pixel.
		mapView.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
		mapView.layout(0, 0, 400, 600);
		mapView.setMinZoomLevel(23);
		mapView.animateTo(new GeoPoint(48.137, 11.575), 17);
		// Each call advances the animation by one step; the 20 ms sleeps let time-based steps
		// progress.
		while (mapView.doNextAnimations()) {
			SystemClock.sleep(20);
		}
	}

	@Test
	public void geoPositionsBecomePixelsAndBack() {
		Projection projection = mapView.getProjection();
		// The centre geo point maps to half the width and half the height: 400 / 2 = 200 and 600 /
		// 2 = 300.
		Point centre = projection.toPixels(48.137, 11.575);
		assertEquals(200, centre.x);
		assertEquals(300, centre.y);

		// A point further east on the same latitude must lie right of the centre, on the same row.
		Point east = projection.toPixels(48.137, 11.576);
		assertTrue(east.x > 200);
		assertEquals(300, east.y);

		GeoPoint back = projection.fromPixels(east.x, east.y);
		assertEquals(48.137, back.getLatitude(), 1e-5);
		assertEquals(11.576, back.getLongitude(), 1e-5);
	}

	/**
	 * The xy values are read in pairs, one pair per pointer, with pointer IDs 0, 1 and so on.
	 * Because count = xy.length / 2, a trailing odd value is ignored.
	 */
	private MotionEvent event(long down, int action, float... xy) {
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void pinchOutZoomsIn() {
		int zoom = mapView.getZoomLevel();
		long down = SystemClock.uptimeMillis();
		mapView.onTouchEvent(event(down, MotionEvent.ACTION_DOWN, 150, 300));
		// The action carries pointer index 1 in its index bits, which tells the view that the
		// second finger went down.
		mapView.onTouchEvent(event(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150, 300, 250, 300));
		// The fingers start 100 pixels apart (150 to 250) and end 400 apart (0 to 400). Both stay
		// on y 300 with their midpoint at x 200, the view centre, so the map centre should not
		// drift.
		mapView.onTouchEvent(event(down, MotionEvent.ACTION_MOVE, 100, 300, 300, 300));
		mapView.onTouchEvent(event(down, MotionEvent.ACTION_MOVE, 0, 300, 400, 300));
		mapView.onTouchEvent(event(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 300, 400, 300));
		mapView.onTouchEvent(event(down, MotionEvent.ACTION_UP, 0, 300));

		// the fingers spread fourfold: two levels closer, about the same centre
		assertEquals(zoom + 2, mapView.getZoomLevel());
		GeoPoint centre = mapView.getMapCenter();
		assertEquals(48.137, centre.getLatitude(), 1e-4);
		assertEquals(11.575, centre.getLongitude(), 1e-4);
	}
}
