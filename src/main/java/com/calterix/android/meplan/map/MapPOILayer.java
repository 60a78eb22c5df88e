/*
 * Draws the fair map's markers (buildings, favorite stars, stands, event places and logo POIs)
 * onto the map canvas while keeping them from overlapping. onDraw sets the screen bounds and the
 * dp-based sizes on each full pass, then calls the draw methods in a fixed order. Each marker asks
 * canDraw, which reserves its rectangle in a MapOccupiedAreas, so a later marker of the same group
 * that would overlap is skipped unless forced. Labels are wrapped with StaticLayout and drawn as
 * black text over a white offset copy. A background thread started in the constructor fills a logo
 * cache keyed by URL, and drawPOIs reads that cache under a lock.
 */
package com.calterix.android.meplan.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.geoitems.GeoPosItem;
import com.calterix.android.maps.GeoPoint;
import com.calterix.android.maps.MapView;
import com.calterix.android.maps.Overlay;
import com.calterix.android.maps.Projection;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.data.FairData;
import com.calterix.android.meplan.data.GeoItemTools;
import com.calterix.android.meplan.exhibitors.ExhibitorTools;
import com.calterix.android.meplan.general.ImageLoader;

import java.util.ArrayList;
import java.util.TreeMap;

public class MapPOILayer extends Overlay 
{
    /**
     * Rectangles reserved by the current group of markers; onDraw replaces it with a new instance
     * at each group boundary, so it is null until the first full onDraw.
     */
    private MapOccupiedAreas occupiedAreas;
    /**
     * Visible view bounds in pixels, set by onDraw; canDraw rejects anything that is not wholly
     * inside it.
     */
    private RectF screen;
	/**
	 * These four sizes are 5, 9, 14 and 3 dp converted to pixels; they are recomputed on each full
	 * onDraw and stay 0 before the first one.
	 */
	private float pixel5;
	private float pixel9;
	private float pixel14;
	private float pixel3;
    private final ArrayList<GeoPosItem> currentVisiblePOIs = new ArrayList<GeoPosItem>();
	/**
	 * Growth applied to the 9 dp base font before it is capped at 14 dp; see drawPOIText.
	 */
	private float factor=1.5f;
    /**
     * Logos keyed by their OVERVIEWLOGO URL; the loader thread writes them and drawing reads them,
     * so every access holds this map's lock.
     */
    private final TreeMap<String, Bitmap> imagesByName = new TreeMap<String, Bitmap>();
	
    /**
     * Returns the live list, not a copy, and onDraw clears it at the start of every pass.
     */
    public ArrayList<GeoPosItem> getCurrentVisiblePOIs()
    {
    	return currentVisiblePOIs;
    }

	/**
	 * Succeeds only when area lies fully on screen and overlaps nothing reserved earlier in this
	 * group; success also reserves area, so a second call with the same rectangle returns false.
	 * screen and occupiedAreas must have been set by onDraw first.
	 */
	public boolean canDraw(RectF area) {
		if (!screen.contains(area)) return false;
		if (occupiedAreas.isExcluded(area)) return false;
		occupiedAreas.exclude(area);
		return true;
	}
	
	/**
	 * The layout wraps the text to the area's width with single line spacing and no extra padding;
	 * drawStaticLayout later recolors this same paint.
	 */
	protected StaticLayout createStaticLayout(String text, RectF area, float fontSize, Layout.Alignment align) 
	{
       TextPaint textPaint = new TextPaint();
       textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
       textPaint.setColor(Color.argb(255, 0, 0, 0));
       textPaint.setAntiAlias(true);
       textPaint.setTextSize(fontSize);
       return new StaticLayout(text, textPaint, (int)area.width(), align, 1.0f, 0f, false);
    }
	
	/**
	 * The first pass draws white 1 px right and down, and the second draws black at the true spot,
	 * which gives the text a light shadow. Each pass saves and restores the canvas so the two
	 * translations don't add up, and the paint is left black afterwards.
	 */
	protected void drawStaticLayout(Canvas canvas, StaticLayout staticLayout, RectF area)
	{
	    canvas.save();
	    staticLayout.getPaint().setColor(Color.argb(255, 255, 255, 255));
	    canvas.translate(area.left + 1, area.top + 1);
	    staticLayout.draw(canvas);
	    canvas.restore();
	    canvas.save();
	    staticLayout.getPaint().setColor(Color.argb(255, 0, 0, 0));
	    canvas.translate(area.left, area.top);
	    staticLayout.draw(canvas);
	    canvas.restore();
	}
	
	protected boolean drawBottom(Canvas canvas, String text, PointF pos, float width, float fontSize, boolean force)
	{
		// Only the width of this rectangle is used by createStaticLayout; the real height comes
		// from the wrapped text.
		StaticLayout staticLayout=createStaticLayout(text, new RectF(0, 0, width, 1000), fontSize, Layout.Alignment.ALIGN_CENTER);
		int h=staticLayout.getHeight();
		// The box is centered on pos.x and hangs down from pos.y: width 120 at (200, 300) with a
		// 40 px tall layout gives (140, 300, 260, 340).
		RectF area=new RectF(pos.x-width/2, pos.y, pos.x+width/2, pos.y+h);
		// canDraw runs first, so a forced label still reserves its box when the box is free; when
		// it is blocked, force draws it without reserving anything.
		if (canDraw(area) || force)
		{
			drawStaticLayout(canvas, staticLayout, area);
			return true;
		}
		else return false;
	}

	protected boolean drawPOIPos(Canvas canvas, Projection projection, GeoPosItem poi, int color, boolean force)
	{
		// A square 5 dp on each side, centered on the projected position; at density 2 that is 10
		// px, so it spans ±5 px around the center.
		float pixel=pixel5/2;
		float stroke=1f;
		Point center=projection.toPixels(new GeoPoint(poi.getPos().getLatitude(), poi.getPos().getLongitude()));
		RectF area=new RectF(center.x-pixel, center.y-pixel, center.x+pixel, center.y+pixel);
		if (canDraw(area) || force)
		{
		    Paint paint=new Paint();
		    paint.setAntiAlias(true);
		    paint.setColor(color);
		    paint.setStyle(Paint.Style.FILL);
		    // The square is filled in the given color, then outlined with a 1 px white stroke over
		    // the same rectangle.
		    canvas.drawRect(area, paint);
		    paint.setColor(Color.argb(255, 255, 255, 255));
		    paint.setStyle(Paint.Style.STROKE);
		    paint.setStrokeWidth(stroke);
		    canvas.drawRect(area, paint);		
			return true;
		}
		else return false;
		
	}
	
    public void drawPOIText(Canvas canvas, MapView mapView, Projection projection, GeoPosItem poi, int level, boolean stands)
    {
    	if (poi.getPos().getLevel()!=level) return;
		Point center=projection.toPixels(new GeoPoint(poi.getPos().getLatitude(), poi.getPos().getLongitude()));
		String name=poi.getProperty("NAME");
		// At density 2 this gives 18 × 1.5 = 27 px, which is below the 28 px cap, so 27 is used;
		// the wrap width is then 40 × 27 / 9 = 120 px.
		float fontSize=pixel9*factor;
		if (fontSize>pixel14) fontSize=pixel14;
		float sizeForName=40f*fontSize/9f;
		// The label starts 3 dp below the marker center. stands is passed on as force, so building
		// names are forced while stand and event labels may be dropped.
		drawBottom(canvas, name, new PointF(center.x, center.y+pixel3), sizeForName, fontSize, stands);
    }
    
    public void drawBuildings(Canvas canvas, MapView mapView, Projection projection, boolean fast)
    {
    	ArrayList<GeoItem> items=FairData.getInstance().buildings;
    	if (items==null) return;
		int level=mapView.getLevel();
    	for (GeoItem item : items)
    	{
    		GeoPosItem pos=(GeoPosItem)item;
    		// Any exception, such as an item that is not a GeoPosItem, skips only that item.
    		try
    		{
    		    // Building markers are forced and are not filtered by level, so they show on every
    		    // floor; their names appear only on the current floor, through drawPOIText.
    		    if (drawPOIPos(canvas, projection, pos, Color.GRAY, true))
    		    {
    		    	if (!fast)
    		    	{
    		    	    drawPOIText(canvas, mapView, projection, pos, level, true);
    		    	}
    		    }
    		}
    		catch (Exception e)
    		{
    			
    		}
    	}
    }
    
    public void drawStands(Canvas canvas, MapView mapView, Projection projection, boolean fast)
    {
    	if (FairData.getInstance().stands==null) return;
		int color=Color.argb(255, 92, 92, 92);
		int level=mapView.getLevel();
		// Stand names need zoom above 20 and a marker that was not blocked; the markers themselves
		// are not forced, so crowded ones are dropped.
		boolean isNearTo=mapView.getZoomLevel()>20;
    	for (GeoItem item : FairData.getInstance().stands)
    	{
  		    try
    		{
    			GeoPosItem pos=(GeoPosItem)item;
    			if (pos.getPos().getLevel()==level)
    			{
    		    	if (drawPOIPos(canvas, projection, pos, color, false))
    		    	{
    		    		if (isNearTo)
    		    		{
  		    			    if (!fast)
    		    			    {
    		    			        drawPOIText(canvas, mapView, projection, pos, level, false);
    		    			    }
    		    		}
    		    	}
    			}
    		}
    		catch (Exception e)
    		{
    			
    		}
    	}
    }
    
    public void drawEventPositions(Canvas canvas, MapView mapView, Projection projection, boolean fast)
    {
    	if (FairData.getInstance().eventPositions==null) return;
		int color=Color.argb(255, 255, 184, 134);
		int level=mapView.getLevel();
		// Works like drawStands, but names appear above zoom 19 and markers are light orange.
		boolean isNearTo=mapView.getZoomLevel()>19;
    	for (GeoItem item : FairData.getInstance().eventPositions)
    	{
  		    try
    		{
    			GeoPosItem pos=(GeoPosItem)item;
    			if (pos.getPos().getLevel()==level)
    			{
    		    	if (drawPOIPos(canvas, projection, pos, color, false))
    		    	{
    		    		if (isNearTo)
    		    		{
  		    			    if (!fast)
    		    			    {
    		    			        drawPOIText(canvas, mapView, projection, pos, level, false);
    		    			    }
    		    		}
    		    	}
    			}
    		}
    		catch (Exception e)
    		{
    			
    		}
    	}
    }
    
    
    public void drawPOIs(Canvas canvas, MapView mapView, Projection projection, boolean fast)
    {
    	if (FairData.getInstance().meplanPOIs==null) return;
		int level=mapView.getLevel();
	    Paint paint=new Paint();
	    paint.setFlags(Paint.ANTI_ALIAS_FLAG);
	    paint.setFilterBitmap(true);
    	for (GeoItem item : FairData.getInstance().meplanPOIs)
    	{
  		    try
    		{
    			GeoPosItem poi=(GeoPosItem)item;
    			if (poi.getPos().getLevel()==level)
    			{
    		    	String logoUrl=poi.getProperty("OVERVIEWLOGO");
    		    	Bitmap imgLogo=null;
    		    	if (logoUrl!=null)
    		    	{
    		    		synchronized (imagesByName)
    		    		{
    		    			imgLogo=imagesByName.get(logoUrl);
    		    		}
    		    	}
    		    	// A POI appears only once its logo is in the cache; with no OVERVIEWLOGO, or
    		    	// before the loader thread has fetched the logo, nothing is drawn for it.
    		    	if (imgLogo!=null)
    		    	{
    		    		Point center=projection.toPixels(new GeoPoint(poi.getPos().getLatitude(), poi.getPos().getLongitude()));
      		    		float scale=MapResolutionTools.transformDPToPixel(19);
    		    		// Logos shrink to at most 19 dp wide and are never enlarged. At density 2,
    		    		// a 76 px wide logo gets 38 / 76 = 0.5 and is drawn 38 px wide, while a 20
    		    		// px logo gets 38 / 38 = 1. The height uses the same factor.
    		    		scale=scale/Math.max(imgLogo.getWidth(), MapResolutionTools.transformDPToPixel(19));
    		    		
    		    		int offsetX=(int)(imgLogo.getWidth()*scale);
    		    		int offsetY=(int)(imgLogo.getHeight()*scale);
    		    		Rect rcSource=new Rect(0, 0, imgLogo.getWidth(), imgLogo.getHeight());
    		    		// Halving with integers centers the logo on the point; for odd sizes the
    		    		// rectangle loses a pixel.
    		    		RectF rcTarget=new RectF(center.x-offsetX/2, center.y-offsetY/2, center.x+offsetX/2, center.y+offsetY/2);
    		    		if (canDraw(rcTarget))
    		    		{
    		    		    canvas.drawBitmap(imgLogo, rcSource, rcTarget, paint);
    		    		}
    		    	}
    			}
    		}
    		catch (Exception e)
    		{
    			
    		}
    	}
    }
	
    private void drawFavorites(Canvas canvas, MapView mapView, Projection projection, boolean fast) 
    {
    	if (FairData.getInstance().favorites==null) return;
		// The star bitmap is decoded from resources again on each call.
		Bitmap imageStar=BitmapFactory.decodeResource(mapView.getResources(), R.drawable.btn_star);
	    Paint paint=new Paint();
	    paint.setFlags(Paint.ANTI_ALIAS_FLAG);
	    paint.setFilterBitmap(true);
	    
    	for (GeoItem item : FairData.getInstance().favorites)
    	{
  		    try
    		{
    			GeoPosItem pos=(GeoPosItem)item;
    			// Only exhibitor favorites get a star; if getProperty returns null here, the call
    			// throws and the catch skips the item.
    			if (pos.getProperty("KIND").equalsIgnoreCase("MEPLAN_EXHIBITOR"))
    			{
    				GeoPosItem navItem=(GeoPosItem)ExhibitorTools.getFirstStand(pos);
    				if (navItem!=null)
    				{
        		    	// The level check uses the exhibitor's first stand, and exhibitors with no
        		    	// stand are skipped.
        		    	if (navItem.getPos().getLevel()!=mapView.getLevel()) continue;
        		    	drawStar(imageStar, canvas, mapView, projection, pos, paint);
    				}
    			}
    		}
    		catch (Exception e)
    		{
    			
    		}
    	}
	}

	private boolean drawStar(Bitmap imageStar, Canvas canvas, MapView mapView, Projection projection,GeoPosItem pos,Paint paint) 
	{
		// The star is placed at the navigation item's position; a null navigation item means
		// nothing is drawn.
		GeoPosItem navItem=GeoItemTools.toNavigationItem(pos);
		if (navItem==null) return false;
		Point center=projection.toPixels(navItem.getPos().getLatitude(), navItem.getPos().getLongitude());
		// The star is drawn at 80 % size, so a 40 × 40 image becomes 32 × 32, centered on the
		// point.
		float scale=0.8f;
		int starWidth=(int)(imageStar.getWidth()*scale);
		int starHeight=(int)(imageStar.getHeight()*scale);
		Rect rcSource=new Rect(0, 0, imageStar.getWidth(), imageStar.getHeight());
		RectF rcTarget=new RectF(center.x-starWidth/2, center.y-starHeight/2, center.x+starWidth/2, center.y+starHeight/2);
		if (canDraw(rcTarget))
		{
		    canvas.drawBitmap(imageStar, rcSource, rcTarget, paint);
		    return true;
		}
		else return false;
	}



	public MapPOILayer(MapView mapView)
    {
    	// waits until the POIs are available, then loads their overview logos
    	new Thread()
    	{
    		public void run()
    		{
    			// Polls once a second until FairData holds a POI list.
    			while (true)
    			{
    				try 
    				{
						Thread.sleep(1000);
					} 
    				catch (InterruptedException e) 
    				{
						e.printStackTrace();
					}
    	            final ArrayList<GeoItem> items=FairData.getInstance().meplanPOIs;
    	        	if (items!=null)
    	        	{
    	        		for (GeoItem item : items)
    	        		{
    	        			String logoUrl=item.getProperty("OVERVIEWLOGO");
    	        			if (logoUrl==null || logoUrl.length()==0) continue; 
    	        	    	Bitmap image=ImageLoader.loadImageViaURL(logoUrl, false, "MapPoiLayer");
    	        		    if (image!=null)
    	        		    {
    	        		    	synchronized (imagesByName)
    	        		    	{
    	        		    	    // The first image stored for a URL is kept, so duplicate URLs
    	        		    	    // in the list don't replace it.
    	        		    	    if (!imagesByName.containsKey(logoUrl))
    	        		            {
    	        		    		    imagesByName.put(logoUrl, image);
    	        		            }
    	        		    	}
    	        		    }
    	        		}
    	        		// After one pass the loop ends and the thread finishes; logos whose load
    	        		// returned null are not tried again.
    	        		break;
    	        	}
    			}
    		}
    	}.start();
    }

	protected float toPixel(float distInDP)
	{
		return MapResolutionTools.transformDPToPixel(distInDP);
	}
	
	@Override
	public void onDraw(final Canvas canvas, final MapView mapView, final boolean fast) 
	{
		currentVisiblePOIs.clear();
		// In fast mode nothing is drawn, and the sizes and screen keep their values from the last
		// full pass.
		if (fast) return;
	    screen=new RectF(0, 0, mapView.getWidth(), mapView.getHeight());
		
		// This call must come before toPixel: until the density is cached, every size converts to
		// 0.
		MapResolutionTools.applyResolution(mapView.getContext());
		pixel3=toPixel(3);
		pixel5=toPixel(5);
		pixel9=toPixel(9);
		pixel14=toPixel(14);
		// A fresh set for buildings and favorites.
		occupiedAreas=new MapOccupiedAreas();
	    Paint paint=new Paint();
	    paint.setFilterBitmap(true);
	    Projection projection=mapView.getProjection();
	    drawBuildings(canvas, mapView, projection, fast);
	    drawFavorites(canvas, mapView, projection, fast);
	    // Occupancy is reset before stands and again before POIs. Buildings and favorites share
	    // one set, so a marker only blocks others of its own group. Stands and event places need
	    // zoom above 18 and POIs zoom above 17.
	    occupiedAreas=new MapOccupiedAreas();
	    if (mapView.getZoomLevel()>18)
	    {
	        drawStands(canvas, mapView, projection, fast);
	        drawEventPositions(canvas, mapView, projection, fast);
	    }
		occupiedAreas=new MapOccupiedAreas();
		if (!fast && mapView.getZoomLevel()>17)
		{
		    drawPOIs(canvas, mapView, projection, fast);
		}
	}
	
	@Override
	public void onDrawFinished(Canvas canvas, MapView mapView, boolean fast)
	{
	    
	}
	
}
