/*
 * Turns a distance, in the metre units the labels imply, into a coarse label by testing ascending
 * thresholds. The first bound the value is below picks the label, and that label names the bound
 * rather than the value, so labels round up. Steps are 25 m up to 100, 50 m to 200, 100 m to 1900,
 * then whole kilometres to 10 km.
 */
package com.calterix.android.meplan.map;

public class MapDistanceTool {
	
	public static String getDistanceString(float distance)
	{
		String 	rc = "---";
		
		// Negative input keeps the "---" placeholder.
		if (distance < 0)
		{
			rc = "---";
		}
		else if (distance < 10)
		{
			rc = "< 10m";
		}
		else if (distance < 25)
		{
			// Everything from 10 up to but not including 25 reads "25m", for example 12.5 gives
			// "25m".
			rc = "25m";
		}
		else if (distance < 50)
		{
			rc = "50m";
		}
		else if (distance < 75)
		{
			rc = "75m";
		}
		else if (distance < 100)
		{
			rc = "100m";
		}
		else if (distance < 150)
		{
			rc = "150m";
		}
		else if (distance < 200)
		{
			rc = "200m";
		}		
		else if (distance < 300)
		{
			rc = "300m";
		}
		else if (distance < 400)
		{
			rc = "400m";
		}
		else if (distance < 500)
		{
			rc = "500m";
		}
		else if (distance < 600)
		{
			rc = "600m";
		}
		else if (distance < 700)
		{
			rc = "700m";
		}
		else if (distance < 800)
		{
			rc = "800m";
		}
		else if (distance < 900)
		{
			rc = "900m";
		}
		else if (distance < 1000)
		{
			rc = "1000m";
		}
		else if (distance < 1100)
		{
			rc = "1100m";
		}
		else if (distance < 1200)
		{
			rc = "1200m";
		}
		else if (distance < 1300)
		{
			rc = "1300m";
		}
		else if (distance < 1400)
		{
			rc = "1400m";
		}
		else if (distance < 1500)
		{
			rc = "1500m";
		}
		else if (distance < 1600)
		{
			rc = "1600m";
		}
		else if (distance < 1700)
		{
			rc = "1700m";
		}
		else if (distance < 1800)
		{
			rc = "1800m";
		}
		else if (distance < 1900)
		{
			rc = "1900m";
		}
		else if (distance < 2000)
		{
			// Kilometre labels start here, so 1950 gives "2km" while 1850 gives "1900m".
			rc = "2km";
		}
		else if (distance < 3000)
		{
			rc = "3km";
		}
		else if (distance < 4000)
		{
			rc = "4km";
		}		
		else if (distance < 5000)
		{
			rc = "5km";
		}		
		else if (distance < 6000)
		{
			rc = "6km";
		}		
		else if (distance < 7000)
		{
			rc = "7km";
		}	
		else if (distance < 8000)
		{
			rc = "8km";
		}	
		else if (distance < 9000)
		{
			rc = "9km";
		}	
		else if (distance < 10000)
		{
			rc = "10km";
		}
		else 
		{
			// Values of 10000 and above land here, and so does NaN, because every comparison with
			// NaN is false.
			rc = "> 10km";
		}	
		
		return rc;		
	}	
}
