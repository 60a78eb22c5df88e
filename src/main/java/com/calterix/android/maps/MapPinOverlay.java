/*
 * Draws the map view's pin bitmap so that its bottom-centre tip sits on the pin's projected screen
 * position. Nothing is drawn when there is no pin, the pin is on another level than the view, or
 * the shared bitmaps are not loaded yet.
 */
package com.calterix.android.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

public class MapPinOverlay extends Overlay {

  public MapPinOverlay(MapView mapView) {
  }

  @Override
  public String getLayerName() {
    return "MapPinOverlay";
  }

  @Override
  public void onDraw(Canvas canvas, final MapView mapView, boolean cachePass) {

    MapPin pin = mapView.getMapPin();
    if (pin == null)
      return;
    if (pin.getLevel() != mapView.level)
      return;

    ResourceBitmaps resourceBitmaps = ResourceBitmaps.getInstance(mapView);
    if (!resourceBitmaps.isLoaded())
      return;

    // get bitmap
    Bitmap bitmap = resourceBitmaps.getBitmapPin();
    if (bitmap == null)
      return;

    // get bitmap size
    float w = MapResolutionTools.transformDPToPixel(bitmap.getWidth()) / 1.5f;
    // The bitmap's pixel size is treated as dp, scaled by density, then divided by 1.5, so a 60 px
    // width at density 2 gives 60*2/1.5 = 80 px.
    float h = MapResolutionTools.transformDPToPixel(bitmap.getHeight()) / 1.5f;
    float px = 0;
    float py = 0;

    // get position of gps location
    Point p = mapView.getProjection().toPixels(new GeoPoint(pin.getLatitude(), pin.getLongitude()));
    px += p.x;
    py += p.y;

    // create destination rectangle (pin tip at the location)
    float offsetX = w / 2;
    float offsetY = h;
    // Example: with w=80 and h=100 at point (200,300), the rect is left 160, top 200, right 240,
    // bottom 300.
    RectF dstRect = new RectF(px - offsetX, py - offsetY, px + offsetX, py);

    // draw bitmap
    Paint paint = new Paint();
    paint.setFlags(Paint.ANTI_ALIAS_FLAG);
    Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
  }

  @Override
  public void onDrawFinished(Canvas c, MapView mapView, boolean useCache) {
    // do nothing
  }
}
