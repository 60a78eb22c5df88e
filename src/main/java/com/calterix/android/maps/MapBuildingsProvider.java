/*
 * Keeps the map view's current building matched to the building item nearest the map centre.
 * update requests "BUILDINGS" items for the visible area, and both update and the load callback
 * pick the nearest item. That item is turned into a MapBuilding with its levels. When no items are
 * found, the building is cleared and the level reset to 0.
 */
package com.calterix.android.maps;

import android.graphics.Canvas;

import java.util.ArrayList;

class MapBuildingsProvider implements IGeoItemProviderCallback
{
	private final MapView mapView;
	private final GeoItemProvider geoItemProvider;

	public MapBuildingsProvider(MapView mapView)
	{
		this.mapView = mapView;
		this.geoItemProvider = new GeoItemProvider(mapView, "BUILDINGS", new int[] { 12 }, this);
	}

	public void update(Canvas canvas)
	{
		if (!mapView.isAnimating())
		{
			Projection projection = mapView.getProjection();
			GeoPoint upperLeft = projection.fromPixels(0, 0);
			GeoPoint lowerRight = projection.fromPixels(canvas.getWidth(), canvas.getHeight());
			geoItemProvider.start(mapView.getZoomLevel(), upperLeft.getLatitude(), upperLeft.getLongitude(),
					lowerRight.getLatitude(), lowerRight.getLongitude());
			applyCurrentBuilding();
		}
	}

	protected void applyCurrentBuilding(GeoAreaItem areaItem)
	{
		// A new MapBuilding is created, and a redraw requested, only when the nearest building's
		// UID differs from the current one.
		if ((mapView.building == null) || (!mapView.building.uid.equals(areaItem.getUid())))
		{
			MapBuilding building = new MapBuilding(areaItem.getUid());
			for (String key : areaItem.properties.keySet())
				building.addProperty(key, areaItem.getProperty(key));
			
			building.locationID = areaItem.locationID;
			
			// LEVELS and LEVELNAMES are parallel lists. "0;1;2" with "Ground;First" gives 0
			// "Ground", 1 "First" and 2 "2", because a missing name falls back to the number's
			// text. A non-numeric level throws NumberFormatException.
			String[] levels = areaItem.getProperty("LEVELS").split(";");
			String[] levelNames = areaItem.getProperty("LEVELNAMES").split(";");
			
			for (int ind=0; ind<levels.length; ind++) {
				int level = Integer.parseInt(levels[ind]);
				String levelName = levels[ind];
				if (ind<levelNames.length) levelName = levelNames[ind];
				building.getLevels().add(new MapLevel(level, levelName));				
			}			

			
			mapView.building = building;					
			mapView.redraw();
		}
	}
	
	protected void applyCurrentBuilding()
	{
		double bestDistToBuilding = Double.POSITIVE_INFINITY;
		GeoAreaItem bestBuilding = null;
		
		ArrayList<GeoItem> items = geoItemProvider.getGeoItems();
		for (GeoItem item: items) 
		{
			if (item instanceof GeoAreaItem) 
			{
				GeoAreaItem areaItem = (GeoAreaItem) item;
				RelRect relRect = areaItem.getRelSurroundingRect();
				double dist = GeoMath.distToRect(relRect, new RelPoint(mapView.centre.x, mapView.centre.y));
				// Equal distances are not skipped, so the later item wins a tie.
				if (dist>bestDistToBuilding) continue; 
				bestBuilding = areaItem;
				bestDistToBuilding = dist;
			}
		}	
		
		
		if (bestBuilding!=null) 
			applyCurrentBuilding(bestBuilding); 
		else {
			if (mapView.building!=null) {
				mapView.building = null;
				mapView.level = 0;
				mapView.redraw();
			}
		}
	}	

	public void stop()
	{
		this.geoItemProvider.stop();
	}

		
	public void OnLoaded(ArrayList<GeoItem> items)
	{
		applyCurrentBuilding();
		
	}	
	
	public void OnCancel()
	{
		
	}

	public void OnError()
	{
		
	}
}
