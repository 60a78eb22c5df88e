package com.calterix.android.maps;

/**
 * Stores the result of an image loading
 */
class ImageTilesLoadResult {

    public ImageTilesKey key;

    /**
     * A Bitmap or null; handleResult casts it and stores null too.
     */
    public Object obj;

    public ImageTilesLoadResult(ImageTilesKey key, Object obj) {
        this.key = key;
        this.obj = obj;
    }

}
