/*
 * Hosts the map screen: onCreateView builds a MapView with its overlays and level picker, wires
 * the 3D button and the location-assistant panel, and keeps the user's marker in step with the
 * location provider through broadcast receivers. The constructor used decides the first view: a
 * selected item is centred at zoom 19 with a pin, and otherwise the map animates to the fair
 * location at zoom 16, while an item list feeds the search overlay. onCreateView has to run before
 * the button, compass and sync methods, because they use the views and the compass listener it
 * creates. onDestroyView disables the compass and unregisters the three receivers registered
 * there.
 */
package com.calterix.android.meplan.map;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calterix.android.geoitems.GeoPoint;
import com.calterix.android.maps.MapPin;
import com.calterix.android.maps.MapTrackingMode;
import com.calterix.android.maps.MapView;
import com.calterix.android.maps.MyLocation;
import com.calterix.android.meplan.MainActivity;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.data.FairData;
import com.calterix.android.meplan.data.LCIDString;
import com.calterix.android.meplan.data.MeplanLocationProvider;
import com.calterix.android.meplan.data.NamedGeoPoint;
import com.calterix.android.meplan.data.RequestCodes;
import com.calterix.android.meplan.fragments.FairFragment;
import com.calterix.android.meplan.locationassistent.LocationAssistentActivity;

import java.util.ArrayList;

/**
 * The selection and the pins live only in final fields set by the constructors, so an instance
 * built with the no-arg constructor has neither.
 */
@SuppressLint("ValidFragment")
public class MapFragment extends FairFragment {
	
	private View rootView;
	private MapView mapView;
	
	private BroadcastReceiver locationKindReceiver;
	private BroadcastReceiver locationChangedReceiver;
	private BroadcastReceiver broadcastReceiverStartNavigation;
	
	private TextView textLocation;
	private FrameLayout layoutLocationAssistent;
	private ImageView buttonPos;
	private ImageView button3D;
	/**
	 * Read from the "3DMAPS" app property. When false, the 3D button is gone and onButton3D
	 * ignores clicks.
	 */
	private boolean button3DEnabled;
	
	private MapSearchOverlay mapSearchOverlay;
	/**
	 * Static, so each onCreateView replaces the instance that recalcAreasOfCategoriesOverlay
	 * reaches.
	 */
	private static MapCategoriesOverlay mapCategoriesOverlay;
	
	private MapCompassListener mapCompassListener;
	
	private final NamedGeoPoint selectedItem;
	private final ArrayList<NamedGeoPoint> pins;
	
	
	/**
	 * With both fields null, onCreateView animates to the fair location and the search overlay
	 * receives null items.
	 */
	public MapFragment() {
		super();
		selectedItem = null;
		pins = null;
	}
	
		
	public MapFragment(String fragmentDisplayName) {
		super(R.id.fragmentMap, fragmentDisplayName);
		selectedItem = null;
		pins = null;
	}
	
	
	public MapFragment(String fragmentDisplayName, NamedGeoPoint selectedItem) {
		super(R.id.fragmentMap, fragmentDisplayName);
		this.selectedItem = selectedItem;
		this.pins = null;
	}
	
	
	public MapFragment(String fragmentDisplayName, ArrayList<NamedGeoPoint> items) {
		super(R.id.fragmentMap, fragmentDisplayName);
		this.selectedItem = null;
		this.pins = items;
	}

	
	/**
	 * Does nothing until onCreateView has created the listener.
	 */
	public void enableCompass() {
		if (mapCompassListener != null) {
			mapCompassListener.enable();
		}
	}
	
	
	public void disableCompass() {
		if (mapCompassListener != null) {
			mapCompassListener.disable();
		}
	}
	

	@Override
	public String getTitle(Context context) {
		return LCIDString.getString("MAP.TITLE");
	}
	
	
	/**
	 * Does nothing when the fair has no location. Tracking is set to None before the animation,
	 * and the level passed is 0.
	 */
	public void animateToLocation() {
		FairData fairData = FairData.getInstance();
		if (fairData.getLocation() != null) {
			GeoPoint centre = fairData.getLocation().getPos();
			mapView.setTrackingMode(MapTrackingMode.None);
			MapAnimateToCmd cmd = new MapAnimateToCmd(mapView, new com.calterix.android.maps.GeoPoint(centre.getLatitude(), centre.getLongitude(), 0), 16);
			cmd.execute();
		}
	}
	
	
	/**
	 * The drawable ID shown is cached in the view's tag, so the image is only reset when the mode
	 * actually changes. A mode outside the three leaves resID at 0.
	 */
	public void applyPosButton(MapTrackingMode trackingMode) {		
		int resID = 0;
		
		if (trackingMode == MapTrackingMode.None) { resID = R.drawable.btn_pos1; }
		else if (trackingMode == MapTrackingMode.Position) { resID = R.drawable.btn_pos2; }
		else if (trackingMode == MapTrackingMode.PositionAndCompass) { resID = R.drawable.btn_pos3; }
		
		if (resID != (Integer)buttonPos.getTag()) {
			buttonPos.setImageResource(resID);
			buttonPos.setTag(resID);
		}			
	}
	
	
	/**
	 * Cycles None → Position → PositionAndCompass → None, then pushes the new mode to both the map
	 * and the icon.
	 */
	private void onButtonPos() {
		MapTrackingMode trackingMode = mapView.getTrackingMode();
		
		if (trackingMode == MapTrackingMode.None) { trackingMode = MapTrackingMode.Position; }
		else if (trackingMode == MapTrackingMode.Position) { trackingMode = MapTrackingMode.PositionAndCompass; }
		else if (trackingMode == MapTrackingMode.PositionAndCompass) { trackingMode = MapTrackingMode.None; }
		
		mapView.setTrackingMode(trackingMode);
		applyPosButton(trackingMode);
	}	
	
	
	/**
	 * The intent is started from the activity, so the result comes back to the activity's
	 * onActivityResult under RequestCodes.Location. It carries the current position serialised by
	 * MapTools in the "CURRENT" extra.
	 */
	private void onLocationAssistent() {
		Activity activity = this.getActivity();
		Intent intent = new Intent(activity, LocationAssistentActivity.class);
		String currentLocation = MapTools.toBundleString(MeplanLocationProvider.getInstance().getPosAsNamedGeoPoint());
		intent.putExtra("CURRENT", currentLocation);
		activity.startActivityForResult(intent, RequestCodes.Location);
	}
	
	
	public void syncMyLocation(boolean force) {
		NamedGeoPoint start = MeplanLocationProvider.getInstance().getPosAsNamedGeoPoint();		
	
		// A latitude of exactly 0 counts as no position: the marker is removed, with a redraw only
		// if one was shown.
		if (start.getLatitude() == 0) {
			if (mapView.getMyLocation() != null) {
				mapView.setMyLocation(null);
				mapView.redraw();
			}
		}
		else {
			// Reads the compass listener's heading, so this method needs the listener that
			// onCreateView creates.
			MyLocation myLocation = new MyLocation(start.getLatitude(), start.getLongitude(), start.getLevel(), 10, true, mapCompassListener.orientationInDegrees);
				
			// Unforced sync makes one animation attempt and ignores its result. Forced sync uses
			// MapMyLocationCmd, which retries until the map accepts.
			if (!force) {
				mapView.animateToMyLocation(myLocation);
			}
			else {
				MapMyLocationCmd cmd = new MapMyLocationCmd(mapView, myLocation);
				cmd.execute();
			}
		}		
	}	
	
	
	protected void updateLocationProvider() {
		NamedGeoPoint start = MeplanLocationProvider.getInstance().getPosAsNamedGeoPoint();
			
		textLocation.setText(start.getDisplayName());		
	}
	
		
	/**
	 * The icon shows the mode a tap switches to: while 3D is on it shows the 2D button. The tag
	 * cache works as in applyPosButton.
	 */
	public void apply3DButton(boolean use3D) {
		int resID;
		
		if (use3D) {
			resID = R.drawable.btn_2d;		
		} 
		else {
			resID = R.drawable.btn_3d;
		}
		
		if (resID != (Integer)button3D.getTag()) {
			button3D.setImageResource(resID);
			button3D.setTag(resID);
		}
	}
		
	
	private void onButton3D() {
		if (button3DEnabled) {
			boolean use3D;
			
			if (!mapView.isUse3D()) {
				use3D = true;			
			}
			else {
				use3D = false;
			}
			
			mapView.animUse3D(use3D);
			apply3DButton(use3D);
		}
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_map, container, false);
		
		final MainActivity mainActivity = MainActivity.getInstance();
		ActionBar actionBar = mainActivity.getActionBar();		
		Activity activity = this.getActivity();
		
		// Made visible for the map's lifetime; onDestroyView hides it again.
		MainActivity.setNavigationButtonVisibleAndEnabled(true);
		
		// init broadcast receiver
		{
			IntentFilter intentFilterRouting = new IntentFilter();
			intentFilterRouting.addAction("com.calterix.android.meplan.data.ACTION_START_NAVIGATION");
			// Any ACTION_START_NAVIGATION broadcast opens NavigationActivity while this view
			// exists.
			broadcastReceiverStartNavigation = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					NavigationActivity.show(mainActivity, null, null);				
				}			
			};			
			activity.registerReceiver(broadcastReceiverStartNavigation, intentFilterRouting);
		}			
		
		mapView = new MapView(inflater.getContext(), "YOUR_MAP_API_KEY");
		mapView.setDisplayPOIs(false);
		mapView.setDisplayButton3D(false);
		mapView.setMinZoomLevel(23);
		
		mapSearchOverlay = new MapSearchOverlay(mapView);
		// pins is null unless the fragment was built with an item list.
		mapSearchOverlay.setItems(pins);
				
		// The explicit indices fix the first three overlays as categories, POI layer, search. The
		// annotation layer is appended after them, and the levels overlay later still.
		mapCategoriesOverlay = new MapCategoriesOverlay(mapView);
		mapView.getOverlays().add(0, mapCategoriesOverlay);
		mapView.getOverlays().add(1, new MapPOILayer(mapView));
		mapView.getOverlays().add(2, mapSearchOverlay);
		mapView.getOverlays().add(new MapAnnotationLayer(mapView));
		
		// button 3d
		{
			button3D = (ImageView)rootView.findViewById(R.id.button3D);
			// The tag must hold an Integer before apply3DButton unboxes it. 0 never matches a real
			// drawable ID, so the first call always sets the image.
			button3D.setTag(0);
			button3D.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MapFragment.this.onButton3D();
				}				
			});
			apply3DButton(false);			
			
			// Only the value TRUE, in any letter case, enables 3D.
			button3DEnabled = FairData.getInstance().appConfig.getProperty("3DMAPS").equalsIgnoreCase("TRUE");
			button3D.setVisibility(button3DEnabled ? View.VISIBLE : View.GONE);
		}		
		
		// text location
		{			
			textLocation = (TextView)rootView.findViewById(R.id.textLocation);			
			textLocation.setTextColor(FairData.getPrimaryColor());
			updateLocationProvider();
		}
						
		// button pos
		{
			buttonPos = (ImageView)rootView.findViewById(R.id.buttonPos);
			// INVISIBLE hides the button but keeps its space in the layout.
			buttonPos.setVisibility(View.INVISIBLE);
		}
		
		// location-assistent
		{
			layoutLocationAssistent = (FrameLayout)rootView.findViewById(R.id.layoutLocationAssistent);
			layoutLocationAssistent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MapFragment.this.onLocationAssistent();
				}						
			});			
		}
		
		// map-view
		{
			LinearLayout mapContainer = (LinearLayout)rootView.findViewById(R.id.mapContainer);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			mapContainer.addView(mapView, layoutParams);
		}
		
		if (selectedItem == null) {
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			animateToLocation();
		}
		else {
			// A selected item switches off tracking, centres on the item's own level at zoom 19
			// and marks it with a pin.
			actionBar.setDisplayHomeAsUpEnabled(true);
			mapView.setTrackingMode(MapTrackingMode.None);
			MapAnimateToCmd cmd = new MapAnimateToCmd(mapView, new com.calterix.android.maps.GeoPoint(selectedItem.getLatitude(), selectedItem.getLongitude(), selectedItem.getLevel()), 19);
			cmd.execute();
			
			MapPin mapPin = new MapPin(selectedItem.getLatitude(), selectedItem.getLongitude(), selectedItem.getLevel());
			mapView.setMapPin(mapPin);
		}
		
		MapLevelsCtrl mapLevelsCtrl = (MapLevelsCtrl)rootView.findViewById(R.id.levelsCtrl);
		mapLevelsCtrl.setMapView(mapView);		
		// This overlay calls syncWithMap on every map draw, which keeps the level picker current.
		mapView.getOverlays().add(new MapLevelsOverlay(mapLevelsCtrl));		
		
		mapCompassListener = new MapCompassListener(activity);
		mapCompassListener.enable();
		
		// Runs after the compass listener exists, because syncMyLocation reads its heading. It is
		// forced so the first placement retries until the map is ready.
		syncMyLocation(true);
		
		// init broadcast receiver
		{
			// Registered on every onCreateView and unregistered in onDestroyView, like the
			// navigation receiver.
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.calterix.android.meplan.data.ACTION_LOCATIONPROVIDER_KIND_CHANGED");		
			locationKindReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// A change of provider kind refreshes the label and forces a re-sync. A plain
					// location change only animates, once.
					updateLocationProvider();
					syncMyLocation(true);
				}			
			};			
			activity.registerReceiver(locationKindReceiver, intentFilter);
			
			IntentFilter locationChangedFilter = new IntentFilter();
			locationChangedFilter.addAction("com.calterix.android.meplan.data.ACTION_LOCATIONPROVIDER_LOCATION_CHANGED");
			locationChangedReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {					
					syncMyLocation(false);
				}			
			};			
			activity.registerReceiver(locationChangedReceiver, locationChangedFilter);
		}
		
		return rootView;
	}	
	
	
	@Override
	public void onDestroyView()  {
		super.onDestroyView();
		// Undoes what onCreateView set up: the compass listener, the three receivers and the
		// navigation button.
		disableCompass();
		
		// unregisterReceiver throws for a receiver that is not registered.
		try {			
			getActivity().unregisterReceiver(locationKindReceiver);
			getActivity().unregisterReceiver(locationChangedReceiver);
			getActivity().unregisterReceiver(broadcastReceiverStartNavigation);
		}
		catch (Throwable ex) {
			Log.e("onDestroyView", "Exception with unregisterReceiver", ex);
		}
		
		MainActivity.setNavigationButtonVisibleAndEnabled(false);
	}
	
	
	/**
	 * Static so the level picker can trigger it without a fragment reference. It is a no-op before
	 * any fragment has built its view.
	 */
	public static void recalcAreasOfCategoriesOverlay() {
		if (mapCategoriesOverlay != null) {
			mapCategoriesOverlay.recalcAreas();
		}
	}
}
