/*
 * Draws search-result pins for the points that lie on the map's current level. setItems replaces
 * the whole list, and a null list draws nothing. The pin bitmap is decoded once in the
 * constructor.
 */
package com.calterix.android.meplan.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import com.calterix.android.maps.MapView;
import com.calterix.android.maps.Overlay;
import com.calterix.android.maps.Projection;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.data.NamedGeoPoint;

import java.util.ArrayList;

public class MapSearchOverlay extends Overlay
{
    private ArrayList<NamedGeoPoint> items=null;
    private Bitmap image;

    public ArrayList<NamedGeoPoint> getItems() 
    {
		return items;
	}
	
	public void setItems(ArrayList<NamedGeoPoint> items)
	{
		this.items = items;
	}

	public MapSearchOverlay(MapView mapView) 
	{
		Context ctx=mapView.getContext();
	    image=BitmapFactory.decodeResource(ctx.getResources(), R.drawable.pin);
	}

	@Override
    public void onDraw(Canvas canvas, MapView mapView, boolean fast) 
    {
	    if (items==null) return;
	    Projection projection=mapView.getProjection();
	    for (NamedGeoPoint item : items)
	    {
	    	if (item.getLevel()==mapView.getLevel())
	    	{
		    	Point pos=projection.toPixels(item.getLatitude(), item.getLongitude());

			    Paint paint=new Paint();
			    paint.setFlags(Paint.ANTI_ALIAS_FLAG);
			    paint.setFilterBitmap(true);
			    // The pin is drawn at half size with its bottom center on the point, so its tip
			    // marks the spot: a 64 × 96 image becomes 32 × 48 and spans x−16 to x+16 and y−48
			    // to y.
			    float scale=0.5f; 
			    float destWidth=image.getWidth()*scale;
			    float destHeight=image.getHeight()*scale;
			    canvas.drawBitmap(image, new Rect(0, 0, image.getWidth(), image.getHeight()), new RectF(pos.x-destWidth/2, pos.y-destHeight, pos.x+destWidth/2, pos.y), paint);
	    	}
	    }
    }

	@Override
	public void onDrawFinished(Canvas canvas, MapView mapView, boolean fast) 
	{
	}

}
