/*
 * Draws a level selector at the right edge of the map and lets the user scroll it to change the
 * building level shown. onDraw chooses between two views based on the static active flag: a
 * collapsed view with one item plus a marker, or an expanded wheel of up to seven items placed on
 * a circle around a point beyond the right edge. onTouchEvent opens the wheel when a press lands
 * in the marker rectangle recorded by the last draw, and turns vertical drags into offsetDegrees.
 * On release it starts a select animation whose done handler applies lastFocusedLevelIndex, which
 * each expanded draw recomputes. Both animations are advanced from onDraw and end by closing the
 * wheel through fadeOut.
 */
package com.calterix.android.maps;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;

import java.util.ArrayList;

class LevelWheelOverlay extends Overlay {
	
	/**
	 * Static, so the open or closed state is shared by every instance and is readable through
	 * isLevelWheelActive.
	 */
	private static boolean active = false;
	
	private boolean isScrolling = false;
	private int offsetDegrees = 0;
	/**
	 * Y position of the press that began the drag; each move is measured from it.
	 */
	private float scrollingStartY =0;
	/**
	 * Offset the select animation runs toward on release; onDrawActive sets it to the offset that
	 * brings the focused item exactly to the centre position.
	 */
	private float currentCheckInAngle = 360;

	private MapView mapView;
	private final int colorRed;
	/**
	 * Hit area for opening and scrolling the wheel; it is cleared at the start of each draw and
	 * set again by drawMarker, so it stays null after a frame that draws no building.
	 */
	private RectF rectLevelMarker;
	/**
	 * Index into the building's level list of the item nearest the centre, or -1 after a draw that
	 * found none.
	 */
	private int lastFocusedLevelIndex;
	
	private LevelWheelSelectAnimation levelWheelSelectAnimation;
	private LevelWheelFadeOutAnimation levelWheelFadeOutAnimation;
	
	public LevelWheelOverlay(MapView mapView){
		super();
		this.mapView = mapView;
		colorRed = Color.argb(255, 116, 116, 116);
	}
	
	@Override
	public String getLayerName(){
		return "LevelWheelOverlay";
	}
	
	/**
	 * Outlines a 60dp rounded square centred on the point and shifted right by offset, then fills
	 * a small triangle on its left edge pointing inward; the stroke is blue when the user's
	 * location is on this level. The rectangle is kept for hit testing in onTouchEvent.
	 */
	protected void drawMarker(Canvas canvas, float posX, float posY, int level, int offset) {
		final float size = MapResolutionTools.transformDPToPixel(30);
		final RectF rect = new RectF( posX-size + offset, posY-size, posX+size + offset, posY+size );
		
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.argb(50, 116, 116, 166));
		paint.setStyle(Style.FILL);
		
		Paint paintStroke = new Paint();
		paintStroke.setAntiAlias(true);
		if(isMyLocation(level)){
			paintStroke.setColor(Color.argb(255, 53, 115, 196));
		} else {
			paintStroke.setColor(colorRed);
		}
		paintStroke.setStyle(Style.STROKE);
		paintStroke.setStrokeWidth(MapResolutionTools.transformDPToPixel(2));
		canvas.drawRoundRect(rect, MapResolutionTools.transformDPToPixel(3), MapResolutionTools.transformDPToPixel(3), paintStroke);
		
		float linesize = MapResolutionTools.transformDPToPixel(8);
		Path path = new Path();
		path.moveTo(posX-size + offset, posY-linesize);
		path.lineTo(posX-size+linesize + offset, posY);
		path.lineTo(posX-size + offset, posY+linesize);
		path.close();
		paintStroke.setStyle(Style.FILL);
	    canvas.drawPath(path, paintStroke);
	    
	    rectLevelMarker = rect;
	}
	
	protected boolean isMyLocation(int level){
		MyLocation myLocation = mapView.getMyLocation();
		return myLocation!=null && myLocation.getLevel()==level;
	}

	/**
	 * Draws one 60dp tile in layers: a translucent white fill, plus a blue tint and blue outline
	 * when the level is the user's location level (grey otherwise), then the text centred
	 * horizontally with its baseline 10dp below the centre.
	 */
	protected void drawLevelItem(Canvas canvas, float posX, float posY, float colorFactor, String text, int level, int offset){
		final boolean isMyLocation = isMyLocation(level); 
		final float size = MapResolutionTools.transformDPToPixel(30);
		final RectF rect = new RectF( posX-size + offset, posY-size, posX+size + offset, posY+size );
		
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		int alphachannel = 200;
		paint.setColor(Color.argb(alphachannel, 255, 255, 255));
		paint.setStyle(Style.FILL);
		canvas.drawRoundRect(rect, MapResolutionTools.transformDPToPixel(3), MapResolutionTools.transformDPToPixel(3), paint);
		if(isMyLocation){
			paint.setColor(Color.argb(76, 53, 115, 196));
			canvas.drawRoundRect(rect, MapResolutionTools.transformDPToPixel(3), MapResolutionTools.transformDPToPixel(3), paint);
		}
		
		Paint paintStroke = new Paint();
		paintStroke.setAntiAlias(true);
		if(isMyLocation){
			paintStroke.setColor(Color.argb(255, 53, 115, 196));
		} else {
			paintStroke.setColor(Color.argb(255, 116, 116, 116));
		}
		paintStroke.setStyle(Style.STROKE);
		paintStroke.setStrokeWidth(MapResolutionTools.transformDPToPixel(1));
		canvas.drawRoundRect(rect, MapResolutionTools.transformDPToPixel(3), MapResolutionTools.transformDPToPixel(3), paintStroke);
		
		if(isMyLocation){
			paintStroke.setColor(Color.argb(255, 53, 115, 196));
		} else {
			paintStroke.setColor(Color.argb(255, 116, 116, 116));
		}
		paintStroke.setStyle(Style.FILL);
		paintStroke.setTextSize(MapResolutionTools.transformDPToPixel(29));
		paintStroke.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		paintStroke.setTextAlign(Align.CENTER);
		canvas.drawText(text, posX + offset, posY + MapResolutionTools.transformDPToPixel(10), paintStroke);
	}
	
	/**
	 * Converts a polar position around pos into screen coordinates. 180° lies straight left of
	 * pos; angles above 180 move up the screen and angles below 180 move down, because screen y
	 * grows downward.
	 */
	protected void drawMarker(Canvas canvas, PointF pos, float angleInDegrees, float radius, int level, int offset) {
		final double angleInRadians = (angleInDegrees * Math.PI) / 180;
		
		float posX = (float)( Math.cos(angleInRadians) * radius ) + pos.x;
		float posY = (float)( Math.sin(angleInRadians) * radius ) + pos.y;
		drawMarker(canvas, posX, posY, level, offset);
	}
	
	protected void drawLevelItem(Canvas canvas, PointF pos, float angleInDegrees, float radius, String text, int level, int offset){
		final double angleInRadians = (angleInDegrees * Math.PI) / 180;
		
		float posX = (float)( Math.cos(angleInRadians) * radius ) + pos.x;
		float posY = (float)( Math.sin(angleInRadians) * radius ) + pos.y;
		
		// Distance from the 180° position as a share of 50°, capped at 1; for example 200° gives
		// 0.4.
		float colorFactor = Math.abs((angleInDegrees - 180) / 50);
		if (colorFactor > 1) colorFactor = 1;
		drawLevelItem(canvas, posX, posY, colorFactor, text, level, offset);
	}
	
	/*
	 * Level Wheel Status methods 
	 */
	protected void fadeOut(final MapView mapView){
		// Does nothing while the wheel is closed. Only the done handler clears active, so the
		// wheel stays drawn expanded and slides out while the animation runs; the redraw starts
		// the frames that advance it.
		if(active){
			levelWheelFadeOutAnimation = new LevelWheelFadeOutAnimation(mapView);
			levelWheelFadeOutAnimation.start(300);
			levelWheelFadeOutAnimation.getEventAnimationDone().register(new IMapEventHandler() {  
				@Override
				public void notify(Object sender, Object tag) {
					active = false;
					mapView.redraw();
					levelWheelFadeOutAnimation = null;
				}
			});
			mapView.redraw();
		}
	}
	
	
	/*
	 * onTouchEvent
	 */
	
	@Override
	public boolean onTouchEvent(final MotionEvent event, final MapView pMapView) {
		// An event is consumed only while a drag is in progress, and nothing is handled while
		// displayButtonLevelWheel is off.
		boolean result = false;
		
		if(mapView.displayButtonLevelWheel){
			if ( event.getAction() == MotionEvent.ACTION_DOWN ) {
				// A press inside the collapsed marker opens the wheel. Once the wheel is open, a
				// press at or right of the marker's left edge starts a drag, and any other press
				// closes the wheel and falls through to the map.
				if(!active && rectLevelMarker!=null && rectLevelMarker.contains(event.getX(), event.getY())) {
					active = true;
				}
				if(active && rectLevelMarker!=null && event.getX()>=rectLevelMarker.left) {
					scrollingStartY = event.getY();
					isScrolling = true;
					pMapView.redraw();
					return true;
				}
				fadeOut(pMapView);
		    } else if( isScrolling && (event.getAction() == MotionEvent.ACTION_UP) ){
		    	// The animation runs from the current drag offset to currentCheckInAngle. It keeps
		    	// the level index from before the drag, so the wheel does not jump while it snaps,
		    	// and the immediate nextStep requests the first frame.
		    	levelWheelSelectAnimation = new LevelWheelSelectAnimation(pMapView, getCurrentLevelIndex(), offsetDegrees, currentCheckInAngle);
		    	levelWheelSelectAnimation.start(300);
		    	levelWheelSelectAnimation.nextStep();
		    	levelWheelSelectAnimation.getEventAnimationDone().register(new IMapEventHandler() {  
					@Override
					public void notify(Object sender, Object tag) {
						// lastFocusedLevelIndex was recomputed during the snap frames, so it names
						// the item that ended at the centre; a value of -1 leaves the level
						// unchanged.
						MapBuilding currentBuilding = mapView.getBuilding();
						if(currentBuilding!=null && lastFocusedLevelIndex>=0){
							MapLevel newLevel = currentBuilding.getLevels().get(lastFocusedLevelIndex);
							mapView.setLevel(newLevel.getLevel());
						}
						offsetDegrees = 0;
					    mapView.trackingMode = MapTrackingMode.None;
						mapView.redraw();
						fadeOut(pMapView);
					}
				});
		    	isScrolling = false;
				pMapView.redraw();
		    	return true;
		    } else if( isScrolling && (event.getAction() == MotionEvent.ACTION_CANCEL) ){
				// A cancelled drag drops its offset without selecting a level.
				offsetDegrees = 0;
		    	isScrolling = false;
				pMapView.redraw();
		    	return true;
		    }
		    if( isScrolling && (event.getAction() == MotionEvent.ACTION_MOVE) ) {
	    		// Dragging down turns the wheel backward at one degree per 3 pixels, so a 60px
	    		// downward drag gives -20°, which is one level step.
	    		offsetDegrees = -(int)((event.getY() - scrollingStartY) / 3);
				pMapView.redraw();
		    }
		    result = isScrolling;
		}
		
		return result;
	}
	
	/*
	 * Basic Methods
	 */
	
	protected boolean hasActiveBuilding(){
		return mapView.getBuilding()!=null;
	}
	
	/**
	 * Searches the building's level list in order for the current level's position; returns -1
	 * when there is no building or no entry matches.
	 */
	protected int getCurrentLevelIndex(){
		int currentLevel = mapView.getLevel();
		int currentFloorIndex = -1;
		MapBuilding building = mapView.getBuilding();
		if(building!=null){
			int ind = 0;
			for(MapLevel level : building.getLevels()){
				if (level.getLevel()==currentLevel){
					return ind;
				}
				ind++;
			}
		}
		return currentFloorIndex;
	}
	
	/**
	 * Index -1 yields the placeholder name "--" and level 0 instead of reading the list.
	 */
	protected String getNameOfIndex(int index){
		return index < 0 ? "--" : getActiveLevels().get(index).getName();
	}
	
	protected int getLevelOfIndex(int index){
		return index < 0 ? 0 : getActiveLevels().get(index).getLevel();
	}
	
	protected ArrayList<MapLevel> getActiveLevels(){
		MapBuilding building = mapView.getBuilding();
		return building == null ? null : building.getLevels();
	}
	
	/*
	 * onDraw
	 */
	
	protected void onDrawInactive(Canvas canvas, MapView mapView){
		// Cleared here so that a frame without a building leaves no hit area for opening the
		// wheel.
		rectLevelMarker = null;
		lastFocusedLevelIndex = -1;
		int currentLevelIndex = getCurrentLevelIndex();
		if(hasActiveBuilding()){
			// The circle's centre lies 123dp beyond the right edge, so the item at 180° and radius
			// 153dp sits 30dp inside the edge and its 60dp tile touches it.
			float posX = canvas.getWidth() + MapResolutionTools.transformDPToPixel(123);
			float posY = mapView.getHeight()/2;
			PointF pos = new PointF(posX, posY);
			
			drawLevelItem(canvas, pos, 180, MapResolutionTools.transformDPToPixel(153), getNameOfIndex(currentLevelIndex), getLevelOfIndex(currentLevelIndex), 0);
			drawMarker(canvas, pos, 180, MapResolutionTools.transformDPToPixel(153), mapView.getLevel(), 0);
		}
	}
	
	protected void onDrawActive(Canvas canvas, MapView mapView){
		rectLevelMarker = null;
		lastFocusedLevelIndex = -1;
		
		int offset = 0;
		// While fading out, the tiles slide right by 20 times the elapsed time, with the outer
		// tiles moving four times as fast.
		if(levelWheelFadeOutAnimation!=null){
			offset = (int)(20*levelWheelFadeOutAnimation.getTimePassed());
		}
		
		int currentLevelIndex;
		// During the snap animation, the index captured at release and the animated offset drive
		// the wheel, and each frame advances the animation.
		if(	levelWheelSelectAnimation != null && 
			levelWheelSelectAnimation.isRunning()){
			currentLevelIndex = levelWheelSelectAnimation.getCurrentLevelIndex();
			offsetDegrees = (int)levelWheelSelectAnimation.getCurrentOffset();
			levelWheelSelectAnimation.nextStep();
		} else {
			currentLevelIndex = getCurrentLevelIndex();
			// Returning here also leaves rectLevelMarker null.
			if(!hasActiveBuilding()) return;
		}
		
		// A centre 110dp beyond the edge puts the middle tile 43dp inside it, 13dp further in than
		// the collapsed tile.
		float posX = canvas.getWidth() + MapResolutionTools.transformDPToPixel(110);
		float posY = mapView.getHeight()/2;
		PointF pos = new PointF(posX, posY);
		int deltaDegrees = 20;
		
		ArrayList<MapLevel> levels = getActiveLevels();
		if(levels == null || levels.isEmpty()) return;
		final int levelCount = levels.size();
		int visibleItems = 3;
		float minAngle = 360;
		// Runs from the outer tiles inward so the centre tile is drawn last, on top. Whole 20°
		// steps of offsetDegrees shift the level index and the remainder rotates the tiles; Java's
		// / and % truncate toward zero, so both parts keep the sign of the offset. Indices wrap
		// around the list: with 5 levels, current index 0 and offset -45, levelIndex is -2 and the
		// tiles turn by -5°, so at ind 1 the upper tile shows index 2 at 195° and the lower tile
		// shows index 4 at 155°.
		for(int ind=visibleItems; ind>=0; ind--){
			int levelIndex = currentLevelIndex + offsetDegrees/deltaDegrees;
			int ind1 = (levelIndex - ind) % levelCount;
			int ind2 = (levelIndex + ind) % levelCount;
			if(ind1 < 0) ind1 += levelCount;
			if(ind2 < 0) ind2 += levelCount;

			if(ind==0){
				drawLevelItem(canvas, pos, 180+ind*deltaDegrees + offsetDegrees%deltaDegrees, MapResolutionTools.transformDPToPixel(153), levels.get(ind1).getName(), levels.get(ind1).getLevel(), offset);
			} else {
				drawLevelItem(canvas, pos, 180+ind*deltaDegrees+offsetDegrees%deltaDegrees, MapResolutionTools.transformDPToPixel(153), levels.get(ind1).getName(), levels.get(ind1).getLevel(), offset*4);
				drawLevelItem(canvas, pos, 180-ind*deltaDegrees+offsetDegrees%deltaDegrees, MapResolutionTools.transformDPToPixel(153), levels.get(ind2).getName(), levels.get(ind2).getLevel(), offset*4);
			}
			
			// Angles are measured from the centre position. The closest tile becomes the focus,
			// and currentCheckInAngle is the offset that would put it exactly there. In the
			// example above, the centre tile is 5° off, giving focus index 3 and a check-in angle
			// of -40. Because the test is strict, a tie keeps the earlier, outer candidate.
			float angle1 = 0 + ind*deltaDegrees + offsetDegrees%deltaDegrees;
			float angle2 = 0 - ind*deltaDegrees + offsetDegrees%deltaDegrees;
			
			float absAngle1 = Math.abs(angle1);
			float absAngle2 = Math.abs(angle2);
			if(absAngle1 < minAngle){
				lastFocusedLevelIndex = ind1;
				minAngle = absAngle1;
				currentCheckInAngle = offsetDegrees-angle1;
			}
			if(absAngle2 < minAngle){
				lastFocusedLevelIndex = ind2;
				minAngle = absAngle2;
				currentCheckInAngle = offsetDegrees-angle2;
			}
		}
		
		// The marker is drawn last, over the centre tile, and slides with offset; drawing it also
		// refreshes the hit area for the next touch.
		drawMarker(canvas, pos, 180, MapResolutionTools.transformDPToPixel(153), mapView.getLevel(), offset);
	}
	
	@Override
	public void onDraw(Canvas canvas, MapView mapView, boolean useCache) {
		// Switching between Active and passive mode
		if(mapView.displayButtonLevelWheel){
			if(active){
				onDrawActive(canvas, mapView);
			} else {
				onDrawInactive(canvas, mapView);
			}
			
			// Both animations are stepped after each draw, so a running animation keeps requesting
			// frames until it finishes.
			if (levelWheelSelectAnimation!=null){
				levelWheelSelectAnimation.nextStep();
			}
			if (levelWheelFadeOutAnimation!=null){
				levelWheelFadeOutAnimation.nextStep();
			}
		}
	}
	
	@Override
	public void onDrawFinished(Canvas canvas, MapView mapView, boolean useCache) {
		
	}
	
	/**
	 * Returns the shared static flag, boxed.
	 */
	public static Boolean isLevelWheelActive(){
		return active;
	}

}
