/*
 * Shows the fair's news in one list split over two tabs, exhibition news and exhibitor news, and
 * opens the details of a tapped item. Each rebuild of the rows in createCurrentItems also rebuilds
 * the tab bar, and the exhibitor tab appears only when some news item is flagged as an exhibitor
 * event. Picking a tab sets groupKind and triggers a rebuild. A receiver registered in
 * onCreateView also rebuilds the list when favorites change, and onDestroyView unregisters it. The
 * rows, the adapter and the click handler all share currentItems, which is replaced on every
 * rebuild.
 */
package com.calterix.android.meplan.news;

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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.geoitems.GeoPosItem;
import com.calterix.android.meplan.MainActivity;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.data.FairData;
import com.calterix.android.meplan.data.GeoItemTools;
import com.calterix.android.meplan.data.LCIDString;
import com.calterix.android.meplan.fragments.FairFragment;
import com.calterix.android.meplan.general.ITabBarListener;
import com.calterix.android.meplan.general.TabBarCtrl;
import com.calterix.android.meplan.tableview.TableAdapter;
import com.calterix.android.meplan.tableview.TableItem;
import com.calterix.android.meplan.tableview.TableItemKind;
import com.calterix.android.meplan.tableview.TableItemProperty;
import com.calterix.android.meplan.tableview.TableItemTools;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class NewsCollectionFragment extends FairFragment implements ITabBarListener {

	/**
	 * Which tab's news is listed; it starts as Exhibition and only onTabSelected changes it.
	 */
	private NewsGroupKind groupKind = NewsGroupKind.Exhibition;

	private View rootView;
	private ListView listItems;
	private TableAdapter adapter;
	private ArrayList<TableItem> currentItems = null;
	private BroadcastReceiver broadcastReceiver;

	public NewsCollectionFragment(String title) {
		super(R.id.fragmentNewsCollection, title);
	}

	@Override
	public String getTitle(Context context) {
		return LCIDString.getString("NEWS.COLLECTION.TITLE");
	}


	/**
	 * createCurrentItems calls this, so the tabs are cleared and added again on every rebuild, and
	 * rootView must already be inflated. setSelectedItem marks the current groupKind again after
	 * the tabs are re-added.
	 */
	public void updateTabs(boolean hasExhibitorTab) {
		TabBarCtrl tabBarCtrl = (TabBarCtrl)rootView.findViewById(R.id.tabBarCtrl);
		tabBarCtrl.clearTabs();
		tabBarCtrl.setListener(this);

		tabBarCtrl.add(LCIDString.getString("NEWS.SORT.EXHBITION"), NewsGroupKind.Exhibition);
		if (hasExhibitorTab)
			tabBarCtrl.add(LCIDString.getString("NEWS.SORT.EXHBITOR"), NewsGroupKind.Exhibitor);
		tabBarCtrl.setSelectedItem(groupKind);
	}

	/**
	 * Every item gets "", so all rows share one section. The first comparison matches the starting
	 * "", which puts a separator before every item and adds no heading.
	 */
	private String getSectionName(GeoItem geoItem) {
		return "";
	}

	protected ArrayList<TableItem> createCurrentItems() {
		ArrayList<TableItem> result = new ArrayList<TableItem>();
		String lastSectionName = "";

		ArrayList<GeoItem> geoItems = new ArrayList<GeoItem>();
		boolean hasExhibitorTab = false;
		for (GeoItem item : FairData.getInstance().news) {
			// The flag is compared ignoring case, so "true" also counts as an exhibitor event.
			boolean isExhibitorEvent = item.getProperty("EXHIBITOR_EVENT")
					.equalsIgnoreCase("TRUE");
			if (isExhibitorEvent)
				hasExhibitorTab = true;

			// the exhibition tab lists non-exhibitor news, the exhibitor tab the rest
			boolean addEvent = (groupKind == NewsGroupKind.Exhibition) ? !isExhibitorEvent
					: isExhibitorEvent;
			if (addEvent)
				geoItems.add(item);
		}

		for (GeoItem geoItem : geoItems) {
			String sectionName = getSectionName(geoItem);
			if (!lastSectionName.equalsIgnoreCase(sectionName)) {
				result.add(TableItemTools.createListSection(sectionName));
				lastSectionName = sectionName;
			} else {
				result.add(TableItemTools.createSeparator());
			}

			TableItem tableItem = new TableItem(TableItemKind.POI, geoItem);
			// Each POI row also carries its section name as a property.
			tableItem.add(TableItemProperty.SectionIndicator, sectionName);

			result.add(tableItem);
		}

		// hasExhibitorTab comes from every news item, not only those in the selected tab, so the
		// exhibitor tab stays visible while the exhibition tab is shown.
		updateTabs(hasExhibitorTab);

		return result;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_news_collection,
				container, false);

		MainActivity mainActivity = MainActivity.getInstance();

		listItems = (ListView) rootView.findViewById(R.id.listItems);

		listItems.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				onItemClicked(position);
			}
		});

		// This must run after inflation because it calls updateTabs, which looks up the tab bar in
		// rootView.
		currentItems = createCurrentItems();
		adapter = new TableAdapter(mainActivity, currentItems);
		listItems.setAdapter(adapter);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.calterix.android.meplan.data.ACTION_FAVORITES_CHANGED");

		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
					onFavoritesChanged();
			}
		};
		// The receiver is registered on the activity and stays active until onDestroyView.
		getActivity().registerReceiver(broadcastReceiver, intentFilter);

		return rootView;
	}

	protected void onItemClicked(int position) {
		TableItem tableItem = currentItems.get(position);

		// Rows whose object is not a GeoItem are ignored, including rows that have no object.
		if (tableItem.obj != null && tableItem.obj instanceof GeoItem) {
			GeoPosItem geoItem = (GeoPosItem) tableItem.obj;

			GeoItemTools.showDetails(geoItem);
		}
	}

	/**
	 * After the rows are rebuilt, the adapter is handed the new list and notified so the ListView
	 * redraws.
	 */
	protected void onFavoritesChanged() {
		currentItems = createCurrentItems();
		adapter.setItems(currentItems);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onTabSelected(Object tag) {
		// The tag is the NewsGroupKind value that updateTabs stored with the tab.
		groupKind = (NewsGroupKind) tag;

		currentItems = createCurrentItems();
		adapter.setItems(currentItems);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Any failure to unregister is only logged, so tearing down the view still goes on.
		try {
			getActivity().unregisterReceiver(broadcastReceiver);
		} catch (Throwable t) {
			Log.e("onDestroyView", "Exception with unregisterReceiver", t);
		}
	}
}
