/*
 * Drives the location assistant as a chain of activities. way() clicks the map's location bar,
 * follows the assistant that starts and then the chosen way. confirm() follows that way's
 * LocationResultActivity, presses OK and hands the results back innermost first. The assistant
 * field holds the assistant opened by the last way() call, so each confirm() must follow its own
 * way(). After each choice, assertShownAt redraws the main map and compares its my-location
 * position, floor and location-bar text with the chosen place.
 */
package com.calterix.android.meplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Point;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.geoitems.GeoPoint;
import com.calterix.android.geoitems.GeoPosItem;
import com.calterix.android.maps.MapView;
import com.calterix.android.maps.MyLocation;
import com.calterix.android.meplan.favorites.FavoriteTools;
import com.calterix.android.meplan.locationassistent.LocationResultActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The location assistant opened from the map's location bar, its three ways and its result. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class LocationAssistantTest {
	private AppRunner app;
	private Activity assistant;

	/** Opens the assistant from the map's location bar and one of its ways (Map, Places, Favourites). */
	private Activity way(String name) {
		app.activity.findViewById(R.id.layoutLocationAssistent).performClick();
		assistant = app.startedBy(app.activity);
		app.clickRow((ListView) assistant.findViewById(R.id.listItems), name);
		return app.startedBy(assistant);
	}

	/** Confirms the place in LocationResultActivity; the results go back to MainActivity (code 2). */
	private String confirm(Activity way) {
		// The way activity starts LocationResultActivity. Its hint text is read before OK, and the
		// caller matches the chosen place against it.
		Activity result = app.startedBy(way);
		assertTrue(result instanceof LocationResultActivity);
		String hint = ((TextView) result.findViewById(R.id.textHint)).getText().toString();
		result.findViewById(R.id.buttonOkay).performClick();
		// Results go back in the reverse order of starting: result, then way, then assistant. Each
		// activity receives its child's answer before finishing.
		app.returnResult(result);
		app.returnResult(way);
		app.returnResult(assistant);
		return hint;
	}

	private void assertShownAt(MapView map, GeoPoint pos, String text) {
		app.drawMap(map, 40);
		MyLocation location = map.getMyLocation();
		// Latitude and longitude may differ by 2e-5 degrees, but the level must match exactly.
		assertEquals(pos.getLatitude(), location.getLatitude(), 2e-5);
		assertEquals(pos.getLongitude(), location.getLongitude(), 2e-5);
		assertEquals(pos.getLevel(), location.getLevel());
		assertEquals(text, ((TextView) app.activity.findViewById(R.id.textLocation)).getText().toString());
	}

	private GeoPosItem item(String name) {
		for (GeoItem item : app.fair().geoItemByUID.values())
			if (item.getProperty("NAME").equals(name) && item instanceof GeoPosItem)
				return (GeoPosItem) item;
		throw new AssertionError("no " + name);
	}

	@Test
	public void mapPlaceAndFavouriteBecomeThePositionOnTheMap() {
		app = AppRunner.startWithFairData();
		app.openSection("Map");
		MapView map = AppRunner.find(app.activity.getActiveFragment().getView(), MapView.class);
		assertEquals("Please choose", ((TextView) app.activity.findViewById(R.id.textLocation)).getText().toString());

		// a tap on the assistant's map, at stand A03
		Activity onMap = way("Map");
		MapView chooser = AppRunner.find(onMap.getWindow().getDecorView(), MapView.class);
		app.drawMap(chooser, 20);
		GeoPoint a03 = item("A03").getPos();
		// The chooser's projection turns A03's position into pixels, so the single tap lands on
		// that stand.
		Point px = chooser.getProjection().toPixels(a03.getLatitude(), a03.getLongitude());
		app.tap(chooser, px.x, px.y, 1);
		onMap.findViewById(R.id.buttonOK).performClick();
		confirm(onMap);
		assertShownAt(map, a03, "On the map");

		// a search of the places
		Activity places = way("Places");
		((EditText) places.findViewById(R.id.editSearch)).setText("cafe");
		// The main looper advances 600 ms so the search started by the text change has run before
		// the list is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		ListView list = (ListView) places.findViewById(R.id.listItems);
		// Exactly two places match "cafe". The test picks Lake Cafe among them by its text.
		assertEquals(2, list.getAdapter().getCount());
		app.clickRow(list, "Lake Cafe");
		assertTrue(confirm(places).contains("Lake Cafe"));
		assertShownAt(map, item("Lake Cafe").getPos(), "Lake Cafe");

		// a favourite exhibitor: its stand upstairs
		FavoriteTools.add(item("Pinecone Robotics"));
		Activity favourites = way("Favourites");
		app.clickRow((ListView) favourites.findViewById(R.id.listItems), "Pinecone Robotics");
		// Choosing the favourite exhibitor resolves to its stand B02. Both the hint and the map
		// show the stand.
		assertTrue(confirm(favourites).contains("B02"));
		assertShownAt(map, item("B02").getPos(), "B02");
	}
}
