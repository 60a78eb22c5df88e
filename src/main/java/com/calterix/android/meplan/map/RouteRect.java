/*
 * Holds a latitude/longitude box with a level and derives from it the map centre and a zoom level,
 * which RoutePlayerFragment uses to animate the map.
 */
package com.calterix.android.meplan.map;

import com.calterix.android.maps.GeoPoint;
import com.calterix.android.meplan.MainActivity;

public class RouteRect 
{
  public double minLatitude;
  public double minLongitude;
  public double maxLatitude;
  public double maxLongitude;
  public int level;
  
  /**
   * Midpoint of each span, keeping the level; for example latitude 10.0 to 10.2 gives 10.1.
   */
  public GeoPoint getCentre() 
  {
	double lat = minLatitude + (maxLatitude - minLatitude) / 2;
	double lon = minLongitude + (maxLongitude - minLongitude) / 2;
	
	return new GeoPoint(lat, lon, level);
  }

  public int getZoomLevel() 
  {		
    // Screen density comes from the MainActivity instance, which must exist when this runs.
    MainActivity mainActivity = MainActivity.getInstance();
    float scale = mainActivity.getResources().getDisplayMetrics().density;		 
    
	double latSpan = Math.abs(minLatitude - maxLatitude);
	double lonSpan = Math.abs(minLongitude - maxLongitude);
			
	// The larger span in degrees is scaled by 130000 and divided by density; for example a span of
	// 0.0005 at density 2 gives 65 / 2 = 32.
	int dist = (int)(Math.max(latSpan, lonSpan) * 130000 / scale);
		
	int zoomLevel = 20;
		
    // Each doubling of dist lowers the zoom by one step: below 20 gives 21, 20 to 39 gives 20 (so
    // 32 gives 20), down to 15 at 640 and above. Every branch overwrites the starting value of 20.
    if (dist < 20)
	{
      zoomLevel = 21;
	}
	else if (dist < 40)
	{
	  zoomLevel = 20;
	}
	else if (dist < 80)
    {
      zoomLevel = 19;
	}
	else if (dist < 160)
    {
	  zoomLevel = 18;		
	}
	else if (dist < 320)
    {
      zoomLevel = 17;
	}
	else if (dist < 640)
    {
      zoomLevel = 16;
	}
	else
    {
      zoomLevel = 15;
	}		
			
	return zoomLevel;		
  }
}
