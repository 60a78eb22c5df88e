/*
 * Outlines on the map the stand areas of every category the user has marked as a favourite,
 * limited to the level currently shown. A background thread at minimum priority rebuilds the area
 * list whenever mustRecreate is set, by the constructor or by the favourites-changed broadcast. It
 * then publishes the list by swapping the volatile selectedAreas reference, and on the UI thread
 * it shows a toast and redraws. onDraw only reads that reference. onDetach clears running and
 * unregisters the receiver.
 */
package com.calterix.android.meplan.map;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.Log;
import android.widget.Toast;

import com.calterix.android.geoitems.GeoAreaItem;
import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.geoitems.GeoPoint;
import com.calterix.android.maps.MapView;
import com.calterix.android.maps.Overlay;
import com.calterix.android.maps.Projection;
import com.calterix.android.meplan.categories.CategorySource;
import com.calterix.android.meplan.categories.CategoryTools;
import com.calterix.android.meplan.data.FairData;
import com.calterix.android.meplan.data.LCIDString;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.UUID;

public class MapCategoriesOverlay extends Overlay {

	final private MapView mapView;
	/**
	 * Replaced as a whole by the worker and never changed after it is published, so onDraw can
	 * iterate it without locking.
	 */
	private volatile ArrayList<GeoAreaItem> selectedAreas;
	/**
	 * Set from any thread to request a rebuild; the worker clears it before it starts a pass.
	 */
	private volatile boolean mustRecreate = false;
	private volatile boolean running = true;
	private final BroadcastReceiver favoritesReceiver;

	public MapCategoriesOverlay(MapView view) {
		this.mapView = view;
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.calterix.android.meplan.data.ACTION_FAVORITES_CHANGED");
		favoritesReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				try {
					recalcAreas();
				} catch (Exception e) {
				}

			}
		};
		this.mapView.getContext().registerReceiver(favoritesReceiver, filter);
		
		// Sets the flag so the worker's first pass runs at once instead of waiting for a
		// broadcast.
		recalcAreas();
		Thread thread = new Thread(new Runnable() {

			public void run() {
				threadRecalcAreas();

			}
		});
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
	}

	protected void threadRecalcAreas() {
		while (running) {
			if (!mustRecreate) {
				// Poll every 3 seconds; an interrupt triggers a recalculation
				try {
					Thread.sleep(3000L);
					continue;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			// Cleared before the rebuild, so a change that arrives during this pass sets the flag
			// again and causes one more pass.
			mustRecreate = false;
			HashSet<UUID> foundUIDs = new HashSet<UUID>();
			ArrayList<GeoAreaItem> allAreas = new ArrayList<GeoAreaItem>();
			FairData fairData = FairData.getInstance();
			ArrayList<GeoItem> geoItems = new ArrayList<GeoItem>();
			// Favourites are copied into a local list first, and the loop runs over that copy.
			if (fairData != null && fairData.favorites != null) {
				try {
					geoItems.addAll(fairData.favorites);
				} catch (NullPointerException e) {
					Log.e("MapCategoriesOverlay", "threadRecalcAreas addAll NullPointerException", e);
				}
			}
			for (GeoItem geoItem : geoItems) {
				ArrayList<GeoAreaItem> currentItems = null;
				String kind = geoItem.getProperty("KIND");
				// Only favourites of the two category-index kinds add areas; other favourite kinds
				// are skipped.
				if (kind.equalsIgnoreCase("MEPLAN_CATEGORYINDEX1")) {
					currentItems = CategoryTools.getAllStandAreasOfCategory(geoItem, CategorySource.Categories1);
				} else if (kind.equalsIgnoreCase("MEPLAN_CATEGORYINDEX2")) {
					currentItems = CategoryTools.getAllStandAreasOfCategory(geoItem, CategorySource.Categories2);
				} else {
					continue;
				}
				
				if (currentItems != null) {
					for (GeoAreaItem standArea : currentItems) {
						// Deduplicates by UID, so a stand in two favourite categories is outlined
						// once.
						if (!foundUIDs.contains(standArea.getUid())) {
							// Only add areas on the current level
							if (standArea instanceof GeoAreaItem && standArea.getLevel() != mapView.getLevel()) {
								continue;
							}
							
							allAreas.add(standArea);
							foundUIDs.add(standArea.getUid());
						}
					}
				}
			}
			selectedAreas = allAreas;
			// The map view's context must be an Activity, because the toast and redraw are posted
			// through runOnUiThread. The toast is shown after every pass, including the first one.
			Activity a = (Activity) mapView.getContext();
			a.runOnUiThread(new Runnable() {
				
				public void run() {
					Toast.makeText(mapView.getContext(), LCIDString.getString("MAP.UPDATEDBYFAV"), Toast.LENGTH_SHORT).show();						
					mapView.redraw();
				}
			});
		}
	}

	public void recalcAreas() {
		mustRecreate = true;
	}

	@Override
	public void onDraw(Canvas c, MapView mapView, boolean useCache) {
		// Nothing is drawn when useCache is set or before the first pass has published a list.
		if (useCache || selectedAreas == null) {
			return;
		}
		
		Projection p = mapView.getProjection();
		for (GeoAreaItem area : selectedAreas) {
			// Recheck here to prevent content on the wrong level after SWITCHING LEVELS!
			if (area.getLevel() != mapView.getLevel()) {
				continue;
			}
			int count = area.getPoints().size();
			Point pts[] = new Point[count];

			for (int i = 0; i < count; i++) {
				GeoPoint g = area.getPoints().get(i);
				Point p1 = p.toPixels(new com.calterix.android.maps.GeoPoint(g.getLatitude(), g.getLongitude()));
				pts[i] = p1;

			}

			Path path = new Path();
			// Requires each area to have at least one point, since the path starts at pts[0].
			path.moveTo(pts[0].x, pts[0].y);
			for (int i = 1; i < pts.length; i++) {
				path.lineTo(pts[i].x, pts[i].y);

			}

			path.close();

			// Closed polygon stroked 5 px wide in half-transparent blue.
			Paint p1 = new Paint();
			p1.setARGB(128, 0, 0, 255);
			p1.setAntiAlias(true);
			p1.setStyle(Paint.Style.STROKE);
			p1.setStrokeWidth(5);
			c.drawPath(path, p1);

		}
	}

	@Override
	public void onDrawFinished(Canvas canvas, MapView mapView, boolean useCache) {

	}

	/**
	 * The map view is gone: the receiver is unregistered, and the worker ends within 3 seconds.
	 */
	@Override
	public void onDetach(MapView mapView) {
		running = false;
		mapView.getContext().unregisterReceiver(favoritesReceiver);
	}

}
