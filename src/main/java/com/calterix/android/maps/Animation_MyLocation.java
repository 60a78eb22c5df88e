/*
 * Animates the user's location marker over one second from the map's current location to a new
 * one, interpolating position, accuracy and heading. Each nextStep builds a fresh MyLocation and
 * sets it on the map. When tracking is on, it also moves the map centre and scale toward the new
 * position. In position-and-compass mode, and only when the new location has a heading, it also
 * turns the map. The map must already hold a location when this is constructed.
 */
package com.calterix.android.maps;

class Animation_MyLocation implements IMapAnimation {

	
	private boolean done = false;
	
	private final RelPoint locationStartPos;
	private final RelPoint locationEndPos;
	private final boolean levelValid;
	private final double locationStartAccuracy;
	private final double locationEndAccuracy;
	private double locationStartOrientationInDegrees;
	private double locationEndOrientationInDegrees;
	private final MyLocation locationEnd;

	private final RelPoint mapStartPos;
	private final RelPoint mapEndPos;
	private final double mapStartScale;
	private final double mapStartRotationInDegrees;
	private final double mapEndRotationInDegrees;
	
	private double mapEndScale;
	private final Animation_Timer animationTimer; 
	private final MapView mapView;
    
	public Animation_MyLocation(MapView mapView, MyLocation myLocation){
		this.locationEnd = myLocation;
		this.locationStartPos = MapTileSystem.latLongToRelPoint(mapView.getMyLocation().getLatitude(), mapView.getMyLocation().getLongitude());
		this.locationEndPos = MapTileSystem.latLongToRelPoint(myLocation.getLatitude(), myLocation.getLongitude());
		this.levelValid = myLocation.isLevelValid();
		
		this.mapStartPos = mapView.centre;
		this.mapEndPos = MapTileSystem.latLongToRelPoint(myLocation.getLatitude(), myLocation.getLongitude());
		this.mapStartScale = mapView.scale;
		// zoom in to at least this scale, but never zoom out
		this.mapEndScale = Math.pow(0.5, 18.5);
		if(mapView.scale < mapEndScale) {
			this.mapEndScale = mapView.scale;
		}
		this.animationTimer = new Animation_Timer(mapView);
		this.locationStartAccuracy = mapView.getMyLocation().getAccuracy();
		this.locationEndAccuracy = myLocation.getAccuracy();
		this.mapView = mapView;
		this.mapStartRotationInDegrees = mapView.rotationInDegrees;
		// The map's end rotation is 90 minus the heading, so a heading of 30 gives 60.
		this.mapEndRotationInDegrees = -myLocation.getOrientationInDegrees() + 90.0;
		this.locationStartOrientationInDegrees = mapView.getMyLocation().getOrientationInDegrees();
		this.locationEndOrientationInDegrees = myLocation.getOrientationInDegrees();
		// NaN headings become 0 so that interpolation yields numbers.
		if(Double.isNaN(locationStartOrientationInDegrees)) {
			this.locationStartOrientationInDegrees = 0;
		}
		if(Double.isNaN(locationEndOrientationInDegrees)) {
			this.locationEndOrientationInDegrees = 0;
		}
	}
	
	public void start() {
		animationTimer.start(1000);
	}
	
	protected void applyMyLocation(double time) {
		double accuracy = Animation_Tools.getRelValue(locationStartAccuracy, locationEndAccuracy, time);
		double orientationInDegrees = Animation_Tools.getRelInDegreesValue(locationStartOrientationInDegrees, locationEndOrientationInDegrees, time);
		// A target without a heading still gives the marker a NaN heading on every step.
		if(!locationEnd.hasOrientationInDegrees()) {
			orientationInDegrees = Double.NaN;
		}
		RelPoint relPoint = Animation_Tools.getRelValue(locationStartPos, locationEndPos, time);
		GeoPoint geoPoint = MapTileSystem.relPointToLatLong(relPoint);
		// The level comes from the target location on every step and is never interpolated.
		MyLocation myLocation = new MyLocation(geoPoint.getLatitude(), geoPoint.getLongitude(), locationEnd.getLevel(), accuracy, levelValid, orientationInDegrees);
		mapView.setMyLocation(myLocation);
	}
	
	public void nextStep()
	{
		double time = animationTimer.getTimePassed();
		applyMyLocation(time);
		// set the map position and scale only if follow location is activated
		if(mapView.trackingMode != MapTrackingMode.None) {
			mapView.centre = Animation_Tools.getRelValue(mapStartPos, mapEndPos, time);
			mapView.setScale(Animation_Tools.getRelValue(mapStartScale, mapEndScale, time));
		} 
		
		// set map rotation only if compass tracking is activated and the end position has a orientation
		if(mapView.trackingMode == MapTrackingMode.PositionAndCompass && locationEnd.hasOrientationInDegrees()) {
			mapView.rotationInDegrees = Animation_Tools.getRelInDegreesValue(mapStartRotationInDegrees, mapEndRotationInDegrees, time);
		}
		// Done is set after the values for fraction 1 have been applied, so the final state is
		// drawn.
		if(time >= 1) {
			done = true;
		}
	}
	
	public boolean isDone() {
		return done;
	}
}
