/*
 * Callback for annotation clicks; the clicked sender is passed as Object.
 */
package com.calterix.android.maps;

public interface OnAnnotationClickListener {
    abstract void onAnnotationClick(Object sender);
}
