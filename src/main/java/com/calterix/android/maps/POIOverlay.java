/*
 * Draws points of interest from a GeoItemProvider onto the map canvas, choosing by each item's
 * KIND, the zoom level and the floor level, and handles taps on them. onDraw either replays the
 * list cached by the last full layout, when the view hash is unchanged or the map is animating, or
 * lays out again. A full layout groups the provider's items by kind and draws the kinds in a fixed
 * order, reserving screen rectangles in occupiedAreas so that later items which would overlap are
 * skipped. Clickable items that were drawn go into drawnPOIs, which onSingleTapOnLocation
 * searches, and OnLoaded drops the cache so the next draw lays out the new items. setOccupiedAreas
 * must be called before the first full layout, because the draw methods use occupiedAreas without
 * a null check.
 */
package com.calterix.android.maps;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Locale;
import java.util.TreeMap;

class POIOverlay extends Overlay implements IGeoItemProviderCallback, IOverlay3D, IOccupiedAreas {

    /**
     * Fill colors for the square position markers drawn by drawGeoItem; onDraw picks one for each
     * kind.
     */
    private final int colorShop = Color.argb(0xff, 0xf0, 0x73, 0x19);
    private final int colorUndef = Color.argb(0xff, 0xd7, 0x23, 0x19);
    private final int colorLocation = Color.argb(0xff, 0xd7, 0x23, 0x19);
    private final int colorRestaurant = Color.argb(0xff, 0x79, 0x2c, 0x8c);
    private final int colorService = Color.argb(0xff, 0x82, 0xae, 0x32);

    /**
     * Layout from the last full draw, replayed by useCache draws; null means invalid, which forces
     * the next draw to lay out again.
     */
    private ArrayList<POIOverlayCachedItem> cachedItems = new ArrayList<POIOverlayCachedItem>();
    private ArrayList<POIOverlayCachedItem> lastCachedItems = new ArrayList<POIOverlayCachedItem>();
    private final GeoItemProvider geoItemProvider;
    /**
     * Set through setScale3D and passed to Map3DTools.getHeight3D when computing height3D.
     */
    private float scale3D = 1.0f;
    /**
     * Upward canvas shift used by onDrawTop; it is also part of the view hash, so a height change
     * forces a new layout.
     */
    private float height3D;
    /**
     * View hash of the last full layout, compared in useCache to decide whether cachedItems still
     * fits the view.
     */
    private int lastViewHash = 0;
    /**
     * Lets the very first reload run even while the map is animating.
     */
    private boolean firstTime = true;
    /**
     * Items that can be tapped, rebuilt on every onDraw; onSingleTapOnLocation searches only this
     * list.
     */
    private ArrayList<GeoPosItem> drawnPOIs = new ArrayList<GeoPosItem>();
    private final MapView mapView;
    /**
     * Sizes in screen pixels, each named after the DP value it is computed from by toPixel,
     * refreshed at the start of every onDraw.
     */
    private float pixel1,
            pixel2,
            pixel3,
            pixel5,
            pixel7,
            pixel11,
            pixel14,
            pixel17,
            pixel20,
            pixel21,
            pixel25,
            pixel28,
            pixel30,
            pixel40,
            pixel60;
    /**
     * Screen rectangles already taken; a marker, label or icon is skipped when its rectangle is
     * excluded here.
     */
    private POIOccupiedAreas occupiedAreas;

    public POIOverlay(MapView mapView) {
        // The provider is started from reloadGeoItems and reports back to this overlay through
        // OnLoaded, OnError and OnCancel.
        geoItemProvider = new GeoItemProvider(mapView, "POIS", new int[]{1, 15}, this);
        this.mapView = mapView;
    }

    @Override
    public String getLayerName() {
        return "POIOverlay";
    }

    @Override
    public void onDetach(MapView mapView) {
        // Stops any loading still running once the overlay leaves the map.
        geoItemProvider.stop();
    }

    /**
     * Combines the projection hash, the 3D height and the floor level; a change in any of them
     * makes useCache return false.
     */
    public int getViewHash(RelProjection projection) {
        return HashTools.GetHash(new Object[]{projection.getProjectionHash(), this.height3D, mapView.getLevel()});
    }

    /**
     * Converts DP to pixels and divides by 1.5; for example, if transformDPToPixel(60) returns 90,
     * the result is 60.
     */
    protected float toPixel(float val) {
        return MapResolutionTools.transformDPToPixel(val) / 1.5f;
    }

    /**
     * Picks the nearest drawn item on the current level within 40 screen pixels; on equal
     * distances the later item in drawnPOIs wins because the test uses <=. LOCATION items zoom the
     * map to level 16, and other items go to the click listener.
     */
    public boolean onSingleTapOnLocation(MotionEvent e, MapView mapView) {
        GeoPosItem nearestItem = null;
        double nearestDist = Double.POSITIVE_INFINITY;
        Point posClick = new Point((int) e.getX(), (int) e.getY());
        RelProjection projection = mapView.getRelProjection();
        for (GeoPosItem candidate : this.drawnPOIs) {
            if (candidate != null && candidate.getLevel() == mapView.level) {
                PointF pos = projection.relPointToScreen(candidate.getRelPos());
                double dist = GeoMath.distance(posClick, pos);
                // The 40 limit is a raw pixel distance, not scaled by toPixel like the drawing
                // sizes.
                if (dist <= 40 && dist <= nearestDist) {
                    nearestDist = dist;
                    nearestItem = candidate;
                }
            }
        }
        // With no hit the listener still receives null, and the method returns false.
        if (nearestItem == null) {
            if (mapView.onPOIClickListener != null) {
                mapView.onPOIClickListener.onPOIClick(null);
            }
        } else {
            String kind = nearestItem.getProperty("KIND");
            if (kind != null && kind.equalsIgnoreCase("LOCATION")) {
                // The tap result is whatever animateTo reports, and the click listener is not
                // called.
                return mapView.animateTo(MapTileSystem.relPointToLatLong(nearestItem.getRelPos()), 16);
            } else if (mapView.onPOIClickListener != null) {
                mapView.onPOIClickListener.onPOIClick(new POIInfo(nearestItem));
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e, MapView mapView) {
        return onSingleTapOnLocation(e, mapView);
    }

    /**
     * Box half-size used for collision tests of a position marker; LOCATION items get the larger
     * pixel11. KIND must be present, which holds for items grouped by getGeoItemsByKind.
     */
    public float getPosRadius(GeoItem geoItem) {
        if (geoItem.getProperty("KIND").equalsIgnoreCase("LOCATION"))
            return pixel11;
        return pixel7;
    }

    /**
     * LOCATION items are drawn whatever the floor level, and every other kind only on the map's
     * current level.
     */
    public boolean showOnAllLevel(GeoItem geoItem) {
        if (geoItem.getProperty("KIND").equalsIgnoreCase("LOCATION"))
            return true;
        return false;
    }

    private boolean isGerman() {
        return Locale.getDefault().getLanguage().equalsIgnoreCase("de");
    }

    /**
     * Prefers DRAWTEXT-GER under a German default locale, then DRAWTEXT-ENG, and otherwise uses
     * NAME. Both texts must be present, since their length is read directly. Only NAME is trimmed:
     * one character at a time until its width is at most 3 × pixel60, so if pixel60 is 40 the
     * limit is 120 px. An empty name measures zero and ends the loop. The ellipsis is added after
     * trimming, so the result can be slightly wider than the limit.
     */
    protected String createDisplayText(Paint textPaint, GeoItem geoItem) {
        String text;
        if (isGerman() && geoItem.getProperty("DRAWTEXT-GER").length() != 0)
            return geoItem.getProperty("DRAWTEXT-GER");
        else if (geoItem.getProperty("DRAWTEXT-ENG").length() != 0)
            return geoItem.getProperty("DRAWTEXT-ENG");
        else text = geoItem.getProperty("NAME");
        // Only the plain name is shortened to fit
        boolean changed = false;
        while (textPaint.measureText(text) > 3.0f * pixel60) {
            changed = true;
            text = text.substring(0, text.length() - 1);
        }
        if (changed)
            return text + "...";
        return text;
    }

    /**
     * Stores the first result in the DRAWTEXT property, so trimming runs once per item. The
     * paint's text size at that first call fixes the width used, and later calls with other paints
     * reuse the stored text.
     */
    protected String getDisplayText(Paint textPaint, GeoItem geoItem) {
        String text;
        if (!geoItem.hasProperty("DRAWTEXT")) {
            text = createDisplayText(textPaint, geoItem);
            geoItem.addProperty("DRAWTEXT", text);
        } else
            text = geoItem.getProperty("DRAWTEXT");
        return text;
    }

    /**
     * Draws a filled square of side pixel7 centred on pos, then a 1-pixel white outline over it.
     */
    protected void drawPOIPos(Canvas canvas, PointF pos, int colorId) {
        float dist = pixel7 / 2;

        RectF circle = new RectF(pos.x - dist, pos.y - dist, pos.x + dist, pos.y + dist);

        Paint paintArc = new Paint();
        paintArc.setAntiAlias(true);
        paintArc.setColor(colorId);
        paintArc.setStyle(Style.FILL);
        canvas.drawRect(circle, paintArc);

        paintArc.setColor(Color.argb(0xFF, 0xFF, 0xFF, 0xFF));
        paintArc.setStyle(Style.STROKE);
        paintArc.setStrokeWidth(1);
        canvas.drawRect(circle, paintArc);
    }

    /**
     * Replays a POI from the cache without collision checks, adding it to drawnPOIs again. It
     * draws the label only if the full layout found room for it.
     */
    protected void drawCachedGeoItem(Canvas canvas, RelProjection projection, POIOverlayCachedItem cacheItem) {
        RelPoint loc = ((GeoPosItem) cacheItem.geoItem).getRelPos();
        PointF pos = projection.relPointToScreen(loc);
        if (!(pos.x < 0 || pos.y < 0 || pos.x >= canvas.getWidth() || pos.y > canvas.getHeight())) {
            this.drawPOIPos(canvas, pos, cacheItem.posColor);
            this.drawnPOIs.add((GeoPosItem) cacheItem.geoItem);
            if (cacheItem.showText) {
                Paint pp = new Paint();
                pp.setAntiAlias(true);
                pp.setTextSize(pixel17);
                String txt = this.getDisplayText(pp, cacheItem.geoItem);
                pp.setStyle(Style.FILL);
                pp.setColor(Color.argb(0xFF, 0x00, 0x00, 0x00));
                pp.setTextAlign(Paint.Align.CENTER);
                pp.setShadowLayer(1.0f, 1.0f, 1.0f, Color.WHITE);
                // Same offset and style as the label in drawGeoItem, so cached and fresh draws
                // place labels identically.
                canvas.drawText(txt, pos.x - pixel5, pos.y + pixel20, pp);
            }
        }
    }

    /**
     * Draws a terminal as a filled disc of radius pixel30 with a centred label, only from zoom 15
     * and only on the current level. Terminals are never added to drawnPOIs, so they cannot be
     * tapped.
     */
    protected void drawTerminal(Canvas canvas, MapView mapView, RelProjection projection, GeoPosItem geoItem,
                                boolean checkCollisions, boolean addToCache) {
        if (mapView.getZoomLevel() < 15)
            return;
        RelPoint loc = geoItem.getRelPos();
        if (geoItem.getLevel() != mapView.getLevel())
            return;
        PointF pos = projection.relPointToScreen(loc);
        if (pos.x < 0 || pos.y < 0 || pos.x >= canvas.getWidth() || pos.y > canvas.getHeight())
            return;
        float dist = pixel30;
        RectF rect = new RectF(pos.x - dist, pos.y - dist, pos.x + dist, pos.y + dist);
        // A full layout passes true to reserve the disc; cached replays pass false so they neither
        // test nor reserve space.
        if (checkCollisions) {
            if (occupiedAreas.isExcluded(rect))
                return;
            occupiedAreas.exclude(rect);
        }
        // Only a full layout records the terminal, so replays do not add duplicates to the list
        // being iterated.
        if (addToCache)
            cachedItems.add(new POIOverlayCachedItem(POIOverlayCachedItemKind.Terminal, geoItem));
        Paint paintArc = new Paint();
        paintArc.setStrokeWidth(pixel1);
        paintArc.setColor(Color.argb(0xFF, 0xED, 0x9D, 0x5B));
        paintArc.setStyle(Style.FILL);
        paintArc.setAntiAlias(true);
        paintArc.setFilterBitmap(true);
        paintArc.setStrokeWidth(pixel3);
        paintArc.setTextSize(pixel28);
        // Orange fill first, then a white outline; the label below is drawn with the same paint
        // and so is white at size pixel28.
        canvas.drawArc(rect, 0.0f, 360.0f, true, paintArc);

        paintArc.setStrokeWidth(pixel2);
        paintArc.setColor(Color.argb(0xFF, 0xFF, 0xFF, 0xFF));
        paintArc.setStyle(Style.STROKE);
        canvas.drawArc(rect, 0.0f, 360.0f, true, paintArc);

        paintArc.setStyle(Style.FILL_AND_STROKE);
        paintArc.setStrokeWidth(pixel2);
        paintArc.setTextAlign(Paint.Align.CENTER);
        // The text width is measured at size pixel28, which fixes the trimmed DRAWTEXT stored for
        // this item.
        String text = this.getDisplayText(paintArc, geoItem);
        // Offsetting the baseline down by pixel11 roughly centres the text vertically in the disc.
        canvas.drawText(text, pos.x, pos.y + pixel11, paintArc);
    }

    /**
     * Draws a gate as a dark blue rounded rectangle, 2 × pixel25 wide and 2 × pixel14 high, with a
     * white border and centred label. It draws only from zoom 17 and only on the current level.
     */
    protected void drawGate(Canvas canvas, MapView mapView, RelProjection projection, GeoPosItem geoItem,
                            boolean checkCollisions, boolean addToCache) {
        if (mapView.getZoomLevel() < 17)
            return;
        RelPoint loc = geoItem.getRelPos();
        if (geoItem.getLevel() != mapView.getLevel())
            return;
        PointF pos = projection.relPointToScreen(loc);
        if (pos.x < 0 || pos.y < 0 || pos.x >= canvas.getWidth() || pos.y > canvas.getHeight())
            return;
        float distW = pixel25;
        float distH = pixel14;
        RectF rect = new RectF(pos.x - distW, pos.y - distH, pos.x + distW, pos.y + distH);
        if (checkCollisions) {
            if (occupiedAreas.isExcluded(rect))
                return;
            occupiedAreas.exclude(rect);
        }
        if (addToCache)
            cachedItems.add(new POIOverlayCachedItem(POIOverlayCachedItemKind.Gate, geoItem));
        Paint paintArc = new Paint();
        paintArc.setStrokeWidth(1);
        paintArc.setColor(Color.argb(0xFF, 0x27, 0x31, 0x6F));
        paintArc.setStyle(Style.FILL);
        paintArc.setAntiAlias(true);
        paintArc.setFilterBitmap(true);
        paintArc.setStrokeWidth(pixel2);
        paintArc.setTextSize(pixel21);
        // The fill is drawn first so the white border stroked next stays visible on top.
        canvas.drawRoundRect(rect, pixel5, pixel5, paintArc);

        paintArc.setStrokeWidth(pixel2);
        paintArc.setColor(Color.argb(0xFF, 0xFF, 0xFF, 0xFF));
        paintArc.setStyle(Style.STROKE);
        canvas.drawRoundRect(rect, pixel5, pixel5, paintArc);

        paintArc.setStyle(Style.FILL_AND_STROKE);
        paintArc.setStrokeWidth(pixel1);
        paintArc.setTextAlign(Paint.Align.CENTER);
        String text = this.getDisplayText(paintArc, geoItem);
        canvas.drawText(text, pos.x, pos.y + pixel7, paintArc);
    }

    /**
     * Draws a bitmap icon scaled into a square box, with a white outline. Here addToCache also
     * switches on collision checks, and clickable controls whether a tap can find the item.
     */
    protected void drawImage(Canvas canvas, MapView mapView, RelProjection projection, GeoPosItem geoItem, Bitmap image,
                             boolean addToCache, boolean clickable) {
        RelPoint loc = geoItem.getRelPos();
        if (geoItem.getLevel() != mapView.getLevel())
            return;
        PointF pos = projection.relPointToScreen(loc);
        if (pos.x < 0 || pos.y < 0 || pos.x >= canvas.getWidth() || pos.y > canvas.getHeight())
            return;
        Paint paint = new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setFilterBitmap(true);
        paint.setStyle(Style.STROKE);
        paint.setColor(Color.argb(255, 255, 255, 255));
        paint.setStrokeWidth(1);
        // Icon scale follows zoom and is clamped to 0.4–0.6: zoom 18.0 gives 0 and so 0.4, zoom
        // 19.0 gives 0.5, and zoom 20.0 gives 1.0 and so 0.6.
        float scale = (float) ((mapView.getZoomLevelD() - 18.0) / 2.0);
        if (scale < 0.4f)
            scale = 0.4f;
        if (scale > 0.6f)
            scale = 0.6f;
        float dist = pixel30;
        // Half-side of the box is pixel30 × scale, so at scale 0.5 the icon spans pixel30 in each
        // direction.
        RectF rect = new RectF(pos.x - dist * scale, pos.y - dist * scale, pos.x + dist * scale, pos.y + dist * scale);
        if (addToCache) {
            if (occupiedAreas.isExcluded(rect))
                return;
            occupiedAreas.exclude(rect);
        }
        // The whole bitmap is stretched into the box, then the white border is stroked over it
        // with the same paint.
        canvas.drawBitmap(image, new Rect(0, 0, image.getWidth(), image.getHeight()), rect, paint);
        canvas.drawRect(rect, paint);
        if (clickable)
            drawnPOIs.add(geoItem);
        if (addToCache)
            cachedItems.add(new POIOverlayCachedItem(POIOverlayCachedItemKind.Image, geoItem, image, clickable));
    }

    /**
     * Draws a square marker and, when room remains, a black label below it. The cache entry is
     * added as soon as the marker is placed, and showText is set only if the label is drawn too.
     */
    protected void drawGeoItem(Canvas canvas, MapView mapView, RelProjection projection, GeoPosItem geoItem,
                               int colorId) {
        RelPoint loc = geoItem.getRelPos();
        if (!this.showOnAllLevel(geoItem) && geoItem.getLevel() != mapView.getLevel())
            return;
        PointF pos = projection.relPointToScreen(loc);
        if (pos.x < 0 || pos.y < 0 || pos.x >= canvas.getWidth() || pos.y > canvas.getHeight())
            return;
        // Check if Position is occupied
        float dist = this.getPosRadius(geoItem);
        RectF rect = new RectF(pos.x - dist, pos.y - dist, pos.x + dist, pos.y + dist);
        // The marker area is reserved only after the marker is drawn, so a skipped marker leaves
        // no reservation.
        if (occupiedAreas.isExcluded(rect))
            return;
        POIOverlayCachedItem cacheItem = new POIOverlayCachedItem(POIOverlayCachedItemKind.POI, geoItem);
        cacheItem.showPosition = true;
        cacheItem.posColor = colorId;
        cachedItems.add(cacheItem);
        this.drawPOIPos(canvas, pos, cacheItem.posColor);
        this.drawnPOIs.add((GeoPosItem) cacheItem.geoItem);
        occupiedAreas.exclude(rect);
        // test for text
        if (geoItem.getProperty("HIDEONMAP", "FALSE").equalsIgnoreCase("TRUE"))
            return;
        dist = pixel60;
        // Label band is 2 × pixel60 wide and runs from pixel20 to pixel30 below the marker centre.
        rect = new RectF(pos.x - dist, pos.y + pixel20, pos.x + dist, pos.y + pixel30);
        if (occupiedAreas.isExcluded(rect))
            return;

        cacheItem.showText = true;
        occupiedAreas.exclude(rect);
        Paint pp = new Paint();
        pp.setStrokeWidth(pixel1);
        pp.setColor(colorId);
        pp.setStyle(Style.FILL);
        pp.setTextSize(pixel17);
        pp.setAntiAlias(true);
        pp.setFilterBitmap(true);
        // Width is measured at size pixel17, the size used when the label is drawn.
        String txt = this.getDisplayText(pp, geoItem);
        pp.setStyle(Style.FILL);
        pp.setColor(Color.argb(0xFF, 0x00, 0x00, 0x00));
        pp.setTextAlign(Paint.Align.CENTER);
        pp.setShadowLayer(1.0f, 1.0f, 1.0f, Color.WHITE);
        canvas.drawText(txt, pos.x - pixel5, pos.y + pixel20, pp);
    }

    /**
     * Asks the provider for items covering the visible screen at the current zoom, using the geo
     * points at the top-left and bottom-right corners. It is skipped while the map animates,
     * except on the first call.
     */
    protected void reloadGeoItems(Canvas canvas) {
        if (!firstTime)
            if (mapView.isAnimating())
                return;
        firstTime = false;
        Projection projection = mapView.getProjection();
        GeoPoint upperLeft = projection.fromPixels(0, 0);
        GeoPoint lowerRight = projection.fromPixels(canvas.getWidth(), canvas.getHeight());
        geoItemProvider.start(mapView.getZoomLevel(), upperLeft.getLatitude(), upperLeft.getLongitude(),
                lowerRight.getLatitude(), lowerRight.getLongitude());
    }

    @Override
    public void OnLoaded(ArrayList<GeoItem> items) {
        // A null cache makes useCache return false, so the redraw lays out the newly loaded items.
        cachedItems = null;
        mapView.redraw(); // Redraw mapview
    }

    @Override
    public void OnError() {
    }

    @Override
    public void OnCancel() {
    }

    /**
     * Reuses the cache while animating, even if the view moved, because cached items are
     * re-projected on every draw; otherwise it reuses only when the view hash is unchanged.
     */
    protected boolean useCache(RelProjection projection) {
        if (cachedItems == null)
            return false;
        if (mapView.isAnimating())
            return true;
        if (this.getViewHash(projection) == lastViewHash)
            return true;
        return false;
    }

    /**
     * Groups position items by their KIND value; items that are not GeoPosItem or that lack KIND
     * are dropped. The map's key order does not matter, since onDraw looks up each kind by name in
     * its own order.
     */
    protected TreeMap<String, ArrayList<GeoPosItem>> getGeoItemsByKind() {
        ArrayList<GeoItem> items = this.geoItemProvider.getGeoItems();
        TreeMap<String, ArrayList<GeoPosItem>> itemsByKind = new TreeMap<String, ArrayList<GeoPosItem>>();

        // Get Items by kinds
        for (GeoItem i : items) {
            if (i instanceof GeoPosItem && i.hasProperty("KIND")) {
                String kind = i.getProperty("KIND");
                if (!itemsByKind.containsKey(kind))
                    itemsByKind.put(kind, new ArrayList<GeoPosItem>());
                itemsByKind.get(kind).add((GeoPosItem) i);
            }
        }
        return itemsByKind;
    }

    @Override
    public void onDraw(Canvas canvas, MapView mapView, boolean useCache) {
        // Reset before the displayPOIs check, so with POIs hidden a tap finds nothing.
        this.drawnPOIs = new ArrayList<GeoPosItem>();

        if (!mapView.displayPOIs)
            return;

        // Refresh pixel
        pixel1 = toPixel(1);
        pixel2 = toPixel(2);
        pixel3 = toPixel(3);
        pixel5 = toPixel(5);
        pixel7 = toPixel(7);
        pixel11 = toPixel(11);
        pixel17 = toPixel(17);
        pixel14 = toPixel(14);
        pixel20 = toPixel(20);
        pixel21 = toPixel(21);
        pixel25 = toPixel(25);
        pixel28 = toPixel(28);
        pixel30 = toPixel(30);
        pixel40 = toPixel(40);
        pixel60 = toPixel(60);

        // Update Geo items
        this.reloadGeoItems(canvas);
        // Get Zoom Level
        int zoomLevel = mapView.getZoomLevel();
        // Get projection
        RelProjection projection = mapView.getRelProjection();

        if (useCache(projection)) {
            for (POIOverlayCachedItem item : this.cachedItems) {
                // POI entries replay through drawCachedGeoItem, and the other kinds re-run their
                // draw methods with checking and caching turned off.
                if (item.kind == POIOverlayCachedItemKind.POI)
                    this.drawCachedGeoItem(canvas, projection, item);
                else if (item.kind == POIOverlayCachedItemKind.Terminal)
                    this.drawTerminal(canvas, mapView, projection, (GeoPosItem) item.geoItem, false, false);
                else if (item.kind == POIOverlayCachedItemKind.Gate)
                    this.drawGate(canvas, mapView, projection, (GeoPosItem) item.geoItem, false, false);
                else if (item.kind == POIOverlayCachedItemKind.Image)
                    this.drawImage(canvas, mapView, projection, (GeoPosItem) item.geoItem, item.image, false, item.clickable);
            }
            // Keeps a reference to the list that was just replayed.
            this.lastCachedItems = this.cachedItems;
            return;
        }

        // Full layout: kinds are drawn in a fixed order, so earlier kinds claim screen space first
        // and can hide later ones that overlap.
        lastViewHash = this.getViewHash(projection);
        cachedItems = new ArrayList<POIOverlayCachedItem>();

        TreeMap<String, ArrayList<GeoPosItem>> itemsByKind = this.getGeoItemsByKind();

        // Draw TERMINALS
        if (zoomLevel >= 11 && zoomLevel <= 17 && itemsByKind.containsKey("TERMINAL"))
            for (GeoPosItem it : itemsByKind.get("TERMINAL"))
                this.drawTerminal(canvas, mapView, projection, it, true, true);

        // Draw GATE
        if (zoomLevel >= 14 && itemsByKind.containsKey("GATE"))
            for (GeoPosItem it : itemsByKind.get("GATE"))
                this.drawGate(canvas, mapView, projection, it, true, true);

        // Draw PARKING
        if (zoomLevel >= 16 && itemsByKind.containsKey("PARKING")) {
            // Parking and toilet icons are passed as clickable; the other icon kinds below cannot
            // be tapped.
            Bitmap img = ResourceBitmaps.getInstance(mapView).getBitmapParking();
            for (GeoPosItem it : itemsByKind.get("PARKING"))
                this.drawImage(canvas, mapView, projection, it, img, true, true);
        }

        // Draw TOILET
        if (zoomLevel >= 18 && itemsByKind.containsKey("TOILET")) {
            Bitmap img = ResourceBitmaps.getInstance(mapView).getBitmapToilet();
            for (GeoPosItem it : itemsByKind.get("TOILET"))
                this.drawImage(canvas, mapView, projection, it, img, true, true);
        }

        // Draw SECURITYCHECK
        if (zoomLevel >= 18 && itemsByKind.containsKey("SECURITYCHECK")) {
            Bitmap img = ResourceBitmaps.getInstance(mapView).getBitmapSecurityCheck();
            for (GeoPosItem it : itemsByKind.get("SECURITYCHECK"))
                this.drawImage(canvas, mapView, projection, it, img, true, false);
        }

        // Draw PASSCONTROL
        if (zoomLevel >= 18 && itemsByKind.containsKey("PASSCONTROL")) {
            Bitmap img = ResourceBitmaps.getInstance(mapView).getBitmapPassControl();
            for (GeoPosItem it : itemsByKind.get("PASSCONTROL"))
                this.drawImage(canvas, mapView, projection, it, img, true, false);
        }

        // Draw CUSTOM
        if (zoomLevel >= 18 && itemsByKind.containsKey("CUSTOM")) {
            Bitmap img = ResourceBitmaps.getInstance(mapView).getBitmapCustom();
            for (GeoPosItem it : itemsByKind.get("CUSTOM"))
                this.drawImage(canvas, mapView, projection, it, img, true, false);
        }

        // Draw ESCALATOR
        if (zoomLevel >= 18 && itemsByKind.containsKey("ESCALATOR")) {
            Bitmap img = ResourceBitmaps.getInstance(mapView).getBitmapEscalator();
            for (GeoPosItem it : itemsByKind.get("ESCALATOR"))
                this.drawImage(canvas, mapView, projection, it, img, true, false);
        }

        // Draw STAIRS
        if (zoomLevel >= 18 && itemsByKind.containsKey("STAIRS")) {
            Bitmap img = ResourceBitmaps.getInstance(mapView).getBitmapStairs();
            for (GeoPosItem it : itemsByKind.get("STAIRS"))
                this.drawImage(canvas, mapView, projection, it, img, true, false);
        }

        // Draw LIFT
        if (zoomLevel >= 18 && itemsByKind.containsKey("LIFT")) {
            Bitmap img = ResourceBitmaps.getInstance(mapView).getBitmapLift();
            for (GeoPosItem it : itemsByKind.get("LIFT"))
                this.drawImage(canvas, mapView, projection, it, img, true, false);
        }

        // Draw CHECKIN
        if (zoomLevel >= 18 && itemsByKind.containsKey("CHECKIN"))
            for (GeoPosItem it : itemsByKind.get("CHECKIN"))
                this.drawGeoItem(canvas, mapView, projection, it, colorShop);

        // Draw SHOP
        if (zoomLevel >= 18 && itemsByKind.containsKey("SHOP"))
            for (GeoPosItem it : itemsByKind.get("SHOP"))
                this.drawGeoItem(canvas, mapView, projection, it, colorShop);

        // Draw EXHIBITOR
        if (zoomLevel >= 18 && itemsByKind.containsKey("EXHIBITOR"))
            for (GeoPosItem it : itemsByKind.get("EXHIBITOR"))
                this.drawGeoItem(canvas, mapView, projection, it, colorShop);

        // Draw ENTRANCE
        if (zoomLevel >= 18 && itemsByKind.containsKey("ENTRANCE"))
            for (GeoPosItem it : itemsByKind.get("ENTRANCE"))
                this.drawGeoItem(canvas, mapView, projection, it, colorLocation);

        // Draw RESTAURANT
        if (zoomLevel >= 18 && itemsByKind.containsKey("RESTAURANT"))
            for (GeoPosItem it : itemsByKind.get("RESTAURANT"))
                this.drawGeoItem(canvas, mapView, projection, it, colorRestaurant);

        // Draw SERVICE
        if (zoomLevel >= 18 && itemsByKind.containsKey("SERVICE"))
            for (GeoPosItem it : itemsByKind.get("SERVICE"))
                this.drawGeoItem(canvas, mapView, projection, it, colorService);

        // Draw LOCATION
        if (itemsByKind.containsKey("LOCATION"))
            for (GeoPosItem it : itemsByKind.get("LOCATION"))
                this.drawGeoItem(canvas, mapView, projection, it, colorLocation);

        // Draw ROOMS
        if (zoomLevel >= 18 && itemsByKind.containsKey("ROOM"))
            for (GeoPosItem it : itemsByKind.get("ROOM"))
                this.drawGeoItem(canvas, mapView, projection, it, colorShop);
    }

    @Override
    public void onDrawFinished(Canvas c, MapView mapView, boolean useCache) {
    }

    @Override
    public void onDrawGround(Canvas canvas, MapView mapView, boolean useCache) {
        // Updated only while POIs are shown; onDrawTop uses it to lift the layer.
        if(mapView.displayPOIs)
            this.height3D = Map3DTools.getHeight3D(mapView, scale3D);
    }

    @Override
    public void onDrawWalls(Canvas canvas, MapView mapView, boolean useCache) {
    }

    /**
     * Calls onDraw directly on a canvas shifted up by height3D, and save and restore keep that
     * shift from affecting later drawing.
     */
    @SuppressLint("WrongCall")
    @Override
    public void onDrawTop(Canvas canvas, MapView mapView, boolean useCache) {
        if(mapView.displayPOIs){
            canvas.save();
            canvas.translate(0, -height3D);
            this.onDraw(canvas, mapView, useCache);
            canvas.restore();
        }
    }

    @Override
    public boolean isTopMost() {
        // Reports that this overlay is not the top-most layer.
        return false;
    }

    @Override
    public void setScale3D(float scale) {
        this.scale3D = scale;
    }

    /**
     * Must be called before the first full layout, since the draw methods use this object without
     * a null check.
     */
    @Override
    public void setOccupiedAreas(POIOccupiedAreas occupiedAreas) {
        this.occupiedAreas = occupiedAreas;
    }
}
