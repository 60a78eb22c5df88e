package com.calterix.android.meplan;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.geoitems.GeoPosItem;
import com.calterix.android.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class MapTest {
	static MapView find(View v) {
		if (v instanceof MapView) return (MapView) v;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) { MapView m = find(((ViewGroup) v).getChildAt(i)); if (m != null) return m; }
		return null;
	}
	Bitmap draw(AppRunner app, MapView map, int frames) {
		Bitmap bmp = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
		for (int i = 0; i < frames; i++) {
			map.onMyDraw(new Canvas(bmp));
			app.settle(100);
		}
		return bmp;
	}
	void save(Bitmap bmp, String name) throws Exception {
		try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) { bmp.compress(Bitmap.CompressFormat.PNG, 100, out); }
	}
	void doubleTap(AppRunner app, MapView map, float x, float y) {
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, x, y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 200, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		app.idle();
	}
	void tap(AppRunner app, MapView map, float x, float y) {
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		app.idle();
	}
	@Test
	public void explore() throws Exception {
		AppRunner app = AppRunner.startWithFairData();
		app.openSection("Map");
		app.settle(1000);
		MapView map = find(app.activity.getWindow().getDecorView());
		draw(app, map, 30);
		System.out.println("== zoom " + map.getZoomLevel() + " centre " + map.getMapCenter() + " building " + map.getBuilding() + " level " + map.getLevel());
		// double tap centre
		doubleTap(app, map, 411, 627);
		draw(app, map, 20);
		System.out.println("== after double tap zoom " + map.getZoomLevel());
		for (int i = 0; i < 1; i++) {
			doubleTap(app, map, 411, 627); draw(app, map, 20);
		}
		System.out.println("== after more double taps zoom " + map.getZoomLevel() + " screen " + app.screen());
		save(draw(app, map, 30), "map0");
		for (GeoItem s : app.fair().stands) {
			GeoPosItem p = (GeoPosItem) s;
			Point px = map.getProjection().toPixels(p.getPos().getLatitude(), p.getPos().getLongitude());
			System.out.println("== stand " + s.getProperty("NAME") + " " + p.getPos() + " at " + px);
		}
		GeoPosItem a01 = (GeoPosItem) app.fair().stands.get(0);
		Point px = map.getProjection().toPixels(a01.getPos().getLatitude(), a01.getPos().getLongitude());
		tap(app, map, px.x, px.y);
		Bitmap b1 = draw(app, map, 10);
		save(b1, "map1");
		System.out.println("== pixel " + Integer.toHexString(b1.getPixel(10, 10)));
		tap(app, map, px.x, px.y - 60);
		app.settle(500);
		System.out.println("== after bubble tap title " + app.title() + " screen " + app.screen());
		app.back();
		System.out.println("== after back title " + app.title() + " screen " + app.screen());
		// level switch
		View lvl2 = app.activity.findViewById(R.id.level2Ctrl);
		lvl2.performClick();
		app.idle();
		Bitmap b2 = draw(app, map, 10);
		save(b2, "map2");
		System.out.println("== level " + map.getLevel() + " pixel " + Integer.toHexString(b2.getPixel(10, 10)));
		tap(app, map, px.x, px.y);
		draw(app, map, 2);
		tap(app, map, px.x, px.y - 60);
		app.settle(500);
		System.out.println("== after bubble tap L1 title " + app.title() + " screen " + app.screen());
		app.back();
		// drag
		com.calterix.android.maps.GeoPoint c0 = map.getMapCenter();
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 600, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 300, 600, 0));
		draw(app, map, 1);
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 200, 600, 0));
		draw(app, map, 1);
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 200, 600, 0));
		app.idle();
		draw(app, map, 5);
		System.out.println("== drag centre " + c0 + " -> " + map.getMapCenter());
		// 3D
		app.activity.findViewById(R.id.button3D).performClick();
		draw(app, map, 20);
		System.out.println("== 3d " + map.isUse3D() + " persp " + map.getPerspective());
		save(draw(app, map, 3), "map3d");
		View decor = app.activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		save(bitmap, "screen");
	}
	@Test
	public void explore2() throws Exception {
		AppRunner app = AppRunner.startWithFairData();
		app.openSection("Exhibitors");
		app.settle(500);
		android.widget.ListView list = AppRunner.find(app.activity.getActiveFragment().getView(), android.widget.ListView.class);
		app.clickRow(list, "Pinecone");
		app.settle(500);
		System.out.println("== details " + app.title() + " " + app.screen());
		View header = AppRunner.find(app.activity.getActiveFragment().getView(), com.calterix.android.meplan.general.HeaderButtonsView.class);
		System.out.println("== header " + header);
		header.findViewById(R.id.buttonMap).performClick();
		app.settle(500);
		System.out.println("== map " + app.title() + " " + app.activity.getActiveFragment());
		MapView map = AppRunner.find(app.activity.getActiveFragment().getView(), MapView.class);
		Bitmap b = app.drawMap(map, 40);
		AppRunner.save(b, "showonmap");
		System.out.println("== level " + map.getLevel() + " zoom " + map.getZoomLevel() + " centre " + map.getMapCenter() + " pin " + map.getMapPin());
		// tap stand B02 -> bubble -> details -> back -> route button
		GeoPosItem b02 = (GeoPosItem) app.fair().stands.get(4);
		Point px = map.getProjection().toPixels(b02.getPos().getLatitude(), b02.getPos().getLongitude());
		app.tap(map, px.x, px.y, 1);
		app.drawMap(map, 2);
		app.tap(map, px.x, px.y - 60, 1);
		app.settle(500);
		System.out.println("== after bubble " + app.title() + " " + app.activity.getActiveFragment());
		app.back();
		app.settle(500);
		System.out.println("== after back " + app.title() + " " + app.activity.getActiveFragment());
		android.view.Menu menu = AppRunner.find(app.activity.getWindow().getDecorView(), android.widget.Toolbar.class).getMenu();
		System.out.println("== route visible " + menu.findItem(R.id.menuRoute).isVisible());
		menu.performIdentifierAction(R.id.menuRoute, 0);
		app.idle();
		int n = 0;
		while (shadowOf(app.activity).getNextStartedActivityForResult() != null) n++;
		System.out.println("== started " + n);
		app.back();
		app.settle(500);
		System.out.println("== after back2 " + app.title() + " " + app.activity.getActiveFragment() + " route visible " + menu.findItem(R.id.menuRoute).isVisible());
		menu.performIdentifierAction(R.id.menuRoute, 0);
		app.idle();
		n = 0;
		while (shadowOf(app.activity).getNextStartedActivityForResult() != null) n++;
		System.out.println("== started " + n);
	}
}
