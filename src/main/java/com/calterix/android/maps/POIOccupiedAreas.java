package com.calterix.android.maps;

import android.graphics.RectF;

import java.util.ArrayList;

class POIOccupiedAreas {
   private final ArrayList<RectF> rects; // array that stores all rects of all poi's

    /**
     * Initialization.
     */
   public POIOccupiedAreas() {
       rects = new ArrayList<RectF>();
   }

    /**
     * Method clears all rects of all poi's
     */
   public void clear() {
       rects.clear();
   }

    /**
     * Method checks if the given rect shares an intersection with any entry of the rects list inside.
     * @param rect poi rect that will be check on intersection
     * @return true if given rect intersects any stored rect, otherwise false
     */
   public boolean isExcluded(RectF rect) {
       for (RectF item: rects) {
           if (RectF.intersects(item, rect))
               return true;
       }
       return false;
   }

    /**
     * Added a new rect entry into the list.
     * @param rect new rect position
     */
    public void exclude(RectF rect) {
       rects.add(rect);
   }
}
