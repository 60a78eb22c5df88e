/*
 * Shows train connections for the fair's railway stations, with one tab per station and a list of
 * the selected station's connections. Choosing a tab redraws the list at once from
 * connectionsByStationID and starts a TimetablesLoader for that station. When the load finishes,
 * onTimetablesLoaded stores the result under the loader's station and rebuilds the list. Tapping a
 * connection opens PublicTransportDetailsFragment for it. Loader results arrive through
 * runOnUiThread, so the cache and adapter are changed on the UI thread.
 */
package com.calterix.android.meplan.publictransport;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.meplan.MainActivity;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.data.FairData;
import com.calterix.android.meplan.data.LCIDString;
import com.calterix.android.meplan.fragments.FairFragment;
import com.calterix.android.meplan.general.ITabBarListener;
import com.calterix.android.meplan.general.TabBarCtrl;
import com.calterix.android.meplan.tableview.TableAdapter;
import com.calterix.android.meplan.tableview.TableItem;
import com.calterix.android.meplan.tableview.TableItemKind;
import com.calterix.android.meplan.tableview.TableItemTools;

import java.util.ArrayList;
import java.util.TreeMap;

@SuppressLint("ValidFragment")
public class PublicTransportCollectionFragment extends FairFragment implements ITabBarListener, ITimetablesLoader
{
	private ArrayList<TableItem> currentItems = null;
	private TableAdapter adapter;
	private View rootView;
	private ListView listItems;
	private TimetablesLoader timetablesLoader;
	/**
	 * Per-station cache of the last non-empty load, kept across tab switches so that a station
	 * shown again displays its earlier list while it reloads.
	 */
	private TreeMap<String,ArrayList<Connection>> connectionsByStationID = new TreeMap<String,ArrayList<Connection>>();
	private String selectedStationID = "";
	private boolean firstTimeInit = true;

	public PublicTransportCollectionFragment(String fragmentDisplayName)
	{
		super(R.id.fragmentPublicTransports, fragmentDisplayName);
	}

	@Override
	public String getTitle(Context context)
	{
		return LCIDString.getString("DRAWER.PUBLICTRANSPORT");
	}

	/**
	 * Each connection is followed by a separator row, so two connections give Connection,
	 * Separator, Connection, Separator; a station with nothing cached gives an empty list.
	 */
	protected ArrayList<TableItem> createCurrentItems()
	{
		ArrayList<TableItem> result = new ArrayList<TableItem>();

		ArrayList<Connection> items = new ArrayList<Connection>();

		if (connectionsByStationID.containsKey(selectedStationID))
			items = connectionsByStationID.get(selectedStationID);

		for (Connection item : items)
		{
			TableItem tableItem = new TableItem(TableItemKind.Connection, item);
			result.add(tableItem);

			result.add(TableItemTools.createSeparator());
		}

		return result;
	}

	protected void onRefresh()
	{
		timetablesLoader = new TimetablesLoader(getActivity(), selectedStationID);
		timetablesLoader.setDelegate(this);
		timetablesLoader.load(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.fragment_publictransports, container, false);

		MainActivity mainActivity = MainActivity.getInstance();
		// initTabs finds the tab bar inside rootView, so the layout has to be inflated first.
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

		FairData fairData = FairData.getInstance();
		// The first station becomes the selection; with no stations the ID stays empty and the
		// list stays empty.
		if (fairData.railwayStations.size() != 0)
		{
			selectedStationID = fairData.railwayStations.get(0).getProperty("STATIONID");
		}

		currentItems = createCurrentItems();
		adapter = new TableAdapter(mainActivity, currentItems);

		listItems.setAdapter(adapter);

		// The cache is still empty at this point, so the list starts out blank and fills once the
		// load for the first station returns.
		onRefresh();

		firstTimeInit = false;

		return rootView;
	}

	protected void onItemClicked(int position)
	{
		TableItem tableItem = currentItems.get(position);
		// Separator rows carry no Connection, so tapping them does nothing.
		if (tableItem.obj != null && tableItem.obj instanceof Connection)
		{
			Connection connection = (Connection) tableItem.obj;
			PublicTransportDetailsFragment.show(connection);
		}
	}

	@Override
	public void onTabSelected(Object tag)
	{
		// Picking the station that is already selected (compared ignoring case) neither redraws
		// nor reloads; the tab tag is expected to be the station ID string.
		if (!selectedStationID.equalsIgnoreCase((String) tag))
		{
			selectedStationID = (String) tag;

			currentItems = createCurrentItems();

			adapter.setItems(currentItems);
			adapter.notifyDataSetChanged();

			onRefresh();
		}
	}

	public void initTabs()
	{
		TabBarCtrl tabBarCtrl = (TabBarCtrl) rootView.findViewById(R.id.tabBarCtrl);
		tabBarCtrl.setListener(this);

		FairData fairData = FairData.getInstance();
		for (GeoItem item : fairData.railwayStations)
		{
			tabBarCtrl.add(item.getProperty("NAME"), item.getProperty("STATIONID"));
		}
	}

	@Override
	public void onTimetablesLoaded(TimetablesLoader loader, ArrayList<Connection> result)
	{
		// A failed or empty load leaves whatever the cache already held for that station.
		if (result == null || result.size() == 0)
			return;

		// The result is stored under the loader's station, not the selected one, so a result that
		// arrives after a tab switch is cached while the visible list keeps showing the current
		// station.
		connectionsByStationID.put(loader.getStationID(), result);

		currentItems = createCurrentItems();
		adapter.setItems(currentItems);
		adapter.notifyDataSetChanged();
	}
}
