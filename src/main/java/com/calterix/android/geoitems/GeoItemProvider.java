/*
 * Loads geo items for an area on a background thread that runs its own Android message loop. start
 * records the area, creates the thread once, waits for its handler and posts a request. Each
 * request runs loadGeoItems, which refreshes the revision, asks the tile web service for tiles at
 * each allowed detail level, and downloads or reuses each tile's file before deserializing it.
 * Loaded tiles stay in memory by URL. After any new tile, the full item list is rebuilt and handed
 * to the callback on the UI thread, where errors also arrive through OnError. cancel posts an
 * empty message that ends the loop.
 */
package com.calterix.android.geoitems;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;

public class GeoItemProvider {
    private final String kind;
    private Thread thread;
    /**
     * Created on the worker thread in provideGeoItems, then used by start and cancel on the
     * caller's thread.
     */
    private Handler mLoopHandler;


    public Object getTag() {
        return tag;
    }

    private Object tag;

    public int getLoadedRevision() {
        return loadedRevision;
    }

    private int loadedRevision;
    /**
     * Volatile because the worker sets it while start polls it from another thread.
     */
    private volatile boolean isMessageLoopInit = false;

    private final IGeoItemProviderCallback callback;
    private String cryptoKey = null;
	private boolean useCompression = false;
    private final Activity activity;
    /**
     * Defaults to 1000 * 60 * 60 = 3,600,000 ms, one hour, which is how old the revision may get
     * before loadGeoItems refreshes it.
     */
    private long cacheTimeoutInMSec = 1000 * 60 * 60;

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * Synchronized with setGeoItems; loadGeoItems swaps in a newly built list rather than changing
     * the old one.
     */
    public synchronized ArrayList<GeoItem> getGeoItems() {
        return geoItems;
    }

    public synchronized void setGeoItems(ArrayList<GeoItem> geoItems) {
        this.geoItems = geoItems;
    }

    private ArrayList<GeoItem> geoItems = new ArrayList<GeoItem>();

    protected String getCryptoKey() {
        return cryptoKey;
    }

    protected void setCryptoKey(String cryptoKey) {
        this.cryptoKey = cryptoKey;
    }

    /**
     * Maps tile URL to the items read from that tile's file, keeping any tile from being loaded
     * twice during the provider's lifetime.
     */
    private TreeMap<String, CachedGeoItems> cachedItems = new TreeMap<String, CachedGeoItems>();
    /**
     * Holds one key for each kind, detail level and tile range already queried, so a repeat
     * request for the same area skips the web service.
     */
    HashSet<String> queriedTiles = new HashSet<String>();

    private String apiKey;

    class CachedGeoItems {
        public final GeoItem[] geoItems;

        public CachedGeoItems(GeoItem[] geoItems) {
            this.geoItems = geoItems;
        }
    }

    public void setCacheTimeout(long msecs) {
        cacheTimeoutInMSec = msecs;
    }

    /**
     * A message with a null obj makes the worker's handler quit its looper, which ends the thread;
     * clearing thread and the flag lets a later start create a new one.
     */
    public void cancel() {
        if (mLoopHandler != null) {
            Message msg = Message.obtain(mLoopHandler);
            msg.obj = null;
            mLoopHandler.sendMessage(msg);
        }
        isMessageLoopInit = false;
        thread = null;
    }

    public boolean isUseCompression() {
        return useCompression;
    }

    public void setUseCompression(boolean useCompression) {
        this.useCompression = useCompression;
    }

    protected void cleanUpDir() {
        // Deletes every cache file whose name begins with this provider's kind, decrypted copies
        // included, so only the file about to be downloaded remains for this kind.
        File root = new File(activity.getCacheDir() + "");
        File fList[] = root.listFiles();
        for (File file : fList) {
        	if (file.getName().startsWith(this.kind))
            	file.delete();
        }
    }

    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    protected GeoItems getCachedGeoItems(String fullURL) {
        try {

            String fileName = activity.getCacheDir() + "/" + kind + "_" + HashTools.GetHash(fullURL);

            File file = new File(fileName);
            if (!file.exists())
            {
                // Runs only when the file is missing, so older files of this kind are dropped
                // before the new download.
                cleanUpDir();
                InputStream sin = new BufferedInputStream(new URL(fullURL).openStream());
                FileOutputStream sout = null;
                try {
				    if (useCompression)
					    sin = new GZIPInputStream(sin);

                    sout = new FileOutputStream(file);


                    // Copies in chunks of 100 * 1024 = 102,400 bytes until read returns -1 at the
                    // end of the stream.
                    byte[] buffer = new byte[100 * 1024];
                    while (true) {
                        int count = sin.read(buffer);
                        if (count < 0) {
                            break;
                        }
                        sout.write(buffer, 0, count);
                    }
                    sout.flush();
                    sout.close();
                    // Setting sout to null marks success; if the copy throws, sout stays set and
                    // the finally block deletes the partial file.
                    sout = null;
                } finally {
                    if (sout != null) {
                        closeQuietly(sout);
                        file.delete();
                    }
                    closeQuietly(sin);
                }
            }

            // With a key set, the whole file is read, decrypted and written to a second file with
            // "_d_" in its name, which is parsed instead and then deleted.
            if (cryptoKey != null)
            {
                String decryptedFileName = activity.getCacheDir() + "/" + kind + "_d_" + HashTools.GetHash(fullURL);
                File decryptedFile = new File(decryptedFileName);

                FileInputStream inputStream = new FileInputStream(file);

                byte[] buffer = new byte[(int) file.length()];
                inputStream.read(buffer);
                inputStream.close();

                buffer = Crypto.decrypt(buffer, cryptoKey);

                FileOutputStream sout = new FileOutputStream(decryptedFile);
                sout.write(buffer, 0, buffer.length);
                sout.flush();
                sout.close();

                file = decryptedFile;
            }

            GeoItems items = new GeoItems();
            FileInputStream inputStream = new FileInputStream(file);
            Deserializer des = new Deserializer(inputStream);
            if (!items.deserialize(des))
            {
                // A file that fails to parse is deleted, so the next call downloads it again, and
                // null is returned.
                file.delete();
                items = null;
            }
            des.close();

            inputStream.close();

            if (cryptoKey != null)
            {
            	file.delete();
            }

            return items;
        } catch (Exception ex) {
            Log.e("GeoItemProvider", "Exception in getCachedGeoItems", ex);
            return null;
        }
    }

    protected GeoItems getCachedGeoItems(String fullURL, int revision) {
    	// Unlike the other overload, files live in the revision's directory, are named by the URL
    	// hash alone, and are neither cleaned up nor decrypted.
    	String dirName = DirTools.getRevisionDir(activity, revision);
        String fileName = dirName + "/" + HashTools.GetHash(fullURL);
        try {
            File file = new File(fileName);
            if (!file.exists()) {
                InputStream sin = new BufferedInputStream(new URL(fullURL).openStream());
                FileOutputStream sout = null;
                try {
				    if (useCompression)
					    sin = new GZIPInputStream(sin);

                    sout = new FileOutputStream(file);

                    byte[] buffer = new byte[100 * 1024];
                    while (true) {
                        int count = sin.read(buffer);
                        if (count < 0) {
                            break;
                        }
                        sout.write(buffer, 0, count);
                    }
                    sout.flush();
                    sout.close();
                    sout = null;
                } finally {
                    closeQuietly(sout);
                    closeQuietly(sin);
                }
            }


            GeoItems items = new GeoItems();
            FileInputStream inputStream = new FileInputStream(file);
            Deserializer des = new Deserializer(inputStream);
            // A file that fails to parse is deleted so that a later load fetches it again; any
            // exception is logged and gives null.
            if (!items.deserialize(des))
            {
                file.delete();
                items = null;
            }
            des.close();

            inputStream.close();

            return items;
        } catch (Exception ex) {
            Log.e("GeoItemProvider", "Exception in getCachedGeoItems", ex);
        }
        return null;
    }

    /**
     * Two corners of the requested area; NaN in any coordinate means no bounds, and loadGeoItems
     * then uses its default tile range.
     */
    class GeoItemProviderRect
    {
        public double latitude1;
        public double longitude1;
        public double latitude2;
        public double longitude2;
    }
    
    protected void provideGeoItems()
    {
    	// Must come before the Handler is created, because the no-argument Handler binds to the
    	// current thread's looper.
    	Looper.prepare();

    	android.os.Process.setThreadPriority (android.os.Process.THREAD_PRIORITY_LOWEST);

    	mLoopHandler = new Handler() {
            @Override
            public void handleMessage(Message msg)
            {
            	try
            	{
	            	// obj only signals quit or load; the area is read from currentRect, so several
	            	// queued requests all use the latest area.
	            	if (msg.obj == null)
	            	{
	            		Looper.myLooper().quit();
	            	}
	            	else
	            	{
	            		// Exceptions are caught here so that the looper keeps handling later
	            		// messages.
	            		loadGeoItems();
	            	}
            	}
        		catch (Exception ex)
        		{
        			
        		}
            }
    	};
        // Set only after mLoopHandler is assigned, so start finds a ready handler once it stops
        // waiting; Looper.loop then blocks until cancel's quit message.
        isMessageLoopInit = true;
    	Looper.loop();
    	
    }


    private GeoItemProviderRect currentRect;

    public GeoItemProvider(Activity activity, String apiKey, GeoItemKind kind, IGeoItemProviderCallback callback) {
        this.callback = callback;
        this.activity = activity;
        this.apiKey = apiKey;

        validLevelOfDetailsCollection = new HashSet<Integer>();
        // POIs use detail level 15 and Buildings level 12; any other value, null included, gets
        // the kind "UNDEF" and no levels, so loadGeoItems queries no tiles.
        if (kind == GeoItemKind.POIs) {
            validLevelOfDetailsCollection.add(15);
            this.kind = "POIS";
        } else
        if (kind == GeoItemKind.Buildings) {
            validLevelOfDetailsCollection.add(12);
            this.kind = "BUILDINGS";
        }
        else {
            this.kind = "UNDEF";
        }

        CheckPermissions.checkPermissions(activity);
    }

    public GeoItemProvider(Activity activity, String apiKey, String kind, int[] levelOfDetails, IGeoItemProviderCallback callback) {
        this.callback = callback;
        this.activity = activity;
        // The kind may list several kinds separated by "|" or "#", and levelOfDetails gives the
        // detail levels queried for each of them.
        this.kind = kind;
        this.apiKey = apiKey;
        validLevelOfDetailsCollection = new HashSet<Integer>();
        for (int validLevelOfDetail : levelOfDetails) {
            validLevelOfDetailsCollection.add(validLevelOfDetail);
        }
        CheckPermissions.checkPermissions(activity);
    }

    private final HashSet<Integer> validLevelOfDetailsCollection;

    public void setCacheTimout(long msecs) {
    }

    protected void loadGeoItems()
    {
    	try
    	{
            boolean changed = false;
            RevisionCache revisionCache = RevisionCache.getInstance(activity);
            // The revision is refreshed from the server only when it is older than
            // cacheTimeoutInMSec.
            if (revisionCache.mustUpdate(cacheTimeoutInMSec)) {
                revisionCache.updateRevision(activity, apiKey);
            }

            if (!revisionCache.hasValidRevision()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.OnError(GeoItemProvider.this);
                    }
                });
                return;
            }



            // Splits on both separators, so "POIS|BUILDINGS" becomes "POIS#BUILDINGS" and then the
            // two kinds POIS and BUILDINGS.
            String[] kindCollection = kind.replace("|", "#").split("#");
            for (String currentKind : kindCollection) {
                GeoItemProviderRect rect = currentRect;
                for (int levelOfDetails = 1; levelOfDetails <= 24; levelOfDetails++) {
                	if (!validLevelOfDetailsCollection.contains(levelOfDetails))
                		continue;

                    // Tiles per axis at this level, so level 15 gives 2^15 = 32768.
                    int tilesForLevel = (int)Math.pow(2, levelOfDetails);
                	int startTileX = 0;
                	int startTileY = 0;
                	// Without a full area, these defaults ask for every tile from 0 up to 10000000
                	// on each axis.
                	int endTileX = 10000000;
                	int endTileY = 10000000;

                    if (!Double.isNaN(rect.latitude1) && !Double.isNaN(rect.latitude2) && !Double.isNaN(rect.longitude1) && !Double.isNaN(rect.longitude2))
	            	{
	            		RelPoint relPoint1 = MapTileSystem.latLongToRelPoint(rect.latitude1, rect.longitude1);
	            		RelPoint relPoint2 = MapTileSystem.latLongToRelPoint(rect.latitude2, rect.longitude2);
	            		
	            		// Each relative coordinate is scaled by the tile count and truncated, so
	            		// 0.5 at level 15 gives tile 16384.
	            		startTileX = (int)(relPoint1.x * tilesForLevel);
	            		endTileX = (int)(relPoint2.x * tilesForLevel);
	            		startTileY = (int)(relPoint1.y * tilesForLevel);
	            		endTileY = (int)(relPoint2.y * tilesForLevel);
	            	}
                	
                	// For example "POIS#15#16384#10000#16400#10010"; the same kind, level and
                	// range later skip the query.
                	String key = currentKind + "#" + levelOfDetails + "#" + startTileX +  "#" + startTileY + "#" + endTileX + "#" + endTileY;

                    if (queriedTiles.contains(key)) {
                        continue;
                    }

                    TilesWebService tilesWebService = new TilesWebService();

                    ArrayList<TileInfo> tiles = tilesWebService.getTilesByBoundingBox(activity, apiKey, currentKind, levelOfDetails, startTileX, startTileY, endTileX, endTileY, revisionCache.getRevision());

                    for (TileInfo tile : tiles) {
                        if (!cachedItems.containsKey(tile.getUrl())) {

                            GeoItems geoItems = getCachedGeoItems(tile.getUrl(), revisionCache.getRevision());
                            if (geoItems == null)
                            {
                            	// A null result stops the whole load and is reported through
                            	// OnError, while tiles already cached stay cached.
                            	throw new Exception("file corrupted");
                            }

                            for (GeoItem geoItem : geoItems.getItems()) {
                                // Each item is stamped with its tile's location ID and the kind it
                                // was queried under.
                                geoItem.setLocationID(tile.getLocationID());
                                geoItem.setKind(currentKind);
                            }

                            cachedItems.put(tile.getUrl(), new CachedGeoItems(geoItems.getItems()));
                            changed = true;
                        }
                    }
                    // Added only after every tile of the range has loaded, so a failed range is
                    // queried again on the next request.
                    queriedTiles.add(key);

                }
            }

            if (changed) {
                loadedRevision = revisionCache.getRevision();

                // re-build collection
                ArrayList<GeoItem> rcollection = new ArrayList<GeoItem>();
                // The list is rebuilt from every cached tile in tile URL order, not only from the
                // tiles added in this pass.
                for (CachedGeoItems items : cachedItems.values()) {
                    for (GeoItem geoItem : items.geoItems) {
                        rcollection.add(geoItem);
                    }
                }
                setGeoItems(rcollection);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.OnLoaded(GeoItemProvider.this, getGeoItems());
                    }
                });
            }
        }
        catch (Exception e) {
            Log.e("GeoItemProvider", "Exception in loadGeoItems", e);

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.OnError(GeoItemProvider.this);
                }
            });

        }
    }

    public void stop()
    {
    	cancel();
    }

    public void start()
    {
    	// NaN corners ask for tiles without bounds.
    	start(Double.NaN, Double.NaN, Double.NaN, Double.NaN);
    }
    
    public void start(double latitude1, double longitude1, double latitude2, double longitude2)
    {
    	GeoItemProviderRect rect = new GeoItemProviderRect();
    	rect.latitude1 = latitude1;
    	rect.longitude1 = longitude1;
    	rect.latitude2 = latitude2;
    	rect.longitude2 = longitude2;
    	currentRect = rect;
    	
    	// The thread is created only once until cancel clears it; later calls only post a new
    	// request.
    	if (thread == null)
    	{
    		thread = new Thread(new Runnable() {
    			
    			public void run() {
    		    	provideGeoItems();
    			}
    		});
    		thread.setName("GeoItemProvider: " + this.kind);
    		thread.setPriority(Thread.MIN_PRIORITY);
    		thread.start();
    	
	        // Polls every 100 ms until the worker has created its handler, so the message below is
	        // never sent to a null handler.
	        while (!isMessageLoopInit) {
	            try {
	                Thread.sleep(100);
	            } catch (InterruptedException e) {
	                e.printStackTrace();
	            }
	        }
    	}

    	try
    	{
	    	Message msg = Message.obtain(mLoopHandler);
	    	// Any non-null obj triggers a load, and the handler reads the area from currentRect,
	    	// which was set above.
	    	msg.obj = rect;
	    	mLoopHandler.sendMessage(msg);
	    }
    	catch (Exception ex)
    	{
    		
    	}
    }
}
