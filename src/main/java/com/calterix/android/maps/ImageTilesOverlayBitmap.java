package com.calterix.android.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/** Represents a Bitmap object which includes 256x256 tiles (dimension x dimension) */
class ImageTilesOverlayBitmap {
	/** All the tiles are copied on this bitmap */
	private Bitmap bitmap1;
	/** Used to create a new bitmap each time that the upperLeft and lowerRight are changed */ 
	private Bitmap bitmap2;

	/** Shows that the corresponding tile already loaded */
	private final boolean loaded[][];
	/** Upper left coordinate of the bitmap */
	private ImageTilesPos upperLeft = new ImageTilesPos(0, 0, 0);
	/** Lower right coordinate of the bitmap */
	private ImageTilesPos lowerRight = new ImageTilesPos(0, 0, 0);
	/** Point in the centre of the bitmap */
	private ImageTilesPos centre = new ImageTilesPos(0, 0, 0);
	/** Current zoom level */
	private int currentLevel = 0;
	/** The dimension of the bitmap. This value is used to qualify dimension x dimension tiles of 256x256 pixel */
	private final int dimension;
	/** Reference to the MapView */
	private final MapView mapView;
	/** Reference to the TilesCache */
	private final ImageTilesCache tilesCache;

	/** Constructor which creates a dimension x dimensions image */
	public ImageTilesOverlayBitmap(MapView mapView, ImageTilesCache tilesCache, int dimension) {
		// Holds dimension x dimension tiles of 256 pixels each. The tiles are drawn into bitmap1,
		// and bitmap2 is kept as the spare buffer.
		super();

		// dimension should be an even number
		while (dimension % 2 != 0) {
			// Rounded up to even so that dimension/2 centres the block evenly, e.g. 5 becomes 6.
			dimension++;
		}

		// release previous bitmap objects
		System.gc();
		
		// initialize the member variables
		this.mapView = mapView;
		this.dimension = dimension;
		this.tilesCache = tilesCache;
		
		// initialize the loaded arrays
		loaded = new boolean[dimension][dimension];
		for (int x=0; x<dimension; x++) {
			for (int y=0; y<dimension; y++) {
				loaded[x][y] = false;
			}
		}

	}

	/** Clean up the bitmaps */
	public void cleanUp() {
		if (bitmap1 != null) {
			bitmap1.recycle();
		}
		if (bitmap2 != null) {
			bitmap2.recycle();
		}
		bitmap1 = null;
		bitmap2 = null;
	}

	/** Converts a position to tile coordinates at the level of details of the upper left coordinate */
	public PointF toCoordSystem(ImageTilesPos pos) {
		PointF result = new PointF(pos.tileX, pos.tileY);

		int levelOfDetails = pos.levelOfDetails;
		// Each level step doubles or halves the coordinates, e.g. tile (3,5) two levels coarser
		// becomes (12,20). Halving can leave fractions, such as 3 becoming 1.5.
		while (levelOfDetails != upperLeft.levelOfDetails) {
			if (levelOfDetails < upperLeft.levelOfDetails) {
				levelOfDetails++;
				result.x *= 2;	
				result.y *= 2;	
			} else {
				levelOfDetails--;
				result.x /= 2;	
				result.y /= 2;	
			}
		}

		return result;
	}

	/** This method is called to adjust the position of the bitmap based on the given level and the given relProjection */
	public void setPosition(
			RelProjection relProjection,
    		int levelOfDetails,
    		int level) {
		// The bitmap is kept one level coarser than the requested level.
		levelOfDetails--;
		double mapSize = Math.pow(2, levelOfDetails-1);
		RelPoint centreAsRelPoint = relProjection.screenToRelPoint(mapView.getWidth()/2, mapView.getHeight()/2);

		// Adding 0.5 rounds to the nearest tile boundary instead of truncating.
		int centreTileX = (int) (centreAsRelPoint.x*mapSize + 0.5);
		int centreTileY = (int) (centreAsRelPoint.y*mapSize + 0.5);
		ImageTilesPos upperLeft = new ImageTilesPos(centreTileX - dimension/2, centreTileY - dimension/2, levelOfDetails);
		// lowerRight is exclusive, so the range covers exactly dimension tiles per side, matching
		// the loaded array.
		ImageTilesPos lowerRight = new ImageTilesPos(dimension/2 + centreTileX, dimension/2 + centreTileY, levelOfDetails);

		// Unchanged bounds and floor level keep the current bitmap and its loaded flags.
		if (this.upperLeft.equals(upperLeft) && this.lowerRight.equals(lowerRight) && level == currentLevel) {
			return;
		}
		
		Bitmap newBitmap = bitmap2;
		// bitmap2 must already exist, so drawBitmap has to run before the first setPosition.
		newBitmap.eraseColor(0);
		ImageTilesPos oldUpperLeft = this.upperLeft;
		ImageTilesPos oldLowerRight = this.lowerRight;

		this.upperLeft = upperLeft;
		this.lowerRight = lowerRight;
		this.centre = new ImageTilesPos(centreTileX, centreTileY, 0);
		for (int x=0; x<dimension; x++) {
			for (int y=0; y<dimension; y++) {
				// Every tile is marked for reloading, including those carried over in the scaled
				// copy below.
				loaded[x][y] = false;
			}
		}

		Canvas canvas =  new Canvas(newBitmap);

		PointF posOldUpperLeft = toCoordSystem(oldUpperLeft);
		PointF posOldLowerRight = toCoordSystem(oldLowerRight);
    	Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        // Old bounds in tiles relative to the new upper left. They are multiplied by 256 below to
        // give pixels.
        float x1 = posOldUpperLeft.x - upperLeft.tileX;
        float x2 = posOldLowerRight.x - upperLeft.tileX;
        float y1 = posOldUpperLeft.y - upperLeft.tileY;
        float y2 = posOldLowerRight.y - upperLeft.tileY;

        if (bitmap1 != null) {
	        canvas.drawBitmap(bitmap1, new Rect(0, 0, bitmap1.getWidth(), bitmap1.getHeight()), 
	        		new Rect((int)(256*x1), (int)(256*y1), (int)(256*x2), (int)(256*y2)), paint);
        }
        if (currentLevel != level) {
	        paint.setStyle(Paint.Style.FILL_AND_STROKE);
	        // On a floor level change, a white veil with alpha 180 dims the carried-over content.
	        paint.setColor(Color.argb(180, 255, 255, 255));
	        canvas.drawRect(0, 0, newBitmap.getWidth(), newBitmap.getHeight(), paint);
        }
        currentLevel = level;
        bitmap2 = bitmap1;
        // The buffers are swapped, so the old bitmap becomes the spare for the next move and
        // nothing new is allocated.
        bitmap1 = newBitmap;
	}


	/** Returns the squared distance between two positions */
	protected float distance(ImageTilesPos p1, ImageTilesPos p2) {
		float dx = p1.tileX-p2.tileX;
		float dy = p1.tileY-p2.tileY;
		// Squared distance, since only the order matters. The same value is passed to the cache as
		// the request's sort key.
		return dx*dx + dy*dy;
	}

    /** Updates the tiles */
	protected void updateTilesForBitmap() {
		tilesCache.setValidLevelOfDetails(new int[]{upperLeft.levelOfDetails});

		// create a list of tiles used for this bitmap
		ArrayList<ImageTilesPos> tiles = new ArrayList<ImageTilesPos>();
    	// Exclusive upper bounds keep relX and relY within 0..dimension-1.
    	for (int tileX=upperLeft.tileX; tileX<lowerRight.tileX; tileX++) {
    		for (int tileY=upperLeft.tileY; tileY<lowerRight.tileY; tileY++) {
    			ImageTilesPos newTile = new ImageTilesPos(tileX, tileY, upperLeft.levelOfDetails);
    			tiles.add(newTile);
    		}
    	}

		// sort the tiles list by the distance from the centre
		Collections.sort(tiles, new Comparator<ImageTilesPos>() {
			@Override
			public int compare(ImageTilesPos c1, ImageTilesPos c2) {
				float sort1 = distance(c1, centre);
				float sort2 = distance(c2, centre);
				return Float.compare(sort1, sort2);
			}
		});

		// loop over the tiles
		boolean mustRedraw = false;
    	Paint paint; 
    	Canvas canvas;
    	for (ImageTilesPos tile: tiles) {
    		int tileX = tile.tileX;
    		int tileY = tile.tileY;

    		int relX = tileX-upperLeft.tileX;
    		int relY = tileY-upperLeft.tileY;

    		// continue if the bitmap has already been drawn
    		if (loaded[relX][relY]) {
    			continue;
    		}

    		float sort = distance(tile, centre);
    		ImageTilesBitmapInfo bitmapInfo = tilesCache.getTile(upperLeft.levelOfDetails, tileX, tileY, currentLevel, sort);
			if (bitmapInfo == null) {
				continue;
			}

			if (bitmapInfo.bitmap == null) {
				continue;
			}

			// draw the tile on the bitmap
			paint = new Paint();
			canvas = new Canvas(bitmap1);
			// Each tile is drawn at its 256 pixel slot in bitmap1.
			canvas.drawBitmap(bitmapInfo.bitmap, relX*256, relY*256, paint);
			// The cache entry is released once its pixels have been copied into bitmap1.
			tilesCache.cleanTile(upperLeft.levelOfDetails, tileX, tileY, currentLevel, sort);
			loaded[relX][relY] = true;
    	}

		if (!mapView.isAnimating() && mustRedraw) {
    		mapView.redraw();
    	}
	}

	public boolean useLowerImageQuality() {
		return false;
	}
	
	/** Method called by the Overlay or by the MapView in Animation mode to draw the bitmap on the given canvas */
	public void drawBitmap(Canvas canvas, RelProjection relProjection) {
    	Paint paint; 

		if (bitmap1 == null) {
			if (useLowerImageQuality()) {
				// Both bitmaps are allocated lazily on the first draw. With ARGB_8888 and
				// dimension 6, each is 1536 x 1536 x 4 bytes, about 9.4 MB.
				bitmap1 = Bitmap.createBitmap(dimension*256, dimension*256, Bitmap.Config.ARGB_4444);
			} else {
				bitmap1 = Bitmap.createBitmap(dimension*256, dimension*256, Bitmap.Config.ARGB_8888);
			}
			bitmap1.eraseColor(0);
			

			if (useLowerImageQuality()) {
				bitmap2 = Bitmap.createBitmap(dimension*256, dimension*256, Bitmap.Config.ARGB_4444);
			} else {
				bitmap2 = Bitmap.createBitmap(dimension*256, dimension*256, Bitmap.Config.ARGB_8888);
			}
			bitmap2.eraseColor(0);

			// initialize the loaded arrays
			for (int x=0; x<dimension; x++) {
				for (int y=0; y<dimension; y++) {
					loaded[x][y] = false;
				}
			}
		}

		updateTilesForBitmap();
		
		double mapSize = Math.pow(2, upperLeft.levelOfDetails-1);
		double relX1 = upperLeft.tileX/mapSize;
		double relY1 = upperLeft.tileY/mapSize;
		double relX2 = lowerRight.tileX/mapSize;
		double relY2 = lowerRight.tileY/mapSize;

		

		// calculate points for the overlay drawing
		
		PointF upperLeft = relProjection.relPointToScreen(relX1, relY1);
		PointF upperRight = relProjection.relPointToScreen(relX2, relY1);
		PointF lowerLeft = relProjection.relPointToScreen(relX1, relY2);
		PointF lowerRight = relProjection.relPointToScreen(relX2, relY2);

    	float bitmapWidth = (float) bitmap1.getWidth();
    	float bitmapHeight = (float) bitmap1.getHeight();
		
    	float[] srcPts = new float[]{0, 0, bitmapWidth, 0, bitmapWidth, bitmapHeight, 0, bitmapHeight};
    	float[] destPts = new float[]{
    			upperLeft.x, upperLeft.y,
    			upperRight.x, upperRight.y,
    			lowerRight.x, lowerRight.y,
    			lowerLeft.x, lowerLeft.y
    	};
    	
		Matrix m = new Matrix();
		// Maps the whole bitmap onto the projected corners of its tile range.
		m.setPolyToPoly(srcPts, 0, destPts, 0, 4);
    	
		paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        canvas.drawBitmap(bitmap1, m, paint);
	}	 
}
