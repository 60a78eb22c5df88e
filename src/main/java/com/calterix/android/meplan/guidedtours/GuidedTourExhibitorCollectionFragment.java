/*
 * Lists a guided tour's exhibitors as table rows separated by separator rows, and opens an
 * exhibitor's details when its row is clicked. The rows are built in onCreateView and rebuilt
 * whenever a favorites-changed broadcast arrives. The receiver for that broadcast is registered in
 * onCreateView and unregistered in onDestroyView.
 */
package com.calterix.android.meplan.guidedtours;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.geoitems.GeoPosItem;
import com.calterix.android.meplan.MainActivity;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.data.GeoItemTools;
import com.calterix.android.meplan.data.LCIDString;
import com.calterix.android.meplan.fragments.FairFragment;
import com.calterix.android.meplan.tableview.TableAdapter;
import com.calterix.android.meplan.tableview.TableItem;
import com.calterix.android.meplan.tableview.TableItemKind;
import com.calterix.android.meplan.tableview.TableItemTools;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class GuidedTourExhibitorCollectionFragment extends FairFragment {

	/**
	 * The exhibitors to list, in display order; the list is stored as passed, not copied.
	 */
	private final ArrayList<GeoItem> source;
	private final String title; 
	
	private RelativeLayout rootView;
	private TableAdapter adapter;

	private ListView listItems;
	private ArrayList<TableItem> currentItems = null;

	private BroadcastReceiver broadcastReceiver;
	
	public GuidedTourExhibitorCollectionFragment(String fragmentDisplayName, ArrayList<GeoItem> source) {
		super(R.id.fragmentExhibitors, fragmentDisplayName);
		this.source = source;
		this.title = fragmentDisplayName;
	}

	@Override
	public String getTitle(Context context) {
		// A null display name falls back to the localized exhibitors title.
		return title != null ? title : LCIDString.getString("EXHIBITORS.TITLE");
	}

	protected ArrayList<TableItem> createCurrentItems() {
		ArrayList<TableItem> result = new ArrayList<TableItem>();
		
		boolean first = true;
		for (GeoItem geoItem : source) {
			// Separators go only between exhibitors: 3 exhibitors give 5 rows, alternating
			// exhibitor and separator. An empty source gives no rows.
			if (!first) {
				result.add(TableItemTools.createSeparator());
			}
			first = false;
			TableItem tableItem = new TableItem(TableItemKind.Exhibitor, geoItem);
			result.add(tableItem);
		}
		
		return result;
	}

	protected void onFavoritesChanged() {
		// Both currentItems and the adapter get the new list, so click positions keep matching the
		// rows shown.
		currentItems = createCurrentItems();
		adapter.setItems(currentItems);
		adapter.notifyDataSetChanged();
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = (RelativeLayout) inflater.inflate(R.layout.fragment_exhibitors_guided_tours, container, false);

		MainActivity mainActivity = MainActivity.getInstance();
		listItems = (ListView)rootView.findViewById(R.id.listItems); 
		listItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onItemClicked(position);
			}
		});
		
		currentItems = createCurrentItems();
		adapter = new TableAdapter(mainActivity, currentItems);
		listItems.setAdapter(adapter);
		
		
		IntentFilter intentFilter = new IntentFilter();
		// Any broadcast with this action rebuilds the whole list from source.
		intentFilter.addAction("com.calterix.android.meplan.data.ACTION_FAVORITES_CHANGED");
		broadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				onFavoritesChanged();
			}
		};
		getActivity().registerReceiver(broadcastReceiver, intentFilter);		
		
		return rootView;
	}

	protected void onItemClicked(int position) {
		TableItem tableItem = currentItems.get(position);		
		// Rows without a GeoItem object are ignored.
		if (tableItem.obj != null) {
			if (tableItem.obj instanceof GeoItem) {
				GeoPosItem geoItem = (GeoPosItem)tableItem.obj;
				GeoItemTools.showDetails(geoItem);					
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unregistering is wrapped so that a receiver that is not registered is logged rather than
		// failing teardown.
		try {
			getActivity().unregisterReceiver(broadcastReceiver);
		} catch(Throwable t) {
			Log.e("onDestroyView", "Exception with unregisterReceiver", t);
		}
	}
}
