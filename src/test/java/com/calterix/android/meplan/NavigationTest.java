package com.calterix.android.meplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.calterix.android.maps.MapView;
import com.calterix.android.maps.Projection;
import com.calterix.android.meplan.data.NamedGeoPoint;
import com.calterix.android.meplan.data.PosSource;
import com.calterix.android.meplan.general.HeaderButtonsView;
import com.calterix.android.meplan.map.MapPictureActivity;
import com.calterix.android.meplan.map.NavigationActivity;
import com.calterix.android.meplan.map.NavigationTileCtrl;
import com.calterix.android.meplan.map.RouteFragment;
import com.calterix.android.meplan.map.RoutePlayerCtrl;
import com.calterix.android.routes.RoutePoint;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * Indoor navigation with the stand-in's route bundle (stubs/data/routes.txt): one hall, two floors
 * joined by a lift at its east end and slower stairs at its west end.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class NavigationTest {
	private AppRunner app;

	/** Picks a place for a slot of the route planner through the location assistant's list of places. */
	private void choose(Activity planner, View slot, String place) {
		slot.performClick();
		Activity assistant = app.startedBy(planner);
		app.clickRow((ListView) assistant.findViewById(R.id.listItems), "Places");
		Activity places = app.startedBy(assistant);
		app.clickRow((ListView) places.findViewById(R.id.listItems), place);
		Activity result = app.startedBy(places);
		result.findViewById(R.id.buttonOkay).performClick();
		app.returnResult(result);
		app.returnResult(places);
		app.returnResult(assistant);
	}

	private View slot(Activity planner, int id) {
		return planner.findViewById(id).findViewById(R.id.layoutSetPos);
	}

	/** Calculates the route: the planner's result (code 3) goes to MainActivity, which shows the route. */
	private RoutePlayerCtrl calculate(Activity planner) {
		planner.findViewById(R.id.layoutGetDirections).performClick();
		app.returnResult(planner);
		app.waitFor(() -> app.activity.getActiveFragment() instanceof RouteFragment, 30000);
		app.settle(500);
		return AppRunner.find(app.activity.getActiveFragment().getView(), RoutePlayerCtrl.class);
	}

	private final List<Bitmap> frames = new ArrayList<Bitmap>();
	private final List<Integer> levels = new ArrayList<Integer>();
	private final List<Projection> projections = new ArrayList<Projection>();

	/**
	 * The distance and text of the route player's pages, paged through with its next button (the
	 * picture hint blinks, so it is left out); the map's frame,
	 * floor and projection of each page are kept.
	 */
	private List<String> pages(RoutePlayerCtrl player) {
		MapView map = AppRunner.find(app.activity.getActiveFragment().getView(), MapView.class);
		List<String> result = new ArrayList<String>();
		int count = player.mSectionsPagerAdapter.getCount();
		for (int i = 0; i < count; i++) {
			View page = player.mSectionsPagerAdapter.getItem(i).getView();
			result.add(((TextView) page.findViewById(R.id.textDistance)).getText() + " | " + ((TextView) page.findViewById(R.id.textRouteInfo)).getText());
			frames.add(app.drawMap(map, 30));
			levels.add(map.getLevel());
			projections.add(map.getProjection());
			if (i < count - 1) {
				player.findViewById(R.id.buttonNextRoutePart).performClick();
				app.idle();
			}
		}
		return result;
	}

	@Test
	public void routeItemPlansARouteOverAStopAcrossBothFloors() {
		app = AppRunner.startWithFairData();
		app.openSection("Map");
		AppRunner.find(app.activity.getWindow().getDecorView(), Toolbar.class).getMenu().performIdentifierAction(R.id.menuRoute, 0);
		app.idle();
		Activity planner = app.startedBy(app.activity);
		assertTrue(planner instanceof NavigationActivity);
		choose(planner, slot(planner, R.id.pos1), "Information desk");
		choose(planner, slot(planner, R.id.pos2), "Pinecone Robotics");
		choose(planner, planner.findViewById(R.id.layoutVia), "Lake Cafe");
		List<String> planned = AppRunner.texts(AppRunner.find(planner.getWindow().getDecorView(), NavigationTileCtrl.class));
		assertEquals(List.of("From", "Information desk", "Via", "Lake Cafe", "To", "B02"), planned.subList(0, 6));

		RoutePlayerCtrl player = calculate(planner);
		assertEquals("From Information desk to B02", ((TextView) player.findViewById(R.id.textYourRoute)).getText().toString());
		assertEquals(List.of("100m | Go to Lake Cafe", "150m | Go to Lift", "< 10m | Go up to 1 (< 10m)", "100m | You have arrived (100m)"),
				pages(player));

		// the floor change's page: the lift going up, and the map on the ground floor where the
		// drawn route keeps its run from the corridor to the lift
		ImageView icon = (ImageView) player.mSectionsPagerAdapter.getItem(2).getView().findViewById(R.id.imageIcon);
		assertEquals(R.drawable.icon_lift_up, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertEquals(List.of(0, 0, 0, 1), levels);
		Bitmap frame = frames.get(2);
		ArrayList<RoutePoint> toLift = player.getRouteParts().getItems().get(1).getRoutePoints();
		RoutePoint corner = toLift.get(toLift.size() - 2), lift = toLift.get(toLift.size() - 1);
		Point mid = projections.get(2).toPixels((corner.getLatitude() + lift.getLatitude()) / 2, (corner.getLongitude() + lift.getLongitude()) / 2);
		int colour = frame.getPixel(mid.x, mid.y);
		assertTrue(Integer.toHexString(colour), Color.red(colour) > 240 && Color.blue(colour) < 225);

		// the corridor to the lift has a picture: the page opens it
		player.viewPager.setCurrentItem(1);
		app.idle();
		player.mSectionsPagerAdapter.getItem(1).getView().performClick();
		Intent picture = shadowOf(app.activity).getNextStartedActivity();
		Activity pictureActivity = Robolectric.buildActivity(MapPictureActivity.class, picture).setup().get();
		app.waitFor(() -> ((ImageView) pictureActivity.findViewById(R.id.imagePicture)).getDrawable() != null, 10000);
		assertEquals(400, ((ImageView) pictureActivity.findViewById(R.id.imagePicture)).getDrawable().getIntrinsicWidth());
	}

	@Test
	public void guidedTourRoutesOverItsStands() {
		app = AppRunner.startWithFairData();
		app.openSection("Guided tours");
		app.clickRow(AppRunner.find(app.activity.getActiveFragment().getView(), ListView.class), "Hardware tour");
		app.clickRow(AppRunner.find(app.activity.getActiveFragment().getView(), ListView.class), "Start the route");
		app.waitFor(() -> app.activity.getActiveFragment() instanceof RouteFragment, 30000);
		app.settle(500);
		RoutePlayerCtrl player = AppRunner.find(app.activity.getActiveFragment().getView(), RoutePlayerCtrl.class);
		// Acme at A01, Bluewave at A02, then Pinecone at B02 upstairs
		assertEquals(List.of("75m | Go to Bluewave Software", "100m | Go to Lift", "< 10m | Go up to 1 (< 10m)", "100m | You have arrived (100m)"),
				pages(player));
		MapView map = AppRunner.find(app.activity.getActiveFragment().getView(), MapView.class);
		assertEquals(1, map.getLevel());
		assertEquals(1, map.getMapPin().getLevel());
	}

	@Test
	public void routeToAPlaceFromItsDetailsTakesTheStairs() {
		app = AppRunner.startWithFairData();
		app.openSection("Places");
		app.clickRow(AppRunner.find(app.activity.getActiveFragment().getView(), ListView.class), "FOOD");
		app.clickRow(AppRunner.find(app.activity.getActiveFragment().getView(), ListView.class), "Exhibitor lounge");
		AppRunner.find(app.activity.getActiveFragment().getView(), HeaderButtonsView.class).findViewById(R.id.buttonNavigation).performClick();
		ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.menuNavigateTo, 0);
		Activity planner = app.startedBy(app.activity);
		assertEquals(List.of("From", "Please choose a place", "To", "Exhibitor lounge"),
				AppRunner.texts(AppRunner.find(planner.getWindow().getDecorView(), NavigationTileCtrl.class)).subList(0, 4));
		// from the cafe below the lounge: the stairs at the west end are nearer than the lift
		choose(planner, slot(planner, R.id.pos1), "Lake Cafe");
		RoutePlayerCtrl player = calculate(planner);
		assertEquals(List.of("50m | Go up to 1 (50m)", "50m | You have arrived (50m)"), pages(player));
		ImageView icon = (ImageView) player.mSectionsPagerAdapter.getItem(0).getView().findViewById(R.id.imageIcon);
		assertEquals(R.drawable.icon_stairs_up, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertEquals(List.of(0, 1), levels);
	}

	@Test
	public void aStartFarFromTheFairIsQueried() {
		app = AppRunner.startWithFairData();
		// from a place 5 km north of the fair to stand A01
		NamedGeoPoint far = new NamedGeoPoint(PosSource.Map, "Far away", 47.565, 9.74, 0);
		NamedGeoPoint a01 = new NamedGeoPoint(PosSource.POI, "A01", 47.5201, 9.7395, 0);
		NavigationActivity.show(app.activity, far, a01);
		Activity planner = app.startedBy(app.activity);
		planner.findViewById(R.id.layoutGetDirections).performClick();
		assertFalse(planner.isFinishing());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// its OK goes back to the location assistant for the start
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		app.idle();
		assertEquals("com.calterix.android.meplan.locationassistent.LocationAssistentActivity",
				shadowOf(planner).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}
}
