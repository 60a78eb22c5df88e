/*
 * Lists exhibitors from one source, either every fair exhibitor or a list passed in, optionally
 * narrowed by an INDEX2 value. createCurrentItems builds the rows: a featured section first, then
 * sections by first letter or by hall depending on the selected tab. onCreateView wires it
 * together in order: tabs, list and adapter, two broadcast receivers, the INDEX2 filter check, and
 * a child back-stack listener. Favorites-changed broadcasts rebuild the rows, while filter
 * broadcasts and the dialog change index2 and rebuild. onDestroyView undoes the registrations and
 * hides the filter button.
 */
package com.calterix.android.meplan.exhibitors;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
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
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

@SuppressLint("ValidFragment")
public class ExhibitorCollectionFragment extends FairFragment implements
		ITabBarListener {

	private View rootView;
	private ListView listItems;
	private TableAdapter adapter;
	/**
	 * Starts at AZ, the first tab initTabs adds.
	 */
	private ExhibitorGroupKind groupKind = ExhibitorGroupKind.AZ;
	
	private String index2; // current INDEX2 filter, null shows all
	private HashSet<String> index2Set; // set of found INDEX2 values offered in the filter menu

	/**
	 * Used as given, and createCurrentItems writes SORTNAMEORNAME into its items, so the shared
	 * exhibitor objects change too.
	 */
	private final ArrayList<GeoItem> source;
	/**
	 * Null means getTitle falls back to the localized default title.
	 */
	private final String title;
	
	public ExhibitorCollectionFragment(String fragmentDisplayName) {
		super(R.id.fragmentExhibitors, fragmentDisplayName);
		this.source = FairData.getInstance().exhibitors;
		this.title = null;
	}
	
	public ExhibitorCollectionFragment(String fragmentDisplayName, ArrayList<GeoItem> source) {
		super(R.id.fragmentExhibitors, fragmentDisplayName);
		this.source = source;
		this.title = fragmentDisplayName;
	}	

	public String getTitle(Context context) {
		return (this.title != null) ? this.title : LCIDString.getString("EXHIBITORS.TITLE");
	}

	/**
	 * get the section name in which to add the geoItem (for grouping)
	 */
	private String getSectionName(GeoItem geoItem) {
		// Relies on SORTNAMEORNAME having been set by addPropertySortnameOrName. In Hall mode the
		// hall in upper case is the section; otherwise the first upper-case letter is used, so a
		// name of "delta" falls under "D", and an empty name falls under "A".
		String sectionName;
		if (groupKind == ExhibitorGroupKind.Hall) {
			sectionName = geoItem.getProperty("HALL").toUpperCase();
		} else {
			String name = geoItem.getProperty("SORTNAMEORNAME").toUpperCase();
			sectionName = name.length() == 0 ? "A" : name.substring(0, 1);
		}
		return sectionName;
	}

	/**
	 * Rows currently in the adapter; onItemClicked indexes it by position, so it is replaced
	 * together with the adapter's items.
	 */
	private ArrayList<TableItem> currentItems = null;

	/**
	 * Keeps only items whose FEATURED property is "TRUE" in any case; an absent property or any
	 * other value leaves the item out.
	 */
	protected ArrayList<GeoItem> getFeatured(ArrayList<GeoItem> source) {
		ArrayList<GeoItem> result = new ArrayList<GeoItem>();
		for (GeoItem item : source) {
			if (item.hasProperty("FEATURED")) {
				if (item.getProperty("FEATURED").equalsIgnoreCase("TRUE")) {
					result.add(item);
				}
			}
		}

		return result;
	}

	protected void addPropertySortnameOrName(ArrayList<GeoItem> currentItems) {
		for (GeoItem item : currentItems) {
			// NAME is the fallback, so SORTNAMEORNAME is NAME whenever SORTNAME is missing or
			// empty.
			String value = item.getProperty("NAME");

			if (item.hasProperty("SORTNAME")) {
				String sortName = item.getProperty("SORTNAME");
				if (sortName.length() > 0) {
					value = sortName;
				}
			}
			item.addProperty("SORTNAMEORNAME", value);

		}
	}

	protected ArrayList<TableItem> createCurrentItems() {
		ArrayList<TableItem> result = new ArrayList<TableItem>();

		ArrayList<GeoItem> geoItems = new ArrayList<GeoItem>();
		for (GeoItem item : source) {
			String index2Prop = item.getProperty("INDEX2");
			if (index2 != null) {
				// && binds tighter than ||. An item passes when INDEX2 equals the filter ignoring
				// case, or when INDEX2 is a ;-list with an entry that equals the filter, case-sensitive.
				if (item.hasProperty("INDEX2")
						&& index2.equalsIgnoreCase(index2Prop)
						|| (item.hasProperty("INDEX2")
								&& index2Prop.contains(";") && Arrays.asList(index2Prop
									.split(";")).contains(index2)))
					geoItems.add(item);
			} else {
				// With no filter, every source item is kept.
				geoItems.add(item);
			}
		}
		addPropertySortnameOrName(geoItems);
		// Featured items are taken from the filtered list, so they appear once in the featured
		// section and again in their normal section below.
		ArrayList<GeoItem> featured = getFeatured(geoItems);
		String sectionName;
		if (featured.size() != 0) {
			sectionName = LCIDString.getString("EXHIBITOR.FEATURED");
			GeoItemComparator geoItemComparator = new GeoItemComparator(
					new String[] { "SORTNAMEORNAME" });
			geoItemComparator.sort(featured);
			result.add(TableItemTools.createListSection(sectionName));

			// A separator goes between featured rows only, not before the first one, which
			// directly follows the section header.
			boolean firstTime = true;

			for (GeoItem geoItem : featured) {

				if (!firstTime) {
					result.add(TableItemTools.createSeparator());
				}
				TableItem tableItem = new TableItem(TableItemKind.Exhibitor,
						geoItem);

				tableItem.add(TableItemProperty.SectionIndicator, sectionName);
				result.add(tableItem);

				firstTime = false;
			}

		}

		String lastSectionName = "";

		GeoItemComparator geoItemComparator;
		// Hall mode sorts by hall first and name second, so each hall's exhibitors are contiguous
		// and form a single section in the loop below.
		if (groupKind == ExhibitorGroupKind.Hall) {
			geoItemComparator = new GeoItemComparator(new String[] { "HALL",
					"SORTNAMEORNAME" });
			geoItemComparator.sort(geoItems);
		} else {
			geoItemComparator = new GeoItemComparator(
					new String[] { "SORTNAMEORNAME" });
			geoItemComparator.sort(geoItems);
		}

		for (GeoItem geoItem : geoItems) {
			sectionName = getSectionName(geoItem);

			// In AZ mode the section is never empty because of the "A" fallback, so only Hall mode
			// can skip an item, when its HALL is empty.
			if (sectionName.length() == 0)
				continue;

			// A changed section name, compared ignoring case, opens a new header; within a section
			// a separator goes before each further row, so the first row follows its header
			// directly.
			if (!lastSectionName.equalsIgnoreCase(sectionName)) {
				result.add(TableItemTools.createListSection(sectionName));
				lastSectionName = sectionName;
			} else {
				result.add(TableItemTools.createSeparator());
			}

			TableItem tableItem = new TableItem(TableItemKind.Exhibitor,
					geoItem);

			tableItem.add(TableItemProperty.SectionIndicator, sectionName);
			result.add(tableItem);

		}

		return result;
	}

	/**
	 * Called from the favorites broadcast; rebuilds the rows with the current filter and grouping.
	 */
	protected void onFavoritesChanged() {
		currentItems = createCurrentItems();

		adapter.setItems(currentItems);
		adapter.notifyDataSetChanged();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_exhibitors, container,
				false);
		MainActivity mainActivity = MainActivity.getInstance();

		// initTabs needs rootView, so it has to follow the inflate.
		initTabs();

		listItems = (ListView) rootView.findViewById(R.id.listItems);
		listItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				onItemClicked(position);
			}

		});

		currentItems = createCurrentItems();

		// The adapter has to exist before checkIndex2Menu runs, because that method reads its
		// count.
		adapter = new TableAdapter(mainActivity, currentItems, listItems);
		listItems.setAdapter(adapter);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.calterix.android.meplan.data.ACTION_FAVORITES_CHANGED");

		broadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				onFavoritesChanged();
			}
		};

		// Both receivers are registered on the activity and have to be unregistered in
		// onDestroyView.
		getActivity().registerReceiver(broadcastReceiver, intentFilter);

		IntentFilter filterIntentFilter = new IntentFilter();
		filterIntentFilter.addAction("com.calterix.android.meplan.data.ACTION_EXHIBITORS_FILTER_CALLED");

		filterReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				showIndex2Menu(true);
			}
		};

		getActivity().registerReceiver(filterReceiver, filterIntentFilter);

		checkIndex2Menu();

		onBackStackChangedManager = new FragmentManager.OnBackStackChangedListener() {

			// Restores the filter button and the title after child fragments are popped, but only
			// when the child back stack is empty, this fragment is the current root fragment and
			// there is more than one INDEX2 value to choose from.
			@Override
			public void onBackStackChanged() {
				// react only once all children are popped again
				if(getChildFragmentManager().getBackStackEntryCount() != 0){
					return;
				}
				// only show for ExhibitorCollectionFragement...
				if (FragmentTools.getCurrentRootFragment() != ExhibitorCollectionFragment.this) {
					return;
				}

				// if there are no INDEX2s, we also do not replace the index and
				// menu.
				if (index2Set == null) {
					return;
				} else {
					if (index2Set.size() <= 1) {
						return;
					}
				}
				
				MainActivity.setFilterButtonVisibleAndEnabled(true);
				updateTitleOfActionBar();
			}
		};

		getChildFragmentManager().addOnBackStackChangedListener(
				onBackStackChangedManager);

		return rootView;
	}

	private FragmentManager.OnBackStackChangedListener onBackStackChangedManager;

	private BroadcastReceiver broadcastReceiver;

	private BroadcastReceiver filterReceiver;

	/**
	 * Collects the distinct INDEX2 values of the source, splitting ;-lists and skipping empty
	 * parts, so "A;;B" gives A and B. With more than one value it offers the filter dialog and
	 * enables the filter button; otherwise it only rebuilds the list when the adapter is still
	 * empty.
	 */
	private void checkIndex2Menu()
	{
		index2Set = new HashSet<String>();
		
		for(GeoItem item: source)
		{
			if(item.hasProperty("INDEX2")){
				String val = item.getProperty("INDEX2");
				if(val != null && val.length() > 0){
					if(val.contains(";")){
						String[] parts = val.split(";");
						for(String part : parts)
						{
							if(part.length() > 0){
								index2Set.add(part);
							}
						}
						continue;
					}
					index2Set.add(val);
				}
			}
		}
				
		if(index2Set.size() > 1){
			showIndex2Menu(false);
			MainActivity.setFilterButtonVisibleAndEnabled(true);
		}else{
			if(adapter.getCount() == 0){
				//The exhibitor list should be filled on the first one or all.
				currentItems = createCurrentItems();
				adapter.setItems(currentItems);
				adapter.notifyDataSetChanged();
			}
		}
		
	}

	private void showIndex2Menu(boolean fromFilterButton) {
		// Reduces to "not disabled, or asked for by the filter button": an automatic call shows
		// nothing while the menu is disabled, but the button always opens it.
		if(!ExhibitorTools.isIndexMenuDisabled || (ExhibitorTools.isIndexMenuDisabled && fromFilterButton)){
			String[] arr = index2Set.toArray(new String[index2Set.size()]);

			ArrayList<String> list = new ArrayList<String>(Arrays.asList(arr));

			// The values are sorted ignoring case, and the show-all entry goes last.
			Collections.sort(list, String.CASE_INSENSITIVE_ORDER);

			final String displayAll = LCIDString
					.getString("EXHIBITORS.DISPLAYALL");
			list.add(displayAll);

			final String[] strArr = list.toArray(new String[] {});

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(LCIDString.getString("EXHIBITORS.CHOOSEFILTER"));
			builder.setItems(strArr, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					String title = strArr[which];
					// Picking the show-all entry clears the filter; any other choice becomes the
					// INDEX2 filter. The title is then updated and the rows rebuilt.
					if (title.equalsIgnoreCase(displayAll)) {
						index2 = null;
					} else {
						index2 = title;
					}
	
					updateTitleOfActionBar();
	
					currentItems = createCurrentItems();
					adapter.setItems(currentItems);
					adapter.notifyDataSetChanged();
	
				}
			});
	
			AlertDialog alert = builder.create();
			alert.show();
		}

	}

	/**
	 * The action bar shows the active INDEX2 value, or the normal title when no filter is set.
	 */
	private void updateTitleOfActionBar() {
		if (index2 == null) {
			MainActivity.getInstance().getActionBar()
					.setTitle(getTitle(getActivity()));
		} else {
			MainActivity.getInstance().getActionBar().setTitle(index2);
		}
	}

	/**
	 * Only rows holding a GeoItem open details; the object is then used as a GeoPosItem.
	 * Exhibitors whose HIGHLIGHTED is "TRUE" in any case are also tracked, with the fixed category
	 * text and, as both action and label, the name followed by that text in parentheses.
	 */
	protected void onItemClicked(int position) {
		TableItem tableItem = currentItems.get(position);
		if (tableItem.obj != null && tableItem.obj instanceof GeoItem) {
			GeoPosItem geoItem = (GeoPosItem) tableItem.obj;
			GeoItemTools.showDetails(geoItem);
			
			// track clicks on highlighted exhibitors
			if (geoItem.hasProperty("HIGHLIGHTED"))
			{
				if(geoItem.getProperty("HIGHLIGHTED").equalsIgnoreCase("TRUE")){
					String evtCat = "Top Aussteller im Ausstellerverszeichnis";
					String exhibitorStr = geoItem. getProperty("NAME");
					String actionStr = exhibitorStr + " (" + evtCat + ")";
					String labelStr = actionStr;					
					MainActivity.trackEvent(evtCat, actionStr, labelStr);
					
				}
			}

		}
	}

	@Override
	public void onTabSelected(Object tag) {
		// Until onCreateView has created the adapter, a tab selection changes nothing, not even
		// groupKind.
		if(adapter != null){
			groupKind = (ExhibitorGroupKind) tag;
			currentItems = createCurrentItems();
			adapter.setItems(currentItems);
			adapter.notifyDataSetChanged();
		}
			
	}

	public void initTabs() {
		TabBarCtrl tabBarCtrl = (TabBarCtrl) rootView
				.findViewById(R.id.tabBarCtrl);
		tabBarCtrl.setListener(this);
		tabBarCtrl.add(LCIDString.getString("EXHIBITORS.SORT.A_Z"),
				ExhibitorGroupKind.AZ);
		tabBarCtrl.add(LCIDString.getString("EXHIBITORS.SORT.HALLS"),
				ExhibitorGroupKind.Hall);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Any failure while unregistering is logged, so the rest of the cleanup still runs.
		try {
			getActivity().unregisterReceiver(broadcastReceiver);
			getActivity().unregisterReceiver(filterReceiver);
		} catch (Throwable t) {
			Log.e("onDestroyView", "Exception with unregisterReceiver", t);
		}

		// Hides the filter button, which this fragment enables, and removes the back-stack
		// listener so it no longer reacts once the view is gone.
		MainActivity.setFilterButtonVisibleAndEnabled(false);
		if (getChildFragmentManager() != null
				&& onBackStackChangedManager != null) {
			getChildFragmentManager().removeOnBackStackChangedListener(
					onBackStackChangedManager);
		}
	}

}
