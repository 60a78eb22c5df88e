package com.calterix.android.meplan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;

import com.calterix.android.maps.MapView;
import com.calterix.android.meplan.map.NavigationTileCtrl;
import com.calterix.android.meplan.map.RouteFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class NavigationTest {
	Activity choosePOI(AppRunner app, Activity nav, String name) {
		Activity la = app.startedBy(nav);
		System.out.println("== assistant " + AppRunner.rows((ListView) la.findViewById(R.id.listItems)));
		app.clickRow((ListView) la.findViewById(R.id.listItems), "");
		return la;
	}
	@Test
	public void explore() throws Exception {
		AppRunner app = AppRunner.startWithFairData();
		app.openSection("Map");
		app.settle(500);
		android.view.Menu menu = AppRunner.find(app.activity.getWindow().getDecorView(), android.widget.Toolbar.class).getMenu();
		System.out.println("== route visible " + menu.findItem(R.id.menuRoute).isVisible());
		menu.performIdentifierAction(R.id.menuRoute, 0);
		app.idle();
		Activity nav = app.startedBy(app.activity);
		System.out.println("== nav " + nav + " " + AppRunner.texts(nav.getWindow().getDecorView()));
		NavigationTileCtrl tile = AppRunner.find(nav.getWindow().getDecorView(), NavigationTileCtrl.class);
		tile.findViewById(R.id.pos1).findViewById(R.id.layoutSetPos).performClick();
		Activity la = app.startedBy(nav);
		ListView list = (ListView) la.findViewById(R.id.listItems);
		System.out.println("== assistant " + AppRunner.rows(list));
		list.performItemClick(null, 1, 1);
		Activity poi = app.startedBy(la);
		ListView pois = (ListView) poi.findViewById(R.id.listItems);
		System.out.println("== pois " + AppRunner.rows(pois));
		app.clickRow(pois, "Information desk");
		Activity res = app.startedBy(poi);
		System.out.println("== result " + AppRunner.texts(res.getWindow().getDecorView()));
		res.findViewById(R.id.buttonOkay).performClick();
		app.returnResult(res);
		app.returnResult(poi);
		app.returnResult(la);
		System.out.println("== nav " + AppRunner.texts(nav.getWindow().getDecorView()));
		// destination
		tile.findViewById(R.id.pos2).findViewById(R.id.layoutSetPos).performClick();
		la = app.startedBy(nav);
		((ListView) la.findViewById(R.id.listItems)).performItemClick(null, 1, 1);
		poi = app.startedBy(la);
		app.clickRow((ListView) poi.findViewById(R.id.listItems), "Pinecone");
		res = app.startedBy(poi);
		res.findViewById(R.id.buttonOkay).performClick();
		app.returnResult(res);
		app.returnResult(poi);
		app.returnResult(la);
		System.out.println("== nav " + AppRunner.texts(nav.getWindow().getDecorView()));
		tile.findViewById(R.id.layoutGetDirections).performClick();
		app.returnResult(nav);
		app.waitFor(() -> app.activity.getActiveFragment() instanceof RouteFragment, 30000);
		app.settle(1000);
		System.out.println("== route " + app.title() + " " + app.screen());
		MapView map = AppRunner.find(app.activity.getActiveFragment().getView(), MapView.class);
		Bitmap b = app.drawMap(map, 40);
		AppRunner.save(b, "route");
		System.out.println("== zoom " + map.getZoomLevel() + " level " + map.getLevel() + " centre " + map.getMapCenter());
		com.calterix.android.meplan.map.RoutePlayerCtrl ctrl = AppRunner.find(app.activity.getActiveFragment().getView(), com.calterix.android.meplan.map.RoutePlayerCtrl.class);
		for (int i = 0; i < ctrl.mSectionsPagerAdapter.getCount(); i++) {
			android.support.v4.app.Fragment f = ctrl.mSectionsPagerAdapter.getItem(i);
			java.lang.reflect.Field pic = f.getClass().getDeclaredField("picture"); pic.setAccessible(true);
			View v = f.getView();
			android.widget.ImageView icon = v == null ? null : (android.widget.ImageView) v.findViewById(R.id.imageIcon);
			System.out.println("== page " + i + " " + (v == null ? null : AppRunner.texts(v)) + " picture " + pic.get(f) + " icon " + (icon == null ? null : app.activity.getResources().getResourceEntryName(shadowOf(icon.getDrawable()).getCreatedFromResId())));
		}
		ctrl.mSectionsPagerAdapter.getItem(0).getView().performClick();
		android.content.Intent picIntent = shadowOf(app.activity).getNextStartedActivity();
		System.out.println("== picture intent " + picIntent);
		if (picIntent != null) {
			Activity pa = org.robolectric.Robolectric.buildActivity(com.calterix.android.meplan.map.MapPictureActivity.class, picIntent).setup().get();
			app.settle(2000);
			android.widget.ImageView iv = (android.widget.ImageView) pa.findViewById(R.id.imagePicture);
			System.out.println("== picture drawable " + iv.getDrawable() + " " + (iv.getDrawable() == null ? 0 : iv.getDrawable().getIntrinsicWidth()));
		}
		View next = app.activity.findViewById(R.id.buttonNextRoutePart);
		next.performClick();
		app.idle();
		b = app.drawMap(map, 40);
		AppRunner.save(b, "route2");
		System.out.println("== zoom " + map.getZoomLevel() + " level " + map.getLevel() + " centre " + map.getMapCenter() + " " + app.screen());
		next.performClick();
		app.idle();
		b = app.drawMap(map, 40);
		AppRunner.save(b, "route3");
		System.out.println("== zoom " + map.getZoomLevel() + " level " + map.getLevel() + " centre " + map.getMapCenter() + " " + app.screen());
	}
	@Test
	public void explore2() throws Exception {
		AppRunner app = AppRunner.startWithFairData();
		app.openSection("Guided tours");
		app.settle(500);
		System.out.println("== tours " + app.screen());
		ListView list = AppRunner.find(app.activity.getActiveFragment().getView(), ListView.class);
		app.clickRow(list, "Hardware tour");
		app.settle(500);
		list = AppRunner.find(app.activity.getActiveFragment().getView(), ListView.class);
		System.out.println("== tour " + AppRunner.rows(list));
		app.clickRow(list, "Start the route");
		app.waitFor(() -> app.activity.getActiveFragment() instanceof RouteFragment, 30000);
		app.settle(1000);
		com.calterix.android.meplan.map.RoutePlayerCtrl ctrl = AppRunner.find(app.activity.getActiveFragment().getView(), com.calterix.android.meplan.map.RoutePlayerCtrl.class);
		MapView map = AppRunner.find(app.activity.getActiveFragment().getView(), MapView.class);
		for (int i = 0; i < ctrl.mSectionsPagerAdapter.getCount(); i++) {
			ctrl.viewPager.setCurrentItem(i);
			app.idle();
			app.drawMap(map, 3);
			View v = ctrl.mSectionsPagerAdapter.getItem(i).getView();
			System.out.println("== page " + i + " level " + map.getLevel() + " " + (v == null ? null : AppRunner.texts(v)));
		}
	}
}
