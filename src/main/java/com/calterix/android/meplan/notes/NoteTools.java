/*
 * Finds the note attached to a point of interest by scanning the shared favorites list for items
 * whose KIND is NOTE and whose LINKEDPOI equals the point's UID, ignoring case. getNoteFor creates
 * and stores a note when none matches, while hasNote only reports whether one exists.
 */
package com.calterix.android.meplan.notes;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.geoitems.GeoPoint;
import com.calterix.android.geoitems.GeoPosItem;
import com.calterix.android.meplan.data.FairData;

public class NoteTools {
	public static GeoItem getNoteFor(GeoItem linkedPOI) {
		String linkedPOIUID = linkedPOI.getUid().toString(); 
		for (GeoItem gi : FairData.getInstance().favorites) {
			if (gi != null && gi.getProperty("KIND") != null && gi.getProperty("KIND").equals("NOTE")) {
				String linked = gi.getProperty("LINKEDPOI");
				if (linked.equalsIgnoreCase(linkedPOIUID)) {
					return gi;
				}
			}
		}
		
		// No match: the new note goes straight into the favorites list, so a later call for the
		// same point finds and returns this item.
		GeoPosItem newNote = new GeoPosItem();
		newNote.setPos(new GeoPoint(0, 0, 0));
		newNote.addProperty("KIND", "NOTE");
		newNote.addProperty("LINKEDPOI", linkedPOIUID);
		FairData.getInstance().favorites.add(newNote);
		return newNote;
	}
	
	public static boolean hasNote(GeoItem linkedPOI) {
		String linkedPOIUID = linkedPOI.getUid().toString(); 
		for (GeoItem gi : FairData.getInstance().favorites) {
			if (gi != null && gi.getProperty("KIND") != null && gi.getProperty("KIND").equals("NOTE")) {
				String linked = gi.getProperty("LINKEDPOI");
				if (linked.equalsIgnoreCase(linkedPOIUID)) {
					return true;
				}
			}
		}
		return false;
	}
}
