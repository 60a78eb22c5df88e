/*
 * Shows a computed route on an embedded MapView, together with a RoutePlayerCtrl that steps
 * through the route's parts. The route points are split into RouteParts at construction.
 * onCreateView builds and styles the map, draws the full route and a pin at the last destination,
 * and highlights the first part. Each part selected in the player comes back through
 * onRoutePartSelected to applyRoutePart, which highlights it, switches to its level, frames it and
 * stores it in RouteCache. Leaving is guarded: back first asks for confirmation and only passes
 * once allowBack is set.
 */
package com.calterix.android.meplan.map;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.calterix.android.geoitems.GeoPoint;
import com.calterix.android.maps.MapDrawOptions;
import com.calterix.android.maps.MapPin;
import com.calterix.android.maps.MapTrackingMode;
import com.calterix.android.maps.MapView;
import com.calterix.android.meplan.MainActivity;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.data.FairData;
import com.calterix.android.meplan.data.LCIDString;
import com.calterix.android.meplan.data.NamedGeoPoint;
import com.calterix.android.meplan.fragments.FairFragment;
import com.calterix.android.meplan.fragments.FragmentTools;
import com.calterix.android.routes.RoutePart;
import com.calterix.android.routes.RouteParts;
import com.calterix.android.routes.RoutePoints;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class RouteFragment  extends FairFragment implements IRoutePlayerCtrlListener{

	
	private MapView mapView;
	private RoutePlayerCtrl routePlayerCtrl;
	private View rootView;
	/**
	 * Route points chosen by the user; the last entry is the destination that gets the map pin.
	 */
	private final ArrayList<NamedGeoPoint> destinations;
	private final RoutePoints routePoints;
	private final RouteParts routeParts;
	/**
	 * Set only when the user confirms stopping; until then onBack refuses and asks.
	 */
	private boolean allowBack = false;

	
	
	/**
	 * Both arguments are kept as given; only the RouteParts are derived here.
	 */
	public RouteFragment(ArrayList<NamedGeoPoint> pDestinations, RoutePoints pRoutePoints)
	{
		super(R.id.fragmentRoute, "Route");
		destinations = pDestinations;
		routePoints = pRoutePoints;
		routeParts = new RouteParts(pRoutePoints);
	}

	@Override
	public String getTitle(Context context) {
		return LCIDString.getString("MAP.TITLE");
	}
	
	/**
	 * A null part clears the highlight with an empty string and keeps the current level. When the
	 * map is not tracking, it animates to the centre and zoom of the part's surrounding rectangle.
	 * Otherwise, or for a null part, it only schedules another redraw after 2000 ms.
	 */
	protected void applyRoutePart(RoutePart pRoutePart)
	{
		
		RouteCache.setRoutePart(pRoutePart);
		if (pRoutePart == null)
		{
			mapView.setHighlightedRoutePart("");
		}
		else
		{
			mapView.setHighlightedRoutePart(pRoutePart.toXml());
		}
		if (pRoutePart != null)
		{
			mapView.setLevel(pRoutePart.getLevel());
		}
		
		mapView.postInvalidate();
		if (pRoutePart != null && mapView.getTrackingMode() == MapTrackingMode.None)
		{
			RouteRect surroundingRect = RoutePartTools.createSurroundingRect(pRoutePart);
			MapAnimateToCmd cmd = new MapAnimateToCmd(mapView, surroundingRect.getCentre(), surroundingRect.getZoomLevel());
			cmd.execute();
		}
		else
		{
			mapView.postInvalidateDelayed(2000);
		}
		
	}

	
	/**
	 * Moves to the fair's known location at zoom 16, and does nothing if there is none. Tracking
	 * is switched off first, which also makes later applyRoutePart calls animate rather than only
	 * redraw.
	 */
	public void animateToLocation()
	{
		FairData fd = FairData.getInstance();
		if (fd.getLocation() != null)
		{
			GeoPoint pos = fd.getLocation().getPos();
			mapView.setTrackingMode(MapTrackingMode.None);
			MapAnimateToCmd cmd = new MapAnimateToCmd(
					mapView, 
					new com.calterix.android.maps.GeoPoint(pos.getLatitude(), pos.getLongitude(), 0),
					16
			);
			cmd.execute();
		}
	}
	
	/**
	 * Builds a fragment for the route and pushes it as a child through FragmentTools.
	 */
	public static void show(ArrayList<NamedGeoPoint> pDestinations, RoutePoints pRoutePoints)
	{
		RouteFragment routeFragment = new RouteFragment(pDestinations, pRoutePoints); 		
		FragmentTools.pushChild(routeFragment);		
	}
	
	protected float toPixel(float pValue)
	{
		return MapResolutionTools.transformDPToPixel(pValue);
	}
	
	/**
	 * Confirming sets allowBack and then pops this fragment; cancelling leaves the route on
	 * screen.
	 */
	protected void onStopNavigation()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setPositiveButton(LCIDString.getString("ERR.ROUTE.ABBR.OK"), new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	        	   allowBack = true;
	        	   FragmentTools.popChild();
	           }
	       });
		builder.setNegativeButton(LCIDString.getString("ERR.ROUTE.ABBR.CANCEL"),new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	           }
	       });
		builder.setTitle(LCIDString.getString("ERR.ROUTE.ABBR.TITLE"));
		AlertDialog alert = builder.create();
		alert.show();
		
	}
	
	/**
	 * Once allowBack is set, it shows the action bar again and returns true; before that, it
	 * returns false and asks for confirmation.
	 */
	@Override
	public boolean onBack()
	{
		if (allowBack)
		{
			MainActivity ma = MainActivity.getInstance();
			ActionBar ab = ma.getActionBar();
			ab.show();
			return true;
		}
		else
		{
			onStopNavigation();
			return false;
		}
	}
	
	@Override
	public View onCreateView(
		LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {     
		rootView =
				inflater.inflate(R.layout.fragment_route, container, false); 
	
		MainActivity ma = MainActivity.getInstance();
		ma.getActionBar();
		// Resolution is applied before toPixel(10) below converts the map's top spacing.
		MapResolutionTools.applyResolution(getActivity());
		
		mapView = new MapView(inflater.getContext(), "YOUR_MAP_API_KEY");
		mapView.setDisplayPOIs(false);
		mapView.setDisplayButton3D(false);
		mapView.setMinZoomLevel(23);
		
		mapView.setMapTopSpacing((int)toPixel(10));
		MapDrawOptions mdo =mapView.getDrawOptions();
		mdo.routeDrawFloorChanges = false;
		// The unhighlighted route is drawn pale red and the highlighted part full red, with no
		// floor-change marks and no destination flag; the map pin marks the destination instead.
		mdo.routeColor = Color.argb(255, 246, 216, 216);
		mdo.routeHighlightedColor = Color.argb(255, 255, 0, 0);
		mdo.routeDrawDestFlag = false;
		mdo.filterRoute = true;
		
		routePlayerCtrl = (RoutePlayerCtrl)rootView.findViewById(R.id.routePlayerCtrl);
		routePlayerCtrl.setDestinations(destinations);
		routePlayerCtrl.setMapView(mapView);
		routePlayerCtrl.setListener(this);
		
		LinearLayout mapContainer = (LinearLayout)rootView.findViewById(R.id.mapContainer);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		mapContainer.addView(mapView, param);
		
		// The pin uses the last destination, so destinations must not be empty.
		NamedGeoPoint currentDest = destinations.get(destinations.size() - 1);
		
		routePlayerCtrl.setRouteParts(routeParts);		
		// An empty route starts with nothing highlighted.
		if (routeParts.getItems().size() > 0)
		{		
			applyRoutePart(routeParts.getItems().get(0));
		}
		
		// pin at the destination
		MapPin mapPin = new MapPin(currentDest.getLatitude(), currentDest.getLongitude(), currentDest.getLevel());
		mapView.setMapPin(mapPin);
        mapView.setTrackingMode(MapTrackingMode.None);
        
        mapView.setRoute(routePoints.toXml());
		
		return rootView;
	}

	/**
	 * The player control calls this when another part is selected.
	 */
	@Override
	public void onRoutePartSelected(RoutePart pRoutePart) {
		applyRoutePart(pRoutePart);
		
	}

}
