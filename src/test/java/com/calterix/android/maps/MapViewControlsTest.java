package com.calterix.android.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * MapView's own controls over the stand-in's hall (stubs/data): its POI layer, annotation, level
 * wheel, compass and my-location button, drawn as its loop thread would and tapped like a user.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapViewControlsTest {
	private static final double LAT = 47.52, LON = 9.74;
	private MapView mapView;
	private Bitmap bitmap;
	private int width, height;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		mapView = new MapView(activity, "KEY");
		activity.setContentView(mapView);
		shadowOf(Looper.getMainLooper()).idle();
		width = mapView.getWidth();
		height = mapView.getHeight();
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		mapView.setMinZoomLevel(23);
		mapView.animateTo(new GeoPoint(LAT, LON), 19);
		drawUntil(() -> mapView.getZoomLevel() == 19 && mapView.getBuilding() != null && ResourceBitmaps.getInstance(mapView).isLoaded());
	}

	/** Draws a frame every 50 ms, as the loop thread does, until the condition holds. */
	private void drawUntil(BooleanSupplier condition) {
		for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean();) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			mapView.onMyDraw(new Canvas(bitmap));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			SystemClock.sleep(0);
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		mapView.onMyDraw(new Canvas(bitmap));
	}

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		mapView.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	private void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	/** The buttons' unit: dp in pixels divided by 1.5 (the density is taken once per process). */
	private static float unit(float value) {
		return MapResolutionTools.transformDPToPixel(value) / 1.5f;
	}

	/** Metres east and north of the hall's centre on the screen. */
	private Point pixels(double east, double north) {
		return mapView.getProjection().toPixels(LAT + north / 111200.0, LON + east / 75170.0);
	}

	@Test
	public void poiAndAnnotationTapsReachTheirListeners() {
		List<POIInfo> pois = new ArrayList<POIInfo>();
		List<Object> annotations = new ArrayList<Object>();
		// every POI icon is loaded, the taxi's too
		assertEquals(32, ResourceBitmaps.getInstance(mapView).getBitmapTaxi().getWidth());
		mapView.setDisplayPOIs(true);
		mapView.setOnPOIClickListener(poi -> pois.add(poi));
		mapView.setMapAnnotation(new MapAnnotation(LAT, LON, 0, "Hall 1", "Stand A01", "TAG"));
		mapView.setOnAnnotationClickListener(tag -> annotations.add(tag));
		// the toilets of mappois.txt, drawn once the POIS tiles are loaded
		Point toilets = pixels(30, -20);
		drawUntil(() -> bitmap.getPixel(toilets.x, toilets.y) != bitmap.getPixel(toilets.x - 40, toilets.y + 40));

		tap(toilets.x, toilets.y);
		assertEquals(1, pois.size());
		assertEquals("Toilets", pois.get(0).getPropertiesByKey().get("NAME"));
		assertEquals(0, pois.get(0).getLevel());
		Point centre = pixels(0, 0);
		tap(centre.x - 80, centre.y + 60);
		assertNull(pois.get(1));

		// the annotation's bubble stands above its point
		tap(centre.x, centre.y - 20);
		assertEquals(List.of("TAG"), annotations);
		// on the upper floor neither the annotation nor the toilets of the ground floor are there
		mapView.setLevel(1);
		drawUntil(() -> true);
		tap(centre.x, centre.y - 20);
		assertEquals(1, annotations.size());
	}

	@Test
	public void levelWheelSwitchesTheFloor() {
		mapView.setDisplayButtonLevelWheel(true);
		drawUntil(() -> true);
		assertEquals(0, mapView.getLevel());
		// the wheel's marker sits at the right edge, half way down; a drag up turns to the next level
		float x = width - MapResolutionTools.transformDPToPixel(30), y = height / 2;
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_MOVE, x, y - 30);
		drawUntil(() -> true);
		touch(MotionEvent.ACTION_MOVE, x, y - 60);
		drawUntil(() -> true);
		touch(MotionEvent.ACTION_UP, x, y - 60);
		drawUntil(() -> mapView.getLevel() == 1);
		assertEquals(MapTrackingMode.None, mapView.getTrackingMode());
	}

	@Test
	public void compassAndMyLocationButton() {
		mapView.setMyLocation(new MyLocation(LAT, LON, 0, 10, true));
		// the my-location button at the lower right: hidden, a tap there leaves the tracking alone
		float x = width - unit(60), y = height - unit(50);
		tap(x, y);
		assertEquals(MapTrackingMode.None, mapView.getTrackingMode());
		mapView.setDisplayButtonMyPosition(true);
		drawUntil(() -> true);
		MapTrackingMode[] modes = { MapTrackingMode.Position, MapTrackingMode.PositionAndCompass, MapTrackingMode.None };
		for (MapTrackingMode mode : modes) {
			tap(x, y);
			assertEquals(mode, mapView.getTrackingMode());
		}

		// a turned map shows the compass at the upper left; a tap turns it back north
		sleep(1300);
		assertTrue(mapView.animateToRotationInDegrees(90));
		drawUntil(() -> Math.abs(mapView.getRotationInDegrees() - 90) < 0.01);
		sleep(1300);
		tap(unit(50), unit(150));
		drawUntil(() -> Math.abs(mapView.getRotationInDegrees()) < 0.01);
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}
}
