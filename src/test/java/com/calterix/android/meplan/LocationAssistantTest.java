package com.calterix.android.meplan;

import android.app.Activity;
import android.graphics.Point;
import android.widget.ListView;
import android.widget.TextView;

import com.calterix.android.maps.MapView;
import com.calterix.android.meplan.data.MeplanLocationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class LocationAssistantTest {
	@Test
	public void explore() throws Exception {
		AppRunner app = AppRunner.startWithFairData();
		app.openSection("Map");
		app.settle(500);
		MapView map = AppRunner.find(app.activity.findViewById(R.id.content_frame), MapView.class);
		app.drawMap(map, 10);
		System.out.println("== my location " + map.getMyLocation() + " text " + ((TextView) app.activity.findViewById(R.id.textLocation)).getText());
		app.activity.findViewById(R.id.layoutLocationAssistent).performClick();
		Activity la = app.startedBy(app.activity);
		((ListView) la.findViewById(R.id.listItems)).performItemClick(null, 0, 0);
		Activity choose = app.startedBy(la);
		MapView cmap = AppRunner.find(choose.getWindow().getDecorView(), MapView.class);
		System.out.println("== choose map " + cmap.getWidth() + "x" + cmap.getHeight());
		app.drawMap(cmap, 40);
		System.out.println("== choose zoom " + cmap.getZoomLevel() + " centre " + cmap.getMapCenter() + " " + AppRunner.texts(choose.getWindow().getDecorView()));
		app.tap(cmap, cmap.getWidth() / 2 + 100, cmap.getHeight() / 2, 1);
		com.calterix.android.maps.GeoPoint tapped = cmap.getProjection().fromPixels(cmap.getWidth() / 2 + 100, cmap.getHeight() / 2);
		System.out.println("== tapped " + tapped);
		choose.findViewById(R.id.buttonOK).performClick();
		Activity res = app.startedBy(choose);
		System.out.println("== result " + AppRunner.texts(res.getWindow().getDecorView()));
		res.findViewById(R.id.buttonOkay).performClick();
		app.returnResult(res);
		app.returnResult(choose);
		app.returnResult(la);
		app.drawMap(map, 30);
		System.out.println("== my location " + map.getMyLocation() + " text " + ((TextView) app.activity.findViewById(R.id.textLocation)).getText() + " provider " + MeplanLocationProvider.getInstance().getPosAsNamedGeoPoint());
		if (map.getMyLocation() != null) System.out.println("== loc " + map.getMyLocation().getLatitude() + " " + map.getMyLocation().getLongitude() + " centre " + map.getMapCenter());
	}
}
