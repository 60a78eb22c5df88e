package com.calterix.android.meplan.pois;

/**
 * Grouping modes for the POI list. The tab order comes from initTabs, not from this order.
 */
public enum POIGroupKind
{
	/** Sorted in alphabetical order. */
	AZ,
	
	/** Grouped by Category. */
	Category,
	
	/** Grouped by Hall. */
	Hall
}
