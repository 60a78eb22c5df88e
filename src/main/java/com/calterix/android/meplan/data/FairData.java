/*
 * Loads a fair's map data from four GeoItemProvider feeds and sorts the returned items into public
 * lists and maps by their KIND property. The constructor starts only the location feed, and a
 * successful location load runs setLocation, which builds the POI, category and stand feeds and
 * starts them together. Every feed callback sets a pair of called-back/loaded flags and then calls
 * onCallBack, which decides whether to report an error, outdated data or a finished load to the
 * delegate. A static singleton holds the live instance, and static revisions remembered from the
 * last full load let a separate test-mode instance detect newer server data without replacing any
 * lists.
 */
package com.calterix.android.meplan.data;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;

import com.calterix.android.geoitems.GeoAreaItem;
import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.geoitems.GeoItemProvider;
import com.calterix.android.geoitems.GeoPoint;
import com.calterix.android.geoitems.GeoPosItem;
import com.calterix.android.geoitems.IGeoItemProviderCallback;
import com.calterix.android.meplan.MainActivity;
import com.calterix.android.meplan.events.EventTools;
import com.calterix.android.meplan.favorites.FavoriteTools;
import com.calterix.android.routes.LandmarkPOI;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.TreeMap;
import java.util.UUID;

public class FairData {

    /**
     * Cached colors, where 0 means not resolved yet; Color.rgb always sets full alpha, so a
     * resolved color is never 0, and onPOIs sets both back to 0 so the next read uses the new
     * appConfig.
     */
    private static int primaryColor = 0, fontColor = 0;
    /**
     * Set only by createAndGetInstance; instances made by testOutdated are never stored here.
     */
    private static FairData instance;
    /**
     * Static so they outlive a replaced instance; written after each full load, and a value of 0
     * or less means no known revision, which makes the outdated test report current data.
     */
    private static int revisionPOIs, revisionCategories, revisionStands;

    /**
     * Written only in test mode, when a feed's loaded revision is compared with the stored static
     * revision.
     */
    private boolean categoriesDataOutdated, poisDataOutdated, standsDataOutdated;

    private IFairDataDelegate delegate;
    private final Activity activity;
    /**
     * One pair per feed: CalledBack means the feed answered with any outcome, and Loaded means it
     * answered with usable data; onCallBack decides only from these flags.
     */
    private boolean providerForLocationCalledBack, providerForLocationLoaded,
    	providerForPOIsCalledBack, providerForPOIsLoaded,
    	providerForCategoriesCalledBack, providerForCategoriesLoaded,
    	providerForStandsCalledBack, providerForStandsLoaded;
    /**
     * Set to true by resetAllFlags, which runs only after a complete successful load.
     */
    private boolean providersLoadedMinOneTime = false;
    /**
     * When true, feed results are only compared by revision and none of the lists below are
     * replaced.
     */
    private boolean onlyTestOutdated = false;
    
    public GeoPosItem location;
    /**
     * geoItemByUID and poiByUID both receive every POI item in onPOIs, whatever its kind, so they
     * hold the same entries.
     */
    public TreeMap<UUID, GeoItem> geoItemByUID = new TreeMap<UUID, GeoItem>();
    public TreeMap<UUID, GeoItem> poiByUID = new TreeMap<UUID, GeoItem>();
    public ArrayList<GeoItem> exhibitors = new ArrayList<GeoItem>();
    public ArrayList<GeoItem> stands = new ArrayList<GeoItem>();
    public ArrayList<GeoItem> events = new ArrayList<GeoItem>();
    public ArrayList<GeoItem> eventPositions = new ArrayList<GeoItem>();
    public ArrayList<GeoItem> news = new ArrayList<GeoItem>();
    public ArrayList<GeoItem> meplanPOIs = new ArrayList<GeoItem>(); // MEPLAN_POI
    public ArrayList<GeoItem> railwayStations = new ArrayList<GeoItem>();
    public ArrayList<GeoItem> categories1 = new ArrayList<GeoItem>();
    public ArrayList<GeoItem> categories2 = new ArrayList<GeoItem>();
	public ArrayList<LandmarkPOI> landmarkPOIs = new ArrayList<LandmarkPOI>();
    public ArrayList<GeoItem> pictures = new ArrayList<GeoItem>();
    public ArrayList<GeoItem> lifts = new ArrayList<GeoItem>();
    public ArrayList<GeoItem> stairs = new ArrayList<GeoItem>();
    public ArrayList<GeoItem> escalators = new ArrayList<GeoItem>();
    public ArrayList<GeoItem> buildings = new ArrayList<GeoItem>();
    public ArrayList<GeoItem> guidedTours = new ArrayList<GeoItem>();
    public ArrayList<GeoItem> advertisements = new ArrayList<GeoItem>();
    public ArrayList<GeoItem> conferences = new ArrayList<GeoItem>();
    /**
     * Filled by onStandAreas, where the first item seen for an ID is kept.
     */
    public TreeMap<String, GeoAreaItem> standAreasByID = new TreeMap<String, GeoAreaItem>();
    /**
     * Filled from MEPLAN_LOCALIZATION items in onPOIs, with NAME as the key and VALUE as the
     * value.
     */
    public TreeMap<String, String> stringsByKey = new TreeMap<String, String>();
    /**
     * favorites stays null until loadFavorites runs, and that null check decides whether
     * preselected favorites are used; the other two lists are rebuilt in onPOIs.
     */
    public ArrayList<GeoItem> favorites, destinations = new ArrayList<GeoItem>(), teasers = new ArrayList<GeoItem>();
    public ArrayList<GeoItem> menuItems = new ArrayList<GeoItem>();
    public ArrayList<GeoItem> visitorInfos = new ArrayList<GeoItem>();
    /**
     * Keyed by each item's WEBCONTAINER_ID; a later item with the same id replaces the earlier
     * one.
     */
    public TreeMap<String, GeoItem> webContainersById = new TreeMap<String, GeoItem>();
    /**
     * Both start as empty items and are replaced in onPOIs.
     */
    public GeoItem socialMediaItem = new GeoItem();
    public GeoItem appConfig = new GeoItem();
    
    /**
     * Only the location feed is created in the constructor; the other three stay null until
     * setLocation runs, which is why stopAllProviders checks each one for null.
     */
    private GeoItemProvider geoItemsProviderForLocation;
    private GeoItemProvider geoItemsProviderForPOIs;
    private GeoItemProvider geoItemsProviderForCategories;
    private GeoItemProvider geoItemsProviderForStands;

    /**
     * Builds and starts only the location feed; the rest of the loading chain continues from its
     * OnLoaded callback.
     */
    private FairData(final Activity activity, boolean onlyTestOutdated) {
    	this.onlyTestOutdated = onlyTestOutdated;
    	this.activity = activity;
    	
        geoItemsProviderForLocation = new GeoItemProvider(
        		activity, 
    			"YOUR-PROVIDER-UID",
                "LOCATION",
                new int[] { 1 },
    			new IGeoItemProviderCallback() {
					// A cancel counts as a failed location load: with CalledBack true and Loaded
					// false, onCallBack reports onFairDataError.
					@Override
					public void OnCancel(GeoItemProvider provider) {
						providerForLocationLoaded = false;
						providerForLocationCalledBack = true;
                		onCallBack();
                		geoItemsProviderForLocation.stop();
					}
					
					@Override
					public void OnError(GeoItemProvider provider) {
						Log.e("FairData", "geoItemsProviderForLocation OnError");
						providerForLocationLoaded = false;
						providerForLocationCalledBack = true;
                		onCallBack();
                		geoItemsProviderForLocation.stop();
					}
					
					@Override
					public void OnLoaded(GeoItemProvider provider, ArrayList<GeoItem> items) {
						// An empty result is reported to the delegate as a failed load.
						if (items.size() != 0) {
							// The flags are set before setLocation, which builds the other feeds
							// and resets their flags, so onCallBack afterwards sees a loaded
							// location and waits for the three new feeds.
							providerForLocationLoaded = true;
							providerForLocationCalledBack = true;
							// The first item must be a GeoPosItem; any other type makes this cast
							// throw ClassCastException.
							setLocation((GeoPosItem) items.get(0));
	                		onCallBack();
	                		geoItemsProviderForLocation.stop();
						} else {
							providerForLocationLoaded = false;
							providerForLocationCalledBack = true;
	                		onCallBack();
	                		geoItemsProviderForLocation.stop();
						}
					}
					
					@Override
					public void onFinished(GeoItemProvider provider) {
						
					}
				});
        
        // Started last, so the callbacks can find every field already assigned.
        startProviderForLocation();
    }
    
    /**
     * Returns null until createAndGetInstance has run at least once.
     */
    public static FairData getInstance() {
    	return instance;
    }
    
    /**
     * Stops the old instance's feeds and detaches its delegate, so later callbacks from it reach
     * no one. The new instance has no delegate until the caller sets one, and onCallBack ignores
     * results while the delegate is null.
     */
    public static FairData createAndGetInstance(Activity activity) {
    	if (instance != null) {
    		instance.stopAllProviders();
    		instance.setDelegate(null);
    	}
    	
    		instance = new FairData(activity, false);
    	return instance;
    }
    
    /**
     * Builds a throwaway instance in test mode after stopping the live instance's feeds. The
     * delegate is attached only after the constructor has already started the location feed. The
     * delegate hears onFairDataOutdated when any revision is newer, onFairDataError when the
     * location fails, and nothing otherwise.
     */
    public static void testOutdated(MainActivity activity) {
    	if (instance != null) {
    		instance.stopAllProviders();
    	}
    	
    	FairData testInstance = new FairData(activity, true);
    	testInstance.setDelegate(activity);
    }
    
    public IFairDataDelegate getDelegate() {
		return delegate;
	}

	public void setDelegate(IFairDataDelegate delegate) {
		this.delegate = delegate;
	}

	public GeoPosItem getLocation() {
    	return location;
    }
	
	/**
	 * Turns the LANDMARKPOINTS property into one LandmarkPOI per parsed position, each carrying
	 * the item's UID and NAME; a missing or empty property adds nothing.
	 */
	protected void addLandmarkPOIs(GeoItem item) {
		String poisString = item.getProperty("LANDMARKPOINTS");
		if (poisString != null && poisString.length() != 0) {
			XmlPosCollection collection = new XmlPosCollection(poisString);
			
			for (XmlPos p : collection) {
				double lat = p.Latitude, lng = p.Longitude;
				int level = p.Level;
				String name = item.getProperty("NAME");
				LandmarkPOI poi = new LandmarkPOI(lat, lng, level, item.getUid(), name, "NAME");
				landmarkPOIs.add(poi);
			}
		}
	}
	
	/**
	 * Requires an LCIDS property on the location item. Example: LCIDS "deu;eng" on a device whose
	 * language gives ISO3 "eng" yields the set {DEU, ENG}, a suffix of "-ENG" and the feeds
	 * "POIS-ENG[BUNDLE]" and "CATEGORIES-ENG[BUNDLE]". When the device language is not listed, the
	 * suffix is empty and "POIS[BUNDLE]" is used.
	 */
	protected void setLocation(final GeoPosItem val) {
		this.location = val;

		String lcids = val.getProperty("LCIDS");
		String[] arr = lcids.split(";");
		HashSet<String> set = new HashSet<String>();
		for (String item : arr) {
			set.add(item.toUpperCase());
		}

		String addition = "";
		String iso = Locale.getDefault().getISO3Language().toUpperCase();
		if (set.contains(iso)) {
			addition +=  "-";
			addition += iso;
		}
		
        geoItemsProviderForPOIs = new GeoItemProvider(
        		activity, 
    			"YOUR-PROVIDER-UID",
                "POIS" + addition + "[BUNDLE]",
                new int[] { 1, 15 },
    			new IGeoItemProviderCallback() {
					@Override
					public void OnCancel(GeoItemProvider provider) {
						providerForPOIsLoaded = false;
						providerForPOIsCalledBack = true;
                		onCallBack();
                		geoItemsProviderForPOIs.stop();
					}
					
					@Override
					public void OnError(GeoItemProvider provider) {
						Log.e("FairData", "geoItemsProviderForPOIs OnError");
						providerForPOIsLoaded = false;
						providerForPOIsCalledBack = true;
                		onCallBack();
                		geoItemsProviderForPOIs.stop();
					}
					
					@Override
					public void OnLoaded(GeoItemProvider provider, ArrayList<GeoItem> items) {
						// Test mode keeps the current lists and leaves Loaded false, so onCallBack
						// cannot take the normal loaded branch. Example: stored revision 40 and
						// loaded revision 42 give outdated; a stored revision of 0 always gives
						// current.
						if (onlyTestOutdated) {
							providerForPOIsLoaded = false;
							
							if (revisionPOIs <= 0 || provider.getLoadedRevision() <= revisionPOIs) {
								poisDataOutdated = false;
							} else {
								poisDataOutdated = true;
							}
						} else {
							// Normal mode rebuilds all POI collections before the flags are
							// raised, so onCallBack sees the new data.
							onPOIs(items);
							poisDataOutdated = false;
							providerForPOIsLoaded = true;
						}
						// CalledBack is set on every path, so onCallBack can count this feed as
						// answered even in test mode.
						providerForPOIsCalledBack = true;
                		onCallBack();
                		geoItemsProviderForPOIs.stop();
					}
					
					@Override
					public void onFinished(GeoItemProvider provider) {
						
					}
				});
		
        geoItemsProviderForCategories = new GeoItemProvider(
        		activity, 
    			"YOUR-PROVIDER-UID",
                "CATEGORIES" + addition + "[BUNDLE]",
                new int[] { 12 },
    			new IGeoItemProviderCallback() {
					@Override
					public void OnCancel(GeoItemProvider provider) {
						providerForCategoriesLoaded = false;
						providerForCategoriesCalledBack = true;
                		onCallBack();
                		geoItemsProviderForCategories.stop();
					}
					
					@Override
					public void OnError(GeoItemProvider provider) {
						Log.e("FairData", "geoItemsProviderForCategories OnError");
						providerForCategoriesLoaded = false;
						providerForCategoriesCalledBack = true;
                		onCallBack();
                		geoItemsProviderForCategories.stop();
					}
					
					@Override
					public void OnLoaded(GeoItemProvider provider, ArrayList<GeoItem> items) {
						// Uses the same revision rule as the POI feed, against revisionCategories.
						if (onlyTestOutdated) {
							providerForCategoriesLoaded = false;
							if (revisionCategories <= 0 || provider.getLoadedRevision() <= revisionCategories) {
								categoriesDataOutdated = false;
							} else {
								categoriesDataOutdated = true;
							}
						} else {
							// Replaces categories1 and categories2, which loadFavorites later
							// searches.
							onCategories(items);
							categoriesDataOutdated = false;
							providerForCategoriesLoaded = true;
						}
						providerForCategoriesCalledBack = true;
                		onCallBack();
                		geoItemsProviderForCategories.stop();
					}
					
					@Override
					public void onFinished(GeoItemProvider provider) {
						
					}
				});
		
        // The stand feed name carries no language suffix, unlike the POI and category feeds.
        geoItemsProviderForStands = new GeoItemProvider(
        		activity, 
    			"YOUR-PROVIDER-UID",
                "MEPLAN_STANDAREA[BUNDLE]",
                new int[] { 12 },
    			new IGeoItemProviderCallback() {
					@Override
					public void OnCancel(GeoItemProvider provider) {
						providerForStandsLoaded = false;
						providerForStandsCalledBack = true;
                		onCallBack();
                		geoItemsProviderForStands.stop();
					}
					
					@Override
					public void OnError(GeoItemProvider provider) {
						Log.e("FairData", "geoItemsProviderForStands OnError");
						providerForStandsLoaded = false;
						providerForStandsCalledBack = true;
                		onCallBack();
                		geoItemsProviderForStands.stop();
					}
					
					@Override
					public void OnLoaded(GeoItemProvider provider, ArrayList<GeoItem> items) {
						// Uses the same revision rule, against revisionStands.
						if (onlyTestOutdated) {
							providerForStandsLoaded = false;
							if (revisionStands <= 0 || provider.getLoadedRevision() <= revisionStands) {
								standsDataOutdated = false;
							} else {
								standsDataOutdated = true;
							}
						} else {
							onStandAreas(items);
							standsDataOutdated = false;
							providerForStandsLoaded = true;
						}
						providerForStandsCalledBack = true;
                		onCallBack();
                		geoItemsProviderForStands.stop();
					}
					
					@Override
					public void onFinished(GeoItemProvider provider) {
						
					}
				});
		
        startProvidersForPOIsCategoriesStands();
	}

    /**
     * Clears the location flags first, so onCallBack does not act on the previous round's result.
     */
    public void startProviderForLocation() {
    	if (geoItemsProviderForLocation != null) {
    		providerForLocationCalledBack = false;
            providerForLocationLoaded = false;
            geoItemsProviderForLocation.start(180.0, -180.0, -180.0, 180.0);
    	}
    }
    
    /**
     * Must run only after setLocation, because the three feeds are null before that. Clearing all
     * six flags first means onCallBack waits for three fresh answers.
     */
    public void startProvidersForPOIsCategoriesStands() {
    	providerForPOIsCalledBack = false;
    	providerForCategoriesCalledBack = false;
    	providerForStandsCalledBack = false;
    	providerForPOIsLoaded = false;
    	providerForCategoriesLoaded = false;
    	providerForStandsLoaded = false;
    	
        geoItemsProviderForPOIs.setUseCompression(true);
		geoItemsProviderForCategories.setUseCompression(true);
		geoItemsProviderForStands.setUseCompression(true);
		
		// 1000 * 60 * 15 = 900000 ms, which is a 15-minute cache timeout for each feed.
		geoItemsProviderForPOIs.setCacheTimeout(1000L * 60 * 15);
		geoItemsProviderForCategories.setCacheTimeout(1000L * 60 * 15);
		geoItemsProviderForStands.setCacheTimeout(1000L * 60 * 15);
		
        geoItemsProviderForPOIs.start();
        geoItemsProviderForCategories.start();
        geoItemsProviderForStands.start();
    }

	/**
	 * Metres from the fair's location; 0 while that is unknown.
	 */
	public double distanceTo(double lat2, double lng2) {
		return location == null ? 0 : location.getPos().getDistanceInMeters(new GeoPoint(lat2, lng2));
	}

	/**
	 * Returns the first stand whose NAME matches without regard to case, or null when none does;
	 * every stand needs a NAME because equalsIgnoreCase is called on it directly.
	 */
	public GeoItem findLocationByName(String departmentName) {
		for (GeoItem item : stands) {
			if (item.getProperty("NAME").equalsIgnoreCase(departmentName)) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Returns the first MEPLAN_APPCONFIG item, or a new empty GeoItem when there is none, so
	 * appConfig is never null after onPOIs.
	 */
	protected GeoItem getAppConfig(ArrayList<GeoItem> l) {
		for (GeoItem item : l) {
			String kind = item.getProperty("KIND");
			if (kind == null) {
				kind = "";
			}
			if (kind.equalsIgnoreCase("MEPLAN_APPCONFIG")) {
				return item;
			}
		}
		
		return new GeoItem();
	}

	/**
	 * Each collection is assigned a new instance rather than cleared, so lists a caller obtained
	 * earlier keep their old contents.
	 */
	protected void onPOIs(ArrayList<GeoItem> items) {
		exhibitors = new ArrayList<GeoItem>();
        events = new ArrayList<GeoItem>();
        stands = new ArrayList<GeoItem>();
        railwayStations = new ArrayList<GeoItem>();
        geoItemByUID = new TreeMap<UUID, GeoItem>();
        news = new ArrayList<GeoItem>();
        meplanPOIs = new ArrayList<GeoItem>();
        buildings = new ArrayList<GeoItem>();
        eventPositions = new ArrayList<GeoItem>();
        poiByUID = new TreeMap<UUID, GeoItem>();
        visitorInfos = new ArrayList<GeoItem>();
        pictures = new ArrayList<GeoItem>();
        conferences = new ArrayList<GeoItem>();
        lifts = new ArrayList<GeoItem>();
        stairs = new ArrayList<GeoItem>();
        escalators = new ArrayList<GeoItem>();
        landmarkPOIs = new ArrayList<LandmarkPOI>();
		
		guidedTours = new ArrayList<GeoItem>();
		advertisements = new ArrayList<GeoItem>();

		appConfig = getAppConfig(items);
		
        stringsByKey = new TreeMap<String, String>();
        
        destinations = new ArrayList<GeoItem>();
        
        teasers = new ArrayList<GeoItem>();
        
        menuItems = new ArrayList<GeoItem>();
        
        webContainersById = new TreeMap<String, GeoItem>();

        socialMediaItem = new GeoItem();
        
        // Resetting the color caches makes getPrimaryColor and getFontColor read the newly loaded
        // appConfig on their next call.
        primaryColor = 0;
        fontColor = 0;
        
        // This loop only reads KIND and stores nothing.
        for (GeoItem item : items) {
			item.getProperty("KIND");
        }
        
		for (GeoItem item : items) {
			String kind = item.getProperty("KIND");
			item.getProperty("NAME");
			if (kind == null) {
				kind = "";
			}
			kind = kind.toUpperCase();

			// Every item is indexed by UID before it is sorted by kind, including items of unknown
			// kinds; for duplicate UIDs the later item wins.
			geoItemByUID.put(item.getUid(), item);

			addLandmarkPOIs(item);
			
			poiByUID.put(item.getUid(), item);
			
			// kind is already uppercased, so the case-insensitive comparison changes nothing.
			// Example: a stand named "A12" gets the SORTNAME "Stand A12".
			if (kind.equalsIgnoreCase("MEPLAN_STAND")) {
				item.addProperty("SORTNAME", "Stand " + item.getProperty("NAME"));
				stands.add(item);
			} else if (kind.equalsIgnoreCase("MEPLAN_TEASER")) {
				teasers.add(item);
			} else if (kind.equalsIgnoreCase("MEPLAN_NEWS")) {
				news.add(item);
			} else if (kind.equalsIgnoreCase("MEPLAN_EXHIBITOR")) {
				exhibitors.add(item);	
			} else if (kind.equalsIgnoreCase("MEPLAN_POI")) {
				meplanPOIs.add(item);	
			} else if (kind.equalsIgnoreCase("MEPLAN_VISITORINFO")) {
				visitorInfos.add(item);	
			} else if (kind.equalsIgnoreCase("MEPLAN_ADV")) {
				advertisements.add(item);	
			} else if (kind.equalsIgnoreCase("BUILDING")) {
				buildings.add(item);	
			} else if (kind.equalsIgnoreCase("MEPLAN_EVENT")) {
				events.add(item);	
			} else if (kind.equalsIgnoreCase("MEPLAN_EVENT_POS")) {
				eventPositions.add(item);	
			} else if (kind.equalsIgnoreCase("MEPLAN_GUIDEDTOUR")) {
				guidedTours.add(item);	
			} else if (kind.equalsIgnoreCase("RAILWAY_STATION")) {
				railwayStations.add(item);
			} else if (kind.equalsIgnoreCase("PICTURE")) {
				pictures.add(item);
            } else if (kind.equalsIgnoreCase("MEPLAN_SESSIONS")) {
                conferences.add(item);
			} else if (kind.equalsIgnoreCase("MENUITEM")) {
				menuItems.add(item);
			} else if (kind.equalsIgnoreCase("MEPLAN_WEBCONTAINER")) {
				webContainersById.put(item.getProperty("WEBCONTAINER_ID"), item);
        	} else if (kind.equalsIgnoreCase("MEPLAN_LOCALIZATION")) {    			
        		String key = item.getProperty("NAME");
        		String val = item.getProperty("VALUE");
        		// A repeated localization key keeps the last VALUE.
        		stringsByKey.put(key, val);
        	} else 	if (kind.equalsIgnoreCase("MEPLAN_SOCIALMEDIA")) {
        		// When several social-media items arrive, the last one is kept.
        		socialMediaItem = item;
			} else if (kind.equalsIgnoreCase("LIFT")) {
				lifts.add(item);
			} else if (kind.equalsIgnoreCase("STAIRS")) {
				stairs.add(item);
			} else if (kind.equalsIgnoreCase("ESCALATOR")) {
				escalators.add(item);
			} else {
				Log.w("FairData", "onPOIs else kind " + kind);
			}
		}
		
		// Destinations are ordered as exhibitors, then events, then MEPLAN_POI items.
		destinations.addAll(exhibitors);
		destinations.addAll(events);
		destinations.addAll(meplanPOIs);
	}

    /**
     * Called by onCallBack only after all three feeds have loaded, so the stored favorites are
     * matched against the fresh items. Category favorites are looked up by UID string in
     * categories1 and categories2, and all others through poiByUID. Favorites with no match are
     * dropped, except NOTE items, which are kept as stored. Each stored favorite needs a KIND
     * property.
     */
    private void loadFavorites() {
        ArrayList<GeoItem> favoritesTmp = FavoriteTools.load(activity);
        if (favoritesTmp != null) {
            favorites = new ArrayList<GeoItem>();

            for (GeoItem item : favoritesTmp) {
                String itemKind = item.getProperty("KIND");
                GeoItem currentItem = null;

                if (itemKind.equalsIgnoreCase("MEPLAN_CATEGORYINDEX1")) {
                    for (GeoItem cat : categories1) {
                        if (cat.getUid().toString().equalsIgnoreCase(item.getUid().toString())) {
                            currentItem = cat;
                            break;
                        }
                    }
                } else if (itemKind.equalsIgnoreCase("MEPLAN_CATEGORYINDEX2")) {
                    for (GeoItem cat : categories2) {
                        if (cat.getUid().toString().equalsIgnoreCase(item.getUid().toString())) {
                            currentItem = cat;
                            break;
                        }
                    }
                } else {
                    currentItem = poiByUID.get(item.getUid());
                }

                if (currentItem != null) {
                    favorites.add(currentItem);
                } else if (itemKind.equalsIgnoreCase("NOTE")) {
                    favorites.add(item);
                }
            }
        }
        
        // When nothing was stored and no earlier load set favorites, the list is seeded from
        // preselected exhibitors, events and categories, in that order; a list set by an earlier
        // load on this instance is kept as it is.
        if (favorites == null) {
			favorites = new ArrayList<GeoItem>();
			
			for (GeoItem item : exhibitors) {
				if (isPreselectedFavorite(item)) {
					favorites.add(item);
				}
			}
			
			for (GeoItem item : events) {
				if (isPreselectedFavorite(item)) {
					favorites.add(item);
				}
			}
			
			for (GeoItem item : categories1) {
				if (isPreselectedFavorite(item)) {
					favorites.add(item);
				}
			}
			
			for (GeoItem item : categories2) {
				if (isPreselectedFavorite(item)) {
					favorites.add(item);
				}
			}
		}
    }
	
	/**
	 * True only when PRESELECTED-FAVORITE is present and equals "true" in any case; "yes" or "1"
	 * give false.
	 */
	protected boolean isPreselectedFavorite(GeoItem item) {
		if (item.hasProperty("PRESELECTED-FAVORITE") == false) {
			return false;
		}
		
		return item.getProperty("PRESELECTED-FAVORITE").equalsIgnoreCase("TRUE");
	}

	/**
	 * Keeps the first area for each ID and drops later duplicates; every item must be a
	 * GeoAreaItem or the cast throws.
	 */
	protected void onStandAreas(ArrayList<GeoItem> items) {
		standAreasByID = new TreeMap<String, GeoAreaItem>();
		for (GeoItem item : items) {
			String standID = item.getProperty("ID");
			if (!standAreasByID.containsKey(standID)) {
				standAreasByID.put(standID, (GeoAreaItem)item);
			}
		}
	}

	/**
	 * Sorts items into the two category index lists; items of any other kind are only logged.
	 */
	protected void onCategories(ArrayList<GeoItem> items) {
		categories1 = new ArrayList<GeoItem>();
        categories2 = new ArrayList<GeoItem>();
        
		for (GeoItem item : items) {
			String kind = item.getProperty("KIND");
			item.getProperty("NAME");
			if (kind == null) {
				kind = "";
			}

			if (kind.equalsIgnoreCase("MEPLAN_CATEGORYINDEX1")) {
				categories1.add(item);
			} else if (kind.equalsIgnoreCase("MEPLAN_CATEGORYINDEX2")) {
				categories2.add(item);
			} else {
	        	Log.d("MSG", "not found: " + kind);
			}
		}
	}
	
	public boolean providersLoadedMinOneTime() {
		return providersLoadedMinOneTime;
	}
	
	/**
	 * Checks in order: a failed location reports an error at once; otherwise nothing happens until
	 * all three feeds have answered. Then test mode reports only newer data, and normal mode
	 * either finishes the load or reports an error if any feed failed.
	 */
	private void onCallBack() {
		if (!onlyTestOutdated) {
			Log.w("FairData", "onCallBack: " +
					"location " + providerForLocationCalledBack + " " + providerForLocationLoaded + ", " +
					"pois " + providerForPOIsCalledBack + " " + providerForPOIsLoaded + ", " +
					"categories " + providerForCategoriesCalledBack + " " + providerForCategoriesLoaded + ", " +
					"stands " + providerForStandsCalledBack + " " + providerForStandsLoaded);
		}
		
		if (delegate != null) {
        	if (providerForLocationCalledBack && providerForLocationLoaded == false) {
        		Log.w("FairData", "onCallBack providerForLocation not loaded");
        		delegate.onFairDataError();
        	} else if (providerForPOIsCalledBack && providerForCategoriesCalledBack && providerForStandsCalledBack) {
        		if (onlyTestOutdated) {
        			if (poisDataOutdated || categoriesDataOutdated || standsDataOutdated) {
					delegate.onFairDataOutdated();
				}
        		} else if (providerForPOIsLoaded && providerForCategoriesLoaded && providerForStandsLoaded){
        			// Favorites and sort keys are built before the delegate is notified, so they
        			// are ready inside onFairDataLoaded.
        			loadFavorites();
        			addSortProperty();
        			
        			// These revisions are what a later testOutdated instance compares its feeds
        			// against.
        			revisionPOIs = geoItemsProviderForPOIs.getLoadedRevision();
            		revisionCategories = geoItemsProviderForCategories.getLoadedRevision();
            		revisionStands = geoItemsProviderForStands.getLoadedRevision();
            		
        			delegate.onFairDataLoaded();
        			
        			// Runs after the delegate call, so providersLoadedMinOneTime() still returns
        			// false inside the first onFairDataLoaded.
        			resetAllFlags();
        		} else {
        			Log.e("FairData", "other providers - onError - " +
        					"providerForLocationLoaded " + providerForLocationLoaded + ", " +
        					"providerForPOIsLoaded " + providerForPOIsLoaded + ", " +
        					"providerForCategoriesLoaded " + providerForCategoriesLoaded + ", " +
        					"providerForStandsLoaded " + providerForStandsLoaded + ", " + 
        					"providerForPOIsCalledBack " + providerForPOIsCalledBack + ", " +
        					"geoItemsProviderForPOIs " + geoItemsProviderForPOIs);
        			delegate.onFairDataError();
        		}
        	}
		}
	}

	private void resetAllFlags() {
		providersLoadedMinOneTime = true;
		providerForLocationCalledBack = false;
		providerForLocationLoaded = false;
		providerForPOIsCalledBack = false;
		providerForPOIsLoaded = false;
		providerForCategoriesCalledBack = false;
		providerForCategoriesLoaded = false;
		providerForStandsCalledBack = false;
		providerForStandsLoaded = false;
	}
	
	/**
	 * The value is cached even when it is only the default, so a call made before any instance or
	 * config exists keeps BLUE until onPOIs clears the cache.
	 */
	public static int getPrimaryColor() {
		if (primaryColor == 0) {
			primaryColor = getColorFromAppConfig("PRIMARY-COLOR", Color.BLUE);
		} 
		return primaryColor;
	}
	
	public static int getFontColor() {
		if (fontColor == 0) {
			fontColor = getColorFromAppConfig("FONT-COLOR", Color.WHITE);
		} 
		
		return fontColor;
	}
	
	/**
	 * Reads the configuration on every call instead of using the cached fontColor.
	 */
	public static boolean isFontColorWhite() {
		int intFont = getColorFromAppConfig("FONT-COLOR", Color.WHITE);
		return (intFont == Color.WHITE);
	}

	/**
	 * Splits the value on ';' and reads fields 1 to 3 as red, green and blue, ignoring field 0.
	 * Example: "c;255;128;0" gives Color.rgb(255, 128, 0). Too few fields or a non-numeric field
	 * is caught, and the default is returned.
	 */
	private static int getColorFromAppConfig(String colorName, int defaultColor) {
		int color = defaultColor;
		if (FairData.getInstance() != null && FairData.getInstance().appConfig != null) {
			String appconfigColor = FairData.getInstance().appConfig.getProperty(colorName);
			if (appconfigColor != null && appconfigColor.length() != 0) {
				try {
					String[] zwArr = appconfigColor.split(";");
					int r = Integer.parseInt(zwArr[1]);
					int g = Integer.parseInt(zwArr[2]);
					int b = Integer.parseInt(zwArr[3]);
					color = Color.rgb(r,g,b);
				} catch (Throwable t) {
					Log.e("FairData", "getBrandColor throwable", t);
				}
			}
		}
		return color;
	}
	
	/**
	 * The null checks cover an instance whose location never loaded, because the other three feeds
	 * are created only in setLocation.
	 */
	private void stopAllProviders() {
		if (geoItemsProviderForLocation != null) {
			geoItemsProviderForLocation.stop();
		}
		if (geoItemsProviderForPOIs != null) {
			geoItemsProviderForPOIs.stop();
		}
		if (geoItemsProviderForCategories != null) {
			geoItemsProviderForCategories.stop();
		}
		if (geoItemsProviderForStands != null) {
			geoItemsProviderForStands.stop();
		}
	}
	
	/**
	 * Adds SORTSTART to events and conferences; an item whose start cannot be parsed gets no
	 * SORTSTART and is only logged.
	 */
	private void addSortProperty() {
		for (GeoItem item : events) {
			try {
				String sort = EventTools.getSortStringForStart(item);
				item.addProperty("SORTSTART", sort);
			} catch (ParseException e1) {
        		Log.w("FairData", "addSortProperty ParseException in getSortStringForStart"); 
			}
		}
		
		for (GeoItem item : conferences) {
			try {
				String sort = EventTools.getSortStringForStart(item);
				item.addProperty("SORTSTART", sort);
			} catch (ParseException e1) {
        		Log.w("FairData", "addSortProperty ParseException in getSortStringForStart"); 
			}
		}
	}

    
}
