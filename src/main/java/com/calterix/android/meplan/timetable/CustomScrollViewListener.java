package com.calterix.android.meplan.timetable;

/**
 * Callbacks from the custom scroll view for position changes and flings.
 */
public interface CustomScrollViewListener {
	
	/**
	 * Interface, fired when the CustomScrollView changes.
	 * @param x new x-position
	 * @param y new y-position
	 * @param lastX last x-position
	 * @param lastY last y-position
	 */
	public void onScrollChanged(int x, int y, int lastX, int lastY);
	
	/**
	 * Interface, fired when the CustomScrollView could be started to fling
	 * @param speed velocity
	 */
	public void onFling(int speed);
}
