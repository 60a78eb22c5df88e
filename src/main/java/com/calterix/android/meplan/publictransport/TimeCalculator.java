package com.calterix.android.meplan.publictransport;

public class TimeCalculator
{
	
	/**
	 * Both times must be "HH:mm" strings; the result is in whole minutes, for example "09:40" to
	 * "10:10" gives -30 + 60 = 30.
	 */
	public static String calculateTime(String time, String time2)
	{
		//hours differance
		String hoursStart = time.substring(0, 2);
		String hoursEnd = time2.substring(0, 2);

		int hoursDifferance = 0;

		String minStart = time.substring(3, 5);
		String minEnd = time2.substring(3, 5);

		int minDifferance = 0;

		hoursDifferance = Integer.parseInt(hoursEnd) - Integer.parseInt(hoursStart);

		minDifferance = Integer.parseInt(minEnd) - Integer.parseInt(minStart);

		if (hoursDifferance * 60 + minDifferance < 0)
		{
			hoursDifferance += 24;
		}

		if (hoursDifferance == 0)
		{
			return String.valueOf(minDifferance);
		}
		else
			return String.valueOf(minDifferance + hoursDifferance * 60);
	}

}
