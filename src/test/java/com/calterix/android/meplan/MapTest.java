/*
 * Checks the map section with native graphics. Tests draw the MapView into bitmaps through
 * AppRunner.drawMap and test the pixel colours, zoom levels, centres and pins. The map's
 * projection turns geo positions into screen points, so taps and colour checks land on known
 * items. Gestures are sent as MotionEvents, and pinch builds two-finger events by hand. Each test
 * starts its own app run, and item, at and openMap are shared helpers.
 */
package com.calterix.android.meplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.calterix.android.geoitems.GeoAreaItem;
import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.geoitems.GeoPoint;
import com.calterix.android.geoitems.GeoPosItem;
import com.calterix.android.maps.MapView;
import com.calterix.android.meplan.data.MeplanLocationProvider;
import com.calterix.android.meplan.data.NamedGeoPoint;
import com.calterix.android.meplan.data.PosSource;
import com.calterix.android.meplan.exhibitors.ExhibitorDetailsFragment;
import com.calterix.android.meplan.favorites.FavoriteTools;
import com.calterix.android.meplan.general.HeaderButtonsView;
import com.calterix.android.meplan.map.MapCategoriesOverlay;
import com.calterix.android.meplan.map.MapFragment;
import com.calterix.android.meplan.map.MapResolutionTools;
import com.calterix.android.meplan.map.NavigationActivity;
import com.calterix.android.meplan.pois.POIDetailsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The Maps section and "show on map" with the stand-in's hall of two floors (stubs/data). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class MapTest {
	// the tile colours of the two floors (stubs/data/index.txt)
	private static final int GROUND_FLOOR = 0xe9e4d6, UPPER_FLOOR = 0xd5e3f0;

	/**
	 * Adds up the absolute red, green and blue differences and accepts totals below 12; alpha is
	 * ignored, so frame pixels compare with the plain RGB constants. For example, 0xeae3d8 against
	 * 0xe9e4d6 differs by 1 + 1 + 2 = 4, which counts as near.
	 */
	private static boolean near(int colour, int rgb) {
		return Math.abs(Color.red(colour) - Color.red(rgb)) + Math.abs(Color.green(colour) - Color.green(rgb))
				+ Math.abs(Color.blue(colour) - Color.blue(rgb)) < 12;
	}

	private static Point at(MapView map, GeoPoint pos) {
		return map.getProjection().toPixels(pos.getLatitude(), pos.getLongitude());
	}

	private static GeoPosItem item(AppRunner app, String name) {
		// Only positioned items can match, and an item that is missing fails the test at once.
		for (GeoItem item : app.fair().geoItemByUID.values())
			if (item.getProperty("NAME").equals(name) && item instanceof GeoPosItem)
				return (GeoPosItem) item;
		throw new AssertionError("no " + name);
	}

	private static MapView openMap(AppRunner app) {
		app.openSection("Map");
		MapView map = AppRunner.find(app.activity.getActiveFragment().getView(), MapView.class);
		// Drawing 20 frames after opening lets the map lay out and load its tiles before any
		// pixels or levels are read.
		app.drawMap(map, 20);
		return map;
	}

	/** Taps an item on the map, then the bubble that then stands 20 dp above it. */
	private static void tapItemAndBubble(AppRunner app, MapView map, GeoPoint pos) {
		Point px = at(map, pos);
		app.tap(map, px.x, px.y, 1);
		// Two frames are drawn so that the bubble exists before the second tap. That tap is 25 dp
		// up, converted to pixels for the screen density.
		app.drawMap(map, 2);
		app.tap(map, px.x, px.y - MapResolutionTools.transformDPToPixel(25), 1);
	}

	private static void pinch(AppRunner app, MapView map, float cx, float cy) {
		long down = SystemClock.uptimeMillis();
		// Half-distances from the centre for each step, so the two fingers spread from 100 px
		// apart to 400 px apart.
		float[][] steps = { { 50, 50 }, { 100, 100 }, { 200, 200 } };
		for (int i = 0; i < steps.length; i++) {
			float b = steps[i][1];
			MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
			MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
			// The second pointer needs id 1, distinct from the first pointer's default id 0.
			props[1].id = 1;
			coords[0].x = cx - b;
			coords[1].x = cx + b;
			coords[0].y = coords[1].y = cy;
			// The first step puts one finger down, then the second with POINTER_DOWN at index 1.
			// Later steps send MOVE events 50 ms apart with both pointers.
			if (i == 0) {
				map.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
				map.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
						2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
			} else
				map.dispatchTouchEvent(MotionEvent.obtain(down, down + 50 * i, MotionEvent.ACTION_MOVE, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
			app.drawMap(map, 1);
		}
		// The second finger lifts first with POINTER_UP at index 1, then the last finger lifts
		// with UP at the centre, closing the gesture.
		map.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2,
				new MotionEvent.PointerProperties[] { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() },
				new MotionEvent.PointerCoords[] { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() }, 0, 0, 1, 1, 0, 0, 0, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(down, down + 250, MotionEvent.ACTION_UP, cx, cy, 0));
		app.drawMap(map, 10);
	}

	@Test
	public void mapShowsTheTilesAndFollowsDragPinchDoubleTapAnd3D() {
		AppRunner app = AppRunner.startWithFairData();
		MapView map = openMap(app);
		assertEquals("Map", app.title());
		Bitmap frame = app.drawMap(map, 1);
		assertTrue(near(frame.getPixel(10, 10), GROUND_FLOOR));
		// The map opens at zoom 16, and the top-left pixel has the ground floor's tile colour.
		assertEquals(16, map.getZoomLevel());
		float cx = map.getWidth() / 2, cy = map.getHeight() / 2;

		// Tap count 2 makes a double tap, which takes the zoom from 16 to 18. The pinch then
		// reaches 20.
		app.tap(map, cx, cy, 2);
		app.drawMap(map, 20);
		assertEquals(18, map.getZoomLevel());
		pinch(app, map, cx, cy);
		assertEquals(20, map.getZoomLevel());

		double lon = map.getMapCenter().getLongitude(), lat = map.getMapCenter().getLatitude();
		// The drag runs from cx+200 through cx+100 to cx-200 on one line, so the finger moves
		// left. The centre's longitude must grow, while its latitude stays within 1e-6.
		app.touch(map, cx + 200, cy, cx + 100, cy, cx - 200, cy);
		app.drawMap(map, 2);
		assertTrue(map.getMapCenter().getLongitude() > lon);
		assertEquals(lat, map.getMapCenter().getLatitude(), 1e-6);

		// 3DMAPS=TRUE in the stand-in's app config: the toggle is there and tilts the map
		View button3D = app.activity.findViewById(R.id.button3D);
		assertEquals(View.VISIBLE, button3D.getVisibility());
		// After 30 frames the map is tilted with perspective 1.0, and the button's tag now holds
		// the 2D image id.
		button3D.performClick();
		app.drawMap(map, 30);
		assertTrue(map.isUse3D());
		assertEquals(1.0, map.getPerspective(), 1e-6);
		assertEquals(R.drawable.btn_2d, button3D.getTag());
	}

	@Test
	public void levelsSwitchTheFloorWithItsItemsAndATapOpensDetails() {
		AppRunner app = AppRunner.startWithFairData();
		// a favourite category outlines its exhibitors' stand areas: Robots is Pinecone at B02 upstairs
		for (GeoItem category : app.fair().categories1)
			if (category.getProperty("NAME").equals("Robots"))
				FavoriteTools.add(category);
		MapView map = openMap(app);
		float cx = map.getWidth() / 2, cy = map.getHeight() / 2;
		// Two double taps with frames between them zoom in far enough for the level controls and
		// item markers to show.
		app.tap(map, cx, cy, 2);
		app.drawMap(map, 20);
		app.tap(map, cx, cy, 2);
		Bitmap frame = app.drawMap(map, 80);
		assertTrue(app.screen().containsAll(java.util.List.of("Ground floor", "Upper floor")));

		// the Forum, an event place on the ground floor, has its marker
		Point forum = at(map, item(app, "Forum").getPos());
		// The pixel at the Forum's point is checked against a fixed marker colour. The message
		// prints the pixel in hex if the check fails.
		assertTrue(Integer.toHexString(frame.getPixel(forum.x, forum.y)), near(frame.getPixel(forum.x, forum.y), 0xffb886));

		// While the ground floor is shown, the pixel at corner 3 of B02's outline is plain
		// ground-floor tile, because B02 is upstairs.
		GeoPoint corner = ((GeoAreaItem) app.fair().standAreasByID.get("B02")).getPoints().get(3);
		Point outline = at(map, corner);
		assertTrue(near(frame.getPixel(outline.x, outline.y), GROUND_FLOOR));
		// stand B01 lies right above A01: a tap takes the stand of the floor shown
		tapItemAndBubble(app, map, item(app, "A01").getPos());
		assertTrue(app.activity.getActiveFragment() instanceof ExhibitorDetailsFragment);
		assertTrue(app.screen().contains("Acme Sensors"));
		app.back();

		TextView upper = null;
		// The two level controls are searched for the one reading "Upper floor", so the test does
		// not depend on their order.
		for (TextView text : new TextView[] { (TextView) app.activity.findViewById(R.id.level1Ctrl).findViewById(R.id.textLevel),
				(TextView) app.activity.findViewById(R.id.level2Ctrl).findViewById(R.id.textLevel) })
			if (text.getText().toString().equals("Upper floor"))
				upper = text;
		((View) upper.getParent()).performClick();
		frame = app.drawMap(map, 80);
		assertEquals(1, map.getLevel());
		assertTrue(near(frame.getPixel(10, 10), UPPER_FLOOR));
		// On the upper floor the same corner pixel is drawn with blue more than 60 above red,
		// unlike the upper floor's tile colour.
		int colour = frame.getPixel(outline.x, outline.y);
		assertTrue(Integer.toHexString(colour), Color.blue(colour) > Color.red(colour) + 60);

		// the lounge upstairs: its bubble opens the place's details
		tapItemAndBubble(app, map, item(app, "Exhibitor lounge").getPos());
		assertTrue(app.activity.getActiveFragment() instanceof POIDetailsFragment);
		assertTrue(app.screen().contains("Exhibitor lounge"));
	}

	@Test
	public void showOnMapCentresOnTheItemsFloorAndPinsIt() {
		AppRunner app = AppRunner.startWithFairData();
		app.openSection("Exhibitors");
		// The exhibitor row is chosen by part of its text, and the header's map button opens the
		// map at that exhibitor.
		app.clickRow(AppRunner.find(app.activity.getActiveFragment().getView(), ListView.class), "Pinecone");
		AppRunner.find(app.activity.getActiveFragment().getView(), HeaderButtonsView.class).findViewById(R.id.buttonMap).performClick();
		app.idle();
		MapView map = AppRunner.find(app.activity.getActiveFragment().getView(), MapView.class);
		app.drawMap(map, 40);
		GeoPoint b02 = item(app, "B02").getPos();
		// The map centres on B02 within 1e-6 on level 1, and the pin sits on B02 within 1e-9 on
		// the same level.
		assertEquals(1, map.getLevel());
		assertEquals(b02.getLatitude(), map.getMapCenter().getLatitude(), 1e-6);
		assertEquals(b02.getLongitude(), map.getMapCenter().getLongitude(), 1e-6);
		assertEquals(b02.getLatitude(), map.getMapPin().getLatitude(), 1e-9);
		assertEquals(1, map.getMapPin().getLevel());

		// the stand's details over the map and back: the rebuilt map follows the position again
		tapItemAndBubble(app, map, b02);
		assertTrue(app.activity.getActiveFragment() instanceof ExhibitorDetailsFragment);
		app.back();
		MapFragment mapFragment = (MapFragment) app.activity.getActiveFragment();
		map = AppRunner.find(mapFragment.getView(), MapView.class);
		MeplanLocationProvider position = MeplanLocationProvider.getInstance();
		// The position source is set to a POI at B02 on level 1, then fireKindChanged tells
		// listeners. The map that was rebuilt after going back must then show its location and the
		// label B02.
		position.setKind(PosSource.POI);
		position.setVirtualPos(new NamedGeoPoint(PosSource.POI, "B02", b02.getLatitude(), b02.getLongitude(), 1));
		MeplanLocationProvider.fireKindChanged(app.activity);
		app.drawMap(map, 40);
		assertNotNull(map.getMyLocation());
		assertEquals("B02", ((TextView) mapFragment.getView().findViewById(R.id.textLocation)).getText().toString());

		// and, once it is gone, the route item of another map opens one route planner
		app.back();
		// A second map is opened after the first has gone. Only one receiver of
		// MapCategoriesOverlay's nested classes may be registered at that point.
		openMap(app);
		// the maps that are gone left no receiver of their favourites layer behind
		assertEquals(1, shadowOf(app.activity.getApplication()).getRegisteredReceivers().stream()
				.filter(receiver -> receiver.broadcastReceiver.getClass().getEnclosingClass() == MapCategoriesOverlay.class).count());
		Menu menu = AppRunner.find(app.activity.getWindow().getDecorView(), Toolbar.class).getMenu();
		// The route menu item starts exactly one NavigationActivity for a result, so a second read
		// finds nothing.
		menu.performIdentifierAction(R.id.menuRoute, 0);
		app.idle();
		assertEquals(NavigationActivity.class.getName(), shadowOf(app.activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
		assertEquals(null, shadowOf(app.activity).getNextStartedActivityForResult());
	}
}
