/*
 * Lists the fair's POIs under three tab modes: category, hall and A–Z. createCurrentItems sorts
 * FairData.meplanPOIs for the current mode and inserts a header row at each change of section. In
 * Category mode only one headline row per category is listed; tapping one pushes a
 * POICollectionFragment with that category's POIs, taken from foundCategories. In the other modes
 * every POI gets a row that opens its details. The list is rebuilt on tab change and on the
 * favorites-changed broadcast, which is registered in onCreateView and unregistered in
 * onDestroyView.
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
import com.calterix.android.meplan.data.FairData;
import com.calterix.android.meplan.data.GeoItemTools;
import com.calterix.android.meplan.data.LCIDString;
import com.calterix.android.meplan.fragments.FairFragment;
import com.calterix.android.meplan.fragments.FragmentTools;
import com.calterix.android.meplan.general.ITabBarListener;
import com.calterix.android.meplan.general.TabBarCtrl;
import com.calterix.android.meplan.tableview.TableAdapter;
import com.calterix.android.meplan.tableview.TableItem;
import com.calterix.android.meplan.tableview.TableItemKind;
import com.calterix.android.meplan.tableview.TableItemProperty;
import com.calterix.android.meplan.tableview.TableItemTools;

import java.util.ArrayList;
import java.util.TreeMap;

@SuppressLint("ValidFragment")
public class POICategoryCollectionFragment extends FairFragment implements ITabBarListener
{
	/**
	 * The title passed in goes to FairFragment, but getTitle always returns the localized POIS
	 * title.
	 */
	public POICategoryCollectionFragment(String title)
	{
		super(R.id.fragmentPOIs, title);
	}

	@Override
	public String getTitle(Context context)
	{
		return LCIDString.getString("POIS.TITLE");
	}

	private ListView listItems;
	private View rootView;

	/**
	 * Needs rootView already inflated, so it is called from onCreateView after inflate. Each tab's
	 * tag is a POIGroupKind that onTabSelected casts back.
	 */
	public void initTabs()
	{
		TabBarCtrl tabBarCtrl = (TabBarCtrl) rootView.findViewById(R.id.tabBarCtrl);
		tabBarCtrl.setListener(this);
		tabBarCtrl.add(LCIDString.getString("POIS.SORT.CATEGORY"), POIGroupKind.Category);
		tabBarCtrl.add(LCIDString.getString("POIS.SORT.HALL"), POIGroupKind.Hall);
		tabBarCtrl.add(LCIDString.getString("POIS.SORT.AZ"), POIGroupKind.AZ);
	}

	/**
	 * Category mode is used until a tab is selected.
	 */
	private POIGroupKind groupKind = POIGroupKind.Category;

	/**
	 * Section keys are upper-cased. In A–Z mode the key is the first letter, so "café" gives "C"
	 * and an empty name falls under "A".
	 */
	private String getSectionName(GeoItem geoItem)
	{
		String s;
		if (groupKind == POIGroupKind.Hall)
		{
			s = geoItem.getProperty("LOCATION").toUpperCase();
		}
		else if (groupKind == POIGroupKind.AZ)
		{
			String name = geoItem.getProperty("NAME").toUpperCase();
			s = (name.length() == 0) ? "A" : name.substring(0, 1);
		}
		else if (groupKind == POIGroupKind.Category)
		{
			s = geoItem.getProperty("CATEGORY").toUpperCase();
		}
		else
			s = "";

		return s;
	}

	/**
	 * Maps each category headline to its POIs. It is refilled on every rebuild in Category mode
	 * and read by onItemClicked.
	 */
	private TreeMap<String, ArrayList<GeoItem>> foundCategories;

	private ArrayList<TableItem> currentItems = null;

	protected ArrayList<TableItem> createCurrentItems()
	{
		ArrayList<TableItem> result = new ArrayList<TableItem>();

		String lastSectionName = "";

		ArrayList<GeoItem> geoItems = FairData.getInstance().meplanPOIs;

		GeoItemComparator geoItemComparator = null;

		// Each comparator sorts first by the property that the section key comes from, so items of
		// one section end up next to each other.
		if (groupKind == POIGroupKind.AZ)
			geoItemComparator = new GeoItemComparator(new String[] { "NAME", "LOCATION" });
		else if (groupKind == POIGroupKind.Category)
			geoItemComparator = new GeoItemComparator(new String[] { "CATEGORY", "NAME", "LOCATION" });
		else if (groupKind == POIGroupKind.Hall)
			geoItemComparator = new GeoItemComparator(new String[] { "LOCATION", "NAME" });

		if (geoItemComparator != null)
		{
			geoItemComparator.sort(geoItems);
		}

		foundCategories = new TreeMap<String, ArrayList<GeoItem>>();

		// now build the sorted list
		for (GeoItem geoItem : geoItems)
		{
			String sectionName = getSectionName(geoItem);

			// A header is added only when the section differs from the one before. lastSectionName
			// starts as "", so an empty section at the start of the list gets no header.
			if (!lastSectionName.equalsIgnoreCase(sectionName))
			{
				if (groupKind == POIGroupKind.Category)
				{
					foundCategories.put(sectionName, new ArrayList<GeoItem>());
					
					// The category row carries the first POI of its group, with the category name
					// as its headline.
					TableItem tableItem = new TableItem(TableItemKind.EventGroup, geoItem);
					tableItem.add(TableItemProperty.EventGroup_Headline, sectionName);
					result.add(tableItem);
					result.add(TableItemTools.createSeparator());
				}
				else
					result.add(TableItemTools.createListSection(sectionName));

				lastSectionName = sectionName;
			}

			// In Category mode POIs are only collected into their group and get no rows of their
			// own.
			if (groupKind == POIGroupKind.Category) 
			{
				if (foundCategories.containsKey(sectionName))
					foundCategories.get(sectionName).add(geoItem);
			}
			else
			{
				// In the other modes each POI row is tagged with its section and followed by a
				// separator.
				TableItem tableItem = new TableItem(TableItemKind.POI, geoItem);
				tableItem.add(TableItemProperty.SectionIndicator, sectionName);

				result.add(tableItem);
				result.add(TableItemTools.createSeparator());
			}
		}

		return result;
	}

	/**
	 * Positions index currentItems, including separators and headers. In Category mode, rows
	 * without a headline return early; in the other modes, only rows holding a GeoItem open
	 * details.
	 */
	protected void onItemClicked(int position)
	{
		TableItem tableItem = currentItems.get(position);
		if (groupKind == POIGroupKind.Category)
		{
			String cat = tableItem.getString(TableItemProperty.EventGroup_Headline);
			if (cat == null)
				return;
			POICollectionFragment fragment = new POICollectionFragment(cat, foundCategories.get(cat));
			FragmentTools.pushChild(fragment);
		}
		else
		{
			if ((tableItem.obj != null)&&(tableItem.obj instanceof GeoItem))
			{
				GeoPosItem poi = (GeoPosItem) tableItem.obj;
				GeoItemTools.showDetails(poi);
			}
		}
	}

	/**
	 * Rebuilds the whole list for the current mode and feeds it to the existing adapter, so it
	 * must run after onCreateView has created that adapter.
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
		rootView = inflater.inflate(R.layout.fragment_pois, container, false);

		MainActivity mainActivity = MainActivity.getInstance();

		initTabs();

		listItems = (ListView) rootView.findViewById(R.id.listItems);
		listItems.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				onItemClicked(position);
			}
		});

		// The adapter is created here, so tab and broadcast callbacks must not fire before this
		// point.
		currentItems = createCurrentItems();
		adapter = new TableAdapter(mainActivity, currentItems);
		listItems.setAdapter(adapter);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.calterix.android.meplan.data.ACTION_FAVORITES_CHANGED");

		broadcastReceiver = new MyBroadcastReceiver();
		// Registered on the activity, which is why onDestroyView unregisters it there.
		getActivity().registerReceiver(broadcastReceiver, intentFilter);

		return rootView;
	}

	@Override
	public void onTabSelected(Object tag)
	{
		groupKind = (POIGroupKind) tag;
		currentItems = createCurrentItems();
		adapter.setItems(currentItems);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		
		try
		{
			// Unregister failures are logged instead of thrown.
			getActivity().unregisterReceiver(broadcastReceiver);
		}
		catch (Throwable exp)
		{
			Log.e("onDestroyView", "Exception with unregisterReceiver", exp);
		}
	}

}
