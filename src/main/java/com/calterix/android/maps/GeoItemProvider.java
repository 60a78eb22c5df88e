/*
 * Loads map items of one kind on a background thread. Every 200 ms it refreshes the shared
 * revision cache, turns the latest requested rectangle into tile ranges for each allowed level up
 * to the zoom, asks the tiles web service for tile URLs, and downloads each tile's serialized
 * items once into a revision-scoped cache file. Items from all loaded tiles are merged into a new
 * list, published through a synchronized setter, and passed to the callback on the UI thread.
 * start records the rectangle and launches the thread if none runs; stop and cancel clear the
 * thread field, which ends the loop after its current pass.
 */
package com.calterix.android.maps;

import android.app.Activity;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.TreeMap;

class GeoItemProvider
{
    /**
     * Volatile so the worker sees stop, cancel or replacement; the loop runs only while this
     * equals the running thread.
     */
    private volatile Thread thread;
    /**
     * Cast from the map view's context, which must be an Activity or the constructor throws
     * ClassCastException.
     */
    private final Activity activity; 

    private final MapView mapView;
    private final IGeoItemProviderCallback callback;
    /**
     * The worker swaps in a new list rather than editing this one; the UI callback reads it
     * through getGeoItems.
     */
    private ArrayList<GeoItem> geoItems = new ArrayList<GeoItem>();
    /**
     * Levels of detail this kind has data for; other levels are skipped while scanning up to the
     * zoom.
     */
    private final HashSet<Integer> validLevelOfDetailsCollection;
    private final String kind;
    

	/**
	 * Snapshot of one start request; a fresh instance per call lets the worker read all five
	 * fields through one reference.
	 */
	class GeoItemProviderRect
    {
        public int zoomLevel;
        public double latitude1; 
        public double longitude1; 
        public double latitude2;
        public double longitude2;
    }
    
    /**
     * Replaced by each start call and read once per pass by the worker.
     */
    private GeoItemProviderRect currentRect;
    
    /**
     * Parsed items of one tile, stored per tile URL.
     */
    class CachedGeoItems
    {
        public final GeoItem[] geoItems;
        
        public CachedGeoItems(GeoItem[] paGeoItems)
        {
            this.geoItems = paGeoItems; 
        }
    }
    
    public GeoItemProvider(MapView mapView, String kind, int[] levelOfDetails, IGeoItemProviderCallback callback)
    {
        this.callback = callback;
        this.activity = (Activity)mapView.getContext();
        this.kind = kind;
        this.mapView = mapView;
        this.validLevelOfDetailsCollection = new HashSet<Integer>();
        for (int validLevelOfDetails: levelOfDetails)
        {
            this.validLevelOfDetailsCollection.add(validLevelOfDetails);
        }
    }
    
    synchronized public ArrayList<GeoItem> getGeoItems()
    {
        return this.geoItems;
    }
    
    synchronized public void setGeoItems(ArrayList<GeoItem> geoItems)
    {
        this.geoItems = geoItems;
    }
    
    public void cancel()
    {
    	this.thread = null;
    }
    
    protected GeoItems getCachedGeoItems(String fullURL, int paRevision)
    {
    	GeoItems items;
    	try
    	{
    		String dirName = DirTools.getRevisionDir(this.activity, paRevision);
    		// The file name is the hash of the URL inside the revision directory, so a new
    		// revision starts with an empty cache.
    		String fileName = dirName + "/" + HashTools.GetHash(fullURL);
    		
    		File file = new File(fileName);
    		if (!file.exists())
    		{
    			BufferedInputStream sin = new BufferedInputStream(new URL(fullURL).openStream());
    			// Set only after the copy finishes; if anything throws first, the partial file is
    			// deleted so a truncated file is never taken as cached.
    			boolean complete = false;
    			try
    			{
    			FileOutputStream sout = new FileOutputStream(file);
    			try
    			{
    			
            	byte[] buffer = new byte[1024*100];
            	while (true)
            	{
            		int count = sin.read(buffer);
            		if (count < 0)
            		{
            			break;
            		}
            		sout.write(buffer, 0, count);
            	}
            	sout.flush();
    			}
    			finally
    			{
    				sout.close();
    			}
    			complete = true;
    			}
    			finally
    			{
    				if (!complete)
    				{
    					file.delete();
    				}
    				sin.close();
    			}
    		}
    		
    		items = new GeoItems();
    		FileInputStream inputStream = new FileInputStream(file);
    		Deserializer des = new Deserializer(inputStream);
    		// A parse failure gives null, but the downloaded file stays and is reread on the next
    		// attempt.
    		if (!items.deserialize(des))
    			items = null;
    		des.close();
    		inputStream.close();
    	}
    	catch (Exception ex)
    	{
    		// Any failure yields null instead of propagating, so the caller can retry later.
    		items = null;
    	}
    	return items;
    }
    
    protected void provideGeoItems()
    {
        // Bounding-box keys whose tiles all loaded; a key is retried on later passes until every
        // tile succeeds.
        final HashSet<String> queriedTiles = new HashSet<String>();
        // Kept for the whole life of the thread, so each tile is parsed once and items accumulate
        // as the view moves.
        final TreeMap<String, CachedGeoItems> cachedItems = new TreeMap<String, CachedGeoItems>();
        RevisionCache revisionCache = RevisionCache.getInstance(mapView.getContext());
        
        // Runs until stop or cancel clears the thread field or start replaces it, sleeping 200 ms per pass.
        while (this.thread == Thread.currentThread())
        {
            try
            {
                Thread.sleep(200);
                boolean changed = false;

                // Refreshes the shared revision before any lookup, because cache paths and service
                // queries both depend on it.
                if (revisionCache.mustUpdate())
                {
                	revisionCache.updateRevision(this.mapView.getContext(), mapView.getApiKey());
                }
                
                // Nothing is fetched until a revision is known.
                if (revisionCache.hasValidRevision())
                {
	                // Read once so a concurrent start cannot mix two rectangles within one pass.
	                GeoItemProviderRect rect = this.currentRect;
	                for (int levelOfDetails = 1; levelOfDetails <= rect.zoomLevel; levelOfDetails++)
	                {
	                    if (this.validLevelOfDetailsCollection.contains(levelOfDetails))
	                    {
	                        // 2^level tiles per axis; relative coordinates in [0,1) times this
	                        // give tile indexes, e.g. at level 3 there are 8 tiles and x = 0.3
	                        // maps to tile 2.
	                        int tilesForLevel = (int) Math.pow(2.0, levelOfDetails);
	                        RelPoint relPoint1 = MapTileSystem.latLongToRelPoint(rect.latitude1, rect.longitude1);
	                        RelPoint relPoint2 = MapTileSystem.latLongToRelPoint(rect.latitude2, rect.longitude2);
	                        int startTileX = (int) (relPoint1.x * tilesForLevel); 
	                        int endTileX = (int) (relPoint2.x * tilesForLevel);
	                        int startTileY = (int) (relPoint1.y * tilesForLevel); 
	                        int endTileY = (int) (relPoint2.y * tilesForLevel);
	                        
	                        // Identifies one query by kind, level and tile range, so repeating the
	                        // same view at the same level skips the web service.
	                        String key = this.kind + "#" + levelOfDetails + "#" + startTileX + "#" + startTileY
	                                + "#" + endTileX + "#" + endTileY;
	                        if (!queriedTiles.contains(key))
	                        {
		                        String apiKey = this.mapView.getApiKey();
		                        TilesWebService tilesWebService = new TilesWebService();
		                        ArrayList<TileInfo> tiles = tilesWebService.getTilesByBoundingBox(this.mapView.getContext(), apiKey, this.kind, levelOfDetails,
		                                startTileX, startTileY, endTileX, endTileY, revisionCache.getRevision());
		                        
		                        boolean allLoaded = true;
		                        for (TileInfo tile : tiles)
		                        {
		                            if (!cachedItems.containsKey(tile.getUrl()))
		                            {
		                                GeoItems geoItems = getCachedGeoItems(tile.getUrl(), revisionCache.getRevision());
		                                if (geoItems == null)
		                                {
		                                    allLoaded = false;
		                                    // A failed tile keeps allLoaded false, so this key is
		                                    // queried again on a later pass.
		                                    continue;
		                                }
		                                for (GeoItem geoItem: geoItems.getItems())
		                                {
		                                	// Items are stamped with their tile's location ID
		                                	// before being cached.
		                                	geoItem.setLocationID(tile.getLocationID());
		                                }
		                                cachedItems.put(tile.getUrl(), new CachedGeoItems(geoItems.getItems()));
	                                    changed = true;
		                            }
		                        }
		                        if (allLoaded)
		                        {
		                            queriedTiles.add(key);
		                        }
	                        }
	                    }
	                }
	
	                // Rebuilds the list from every cached tile, so the callback gets the full
	                // union and not only new items.
	                if (changed)
	                {
	                    ArrayList<GeoItem> geoItems = new ArrayList<GeoItem>();
	                    for (CachedGeoItems items: cachedItems.values())
	                    {
	                        for (GeoItem geoItem: items.geoItems)
	                        {
	                            geoItems.add(geoItem);
	                        }
	                    }
	                    Log.d("GeoItemProvider", this.kind + " count = " + geoItems.size());
	                    
	                    setGeoItems(geoItems);
				        activity.runOnUiThread(new Runnable()
				        {
				            @Override
				            public void run()
				            {
					            // getGeoItems runs when the UI thread executes this, so it may
					            // already return a list from a later pass.
					            callback.OnLoaded(getGeoItems());
				            }
				        });
	                }
                }
            }
            catch (Exception e)
            {
                // Exceptions are logged and the loop continues with the next pass.
                Log.d("GeoItemProvider", e.toString());
                e.printStackTrace();
            }
        }
    }
    
    public void stop()
    {
        this.thread = null;
    }
    
    /**
     * A running worker picks up the new rectangle on its next pass; only when no thread exists is
     * a new one created, at minimum priority.
     */
    public void start(int zoomLevel, double latitude1, double longitude1, double latitude2, double longitude2)
    {
        GeoItemProviderRect rect = new GeoItemProviderRect();
        rect.zoomLevel = zoomLevel;
        rect.latitude1 = latitude1; 
        rect.longitude1 = longitude1; 
        rect.latitude2 = latitude2;
        rect.longitude2 = longitude2;
        this.currentRect = rect;

        if (this.thread == null)
        {
            this.thread = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    provideGeoItems();
                }
            });
            this.thread.setName("GeoItemProvider: " + this.kind);
            this.thread.setPriority(Thread.MIN_PRIORITY);
            this.thread.start();
        }
    }
}
