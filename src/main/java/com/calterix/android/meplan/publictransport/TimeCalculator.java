/*
 * Returns the minutes from one time to another as a string, reading two-digit hours at positions
 * 0-1 and minutes at 3-4.
 */
package com.calterix.android.meplan.publictransport;

public class TimeCalculator
{
	
	public static String calculateTime(String time, String time2)
	{
		//hours differance
		String hoursStart = time.substring(0, 2);
		String hoursEnd = time2.substring(0, 2);

		int hoursDifference = 0;

		String minStart = time.substring(3, 5);
		String minEnd = time2.substring(3, 5);

		int minDifference = 0;

		hoursDifference = Integer.parseInt(hoursEnd) - Integer.parseInt(hoursStart);

		minDifference = Integer.parseInt(minEnd) - Integer.parseInt(minStart);

		// A negative span means the end falls after midnight: 23:50 to 00:10 gives -1420 minutes,
		// and adding 24 hours gives 20.
		if (hoursDifference * 60 + minDifference < 0)
		{
			hoursDifference += 24;
		}

		if (hoursDifference == 0)
		{
			return String.valueOf(minDifference);
		}
		else
			return String.valueOf(minDifference + hoursDifference * 60);
	}

}
