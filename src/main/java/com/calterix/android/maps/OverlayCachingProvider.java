package com.calterix.android.maps;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

class OverlayCachingProvider  {
    private final MapView mapView;
    private long cacheTillTime = 0;
    private int lastViewHash = 0;
    private Handler handler = null;
    private float height3D;

    /**
     * Initialization
     * @param mapView current
     */
    public OverlayCachingProvider(MapView mapView) {
        this.mapView = mapView;
    }

    /**
     * 3d value of a height value
     * @return z-axis height value
     */
    public float getHeight3D() {
        return height3D;
    }

    /**
     * Setter
     * @param height3D z-axis height value
     */
    public void setHeight3D(float height3D) {
        this.height3D = height3D;
    }

    /**
     * Stores the cache till a specified time
     * @param cacheInMillis cache store time in milliseconds
     */
    public void cacheForTimeInterval(long cacheInMillis) {
        long shouldCacheTill = System.currentTimeMillis() + cacheInMillis;
        if (shouldCacheTill > cacheTillTime)
            cacheTillTime = shouldCacheTill;//Never shorten caching, only increase
    }

    /**
     * Sets the timer where the handler value will get initialized and then started
     */
    protected void setTimer() {
        if (handler != null)
            return;

        Activity context = (Activity)mapView.getContext();
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                handler = new android.os.Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        onTick();
                    }
                };
                handler.sendMessageDelayed(new Message(), 200);
            }
        });
    }


    /**
     * Checks if a animation is running or not
     * @param view current view
     * @return true if animation is running, otherwise false
     */
    protected boolean isAnimating(MapView view) {
        boolean isAnimating = false;
        for (IMapAnimation a : view.mapAnimations) {
            if (!a.isDone()){
                isAnimating = true;
                break;
            }
        }
        return isAnimating;
    }

    /**
     * Hash of the current map view
     * @param proj current current map projection
     * @return view hash
     */
    private int getViewHash(RelProjection proj) {
        int tHash;

        tHash = HashTools.GetHash(new Object[]{
                proj.getProjectionHash(),
                height3D,
                mapView.getLevel(),
        });
        return tHash;
    }

    /**
     * Determines if the cache needs to be used
     * @return true if the cache must be used (animation running, unchanged view or cache time not yet exceeded), otherwise false
     */
    public boolean mustUseCache() {
    	if (isAnimating(mapView)) {
            setTimer();
            return true;
        }
        else if (lastViewHash == getViewHash(mapView.getRelProjection())) {
            setTimer();
            return true;
        }

        if (System.currentTimeMillis() < cacheTillTime) {
            setTimer();
            return true;
        }

        return false;
    }

    /**
     * Redraws the map without cache once the cache is no longer needed and the last drawing used the cache
     */
    private void onTick() {
        handler = null;

        if (mustUseCache())
            return;
        // animation is finished, but the last image was not generated ->start generating it now without cache
        if (mapView.drawnWithCache)
            mapView.redraw();
    }
}
