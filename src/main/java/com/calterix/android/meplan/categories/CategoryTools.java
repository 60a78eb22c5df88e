/*
 * Walks a category tree held in FairData's two flat category lists, where each category names its
 * parent by PARENTCATEGORYID, and gathers the exhibitors and stand areas below a category.
 * getSubCategories finds direct children by scanning the chosen list, and the recursive pair
 * builds a depth-first list of all descendants. Exhibitor lookup reads a semicolon-separated UUID
 * list from each category and resolves it through fairData.geoItemByUID. Stand areas then follow
 * from each exhibitor's stands.
 */
package com.calterix.android.meplan.categories;

import com.calterix.android.geoitems.GeoAreaItem;
import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.meplan.data.FairData;
import com.calterix.android.meplan.exhibitors.ExhibitorTools;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.UUID;

public class CategoryTools {

	public static ArrayList<GeoItem> getSubCategories(GeoItem category, CategorySource categorySource) {
		ArrayList<GeoItem> source = new ArrayList<GeoItem>();
		
		// A source other than the two named ones keeps the empty list, so no children are found.
		if(categorySource == CategorySource.Categories1)
			source = FairData.getInstance().categories1;
		else if(categorySource == CategorySource.Categories2)
			source = FairData.getInstance().categories2;
		
		String categoryID = category.getProperty("CATEGORYID");
		ArrayList<GeoItem> subCategories = new ArrayList<GeoItem>();
		for(GeoItem subCategory : source) {
			// Children match on parent ID ignoring case, and every call scans the whole list, so
			// each tree level costs one pass.
			if(subCategory.getProperty("PARENTCATEGORYID").equalsIgnoreCase(categoryID)) {
				subCategories.add(subCategory);
			}
		}
		return subCategories;
	}

	
	public static void addAllSubCategories(GeoItem category, ArrayList<GeoItem> result, HashSet<UUID> visited, CategorySource categorySource) {
		// The visited set of UIDs stops endless recursion on a cycle of parent IDs and keeps a
		// category reached twice from being added twice. Order is pre-order: a category comes
		// before its children.
		if(!visited.contains(category.getUid())) {
			visited.add(category.getUid());
			result.add(category);
			ArrayList<GeoItem> childs = getSubCategories(category, categorySource);
			for(GeoItem child : childs) {
				addAllSubCategories(child, result, visited, categorySource);
			}
		}
		
	}
	
	/**
	 * Starts from the direct children, so the given category itself is not added at the start.
	 */
	public static ArrayList<GeoItem> getAllSubCategories(GeoItem category, CategorySource categorySource) {
		HashSet<UUID> visited = new HashSet<UUID>();
		ArrayList<GeoItem> result = new ArrayList<GeoItem>();
		
		ArrayList<GeoItem> childs = getSubCategories(category,categorySource);
		for(GeoItem child : childs) {
			addAllSubCategories(child, result, visited, categorySource);
		}
		
		return result;
	}

	
	public static ArrayList<GeoItem> getExhibitorsOfCategory(GeoItem category) {
		FairData fairData = FairData.getInstance();
		
		ArrayList<GeoItem> result = new ArrayList<GeoItem>();
		
		String pois = category.getProperty("EXHIBITORID#REF");
		// An empty reference string means no exhibitors. Otherwise each semicolon-separated part
		// must be a UUID string, since UUID.fromString throws IllegalArgumentException on anything
		// else. UIDs missing from geoItemByUID are skipped.
		if(pois.length() != 0) {
			String[] split = pois.split(";");
			for(String item : split) {
				UUID uid = UUID.fromString(item);
				if(fairData.geoItemByUID.containsKey(uid)) {
					GeoItem exhibitor = fairData.geoItemByUID.get(uid);
					result.add(exhibitor);
				}
			}
		}
		
		return result;
	}
	
	public static ArrayList<GeoItem> getAllExhibitorsOfCategory(GeoItem category, CategorySource categorySource) {
		ArrayList<GeoItem> childCategories = getAllSubCategories(category,categorySource);
		// One visited set spans the category and all its descendants, so an exhibitor listed in
		// several of them appears once, at its first place. The category's own exhibitors come
		// first, then those of descendants in depth-first order.
		HashSet<UUID> visited = new HashSet<UUID>();
		ArrayList<GeoItem> result = new ArrayList<GeoItem>();
		
		// Add exhibitors of the given category first.
		ArrayList<GeoItem> exhibitorsOfCategory = getExhibitorsOfCategory(category);
		for(GeoItem exhibitor : exhibitorsOfCategory) {
			if(!visited.contains(exhibitor.getUid())) {
				result.add(exhibitor);
				visited.add(exhibitor.getUid());
			}
		}
		
		// Add all exhibitors of sub categories.
		for(GeoItem childCategory : childCategories) {
			ArrayList<GeoItem> exhibitorsOfChildCategory = getExhibitorsOfCategory(childCategory);
			for(GeoItem exhibitor : exhibitorsOfChildCategory) {
				if(!visited.contains(exhibitor.getUid())) {
					result.add(exhibitor);
					visited.add(exhibitor.getUid());
				}
			}
		}
		return result;
		
	}
	
	
	public static ArrayList<GeoAreaItem> getAllStandAreasOfCategory(GeoItem category, CategorySource categorySource) {
		ArrayList<GeoAreaItem> result = new ArrayList<GeoAreaItem>();
		FairData fairData = FairData.getInstance();
		
		ArrayList<GeoItem> exhibitors = getAllExhibitorsOfCategory(category,categorySource);
		for(GeoItem exhibitor : exhibitors) {
			ArrayList<GeoItem> stands = ExhibitorTools.getStandsOfExhibitor(exhibitor);
			for(GeoItem stand : stands) {
				String standID = stand.getProperty("STANDID");
				// Stands without a STANDID, or whose ID has no stand area, are skipped. Areas are
				// not deduplicated: an area reached through two stands is added twice.
				if(standID != null && fairData.standAreasByID.containsKey(standID)) {
					GeoAreaItem standArea = fairData.standAreasByID.get(standID);
					result.add(standArea);
				}
			}
		}
		
		
		return result;
	}

}
