/*
 * Shows a guided tour as a list of table rows and lets the user view its exhibitors, show its
 * stands on the map or compute a route through them. onCreateView builds the rows from the tour's
 * properties, and row clicks are dispatched by the string tag stored on each link row. A route
 * request opens a progress dialog and calls the route provider asynchronously with this fragment
 * as listener. onRouteCalced then closes the dialog and either reports failure or opens the route
 * view.
 */
package com.calterix.android.meplan.guidedtours;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.geoitems.GeoPosItem;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.data.FairData;
import com.calterix.android.meplan.data.LCIDString;
import com.calterix.android.meplan.data.NamedGeoPoint;
import com.calterix.android.meplan.fragments.FairFragment;
import com.calterix.android.meplan.fragments.FragmentTools;
import com.calterix.android.meplan.map.MapTools;
import com.calterix.android.meplan.map.RouteFragment;
import com.calterix.android.meplan.tableview.TableAdapter;
import com.calterix.android.meplan.tableview.TableItem;
import com.calterix.android.meplan.tableview.TableItemKind;
import com.calterix.android.meplan.tableview.TableItemTools;
import com.calterix.android.routes.GpsPos;
import com.calterix.android.routes.IRouteProviderListener;
import com.calterix.android.routes.RouteProvider;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class GuidedTourDetailsFragment extends FairFragment implements IRouteProviderListener {

	private final GeoItem geoItem;
	
	private ListView listItems;
	
	private TableAdapter adapter;
	
	private View rootView;
	
	private ArrayList<TableItem> currentItems = null;
	
	/**
	 * The provider of the route currently awaited. It is set to null on cancel, which makes
	 * onRouteCalced ignore the late result.
	 */
	private RouteProvider routeProvider;
	
	private ProgressDialog pd;
	
	public GuidedTourDetailsFragment(GeoPosItem geoItem) {
		this.geoItem = geoItem;	
	}
	
	protected void calcRoute(ArrayList<NamedGeoPoint> geoPoints) {
		pd = new ProgressDialog(getActivity());
		pd.setMessage(LCIDString.getString("CALCROUTE.MESSAGE"));
		pd.setTitle(LCIDString.getString("CALCROUTE.TITLE"));
		pd.setCancelable(false);
		pd.setButton(DialogInterface.BUTTON_NEGATIVE, LCIDString.getString("CALCROUTE.BUTTON.CANCEL"), new DialogInterface.OnClickListener() { 
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{ 
				// Dropping the reference is the only cancellation: the running calculation still
				// calls back, but its provider no longer matches.
				routeProvider = null;
				dialog.dismiss();
			}
		}); 

		pd.show();			
		
		routeProvider = new RouteProvider(getActivity(), "YOUR_ROUTE_PROVIDER_API_KEY");
		
		final FairData fairData = FairData.getInstance();
		// Landmark POIs are passed only when the fair data and its landmark list both exist.
		if (fairData != null && fairData.landmarkPOIs != null) {
			routeProvider.setLandmarkPOIs(fairData.landmarkPOIs);	
		}
		ArrayList<GpsPos> gpsPosCollection = new ArrayList<GpsPos>(); 
		// Each stand becomes a GpsPos built from its latitude, longitude and level, in the order
		// given.
		for (NamedGeoPoint geoPoint : geoPoints) {
			gpsPosCollection.add(new GpsPos(geoPoint.getLatitude(), geoPoint.getLongitude(), geoPoint.getLevel()));
		}
		
		// The tour points are carried on the provider as its tag, so the callback can hand them to
		// the route view.
		routeProvider.setTag(geoPoints);
		routeProvider.calcRouteAsync(gpsPosCollection, this);		
		
	}
	
	@Override
	public String getTitle(Context context) {
		return LCIDString.getString("GUIDEDTOUR.TITLE");
	}

	protected boolean hasProperty(String key) {
		// A property counts as present only when its text is non-empty.
		return geoItem.getProperty(key).length() != 0;
	}
	
	protected ArrayList<TableItem> createCurrentItems() {
		ArrayList<TableItem> result = new ArrayList<TableItem>();
		
		// Picture Gallery
		if (hasProperty("THUMBS")) {
			result.add(TableItemTools.createPictureGalery(geoItem.getProperty("THUMBS"), true));
		}
		
		// Headline
		if (hasProperty("NAME")) {
			result.add(TableItemTools.createNewsHeadlineItem(geoItem.getProperty("NAME")));
		}
		
		// Teaser
		if (hasProperty("TEASER")) {
			result.add(TableItemTools.createNewsTeaserItem(geoItem.getProperty("TEASER")));
		}
		
		// Description
		if (hasProperty("DESCRIPTION")) {
			result.add(TableItemTools.createDescriptionItem(geoItem.getProperty("DESCRIPTION"), true));			
		}
		
		// Exhibitors guided tours
		if (GuidedTourTools.hasExhibitors(geoItem)) {
			result.add(TableItemTools.createSeparator());						
			result.add(TableItemTools.createLink(LCIDString.getString("GUIDEDTOURDETAILS.EXHIBITORS"), R.drawable.drawer_exhibitor, "EXHIBITORS"));
			
			result.add(TableItemTools.createSeparator());
			result.add(TableItemTools.createLink(LCIDString.getString("GUIDEDTOURDETAILS.MAP"), R.drawable.drawer_poi, "SHOW_IN_MAP"));
			result.add(TableItemTools.createSeparator());						
			result.add(TableItemTools.createLink(LCIDString.getString("GUIDEDTOURDETAILS.STARTROUTE"), R.drawable.icon_directions, "START_ROUTE"));
			result.add(TableItemTools.createSeparator());
		}
		
		return result;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_guided_tour_details, container, false);
		
		getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
		
		listItems = (ListView)rootView.findViewById(R.id.listItems); 
		listItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onItemClicked(position);
			}
		});
		
		// The list is kept because click positions index into it.
		currentItems = createCurrentItems();
		adapter = new TableAdapter(getActivity(), currentItems);
		listItems.setAdapter(adapter);
		
		return rootView;
	}
	
	protected void onShowInMap() {
		ArrayList<NamedGeoPoint> geoPoints = GuidedTourTools.getStands(geoItem);
		// The map is opened only when at least one stand exists.
		if (geoPoints.size() != 0) {
			MapTools.showPins(getActivity(), geoPoints);
		}
	}
	
	protected void onStartRoute() {
		ArrayList<NamedGeoPoint> geoPoints = GuidedTourTools.getStands(geoItem);
		// A route needs at least two stands; with fewer, the click does nothing.
		if (geoPoints.size() >= 2) {
			calcRoute(geoPoints);
		}
	}
	
	protected void onExhibitors () {
		GuidedTourExhibitorCollectionFragment fragment = new GuidedTourExhibitorCollectionFragment(geoItem.getProperty("NAME"), GuidedTourTools.getExhibitors(geoItem));
		FragmentTools.pushChild(fragment);		
	}
	
	protected void onItemClicked(int position) {
		TableItem tableItem = currentItems.get(position);
		// Only link rows react, and their tags are compared case-insensitively; other kinds fall
		// through unhandled.
		switch (tableItem.itemKind) {
		case Link:
			String tag = (String)tableItem.obj;
			if (tag.equalsIgnoreCase("SHOW_IN_MAP")) {
				onShowInMap();
			} else if (tag.equalsIgnoreCase("EXHIBITORS")) {
				onExhibitors();
			} else if (tag.equalsIgnoreCase("START_ROUTE")) {
				onStartRoute();
			}
		}
	}
	
	/**
	 * Opens the details for the given tour as a child fragment.
	 */
	public static void show(GeoPosItem guidedTour) {
		FragmentTools.pushChild(new GuidedTourDetailsFragment(guidedTour));
	}

	@Override
	public void onRouteCalced(RouteProvider routeProvider, boolean result) {
		// The dialog is closed for every callback, including one for a cancelled request, before
		// the provider check.
		pd.cancel();
		
		if (this.routeProvider == routeProvider) {
			// On failure, an alert with a single button that only closes it is shown. On success,
			// the stored tour points and the computed route points go to RouteFragment.
			if (!result) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setPositiveButton(LCIDString.getString("CALCROUTEERR.BUTTON"), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// User clicked OK button
							}
						});
				builder.setTitle(LCIDString.getString("CALCROUTEERR.TITLE"));
				builder.setMessage(LCIDString.getString("CALCROUTEERR.MESSAGE"));

				AlertDialog dialog = builder.create();
				// display dialog
				dialog.show();
			} else {
				@SuppressWarnings("unchecked")
				ArrayList<NamedGeoPoint> geoPoints = (ArrayList<NamedGeoPoint>)routeProvider.getTag();
				RouteFragment.show(geoPoints, routeProvider.getRoutePoints());				
			}
		}
	}	

}
