/*
 * Renders a pannable, zoomable, rotatable and tiltable map on a SurfaceView and turns touch input
 * into changes of its view state. The committed state (centre in relative coordinates, scale,
 * rotation, perspective) is read through getRelProjection, which layers an in-progress pinch
 * (scalePoint) and pan (scrollDX/scrollDY) on top of it. applyScale and the ACTION_UP branch of
 * onTouchEvent fold those temporary offsets back into centre and scale. redraw asks the loop
 * thread for a frame, and onMyDraw draws the background grid, the image tiles and the overlay
 * list, then steps queued IMapAnimation objects and asks for another frame while any remain.
 * Programmatic moves go through startAnimation, and animateTo, animateToMyLocation and
 * animateToRotationInDegrees are throttled by canDoUserAnimation.
 */
package com.calterix.android.maps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import java.util.ArrayList;
import java.util.List;

/**
 * A view on the location-based navigation system.<br/>
 * <br/>
 * Offers methods to display POIs and routes by using an api key.
 * Provides user interaction by panning/dragging and zooming in/out
 * with touch. Also supports double tapping at the map to zoom in/out.<br/>
 * <br/>
 * Example:<br/>
 * {@code 
 * <com.calterix.android.maps.MapView <br/>
 * 	            android:layout_width="fill_parent" <br/>
 * 	            android:layout_height="fill_parent" <br/>
 * 		   		android:id="@+id/mapview" <br/>
 * 		   		myapp:apikey="YOURAPIKEY" /> <br/>
 * } <br/>
 */
public class MapView extends SurfaceView implements  MultiTouchController.MultiTouchObjectCanvas<Object>{
	
	protected Animation_Timer animationTimer;

	protected String serverTileExtURL = "";
	
	protected SurfaceHolder holder;
	/**
	 * True from the first onScroll of a drag until ACTION_UP commits it; while true,
	 * getRelProjection shifts the map by scrollDX/scrollDY.
	 */
	protected boolean scrolled = false;
	/**
	 * Non-null only during a multitouch gesture; it holds the pinch factor and focus point that
	 * getRelProjection and getZoomLevelD apply on top of scale.
	 */
	protected ScalePoint scalePoint = null;
    /**
     * Total finger offset in pixels since the drag began, not a per-event delta, so it is applied
     * once on top of the unchanged centre.
     */
    private float scrollDX = 0;
    private float scrollDY = 0;
	protected ZoomAnimationListener zoomAnimationListener;
	protected MultiTouchController<Object> multiTouchController;
	protected GestureDetector gestureDetector;
	
	protected ScaleAnimation zoomInAnimation;
	protected ScaleAnimation zoomOutAnimation;
	
	private IImageTilesOverlay imageTilesOverlay;
	
	protected MapBuilding building;
	
	/*
	 * Current scale
	 */
	protected double scale = Math.pow(0.5, 4);
	
	/*
	 * Earth: Min/Max scale
	 */
	protected double maxScale = Math.pow(0.5, 2);
	/**
	 * Scale is 0.5^zoomLevel, so the bounds correspond to zoom levels 2 (maxScale, farthest out)
	 * and 20 (minScale, farthest in); toValidScale clamps every setScale into this range.
	 */
	protected double minScale = Math.pow(0.5, 20);
	
	/*
	 *  center position coordinates in relative coords
	 */
	protected RelPoint centre = new RelPoint(0.5, 0.5);
	protected MapTrackingMode trackingMode = MapTrackingMode.None;

	/*
	 * pos
	 * Earth: 0,0
	 */
	protected RelPoint minUpperLeft = new RelPoint(0, 0);
	
	/*
	 * pos
	 * Earth: 1,1
	 */
	protected RelPoint maxLowerRight = new RelPoint(1, 1);
	
	/*
	 * value in DEG
	 */
	protected double rotationInDegrees = 0;
	
	/**
	 * Animations stay here until isDone; onMyDraw steps them once per frame through
	 * doNextAnimations and removes finished ones.
	 */
	protected ArrayList<IMapAnimation> mapAnimations = new ArrayList<IMapAnimation>();
	protected MapPinOverlay pinOverlay;
	protected MapAnnotationOverlay mapAnnotationOverlay;
	protected Route_Overlay routeOverlay;
	protected Route_InfoOverlay routeInfoOverlay;
	protected MyLocationOverlay myLocationOverlay;
	protected LevelWheelOverlay levelWheelOverlay;
	protected MapBuildingsProvider mapBuildingsProvider;
	protected POIOverlay poiOverlay;
	
	protected MyLocation myLocation = null;
	// level support
	protected int level = 0;


	protected boolean use3D = false;
	protected String routeInfo = "";
	protected boolean displayButtonLevelWheel = false;
	protected boolean displayButton3D = false;
	protected boolean displayButtonMyPosition = false;
	protected boolean displayPOIs = false;
	/**
	 * Holds the time of the last accepted user animation for the 1200 ms throttle in
	 * canDoUserAnimation.
	 */
	protected final TimeMarker timerMarker = new TimeMarker();
	
	protected OfflineMaps offlineMaps;
	protected String apiKey = "";
	protected MapPin mapPin = null;
	protected MapAnnotation mapAnnotation = null;
	protected OnAnnotationClickListener onAnnotationClickListener;
	protected OnPOIClickListener onPOIClickListener;
	protected int mapTopSpacing = 0;
    /**************************************************************************************************
     * Fields, which are required for user interactions(e.g. scaling, rotation, perspective, ...)
     **************************************************************************************************/
    protected boolean drawnWithCache = false;
    
    /**
     * Created anew in surfaceCreated and null before the first surface exists, which is why redraw
     * checks it.
     */
    protected MapViewLoopThread mapViewLoopThread;
	protected final MapDrawOptions drawOptions = new MapDrawOptions();
	
	protected double perspectiveValue;
	
	/**************************************************************************************************
     * Fields, which are required for rotation
     **************************************************************************************************/

	protected double mouseCurrentRotationAngle = 0;
	/**
	 * Cleared for the rest of a gesture once a strong pinch or a tilt has started, and set back to
	 * true in applyScale when the gesture ends.
	 */
	protected boolean mouseAllowRotateViaThisMouseAction = true;
	
	/**************************************************************************************************
     * Fields, which are required for perspective
     **************************************************************************************************/
	protected boolean mouseAllowPerspectiveViaThisMouseAction = true;
    /**
     * Pointer position at the first setPositionAndScale of a gesture; the vertical distance from
     * it drives the tilt.
     */
    protected PointF mouseStartScalingPos = null;
    /**
     * Reset on ACTION_DOWN and set by the first multitouch update; while true, onScroll ignores
     * drags and ACTION_UP does not commit a pan.
     */
    protected boolean mouseWasScaled = false;
    /**
     * Tilt added by the current gesture in the range -1..1; getPerspectiveMatrix and applyScale
     * add it to perspectiveValue.
     */
    protected double mouseCurrentPerspectiveValue = 0;
    /**
     * List order is draw order, and onTouchEvent walks it backwards, so entries added last get
     * touches first.
     */
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final List<String> serverOverlays = new ArrayList<String>();
    /**
     * Per-frame caches: onMyDraw sets both to null so each frame recomputes them once from the
     * current state.
     */
    private Matrix perspectiveMatrix = null;
    private RelProjection relProjection = null  ;
    protected final OverlayCachingProvider overlayCachingProvider;
	/*
	 * @param attrs
	 * The ApiKey will be read out of the given XML attributes
	 */
	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
    	// checking permissions
    	CheckPermissions.checkPermissions(context);
		
		// Created before init because it is final and the overlays built in init receive this
		// view.
		overlayCachingProvider = new OverlayCachingProvider(this);
		
		applyApiKey(attrs);
		init(context);
	}
	
	public MapDrawOptions getDrawOptions() {
        return drawOptions;
    }
	
	/**
	 * Valid region of the view for user interactions.
	 * @param minLatitude
	 * @param minLongitude
	 * @param maxLatitude
	 * @param maxLongitude
	 */
	public void setValidDisplayRect(double minLatitude, double minLongitude, double maxLatitude, double maxLongitude) {
		// Taking min and max of both corners means callers may pass the corners in either order;
		// isValidPos and toValidPos then test against this box.
		RelPoint relPoint1 = MapTileSystem.latLongToRelPoint(minLatitude, minLongitude);
		RelPoint relPoint2 = MapTileSystem.latLongToRelPoint(maxLatitude, maxLongitude);
		
		minUpperLeft = new RelPoint(Math.min(relPoint1.x, relPoint2.x), Math.min(relPoint1.y, relPoint2.y));
		maxLowerRight = new RelPoint(Math.max(relPoint1.x, relPoint2.x), Math.max(relPoint1.y, relPoint2.y));
	}


    /**
     * @param context
     * @param apiKey
     * The apiKey which allows you to display the mapstyle
     */
	public MapView(Context context, String apiKey) {
		super(context);

    	// checking permissions
    	CheckPermissions.checkPermissions(context);
		
		// The key is taken as given here; the attribute constructor reads it through applyApiKey
		// instead.
		this.apiKey = apiKey;
		overlayCachingProvider = new OverlayCachingProvider(this);
		init(context);
	}
	
	
	public int getMapTopSpacing() {
		return mapTopSpacing;
	}

	/**
	 * 
	 * @param mapTopSpacing Spacing in pixels
	 */
	public void setMapTopSpacing(int mapTopSpacing) {
		this.mapTopSpacing = mapTopSpacing;
	}
	
	public OnPOIClickListener getOnPOIClickListener() {
		return onPOIClickListener;
	}

	public void setOnPOIClickListener(OnPOIClickListener onPOIClickListener) {
		this.onPOIClickListener = onPOIClickListener;
	}
	
	
	public OnAnnotationClickListener getOnAnnotationClickListener() {
		return onAnnotationClickListener;
	}

	public String getServerTileExtURL() {

		return serverTileExtURL;
	}

	public void setServerTileExtURL(String serverTileExtURL) {

		this.serverTileExtURL = serverTileExtURL;
	}

	public void setOnAnnotationClickListener(
			OnAnnotationClickListener onAnnotationClickListener) {
		this.onAnnotationClickListener = onAnnotationClickListener;
	}

	public MapAnnotation getMapAnnotation() {
		return mapAnnotation;
	}

	/**
	 * Add a small note or label to the map around a specific geopoint.<br/>
	 * 
	 * @param mapAnnotation
	 */
	public void setMapAnnotation(MapAnnotation mapAnnotation) {
		this.mapAnnotation = mapAnnotation;
	}

	public void setOfflineMaps(OfflineMaps offlineMaps) {
		this.offlineMaps = offlineMaps;
		// The value is kept in the field because the tile overlay only exists after
		// onAttachedToWindow, which applies it then.
		if(imageTilesOverlay != null)
			imageTilesOverlay.setOfflineMaps(offlineMaps);
	}
	
	public MapPin getMapPin() {
		return mapPin;
	}

	/**
	 * 
	 * @param mapPin
	 */
	public void setMapPin(MapPin mapPin) {
		this.mapPin = mapPin;
	}
	/**
	 * User triggered animations are limited to one per 1200 ms.
	 * @return true if an animation may be started now
	 */
	public boolean canDoUserAnimation() {
		// The marker is reset only when the call succeeds, so rejected calls do not extend the
		// wait; a call at 1300 ms passes and the next must wait another 1200 ms.
		if(timerMarker.getTimePassed() > 1200) {
			timerMarker.setTimeMarker();
			return true;
		}
		return false;
	}
	
	
	public String getApiKey() {
		return apiKey;
	}


	public boolean isDisplayPOIs() {
		return displayPOIs;
	}

	public void setDisplayPOIs(boolean displayPOIs) {
		this.displayPOIs = displayPOIs;
	}

	public MapTrackingMode getTrackingMode() {
		return trackingMode;
	}

	/**
	 * The tracking mode of the MapView.
	 * Any mode other than None animates the map to MyLocation.
	 * 
	 * @param trackingMode
	 */
	public void setTrackingMode(MapTrackingMode trackingMode) {
		this.trackingMode = trackingMode;
		
		// The animation goes through canDoUserAnimation and needs a non-null myLocation, so a
		// throttled or location-less call only sets the mode.
		if(this.trackingMode != MapTrackingMode.None) {
			animateToMyLocation(myLocation);
		}
	}
	

	/**
	 * @return
	 * True if the button for the LevelWheel is displayed. False if not.
	 */
	public boolean isDisplayButtonLevelWheel() {
		return displayButtonLevelWheel;
	}
	
	/**
	 * if true, the Button for LevelWheel will be displayed, false for not.
	 * @param displayButtonLevelWheel
	 */
	public void setDisplayButtonLevelWheel(boolean displayButtonLevelWheel) {
		this.displayButtonLevelWheel = displayButtonLevelWheel;
		
		redraw();
	}


	/**
	 * @return
	 * 
	 * Only true, if setDisplayButton3D(true) has been called.
	 */
	public boolean isDisplayButton3D() {
		return displayButton3D;
	}
	
	public void redraw() {
		// Only marks the loop thread for a new frame; before a surface exists the request is
		// dropped.
		if(mapViewLoopThread != null) {
			mapViewLoopThread.setRedraw();
		}
	}
	
	/**
	 * 
	 * @param displayButton3D True for display and false for not.
	 */
	public void setDisplayButton3D(boolean displayButton3D) {
		this.displayButton3D = displayButton3D;
		redraw();
	}
	
	public boolean isDisplayButtonMyPosition() {
		return displayButtonMyPosition;
	}

	public void setDisplayButtonMyPosition(boolean displayButtonMyPosition) {
		this.displayButtonMyPosition = displayButtonMyPosition;
	}
	

	public double getRotationInDegrees() {
		return rotationInDegrees;
	}
	
	protected void setRotationInDegrees(double rotationInDegrees) {
		this.rotationInDegrees = rotationInDegrees;
	}
	
	/**
	 * Rotates the map by retaining the current level. (e.g 180 degrees = upside down)
	 * @param degree
	 * @return
	 */
	public boolean animateToRotationInDegrees(double degree) {
		// Returns false without queuing anything when another user animation started less than
		// 1200 ms ago.
		if(canDoUserAnimation()) {
			return startAnimation(new Animation_RotationInDegrees(this, degree));
		} else {
			return false;
		}
	}
	
	public String getRouteInfo() {
		return routeInfo;
	}
	
	public void setRouteInfo(String routeInfo) {
		this.routeInfo = routeInfo;
	}


	public boolean isUse3D() {
		return use3D;
	}
	
	protected void setUse3D(boolean use3D) {
		this.use3D = use3D;
	}
	
	public void animUse3D(boolean use3D) {
		// Not throttled: each call queues a new 3D on/off animation.
		if(use3D) {
			this.startAnimation(new Animation_Active3D(this));
		} else {
			this.startAnimation(new Animation_Inactive3D(this));
		}
	}
	
	protected void setMouseCurrentPerspectiveValue(double mouseCurrentPerspectiveValue) {
		this.mouseCurrentPerspectiveValue = mouseCurrentPerspectiveValue;
	}
	
	
	

	
	public MapBuilding getBuilding() {
		return building;
	}

	/**
	 * Gets the current level (Level 0 is the ground level)<br/>
	 * A maximum amount of levels does not exist yet.
	 * @return
	 */
	public int getLevel() {
		return level;
	}

	/**
	 * Sets the current level (Level 0 is the ground level)<br/>
	 * A maximum amount of levels does not exist yet.
	 * @return
	 */
	public boolean setLevel(int level) {
		// Accepts any value and always reports success; no bounds check is made.
		this.level = level;
		return true;
	}
	
	
	
	public MyLocation getMyLocation() {
		return myLocation;
	}

	/**
	 * Sets the current location of the user
	 * @param myLocation
	 */
	public void setMyLocation(MyLocation myLocation) {
		this.myLocation = myLocation;
	}

	public boolean animateToMyLocation(MyLocation myLocation) {
		if(myLocation != null &&
				canDoUserAnimation()) {
			// The argument becomes the stored location only when none is set yet; with tracking
			// on, the map switches to the location's level if that level is valid and differs.
			if(this.myLocation == null) {
				setMyLocation(myLocation);
			}
			
			if(trackingMode != MapTrackingMode.None) {
				if(myLocation.getLevel() != getLevel() &&
						myLocation.isLevelValid()) {
					setLevel(myLocation.getLevel());
				}
			}
			return startAnimation(new Animation_MyLocation(this, myLocation));
		} else {
			return false;
		}
	}
	
	public double getPerspective() {
		return perspectiveValue;
	}
    /**
     * Changes the perspective drawing of the MapView
     * @param val
     * 0: 2D
     * 1: 3D
     */
	public void setPerspective(double val) {
		// Clamps into 0..1, so 1.5 becomes 1 and -0.2 becomes 0.
		if(val < 0.0)val = 0.0;
		perspectiveValue = val > 1.0 ? 1.0 : val;
	}
	
    /**
     * A list of all Overlays, which are currently drawn for this MapView.
     * @return
     */
	public List<Overlay> getOverlays() {
		// Returns the live list, so callers adding or removing overlays change what is drawn and
		// what receives touches.
		return overlays;
	}
	
	/**
     * A list of all Server Overlays, which are currently drawn for this MapView.
     * @return
     */
	public List<String> getServerOverlays() {
		return serverOverlays;
	}
	
    /**
     * Parse out the API key from the attribute set.
     */
    protected void applyApiKey(AttributeSet attrs) {
    	// Attribute names match case-insensitively; when several match, the last one wins.
    	int count = attrs.getAttributeCount();
    	for(int ind = 0;ind < count;ind++) {
    		String name = attrs.getAttributeName(ind);
    		if(name.equalsIgnoreCase("apikey")) {
    			apiKey = attrs.getAttributeValue(ind);
    		}
    	}
    }

	
	public double getRoationInDegrees() {
		return rotationInDegrees;
	}
	
	
	
	/*
	 * Returns true, if relPoint is inside the valid rect.
	 */
	protected boolean isValidPos(RelPoint relPoint) {
		double relX = relPoint.x;
		double relY = relPoint.y;
		
		
		// Bounds are inclusive: a point exactly on minUpperLeft or maxLowerRight counts as valid.
		if(relX < minUpperLeft.x) {
			return false;
		}
		
		if(relY < minUpperLeft.y) {
			return false;
		}
		
		if(relX > maxLowerRight.x) {
			return false;
		}
		
		if(relY > maxLowerRight.y) {
			return false;
		}
		
		return true;
	}
	
	protected RelPoint toValidPos(RelPoint relPoint) {
		double relX = relPoint.x;
		double relY = relPoint.y;
		
		// Each axis is clamped on its own, so a point outside a corner lands on that corner of the
		// box.
		if(relX < minUpperLeft.x) {
			relX = minUpperLeft.x;
		}
		
		if(relY < minUpperLeft.y) {
			relY = minUpperLeft.y;
		}
		
		if(relX > maxLowerRight.x) {
			relX = maxLowerRight.x;
		}
		
		if(relY > maxLowerRight.y) {
			relY = maxLowerRight.y;
		}
		
		return new RelPoint(relX, relY);
	}
	
	protected double toValidScale(double scale) {
		// A larger scale means a wider view, so scale above maxScale is pulled back to it; e.g.
		// 0.5 becomes 0.25.
		if(scale > maxScale) {
			scale = maxScale;
		} else if(scale < minScale) {
			scale = minScale;
		}
		return scale;
	}
	
	protected void setScale(double scale) {
		this.scale = toValidScale(scale);
	}
	
	protected boolean startAnimation(IMapAnimation mapAnimation) {
		// Always returns true; the animation is started and then stepped by onMyDraw once the
		// requested frame runs.
		mapAnimations.add(mapAnimation);
		mapAnimation.start();
		redraw();
		return true;
	}
	
	protected boolean startAnimation(RelPoint destPos, double scale) {
		return startAnimation(new Animation_MapPos(this, destPos, scale));
	}
	
	public boolean animateTo(GeoPoint p, int level) {
		if(!canDoUserAnimation()) {
			return false;
		}
		if(getLevel() != p.getLevel()) {
			setLevel(p.getLevel());
		}
		RelPoint relPoint = MapTileSystem.latLongToRelPoint(p.getLatitude(), p.getLongitude());
		// The zoom level becomes a scale as 0.5^level, e.g. level 4 gives 1/16; the level switch
		// happens at once, before the animation moves the map.
		double destScale = Math.pow(0.5, level);
		return startAnimation(relPoint, destScale);
	}

	
	/*
	 * Zooms in, keeping the touched pixel fixed.
	 */
	public boolean zoomInFixing(int xPixel, int yPixel) {
		// Scaling the projection by 3 around the touched pixel keeps that pixel still, and the new
		// screen centre becomes the target. At scale 1/16 the target scale is 1/48, about zoom
		// level 5.58. The call is not throttled and ends tracking.
		this.trackingMode = MapTrackingMode.None;
		float clickScale = 3;
		RelProjection relProjection = this.getRelProjection();
        relProjection.postScale(clickScale, clickScale, xPixel, yPixel);
        RelPoint newCentre = relProjection.screenToRelPoint(getWidth() / 2.0f, getHeight() / 2.0f);
        return startAnimation(newCentre, scale / clickScale);
	}

	
	/*
	 * Zooms out, keeping the touched pixel fixed.
	 */
	public boolean zoomOutFixing(int xPixel, int yPixel) {
		this.trackingMode = MapTrackingMode.None;
		// The inverse of zoomInFixing: a factor of one third around the touched pixel, so scale /
		// clickScale triples the scale, e.g. 1/16 becomes 3/16.
		float clickScale = 0.33333334f;
		RelProjection relProjection = this.getRelProjection();
        relProjection.postScale(clickScale, clickScale, xPixel, yPixel);
        RelPoint newCentre = relProjection.screenToRelPoint(getWidth() / 2.0f, getHeight() / 2.0f);
        return startAnimation(newCentre, scale / clickScale);
 	}
	
	public boolean setRoute(String xml) {
		
		// The route string is parsed by Route_Point.parseTiles and its points replace the route
		// overlay's waypoints; the result is always true.
		ArrayList<Route_Point> wayPoints= Route_Point.parseTiles(xml);
		routeOverlay.setWayPoints(wayPoints);
		redraw();
		return true;
	}
	
	public boolean setHighlightedRoutePart(String tiles) {
		ArrayList<Route_Point> wayPoints= Route_Point.parseTiles(tiles);
		routeOverlay.setHighlightedWayPoints(wayPoints);
		redraw();
		return true;
	}
	

	protected void init(Context context) {
		
		// The surface callbacks tie the drawing thread's life to the surface: one thread per
		// created surface, stopped when it is destroyed.
		holder = getHolder();
		holder.addCallback(new SurfaceHolder.Callback() {

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				// The thread is asked to stop; a later surfaceCreated builds a new one rather than
				// restarting this one.
				mapViewLoopThread.setRunning(false);
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				
				// A started Thread cannot be started again, so each new surface gets a fresh
				// MapViewLoopThread.
				mapViewLoopThread = new MapViewLoopThread(MapView.this);
				mapViewLoopThread.setRunning(true);
				mapViewLoopThread.start();
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
				if (mapViewLoopThread != null) {
					mapViewLoopThread.setRedraw();
				}
			}
		});
		
		zoomAnimationListener = new ZoomAnimationListener(this);
		// Both scale around the view centre (0.5 relative to itself), doubling or halving over 500
		// ms, and report to the same listener.
		zoomInAnimation = new ScaleAnimation(1f, 2f, 1f, 2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        zoomOutAnimation = new ScaleAnimation(1f, 0.5f, 1f, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        zoomInAnimation.setDuration(500);
        zoomOutAnimation.setDuration(500);
        zoomInAnimation.setAnimationListener(zoomAnimationListener);
        zoomOutAnimation.setAnimationListener(zoomAnimationListener);
		gestureDetector = new GestureDetector(context, new GestureDetectorListener(this));
		

        gestureDetector.setOnDoubleTapListener(new DoubleClickListener(this));

        setMultiTouchControls(true);
        
        // Order matters: later overlays draw above earlier ones and receive touches before them,
        // so the buttons added last are hit first.
        overlays.add(new Map3DOverlay(this));
        
        routeOverlay = new Route_Overlay(this);
        overlays.add(routeOverlay);
        
        poiOverlay = new POIOverlay(this);
        overlays.add(poiOverlay);

        pinOverlay = new MapPinOverlay(this);
        overlays.add(pinOverlay);
        
        myLocationOverlay = new MyLocationOverlay(this);
        overlays.add(myLocationOverlay);
        
        mapAnnotationOverlay = new MapAnnotationOverlay(this);
        overlays.add(mapAnnotationOverlay);
        
        routeInfoOverlay = new Route_InfoOverlay(this);
        overlays.add(routeInfoOverlay);
        
        levelWheelOverlay = new LevelWheelOverlay(this);
        overlays.add(levelWheelOverlay);
        
        overlays.add(new Button_CompassOverlay(this));
       
        overlays.add(new Button_MyLocationOverlay(this));
        
        overlays.add(new Button_3DOverlay(this));
	}
	
	protected void resetAnimationTimer() {
		// A new timer replaces any running one and starts with 300 after each committed pan or
		// pinch.
		animationTimer = new Animation_Timer(this);
		animationTimer.start(300);
	}
	

	
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		

		// A disabled view still claims the event so it does not pass to views behind it.
		if (!isEnabled())
			return true;
		
		// Each new touch sequence starts as a possible drag; a pinch later in the sequence sets
		// mouseWasScaled again.
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			mouseWasScaled = false;
		}
		
		// topmost overlays get the event first
		for(int ind = overlays.size() - 1;ind >= 0;ind--) {
			final Overlay overlay = overlays.get(ind);
			// An overlay returning true consumes the event, so neither the map pan nor the gesture
			// detectors see it.
			if(overlay.onTouchEvent(event, this)) {
				return true;
			}
		}
		
		
		// Ending a drag folds the scroll offset into centre; after a pinch the offset is skipped
		// because applyScale sets the centre itself.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if(scrolled && !mouseWasScaled) {	
				// While scrolled is still true, the projection carries the scroll translation, so
				// the screen centre maps to the dragged-to map point.
				final RelProjection p = getRelProjection();
				final RelPoint newCentre = p.screenToRelPoint(getWidth() / 2.0f, getHeight() / 2.0f);
				centre = newCentre;
				scrolled = false;
	            resetAnimationTimer();
	            redraw();

	            // The drag may leave the valid box; the view then animates back to the nearest
	            // point inside it at the current scale.
	            if(!isValidPos(centre)) {
					// create a new centre
					RelPoint min = toValidPos(centre);
					Animation_MapPos animation = new Animation_MapPos(this,
							min, scale);
					startAnimation(animation);

				}
			}
		}

		//Multitouch
		if (multiTouchController != null && multiTouchController.onTouchEvent(event)) {
			return true;
		}

		// With a detector present its result is returned, so super.onTouchEvent is reached only
		// when it is null.
		if(gestureDetector != null) {
			return gestureDetector.onTouchEvent(event);
		}
		
		return super.onTouchEvent(event);
	}
	
	protected void setMultiTouchControls(boolean on) {
		// The controller's second argument is false; passing off removes the controller, and
		// onTouchEvent skips it when null.
		multiTouchController = on ? new MultiTouchController<Object>(this, false) : null;
	}

	@Override
	public Object getDraggableObjectAtPoint(
			MultiTouchController.PointInfo pt) {
		// The whole map is the only draggable object, so every touch point returns this view.
		return this;
	}

	
	@Override
	public void getPositionAndScale(Object obj,
			MultiTouchController.PositionAndScale objPosAndScaleOut) {
		// Reports the pinch factor of the gesture in progress, or 1 when none is active, with zero
		// position and no angle.
		float scaleFactor = 1.0f;
		if(scalePoint != null) {
			scaleFactor = scalePoint.getScaleFactor();
		}
		
		objPosAndScaleOut.set(
				0,
				0,
				true,
				scaleFactor, false,
				0, 0, true, 0);
	}
	
	
	protected void applyScale() {
		
		
		// Runs only when a gesture ends; without a scalePoint nothing is pending and nothing
		// changes.
		if(scalePoint != null) {
			final RelProjection p = getRelProjection();
			final RelPoint newCentre = p.screenToRelPoint(getWidth() / 2, getHeight() / 2);
			centre = toValidPos(newCentre);
            // The pinch factor is divided out because a larger factor means zooming in: scale 1/16
            // with factor 2 becomes 1/32, then clamped.
            setScale(scale / scalePoint.getScaleFactor());
            
            
            
            // The rotation of the gesture is added to the stored rotation once, then cleared so
            // getRelProjection does not apply it twice.
            if(mouseCurrentRotationAngle != 0) {
            	rotationInDegrees = getRotationInDegrees() + mouseCurrentRotationAngle;
            	mouseCurrentRotationAngle = 0;
            }
          
            // setPerspective clamps the sum into 0..1.
            setPerspective(perspectiveValue + mouseCurrentPerspectiveValue);
            //now try to rotate/perspective again
            mouseAllowRotateViaThisMouseAction = true;
            mouseAllowPerspectiveViaThisMouseAction = true;
            
            
            // Clearing the pinch state makes getRelProjection and getZoomLevelD use only the
            // committed values from now on.
            scalePoint = null;

            mouseStartScalingPos = null;
            resetAnimationTimer();
            
            redraw();
		}
	}
	
	@Override
	public void selectObject(Object obj, MultiTouchController.PointInfo touchPoint) {
		// The controller passes null when all fingers lift, which commits the gesture; a new touch
		// starts with a neutral factor of 1 at the origin.
		if(obj == null) { //end of touch
			applyScale();
		} else {//started touch
            scalePoint = new ScalePoint(
          	  0,
            	  0,
            	  1);
		}
	}

	@Override
	public boolean setPositionAndScale(Object obj,
			com.calterix.android.maps.MultiTouchController.PositionAndScale aNewObjPosAndScale,
			com.calterix.android.maps.MultiTouchController.PointInfo aTouchPoint) {
	

		
		// Any multitouch movement ends location tracking and asks the overlay cache to be used for
		// 500 ms.
		trackingMode = MapTrackingMode.None;
		overlayCachingProvider.cacheForTimeInterval(500);
		
        double scale = 1.0;
        
        // Only the first update of a gesture records the start point, so the tilt distance is
        // measured from where the pinch began.
        if(!mouseWasScaled) {
        	mouseStartScalingPos = new PointF(aTouchPoint.getX(), aTouchPoint.getY());
        }
        
        mouseWasScaled = true;
        
        // Only rotating, if we are not pinch zooming
        
        scale = aNewObjPosAndScale.getScale();

        // Factors within about 10% of 1 (0.9 to 1/0.9) count as no zoom. A stronger pinch before
        // any tilt has started blocks tilting for this gesture.
        if(scale > 0.90f && scale < 1.1111112f) {
        	scale = 1.0f;
        } else {
        	//no vertical movement...	
        	if(mouseCurrentPerspectiveValue == 0) {
        		mouseAllowPerspectiveViaThisMouseAction = false;
        	}
        }
        
        // A pinch beyond 0.7 or 1/0.7 before any rotation has begun blocks rotation for the
        // gesture, so zooming does not also turn the map.
        if(mouseCurrentRotationAngle == 0) {
        	if(scale < 0.7f ||
        			scale >= 1.4285715f) {
        		mouseAllowRotateViaThisMouseAction = false;
        	}
        }
        
        
        /*
         * Apply the final scaling, limited to the valid scale range
         */
        
        scale = toValidScale(this.scale / scale);
        // These two steps limit the factor so the resulting scale stays in range: at scale 0.25 =
        // maxScale, a factor of 0.5 gives 0.5, clamped to 0.25, so the factor becomes 1.
        scale = this.scale / scale;
        
        
        
        /*
         * apply rotation
         */
        if(mouseAllowRotateViaThisMouseAction) {

            // The controller's angle is in radians; e.g. 0.5 rad becomes about 28.6 degrees.
            double degAngle = ((aNewObjPosAndScale.getAngle() * 180) / Math.PI);

            // Twists below 20 degrees are ignored; once rotation is taken, tilting is blocked for
            // the gesture.
            if(Math.abs(degAngle) > 20 && scalePoint != null) {
                mouseCurrentRotationAngle = degAngle;

            	mouseAllowPerspectiveViaThisMouseAction = false;
            }
        }
        
	
        
        /*
         * apply perspective
         */
    
        if(mouseAllowPerspectiveViaThisMouseAction && 
        		Math.abs(aTouchPoint.getY() - mouseStartScalingPos.y) > 80) {
        	
        	// Tilt starts after 80 px of vertical drift and reaches full value at 300 px: 180 px
        	// gives (180 - 100) / 200 = 0.4, while 90 px gives -0.05, clamped to 0.
        	mouseCurrentPerspectiveValue = (Math.abs(aTouchPoint.getY() - mouseStartScalingPos.y) - 100) / 200;
        	if(mouseCurrentPerspectiveValue < 0) {
        		mouseCurrentPerspectiveValue = 0;
        	} else if(mouseCurrentPerspectiveValue > 1) {
        		mouseCurrentPerspectiveValue = 1;
        	}
        	// Moving the fingers up gives a negative value, which reduces the perspective when
        	// added to perspectiveValue.
        	if(aTouchPoint.getY() < mouseStartScalingPos.y) {
        		mouseCurrentPerspectiveValue *= -1;
        	}
            // While tilting, zoom is neutralised and any rotation of the gesture is dropped and
            // blocked.
            scale = 1.00f;
            
        	mouseCurrentRotationAngle = 0;
        	mouseAllowRotateViaThisMouseAction = false;
        }
        
        
        
        // The final factor and the current pointer position become the live pinch state read by
        // getRelProjection.
        scalePoint = new ScalePoint(
        		 aTouchPoint.getX(),
           	  aTouchPoint.getY(),
        		  (float)scale);
        
        
        
    	redraw();
        
        return true;
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // The cache request comes first, so even a drag ignored after a pinch keeps the cache in
        // use.
        overlayCachingProvider.cacheForTimeInterval(500);

    	// Once a pinch happened in this touch sequence, drags are left to the multitouch handling.
    	if(mouseWasScaled) {
    		return false;
    	}
       

        trackingMode = MapTrackingMode.None;
        
        // The offset is taken from the positions of the first and current events, not from
        // distanceX/distanceY, so it is the total since the drag began.
        scrollDX = e2.getX() - e1.getX();
		scrollDY = e2.getY() - e1.getY();
	    
        scrolled = true;
        redraw();

        return true;
    }

    
    
    protected void clearBackground(Canvas canvas) {
    	canvas.save();
    	
    	// A new Paint is made on each call; the fill colour covers the whole canvas before the
    	// grid is drawn.
    	Paint p = new Paint();
		p.setColor(Color.argb(255, 240, 235, 212));
		p.setStyle(Paint.Style.FILL);
		
		int level = getZoomLevel();
    	final RelProjection projection = getRelProjection();
		// The grid is anchored to tiles one level coarser than the current zoom: at level 5 there
		// are 2^4 = 16 tiles per axis.
		double tilesInDimension = Math.pow(2, level - 1);

		RelPoint centreRel = projection.screenToRelPoint(getWidth() / 2, getHeight() / 2);
		
		// With centre x 0.5 and 16 tiles per axis this gives (int)(8 + 0.5) = 8, the tile index
		// nearest the centre.
		int tileOffsetTopLeftX = (int)(tilesInDimension * (centreRel.x) + 0.5);
		int tileOffsetTopLeftY = (int)(tilesInDimension * (centreRel.y) + 0.5);
		
		// The box spans 4 tiles each side, so at level 5 with centre tile 8 it runs from relative
		// 4/16 = 0.25 to 12/16 = 0.75.
		ImageTilesPos upperLeft = new ImageTilesPos(tileOffsetTopLeftX - 4,
				tileOffsetTopLeftY - 4, level);
		ImageTilesPos lowerRight = new ImageTilesPos(tileOffsetTopLeftX + 4,
				tileOffsetTopLeftY + 4, level);

		double upperLeftRelX = upperLeft.tileX / tilesInDimension;
		double upperLeftRelY = upperLeft.tileY / tilesInDimension;
		double lowerRightRelX = lowerRight.tileX / tilesInDimension;
		double lowerRightRelY = lowerRight.tileY / tilesInDimension;

		PointF upperLeftPixel = projection.relPointToScreen(upperLeftRelX, upperLeftRelY);
		PointF upperRightPixel = projection.relPointToScreen(lowerRightRelX,	upperLeftRelY);
		PointF lowerLeftPixel = projection.relPointToScreen(upperLeftRelX,	lowerRightRelY);
		PointF lowerRightPixel = projection.relPointToScreen(lowerRightRelX, lowerRightRelY);
		
		
        // A 2048-unit square is the source space for the grid; only its mapping onto the projected
        // tile corners matters.
        float width = 1024 * 2;
        float height = 1024 * 2;
		
		float[] src = new float[8];
		float[] dest = new float[8];

		// 0,0, 1,0, 1,1, 0,1
		src[0] = 0;
		src[1] = 0;
		src[2] = width;
		src[3] = 0;
		src[4] = width;
		src[5] = height;
		src[6] = 0;
		src[7] = height;

		dest[0] = upperLeftPixel.x;
		dest[1] = upperLeftPixel.y;
		dest[2] = upperRightPixel.x;
		dest[3] = upperRightPixel.y;
		dest[4] = lowerRightPixel.x;
		dest[5] = lowerRightPixel.y;
		dest[6] = lowerLeftPixel.x;
		dest[7] = lowerLeftPixel.y;
		
		Matrix m = new Matrix();
		// Mapping the square's four corners to the projected screen corners makes the grid follow
		// pan, rotation and perspective of the map.
		m.setPolyToPoly(src, 0, dest, 0, 4);
		
		// The fill is drawn before the matrix is set, so it covers the whole screen in pixel
		// coordinates; the margin of 1 avoids uncovered edges.
		canvas.drawRect(-1, -1, canvas.getWidth() + 1, canvas.getHeight() + 1, p);
		canvas.setMatrix(m);
		
		p.setAntiAlias(true);
		p.setColor(Color.argb(255, 219, 212, 182));
		p.setStyle(Paint.Style.STROKE);
		
		// Lines every 30 units give about 68 lines per direction across the 2048-unit square.
		for(int ind = 0;ind < width;ind+=30) {
			canvas.drawLine(ind, -1, ind, height + 1, p);
		}
		
		for(int ind = 0;ind < height;ind+=30) {
			canvas.drawLine(-1, ind, width + 1, ind, p);
		}
		
        canvas.restore();
	}

    protected boolean doNextAnimations() {
    	// Finished animations are collected and removed after the loop, because removing during a
    	// for-each over the same list would throw ConcurrentModificationException.
    	ArrayList<IMapAnimation> killAnimations = new ArrayList<IMapAnimation>();

    	boolean didStillAnimate = false;
    	for(IMapAnimation mapAnimation : mapAnimations) {
    		if(mapAnimation.isDone()) {
    			// kill later
    			killAnimations.add(mapAnimation);
    		} else {
    			didStillAnimate = true;
    			mapAnimation.nextStep();
    		}
    	}
    	
    	// A finished animation is removed a frame after it reports done; until then it only counts
    	// as done and is not stepped.
    	for(IMapAnimation mapAnimation : killAnimations) {
    		mapAnimations.remove(mapAnimation);
    	}
    	
    	return didStillAnimate;
    }
    
    @SuppressLint("WrongCall")
	public void onMyDraw(Canvas canvas) {
    	try {
    		// Clearing the caches first makes getPerspectiveMatrix and getRelProjection rebuild
    		// once from the current state for this frame.
    		this.perspectiveMatrix = null;
    		this.relProjection = null;
    		           	
			MapResolutionTools.applyResolution(this.getContext());
			
			
			mapBuildingsProvider.update(canvas);
			
    		clearBackground(canvas);
    		// One new POIOccupiedAreas per frame is handed to every overlay implementing
    		// IOccupiedAreas, so they share it during this frame.
    		POIOccupiedAreas poiOccupiedAreas = new POIOccupiedAreas();
    		
    		for(Overlay overlay : overlays) {
    			if(overlay instanceof IOccupiedAreas) {
    				((IOccupiedAreas) overlay).setOccupiedAreas(poiOccupiedAreas);
    			}
    		}
    		
    		boolean canAnimate = true;
    		if(animationTimer != null) {
    			if(animationTimer.isRunning()) {
    				canAnimate = false;
    			}
    		}
    		
    		// The decision is taken once per frame and stored, so every overlay draws with the
    		// same cache mode.
    		final boolean useCache = overlayCachingProvider.mustUseCache();
    		drawnWithCache = useCache;
    		
			// Image tiles are drawn after the background and before any overlay, so overlays
			// appear above the map.
			imageTilesOverlay.draw(canvas, this, scale, getRelProjection());
			
    		// In 2D each overlay draws inside its own save/restore, so canvas state changed by one
    		// overlay does not reach the next.
    		if(!use3D) {
    			for(Overlay overlay: overlays) {
    				canvas.save();
        			overlay.onDraw(canvas, this, useCache);
        			canvas.restore();
        		}
    		} else {
    			// In 3D, IOverlay3D overlays draw in three passes (ground, walls, top) so all
    			// walls of one group cover all grounds of that group.
    			ArrayList<IOverlay3D> bottomMostOverlays = new ArrayList<IOverlay3D>();
    			ArrayList<IOverlay3D> topMostOverlays = new ArrayList<IOverlay3D>();
    			
    			for(Overlay overlay: overlays) {
    				if(overlay instanceof IOverlay3D) {
    					IOverlay3D overlay3D = (IOverlay3D) overlay;
    					if(overlay3D.isTopMost() ) {
    						topMostOverlays.add(overlay3D);
    					} else {
    						bottomMostOverlays.add(overlay3D);
    					}
    				}
    			}
    			
    			
    			for(IOverlay3D overlay3D: bottomMostOverlays) {
    				overlay3D.onDrawGround(canvas, this, useCache);
    			}
    			
    			for(IOverlay3D overlay3D: bottomMostOverlays) {
    				overlay3D.onDrawWalls(canvas, this, useCache);
    			}
    			
    			for(IOverlay3D overlay3D: bottomMostOverlays) {
    				overlay3D.onDrawTop(canvas, this, useCache);
    			}
    			
    			
    			// Plain overlays draw between the two 3D groups: above non-topmost 3D content and
    			// below topmost 3D content.
    			for(Overlay overlay: overlays) {
    				if(!(overlay instanceof IOverlay3D)) {
    				
    					canvas.save();
    					overlay.onDraw(canvas, this, useCache);
    					canvas.restore();
    				}
    			}
    			
    			// Topmost 3D overlays repeat the three passes last, over everything else.
    			for(IOverlay3D overlay3D: topMostOverlays) {
    				overlay3D.onDrawGround(canvas, this, useCache);
    			}
    			
    			
    			for(IOverlay3D overlay3D: topMostOverlays) {
    				overlay3D.onDrawWalls(canvas, this, useCache);
    			}
    			
    			for(IOverlay3D overlay3D: topMostOverlays) {
    				overlay3D.onDrawTop(canvas, this, useCache);
    			}
    		}
			
			// Another frame is requested only while some animation still stepped, so a finished
			// animation stops the redraw chain.
			if(doNextAnimations()) {
				redraw();
			}
    			
    	} catch(Exception exp) {
    		
    		
    		// Any exception from drawing ends the frame silently after requesting garbage
    		// collection; the next frame starts fresh.
    		System.gc();
    	}
	}
    

	/**
	 * The zoom level rounded up. See {@link #getZoomLevelD()}
	 * for a double value of the zoom level which is not rounded up
	 *
	 * @return The current zoom level
	 */
	public int getZoomLevel() {
		// Rounds up, so a decimal level of 4.2 reports as 5 and exactly 4.0 stays 4.
		return (int) Math.ceil(getZoomLevelD());
	}

	public void setMinZoomLevel(int level){
		// Sets minScale, the smallest scale and so the deepest zoom toValidScale allows; level 18
		// gives 0.5^18.
		minScale = Math.pow(0.5, level);
	}

	public void setMaxZoomLevel(int level){
		// Sets maxScale, the largest scale and so the widest view; level 2 gives 0.25. The current
		// scale is not re-clamped here.
		maxScale = Math.pow(0.5, level);
	}

	/**
	 * The zoom level in decimal numbers.
	 * @return The current zoom level
	 */
	protected double getZoomLevelD() {
		// During a pinch the live factor counts too: scale 1/16 with factor 2 gives log2(32) = 5;
		// the warning log runs on each such call.
		if(scalePoint != null) {
		Log.w("Mapview getZoomLevelD", "scale "+(this.scale)+", factor "+scalePoint.getScaleFactor()+", level "+Math.ceil(GeoMath.log2(1 / this.scale * scalePoint.getScaleFactor())));
		return (GeoMath.log2(1 / this.scale * scalePoint.getScaleFactor()));
		}
		return GeoMath.log2(1 / this.scale);
	}
	
	/*
	 * Benutzerinteraktion, Skalierungen, Rotation, ...
	 */
	protected boolean hasUserInteraction() {
		// True while a pinch or drag is in progress, before applyScale or ACTION_UP commits it.
		if(scalePoint != null || 
				scrolled) {
			return true;
		}
		return false;
	}
	
	
	/*
	 * Animationen dauern noch an.
	 */
	protected boolean isAnimating() {
		// Also true while any queued animation is not yet done.
		if(scalePoint != null || 
				scrolled) {
			return true;
		}
		for(IMapAnimation animation : mapAnimations) {
			if(!animation.isDone()) {
				return true;
			}
		}
		return false;
	}
		
	public Matrix getPerspectiveMatrix() {
		// Cached until onMyDraw clears it, so a changed perspective takes effect on the next
		// frame.
		if(perspectiveMatrix != null) return perspectiveMatrix;
		
		// calculate perspective matrix
		float width= this.getWidth();
		float height = this.getHeight();

		/*
		 * Matrix, um 3D Effekt anzuwenden
		 */
		float[] src = new float[8];
		float[] dest = new float[8];

		// 0,0, 1,0, 1,1, 0,1
		src[0] = 0;
		src[1] = 0;
		src[2] = width;
		src[3] = 0;
		src[4] = width;
		src[5] = height;
		src[6] = 0;
		src[7] = height;

		// The committed and in-gesture tilt are summed and clamped to 0..1 here, since the gesture
		// value alone may be negative.
		double perspectiveDif = perspectiveValue + mouseCurrentPerspectiveValue;
		if(perspectiveDif < 0) {
			perspectiveDif = 0;
		}
		if(perspectiveDif > 1) {
			perspectiveDif = 1;
		}
		
		/*
		 * Ziel: Oben wird links und rechts um 0.1 * border eingerückt
		 * und die obere Kante um border * Perspektive abgesenkt.
		 */
		
		float percent = 200;
		float max = 600;
		// The border is one third of the width; with width 600 it is 200 px.
		float border = percent * width / max;
		float borderPercentValue = 0.1f;
		
		// The view rectangle maps onto a trapezoid. With width 600, height 1000 and full tilt, the
		// top corners go to (20, 200) and (580, 200) and the bottom corners to (600, 800) and (0,
		// 800). At tilt 0 the mapping is the identity.
		dest[0] = (float) (border * borderPercentValue * perspectiveDif);
		dest[1] = (float) (border * perspectiveDif);
		dest[2] = width - dest[0];
		dest[3] = dest[1];
		dest[4] = width;
		dest[5] = height - dest[1];
		dest[6] = 0;
		dest[7] = height - dest[1];

	
		perspectiveMatrix = new Matrix();
		perspectiveMatrix.setPolyToPoly(src, 0, dest, 0, 4);		
		return perspectiveMatrix;
	}

    public RelProjection getRelProjection() {
    	// Built once per frame and cached; callers that change the returned object also change
    	// what later calls in the same frame see.
    	if(this.relProjection != null) return this.relProjection;
    	
    	RelProjection relProjection = new RelProjection(centre, scale,
                getWidth(), getHeight(), getRotationInDegrees() + mouseCurrentRotationAngle);
        
                // Apply dynamic scaling and translation
        if (scalePoint != null) {
            // The pinch transform is applied before the scroll translation, and perspective last,
            // so perspective acts on the fully moved map.
            scalePoint.applyTransformMatrix(relProjection);
        }
        if (scrolled) {
        	relProjection.postTranslate(scrollDX, scrollDY);
        }
        
        // Calls getPerspectiveMatrix, so building the projection also fills the perspective cache.
        relProjection.setMatrixPerspective(getPerspectiveMatrix());
        
        this.relProjection = relProjection;
        
        return relProjection;
    }
	   
    
    public GeoPoint getMapCenter() {
        // Reports only the committed centre; an unfinished drag or pinch is not included.
        return MapTileSystem.relPointToLatLong(centre.x, centre.y);
    }

	public Projection getProjection() {
    	// A new GeoProjection wraps the cached relative projection on each call.
    	return new GeoProjection(this, getRelProjection());
    }
	


	public Boolean isLevelWheelActive() {
		return LevelWheelOverlay.isLevelWheelActive();
	}
	
    /**
     * Method to remove reference to mapView and cleanup variables
     * Also stops the buildings provider
     */
    public void cleanUp() {
    	// Fields are set to null after stopping, so onAttachedToWindow can tell it must rebuild
    	// them on the next attach.
    	if(this.mapBuildingsProvider != null) {
    		this.mapBuildingsProvider.stop();
    		this.mapBuildingsProvider = null;
    	}
    	
    	
    	if(this.imageTilesOverlay != null) {
    		this.imageTilesOverlay.onDetach(this);
    		this.imageTilesOverlay = null;
    	}
    	

    	if(overlays != null) {
    		for(Overlay overlay : overlays) {
    			if(overlay != null) {
    				overlay.onDetach(this);
    			}
    		}
    	}
    	System.gc();
	}


	@Override
	protected void onAttachedToWindow() {
    	super.onAttachedToWindow();
    	// The buildings provider is only created when missing, while the tile overlay is fetched
    	// from ImageTilesOverlay.getInstance on every attach and offline maps set earlier are
    	// applied to it.
    	if(this.mapBuildingsProvider == null) {
    		this.mapBuildingsProvider = new MapBuildingsProvider(this);
    	}
    	this.imageTilesOverlay = ImageTilesOverlay.getInstance(this);
    	if(offlineMaps != null) {
    		this.imageTilesOverlay.setOfflineMaps(offlineMaps);
    	}
	}
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Detaching stops the buildings provider and detaches every overlay; a later attach
		// recreates the provider and tile overlay.
		cleanUp();
	}

	@Override
	public void invalidate() {
		// Besides the normal invalidation, this also asks the loop thread for a new frame, since
		// the map is drawn on the surface.
		super.invalidate();
		redraw();
	}
}
