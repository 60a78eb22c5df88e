/*
 * Holds rectangles already claimed. isExcluded is true when a rectangle overlaps any stored one,
 * and rectangles that only share an edge do not count. exclude stores by reference, and clear
 * empties the list.
 */
package com.calterix.android.meplan.map;

import android.graphics.RectF;

import java.util.ArrayList;

public class MapOccupiedAreas {
	
	private final ArrayList<RectF> rects = new ArrayList<RectF>();
	
	
	public void clear() {
		rects.clear();		
	}
	
	
	public boolean isExcluded(RectF rect) {
		for (RectF item: rects) {
			if (RectF.intersects(item, rect)) {
				return true;
			}
		}
		
		return false;
	}
	
	
	public void exclude(RectF rect) {
		rects.add(rect);
	}

}
