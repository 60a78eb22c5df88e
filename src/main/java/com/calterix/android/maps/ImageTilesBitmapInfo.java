package com.calterix.android.maps;

import android.graphics.Bitmap;
import android.os.SystemClock;

class ImageTilesBitmapInfo
{
	public final Bitmap bitmap;			// image bitmap
	public final int size;				// size of the image in pixels
	public long timestamp;				// time of creation (elapsed realtime)
	public long created=System.currentTimeMillis();
	public int tactID=0;
	public String debugInfo="";
	
	public ImageTilesBitmapInfo (Bitmap bitmap)
	{
		this.bitmap=bitmap;
		// A null bitmap still gets a nonzero size of 10000.
		if(bitmap!=null)
			size=bitmap.getWidth()*bitmap.getHeight();
		else
			size=10000;
		// Elapsed realtime ignores wall-clock changes, unlike the created field.
		timestamp=SystemClock.elapsedRealtime();
	}
	
}
