/*
 * Keeps a size-limited, thread-shared cache of decoded map tile bitmaps and loads missing tiles in
 * the background. getTile returns a cached tile or queues its key in needLoad. LoadThread takes
 * queued keys one at a time and starts a separate worker thread for each; the worker calls
 * startLoad and then passes the result to LoadHandler.handleResult. handleResult stores the
 * bitmap, evicts the least recently used entries, and triggers a map redraw. loadedBitmaps,
 * needLoad and generation are shared between threads and only change while holding lockMaps; reset
 * bumps generation so results from loads started before it are dropped.
 */
package com.calterix.android.maps;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Process;
import android.os.SystemClock;
import android.view.Display;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeMap;

class ImageTilesCache {

    private MapView mapView;
    
    /**
     * Level-of-detail values for which startLoad fetches images; for any other value it yields a
     * null bitmap. Guarded by its own monitor rather than lockMaps.
     */
    private HashSet<Integer> validLevelOfDetails = new HashSet<Integer>();

    /**
     * Tiles keyed by ImageTilesKey, so entries are ordered by the key's tile-name string.
     */
    private TreeMap<ImageTilesKey, ImageTilesBitmapInfo> loadedBitmaps;
    private ImageTilesQueue<ImageTilesKey> needLoad;
    
    private OfflineMaps offlineMaps;

    private Object lockMaps = new Object();
    private LoadThread loadThread;
    /**
     * Incremented by reset; each worker compares it with the value captured when its tile was
     * dequeued.
     */
    private int generation;

    /**
     * Byte budget checked by handleResult, derived from the longer screen side.
     */
    public final int MAX_BITMAPS_SIZES;

    public ImageTilesCache(MapView mapView) {

        Activity activity = ((Activity) mapView.getContext());
        Display display = activity.getWindowManager().getDefaultDisplay();
        int screenW = display.getWidth();
        int screenH = display.getHeight();
        int longerSide = Math.max(screenW, screenH);

        if (longerSide < 1000) {
            longerSide = 1000;
        }

        // For a 1080x1920 display the limit is 1920*1920*5 = 18,432,000; for 800x480 the side is
        // raised to 1000, giving 5,000,000.
        MAX_BITMAPS_SIZES = (int) (longerSide * longerSide * 5.0F);

        loadedBitmaps = new TreeMap<ImageTilesKey, ImageTilesBitmapInfo>();

        needLoad = new ImageTilesQueue<ImageTilesKey>();

        // pending tiles are ordered by their sort value
        needLoad.setComparator(new Comparator<ImageTilesKey>() {

            @Override
            public int compare(ImageTilesKey c1, ImageTilesKey c2) {
                return Float.compare(c1.sort, c2.sort);
            }

        });

        this.mapView = mapView;

        // The constructor starts the loader, so needLoad and loadedBitmaps must be created before
        // this call.
        startThreads();

    }
    
    /**
     * Switching the image source drops every cached and queued tile so that nothing from the
     * previous source stays on screen.
     */
    public void setOfflineMaps(OfflineMaps offlineMaps) {
        this.offlineMaps = offlineMaps;
        reset();
        Invalidate();
    }

    private void Invalidate() {
        mapView.redraw();
    }

    public void setValidLevelOfDetails(int[] levelOfDetails) {
        synchronized (validLevelOfDetails) {
            validLevelOfDetails.clear();
            for (int levelODetail : levelOfDetails) {
                validLevelOfDetails.add(levelODetail);
            }
        }
    }
    
    public boolean isValidLevelOfDetails(int levelOfDetails) {
        boolean valid;
        synchronized (validLevelOfDetails) {
            valid = validLevelOfDetails.contains(levelOfDetails);
        }
        return valid;
    }

    /**
     * Restarts the loader if it has never run or has exited. The loader exits on its own once the
     * queue is empty, which is why getTile calls this on every request.
     */
    public void startThreads() {

        if (loadThread == null || !loadThread.isAlive()) {
            loadThread = new LoadThread(this);
            loadThread.start();
            // Polls in 100 ms steps until the new thread reports running.
            while (!loadThread.isRunning()) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Only clears the flag: the loader stops at its next loop check, and worker threads it already
     * started still finish.
     */
    public void shutdownThreads() {
        if (loadThread != null) {
            loadThread.setRunning(false);
            loadThread = null;
        }
    }

    /**
     * Sums row bytes times height of every non-null bitmap, which is the decoded pixel memory.
     */
    public int getCacheSize() {
        int sizes = 0;
        synchronized (lockMaps) {
            for (ImageTilesBitmapInfo value : loadedBitmaps.values()) {
                Bitmap bm = value.bitmap;
                if (bm != null) {
                    sizes = sizes + bm.getRowBytes() * bm.getHeight();
                }
            }
        }

        return sizes;
    }

    final LoadHandler mHandler = new LoadHandler();

    /**
     * Recycles every bitmap before clearing the map. The generation bump makes in-flight workers
     * discard their results instead of reinserting tiles from before the reset.
     */
    public void reset() {
        synchronized (lockMaps) {
            Iterator<ImageTilesBitmapInfo> i = loadedBitmaps.values().iterator();
            while (i.hasNext()) {
                Bitmap bm = i.next().bitmap;
                if (bm != null) {
                    bm.recycle();
                }
            }
            loadedBitmaps.clear();
            needLoad.clear();
            generation++;
            System.gc();
        }
    }

    public boolean hasTile(int levelOfDetails, int x, int y, int level) {
        ImageTilesKey key = new ImageTilesKey(levelOfDetails, x, y, level);
        boolean has = false;
        synchronized (lockMaps) {
            has = loadedBitmaps.containsKey(key);
        }
        return has;
    }

    public void cleanTile(int levelOfDetails, int x, int y, int level, float sort) {
        ImageTilesKey key = new ImageTilesKey(levelOfDetails, x, y, level);
        key.sort = sort;
        synchronized (lockMaps) {
            if (loadedBitmaps.containsKey(key)) {
                ImageTilesBitmapInfo loadedBitmap = loadedBitmaps.get(key);
                if (loadedBitmap.bitmap != null) {
                    loadedBitmap.bitmap.recycle();
                }
                loadedBitmaps.remove(key);
            }
        }
    }

    /**
     * Returns null while the tile is not loaded and only queues its key. The caller is expected to
     * ask again after the redraw that handleResult triggers.
     */
    public ImageTilesBitmapInfo getTile(int levelOfDetails, int x, int y, int level, float sort) {
        ImageTilesBitmapInfo result = null;

        startThreads();

        ImageTilesKey key = new ImageTilesKey(levelOfDetails, x, y, level);
        key.sort = sort;
        synchronized (lockMaps) {
            if (loadedBitmaps.containsKey(key)) {
                result = loadedBitmaps.get(key);
                // Refreshing the timestamp on each access makes removeOldestItemFromCache evict
                // the least recently requested tile.
                result.timestamp = SystemClock.elapsedRealtime();
            } else {
                // New requests are ignored once more than 15 keys are pending, so the queue holds
                // at most 16 keys.
                if (needLoad.size() <= 15) {

                    if (!needLoad.contains(key)) {

                        // remove worst
                        while (needLoad.size() > 15) {
                            needLoad.removeLast();
                        }

                        needLoad.add(key);

                    } else {
                        // Equality ignores sort, so removing and re-adding replaces the queued key
                        // with this one and its newer sort value.
                        needLoad.remove(key);
                        needLoad.add(key);
                    }

                }
            }
        }

        return result;
    }

    class LoadHandler {

        /**
         * Called only from handleResult, which already holds lockMaps.
         */
        private int getCurrentBitmapSizes() {
            int sizes = 0;

            for (ImageTilesBitmapInfo bm : loadedBitmaps.values()) {
                sizes = sizes + bm.size;
            }

            return sizes;
        }

        protected void removeOldestItemFromCache() {
            ImageTilesKey oldestLoadedBitmap = null;
            long smallestTS = Long.MAX_VALUE;

            for (ImageTilesKey key : loadedBitmaps.keySet()) {
                long ts = loadedBitmaps.get(key).timestamp;
                // Using <= means that among equal timestamps the last key in tile-name order is
                // evicted.
                if (ts <= smallestTS) {
                    oldestLoadedBitmap = key;
                    smallestTS = ts;
                }
            }

            if (oldestLoadedBitmap != null) {
                ImageTilesBitmapInfo bitmapInfo = loadedBitmaps.remove(oldestLoadedBitmap);
                if (bitmapInfo != null) {
                    if (bitmapInfo.bitmap != null) {
                        bitmapInfo.bitmap.recycle();
                    }
                }
            }
        }

        /**
         * A null bitmap is still stored, so hasTile reports the tile and getTile does not queue it
         * again until it is cleaned, evicted or reset.
         */
        public void handleResult(ImageTilesLoadResult result) {
            synchronized (lockMaps) {

                ImageTilesKey key = result.key;
                Bitmap b = (Bitmap) result.obj;
                // unload the cache to reduce memory

                if (loadedBitmaps.containsKey(key)) {
                    Bitmap bmDel = loadedBitmaps.get(key).bitmap;
                    loadedBitmaps.remove(key);
                    if (bmDel != null) {
                        bmDel.recycle();
                    }
                }

                loadedBitmaps.put(key, new ImageTilesBitmapInfo(b));

                // A single oversized entry can empty the whole map: once nothing is left the sum
                // is zero and the loop ends.
                while (getCurrentBitmapSizes() > MAX_BITMAPS_SIZES) {
                    removeOldestItemFromCache();
                }

                needLoad.remove(key);
                if (b != null) {
                    // A redraw is requested only when there is an image to show.
                    Invalidate();
                }
            }

        }

    }

    class LoadThread extends Thread {
        private ImageTilesCache tileCache;

        private volatile boolean running = true;

        protected LoadThread(ImageTilesCache parent) {
            tileCache = parent;
            this.setName("ImageLoader Thread");
        }

        public boolean isRunning() {
            return running;
        }

        public void setRunning(boolean running) {
            this.running = running;
        }

        public void run() {
            // Both the loader and its workers run at priority 1, which is below the default
            // priority.
            Process.setThreadPriority(1);

            while (running) {
                try {

                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }

                    ImageTilesKey tileKey;
                    final int tileGeneration;
                    synchronized (lockMaps) {
                        // Leaving run here ends the thread; the next getTile call restarts it
                        // through startThreads.
                        if (needLoad.size() == 0)
                            return;

                        tileKey = needLoad.removeFirst();
                        // The generation is captured together with the dequeue, so a reset that
                        // happens after this point invalidates this load.
                        tileGeneration = generation;

                    }

                    // The key is handed over as the thread's tag and read back inside run. Each
                    // dequeued tile gets its own thread, so loads run concurrently.
                    TaggedThread thread = new TaggedThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Process.setThreadPriority(1);
                                TaggedThread thread = (TaggedThread) Thread.currentThread();
                                ImageTilesKey key = (ImageTilesKey) thread.getTag();

                                ImageTilesLoadResult result = tileCache.startLoad(key);

                                // Checking the generation and storing the result under the same
                                // lock keeps a concurrent reset from slipping between the two
                                // steps.
                                synchronized (lockMaps) {
                                    if (tileGeneration == generation) {
                                        mHandler.handleResult(result);
                                    }
                                }

                            } catch (Exception e) {
                            }

                        }
                    }, tileKey);

                    thread.start();

                } catch (Exception e) {
                }

            }
        }
    }

    /**
     * For levelOfDetails 3, x 10, y 20, level 5 and overlays a and b, this gives
     * server/GetImage.aspx?levelofdetails=2&tilex=10&tiley=20&level=5&apikey=K&overlay=a|b,
     * followed by the extension URL if one is set.
     */
    protected String toFullUrl(ImageTilesKey tileKey) {
        String overlays = "";

        for (String overlay : mapView.getServerOverlays()) {
            if (overlays.length() != 0) {
                overlays += "|";
            } else {
                overlays += "&overlay=";
            }

            overlays += overlay;
        }

        StringBuilder fullURL = new StringBuilder();

        fullURL.append(MapsConfig.getServerURL());
        fullURL.append("/");
        fullURL.append("GetImage.aspx");
        fullURL.append("?");
        fullURL.append("levelofdetails");
        fullURL.append("=");
        // The server expects a level of details one lower than the key's value.
        fullURL.append(tileKey.getLevelOfDetails() - 1);
        fullURL.append("&");
        fullURL.append("tilex");
        fullURL.append("=");
        fullURL.append(tileKey.getX());
        fullURL.append("&");
        fullURL.append("tiley");
        fullURL.append("=");
        fullURL.append(tileKey.getY());
        fullURL.append("&");
        fullURL.append("level");
        fullURL.append("=");
        fullURL.append(tileKey.getLevel());
        fullURL.append("&");
        fullURL.append("apikey");
        fullURL.append("=");
        fullURL.append(mapView.getApiKey());
        fullURL.append(overlays);

        if (mapView.getServerTileExtURL() != null) {
            fullURL.append(mapView.getServerTileExtURL());
        }

        return fullURL.toString();
    }

    /**
     * Refreshes the revision first when RevisionCache asks for it. Returns null when no valid
     * revision exists, which makes startLoad report a null bitmap.
     */
    protected Bitmap getCachedBitmap(String fullURL) {

        RevisionCache revisionCache = RevisionCache.getInstance(mapView.getContext());

        if (revisionCache.mustUpdate()) {
            revisionCache.updateRevision(mapView.getContext(), mapView.getApiKey());
        }
        
        if (!revisionCache.hasValidRevision())
            return null;

        return BitmapTools.getCachedBitmap(mapView.getContext(), revisionCache.getRevision(), fullURL);
    }

    /**
     * Fills a 256x256 tile with a plain light background so that offline gaps still draw as tiles.
     */
    protected Bitmap createEmptyBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.argb(255, 245, 242, 238));
        return bitmap;
    }

    /**
     * Runs on a worker thread. Offline tiles come from offlineMaps, using a blank tile when one is
     * missing; otherwise they come from the revision-based cache. The image is converted to
     * RGB_565 and the original is recycled, roughly halving pixel memory compared with ARGB_8888.
     */
    protected ImageTilesLoadResult startLoad(ImageTilesKey tileKey) {
        String fullURL = toFullUrl(tileKey);

        Bitmap bmOrg = null, bm = null;
        
        if (isValidLevelOfDetails(tileKey.getLevelOfDetails())) {
            try {
                
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inTempStorage = new byte[16 * 1024];

                if (offlineMaps != null) {
                    bmOrg = offlineMaps.getImage(tileKey.getLevelOfDetails(), tileKey.getX(), tileKey.getY(), tileKey.getLevel());
                    if (bmOrg == null) {
                        bmOrg = createEmptyBitmap();
                    }
                } else {
                    // try to load from cache
                    bmOrg = getCachedBitmap(fullURL);
                }
                
                if (bmOrg == null)
                    return new ImageTilesLoadResult(tileKey, null);

                bm = bmOrg.copy(Bitmap.Config.RGB_565, false);
                
                bmOrg.recycle();

            } catch (OutOfMemoryError e) {
                System.gc();
                if (bmOrg != null && !bmOrg.isRecycled()) {
                    bmOrg.recycle();
                }
                if (bm != null && !bm.isRecycled()) {
                    bm.recycle();
                }
                System.gc();
                bm = null;
            } catch (Exception e) {
                // Other errors become unchecked; the worker's catch swallows them, so no result is
                // stored.
                throw new RuntimeException(e);
            }
        }

        return new ImageTilesLoadResult(tileKey, bm);
    }
}
