package com.calterix.android.maps;

/**
 * Tells if the image is final or only a placeholder
 */
enum ImageTilesLoadKind {
    /**
     * Declaration order gives ordinals 0, 1 and 2.
     */
    None, Interpolated, Final
}
