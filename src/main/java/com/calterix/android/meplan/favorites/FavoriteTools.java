/*
 * Static helpers for the shared FairData favorites list: find, add and remove entries, save the
 * list to favorites.dat in the app files directory, load it back, and broadcast that it changed.
 * Entries are matched by a key that depends on their kind, not by object identity. Callers change
 * the list first and then call fireFavoritesChanged, which saves before the favorites fragments
 * rebuild from the broadcast.
 */
package com.calterix.android.meplan.favorites;

import android.content.Context;
import android.content.Intent;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.geoitems.GeoItems;
import com.calterix.android.meplan.MainActivity;
import com.calterix.android.meplan.data.FairData;

import java.io.File;
import java.util.ArrayList;

public class FavoriteTools{

	/**
	 * Saves first, then sends the action string that both favorites fragments listen for.
	 */
	public static void fireFavoritesChanged(Context _context){
		save();
		
		
		Intent intent = new Intent();
		String userUpdated = "com.calterix.android.meplan.data.ACTION_FAVORITES_CHANGED";
		intent.setAction(userUpdated);
		_context.sendBroadcast(intent);
	}
	
	
	/**
	 * Returns the stored entry that matches, or null when FairData or its list is missing or
	 * nothing matches.
	 */
	public static GeoItem get(GeoItem _favorite){
		FairData fair = FairData.getInstance();
		
		if(fair==null){
			return null;
		} else if(fair.favorites==null){
			return null;
		} else{	
			
			String kind = null;
			if(_favorite.hasProperty("KIND")){
				kind= _favorite.getProperty("KIND");
			}
			// Kennung je nach Art: Aussteller-, Event- oder Kategorie-ID, sonst UID
			String uid;
			if(kind!=null && kind.equalsIgnoreCase("MEPLAN_EXHIBITOR") && _favorite.hasProperty("EXHBITORID")){
				uid = _favorite.getProperty("EXHBITORID");
			}
			else if(kind!=null && ( kind.equalsIgnoreCase("MEPLAN_EVENT") || kind.equalsIgnoreCase("MEPLAN_SESSIONS")) && _favorite.hasProperty("EVENT_ID")){
				uid = _favorite.getProperty("EVENT_ID");
			} 
			else if(kind!=null && ( kind.equalsIgnoreCase("MEPLAN_CATEGORYINDEX1") || kind.equalsIgnoreCase("MEPLAN_CATEGORYINDEX2")) && _favorite.hasProperty("CATEGORYID")){
				uid = _favorite.getProperty("CATEGORYID");
			}
			else{
				uid = _favorite.getUid().toString();
			}
			
			for(GeoItem testItem: fair.favorites){
				String testKind = null;
				if(testItem.hasProperty("KIND")){
					testKind= testItem.getProperty("KIND");
				}
				// Kinds are compared case-sensitively here. If either side has no KIND, only the
				// keys are compared.
				if(kind==null || testKind ==null || kind.equals(testKind)){
					String testUid;
					if(testKind!=null && testKind.equalsIgnoreCase("MEPLAN_EXHIBITOR") && testItem.hasProperty("EXHBITORID")){
						testUid = testItem.getProperty("EXHBITORID");
					}
					else if(testKind!=null && ( testKind.equalsIgnoreCase("MEPLAN_EVENT") || testKind.equalsIgnoreCase("MEPLAN_SESSIONS")) && testItem.hasProperty("EVENT_ID")){
						testUid = testItem.getProperty("EVENT_ID");
					}	
					else if(testKind!=null && ( testKind.equalsIgnoreCase("MEPLAN_CATEGORYINDEX1") || testKind.equalsIgnoreCase("MEPLAN_CATEGORYINDEX2")) && testItem.hasProperty("CATEGORYID")){
						testUid = testItem.getProperty("CATEGORYID");
					}	
					else{
						testUid = testItem.getUid().toString();
					}
					
					// Empty or null keys never match, and the first match in list order wins.
					if(uid!=null && uid.length()>0 && testUid!=null && testUid.length()>0 && uid.equals(testUid)){
						// gefunden!
						return testItem;
					}
				}
			}
			return null;
			
		}
	}
	
	
	public static boolean contains(GeoItem _favorite){
		GeoItem geoItem = get(_favorite);
		if(geoItem==null){
			return false;
		} else{
			return true;
		}
	}
	/**
	 * Appends without checking contains, so the same item added twice is stored twice.
	 */
	public static boolean add(GeoItem _favorite){
		FairData fair = FairData.getInstance();
		
		if(fair==null){
			return false;
		}else{
			fair.favorites.add(_favorite);
			return true;
		}		
	}
	
	/**
	 * Removes the entry that get finds, which may be a different object from the one passed in.
	 */
	public static boolean remove(GeoItem _favorite){
		GeoItem geoItem = get(_favorite);

		FairData fair = FairData.getInstance();
		if(fair==null || geoItem==null){
			return false;
		}else{
			fair.favorites.remove(geoItem);
			return true;
		}		
	}
	
	private static File getFile(Context _context){
		return new File( _context.getFilesDir(), "favorites.dat");
	}
	private static File getBackFile(Context _context){
		return new File( _context.getFilesDir(), "favorites.bak");
	}
	
	/**
	 * Renames the old file to .bak during the write, deletes the backup after a successful write, else restores it.
	 * Exceptions are swallowed and true is always returned. Context comes from
	 * MainActivity.getInstance().
	 */
	public static boolean save(){
		try{
			Context context = MainActivity.getInstance();
			
			File f = getFile(context);
			File fbak = getBackFile(context);
			// Any failure is swallowed, so a false result from saveToFile only shows up through
			// the .bak restore.
			if(f.exists()){
				f.renameTo(fbak);
			}
			boolean saved = false;
			try{
				FairData fair = FairData.getInstance();
				
				final int count = fair.favorites.size();
				// The list is copied into an array because GeoItems is built from one.
				final GeoItem[] items = new GeoItem[count];
				for(int ind=0;ind<count;ind++){
					items[ind] = fair.favorites.get(ind);
				}
				
				GeoItems geoItems;
				geoItems = new GeoItems(items);
				
				saved = geoItems.saveToFile(f);
			}
			finally{ 
				// With no earlier file there is no backup, so a failed write leaves whatever
				// saveToFile wrote.
				if(fbak.exists()){
					if(saved){
						fbak.delete();
					} else{
						f.delete();
						fbak.renameTo(f);
					}
				}
			}
		} catch(Exception e){
		} 
		
		return true;
	}
	
	/**
	 * Returns null, not an empty list, when favorites.dat does not exist, so callers must handle
	 * null.
	 */
	public static ArrayList<GeoItem> load(Context _context){
		ArrayList<GeoItem> result = new ArrayList<>();
		File f = getFile(_context);
		if(f.exists()==false){
			result=null;
		} else{
			
			GeoItems items = new GeoItems();
			items.loadFromFile(f);
			
			for(GeoItem item : items.getItems()){
				result.add(item);				
			}
	        
			
		}
		
		return result;
	}
	
	
}
