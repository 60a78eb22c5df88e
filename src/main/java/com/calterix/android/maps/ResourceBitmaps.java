/*
 * Holds one shared set of map icon and button bitmaps, which are decoded from named images on a
 * background thread the first time the instance is requested. Callers get the instance through
 * getInstance and should check isLoaded before drawing. Until then, every getter returns whatever
 * the loader thread has assigned so far, which is null for images it has not reached. The route
 * overlay skips its drawing until isLoaded reports true.
 */
package com.calterix.android.maps;

import android.graphics.Bitmap;

class ResourceBitmaps {
	
	/**
	 * Created by the first getInstance call and kept for the life of the class; later calls reuse
	 * it whatever MapView they pass.
	 */
	private static ResourceBitmaps instance = null;
	
	/**
	 * Only used by the loader thread, to reach a Context for decoding the images.
	 */
	private final MapView mapView;
	
	private Bitmap bitmapPin;
	private Bitmap bitmapPos;
	private Bitmap bitmapArrow;
	
	
	private Bitmap bitmapButton3DNormal;
	private Bitmap bitmapButton3DPressed;
	
	private Bitmap bitmapButton2DNormal;
	private Bitmap bitmapButton2DPressed;
	
	private Bitmap bitmapButtonPosNormal;
	private Bitmap bitmapButtonPosPressed;
	private Bitmap bitmapButtonPosCompassPressed;
	private Bitmap bitmapCompass;
	
	
	
	private Bitmap bitmapRouteStairs;
	private Bitmap bitmapRouteFlag;
	
	private Bitmap bitmapLift;
	private Bitmap bitmapStairs;
	private Bitmap bitmapEscalator;
	private Bitmap bitmapToilet;
	private Bitmap bitmapSecurityCheck;
	private Bitmap bitmapPassControl;
	private Bitmap bitmapCustom;
	private Bitmap bitmapTrack;
	private Bitmap bitmapTaxi;
	
	private Bitmap bitmapParking;
	
	private Bitmap bitmapAnnotation;
	
	/**
	 * Volatile and written after every bitmap field, so a thread that reads true here also sees
	 * all the bitmaps the loader assigned.
	 */
	private volatile boolean loaded = false;
	
	/**
	 * Like every getter here, returns null until the loader thread reaches this image; check
	 * isLoaded first.
	 */
	public Bitmap getBitmapAnnotation() {
		return bitmapAnnotation;
	}
	
	public Bitmap getBitmapParking() {
		return bitmapParking;
	}
	
	public Bitmap getBitmapPin() {
		return bitmapPin;
	}
	
	public Bitmap getBitmapLift() {
		return bitmapLift;
	}
	
	public Bitmap getBitmapEscalator() {
		return bitmapEscalator;
	}
	
	public Bitmap getBitmapPassControl() {
		return bitmapPassControl;
	}
	
	public Bitmap getBitmapCustom() {
		return bitmapCustom;
	}
	
	public Bitmap getBitmapTrack() {
		return bitmapTrack;
	}
	
	public Bitmap getBitmapStairs() {
		return bitmapStairs;
	}
	
	public Bitmap getBitmapToilet() {
		return bitmapToilet;
	}
	
	public Bitmap getBitmapSecurityCheck() {
		return bitmapSecurityCheck;
	}
	
	public Bitmap getBitmapTaxi() {
		return bitmapTaxi;
	}
	
	/**
	 * Returns at once; the decoding runs on the thread started at the end, so the fields stay null
	 * until that thread assigns them one by one.
	 */
	private ResourceBitmaps(final MapView mapView_) {
		
		mapView = mapView_;
		
		Thread thread = new Thread() {
			public void run() {
				
				// Reads the outer field once; every image below is decoded through this view's
				// Context.
				MapView mapView = ResourceBitmaps.this.mapView;
				
				bitmapPin = BitmapTools.getGOinsideImage(mapView.getContext(),
						"icon_pin.png");
				
				bitmapPos = BitmapTools.getGOinsideImage(mapView.getContext(),
						"bullet_ball_blue.png");
				
				bitmapArrow = BitmapTools.getGOinsideImage(mapView.getContext(),
						"map_arrow.png");
				
				bitmapButton3DNormal = BitmapTools.getGOinsideImage(mapView.getContext(),
						"btn_3d_normal.png");
				bitmapButton3DPressed = BitmapTools.getGOinsideImage(mapView.getContext(),
						"btn_3d_pressed.png");
				
				bitmapButton2DNormal = BitmapTools.getGOinsideImage(mapView.getContext(),
						"btn_2d_normal.png");
				bitmapButton2DPressed = BitmapTools.getGOinsideImage(mapView.getContext(),
						"btn_2d_pressed.png");
				
				
				bitmapButtonPosNormal = BitmapTools.getGOinsideImage(mapView.getContext(),
					"btn_pos_normal.png");
				bitmapButtonPosPressed = BitmapTools.getGOinsideImage(mapView.getContext(),
					"btn_pos_pressed.png");
				bitmapButtonPosCompassPressed = BitmapTools.getGOinsideImage(mapView.getContext(),
					"btn_poscompass_pressed.png");
				bitmapCompass = BitmapTools.getGOinsideImage(mapView.getContext(),
						"btn_compass2.png");
				
				bitmapRouteStairs = BitmapTools.getGOinsideImage(mapView.getContext(),
						"route_stairs.png");
				bitmapRouteFlag = BitmapTools.getGOinsideImage(mapView.getContext(),
						"route_flag.png");
				
				bitmapLift = BitmapTools.getGOinsideImage(mapView.getContext(),
						"icon_lift.png");
				bitmapStairs = BitmapTools.getGOinsideImage(mapView.getContext(),
						"icon_stairs.png");
				bitmapEscalator = BitmapTools.getGOinsideImage(mapView.getContext(),
						"icon_escalator.png");
				bitmapToilet = BitmapTools.getGOinsideImage(mapView.getContext(),
						"icon_toilet.png");
				bitmapSecurityCheck = BitmapTools.getGOinsideImage(mapView.getContext(),
						"icon_security_check.png");
				bitmapPassControl = BitmapTools.getGOinsideImage(mapView.getContext(),
						"icon_pass_control.png");
				bitmapCustom = BitmapTools.getGOinsideImage(mapView.getContext(),
						"icon_custom.png");
				bitmapTrack = BitmapTools.getGOinsideImage(mapView.getContext(),
						"icon_track.png");
				bitmapTaxi = BitmapTools.getGOinsideImage(mapView.getContext(),
						"icon_taxi.png");
				
				bitmapAnnotation = BitmapTools.getGOinsideImage(mapView.getContext(),
					"map_annotation_normal.png");
				
				bitmapParking = BitmapTools.getGOinsideImage(mapView.getContext(),
					"picto_parking.png");
				
				// Set last, so isLoaded only becomes true once every field above has been
				// assigned.
				loaded = true;
				
			}
		};
		thread.start();
	}
	
	/**
	 * The MapView argument matters only on the first call, when it starts the loader; afterwards
	 * the existing instance is returned unchanged.
	 */
	public static ResourceBitmaps getInstance(final MapView mapView) {
		if (instance == null) {
			instance = new ResourceBitmaps(mapView);
		}
		
		return instance;
	}
	
	public Bitmap getBitmapRouteStairs() {
		return bitmapRouteStairs;
	}
	
	public Bitmap getBitmapRouteFlag() {
		return bitmapRouteFlag;
	}
	
	public Bitmap getBitmapButtonPosNormal() {
		return bitmapButtonPosNormal;
	}
	
	public Bitmap getBitmapButtonPosPressed() {
		return bitmapButtonPosPressed;
	}
	
	public Bitmap getBitmapButtonPosCompassPressed() {
		return bitmapButtonPosCompassPressed;
	}
	
	public Bitmap getBitmapPos() {
		return bitmapPos;
	}
	
	public Bitmap getBitmapCompass() {
		return bitmapCompass;
	}
	
	public Bitmap getBitmapArrow() {
		return bitmapArrow;
	}
	
	/**
	 * True once the loader thread has finished assigning every bitmap; false while any getter may
	 * still return null.
	 */
	public boolean isLoaded() {
		return loaded;
	}

	public Bitmap getBitmapButton3DNormal() {
		return bitmapButton3DNormal;
	}

	public Bitmap getBitmapButton3DPressed() {
		return bitmapButton3DPressed;
	}

	public Bitmap getBitmapButton2DNormal() {
		return bitmapButton2DNormal;
	}

	public Bitmap getBitmapButton2DPressed() {
		return bitmapButton2DPressed;
	}
	
	
}
