/*
 * Lists a given set of POIs, such as one category passed in by POICategoryCollectionFragment. They
 * are sorted by category, then name, then location, with a separator after each row. Tapping a POI
 * row opens its details. The list is rebuilt from the same set whenever the favorites-changed
 * broadcast arrives while the view exists.
 */
package com.calterix.android.meplan.pois;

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

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.geoitems.GeoItemComparator;
import com.calterix.android.geoitems.GeoPosItem;
import com.calterix.android.meplan.MainActivity;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.data.GeoItemTools;
import com.calterix.android.meplan.fragments.FairFragment;
import com.calterix.android.meplan.tableview.TableAdapter;
import com.calterix.android.meplan.tableview.TableItem;
import com.calterix.android.meplan.tableview.TableItemKind;
import com.calterix.android.meplan.tableview.TableItemTools;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class POICollectionFragment extends FairFragment
{
	/**
	 * With this constructor geoItems stays an empty list, so the screen shows no rows.
	 */
	public POICollectionFragment(String title)
	{
		super(R.id.fragmentPOIsCollection, title);
		categoryName = title;
	}

	/**
	 * The caller's list is kept by reference, not copied, and is the one sorted on every rebuild.
	 */
	public POICollectionFragment(String title, ArrayList<GeoItem> geoItems)
	{
		super(R.id.fragmentPOIsCollection, title);
		categoryName = title;
		this.geoItems = geoItems;
	}

	/**
	 * Also serves as the screen title.
	 */
	private String categoryName;
	
	@Override
	public String getTitle(Context context)
	{
		return categoryName;
	}

	private ListView listItems;
	private View rootView;
	
	private ArrayList<TableItem> currentItems = null;
	private ArrayList<GeoItem> geoItems = new ArrayList<GeoItem>();

	/**
	 * No section headers are added, so each POI gives two rows: the POI and then its separator.
	 */
	protected ArrayList<TableItem> createCurrentItems()
	{
		ArrayList<TableItem> result = new ArrayList<TableItem>();
		GeoItemComparator geoItemComparator = new GeoItemComparator(new String[] { "CATEGORY", "NAME", "LOCATION" });

		geoItemComparator.sort(geoItems);

		// now build the sorted list
		for (GeoItem geoItem : geoItems)
		{
			TableItem tableItem = new TableItem(TableItemKind.POI, geoItem);
			result.add(tableItem);
			result.add(TableItemTools.createSeparator());
		}

		return result;
	}

	/**
	 * Separator rows fail the GeoItem check and are ignored.
	 */
	protected void onItemClicked(int position)
	{
		TableItem tableItem = currentItems.get(position);
		if ((tableItem.obj != null)&&(tableItem.obj instanceof GeoItem))
		{
			GeoPosItem poi = (GeoPosItem) tableItem.obj;
			GeoItemTools.showDetails(poi);
		}
	}

	/**
	 * Reuses the existing adapter, so it must not run before onCreateView has created it.
	 */
	protected void onFavoritesChanged()
	{
		currentItems = createCurrentItems();
		adapter.setItems(currentItems);
		adapter.notifyDataSetChanged();
	}

	private class MyBroadcastReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			onFavoritesChanged();
		}
	}

	private MyBroadcastReceiver broadcastReceiver;

	private TableAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.fragment_poiscollection, container, false);

		MainActivity mainActivity = MainActivity.getInstance();

		listItems = (ListView) rootView.findViewById(R.id.listItems);
		listItems.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				onItemClicked(position);
			}
		});

		currentItems = createCurrentItems();
		adapter = new TableAdapter(mainActivity, currentItems);
		listItems.setAdapter(adapter);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.calterix.android.meplan.data.ACTION_FAVORITES_CHANGED");

		broadcastReceiver = new MyBroadcastReceiver();
		// Registered on the activity and paired with the unregister in onDestroyView.
		getActivity().registerReceiver(broadcastReceiver, intentFilter);

		return rootView;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		
		try
		{
			// A failed unregister is logged and not rethrown.
			getActivity().unregisterReceiver(broadcastReceiver);
		}
		catch (Throwable exp)
		{
			Log.e("onDestroyView", "Exception with unregisterReceiver", exp);
		}
	}

}
