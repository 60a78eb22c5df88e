/*
 * Fragment listing categories as table rows, sorted by their dotted CATEGORYID. When a parent
 * category is selected, it also offers highlighted links to all of that category's exhibitors and
 * all of its sub-categories. A click on a category drills down: it pushes a child fragment of
 * sub-categories if there are any, or otherwise that category's exhibitors. onCreateView builds
 * the rows and registers a receiver for the favorites-changed broadcast, which rebuilds them;
 * onDestroyView unregisters that receiver. Clicks index into currentItems by position, so it must
 * always be the same list the adapter shows.
 */
package com.calterix.android.meplan.categories;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.geoitems.GeoPosItem;
import com.calterix.android.meplan.MainActivity;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.data.FairData;
import com.calterix.android.meplan.data.LCIDString;
import com.calterix.android.meplan.exhibitors.ExhibitorCollectionFragment;
import com.calterix.android.meplan.fragments.FairFragment;
import com.calterix.android.meplan.fragments.FragmentTools;
import com.calterix.android.meplan.tableview.TableAdapter;
import com.calterix.android.meplan.tableview.TableItem;
import com.calterix.android.meplan.tableview.TableItemKind;
import com.calterix.android.meplan.tableview.TableItemProperty;
import com.calterix.android.meplan.tableview.TableItemTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

@SuppressLint("ValidFragment")
public class CategoryCollectionFragment extends FairFragment {
	/**
	 * These tags are stored as the obj of the link rows and matched again in onItemClicked.
	 */
	private final String TAG_ALLEXHIBITORS = "TAG_ALLEXHIBITORS";
	private final String TAG_ALLCATEGORIES = "TAG_ALLCATEGORIES";
	/**
	 * In the selected-item constructor, createCurrentItems keeps only the direct children of
	 * selectedItem from this list.
	 */
	private ArrayList<GeoItem> categories;
	private final String title;
	private final CategorySource categorySource;
	/**
	 * Null for the title-based constructors; that hides both link rows, so onAllExhibitors and
	 * onAllCategories, which dereference it, can only be reached when it is set.
	 */
	private GeoItem selectedItem;
	/**
	 * Row list shared with the adapter, including link and separator rows; list positions map one
	 * to one onto it.
	 */
	private ArrayList<TableItem> currentItems;
	private BroadcastReceiver broadcastReceiver;
	private ListView listItems;
	private TableAdapter adapter;
	private View rootView;

	/**
	 * The title comes from the selected category's NAME property.
	 */
	public CategoryCollectionFragment(GeoItem selectedItem, ArrayList<GeoItem> categories, CategorySource categorySource) {
		super();
		currentItems = null;
		this.categorySource = categorySource;
		title = selectedItem.getProperty("NAME");
		this.categories = categories;
		this.selectedItem = selectedItem;
	}

	/**
	 * Starts with no categories; setRootCategories fills the list.
	 */
	public CategoryCollectionFragment(String title, CategorySource categorySource) {
		super(R.id.fragmentCategories, title);
		currentItems = null;
		this.categorySource = categorySource;
		this.categories = new ArrayList<GeoItem>();
		this.title = title;
	}

	public CategoryCollectionFragment(String title, ArrayList<GeoItem> categories, CategorySource categorySource) {
		super(R.id.fragmentCategories, title);

		currentItems = null;
		this.categorySource = categorySource;
		this.categories = categories;
		this.title = title;
	}

	/**
	 * Keeps only the categories of the chosen source whose PARENTCATEGORYID is empty. If
	 * categorySource matches neither value, the source stays an empty list and no categories
	 * remain.
	 */
	public void setRootCategories() {
		ArrayList<GeoItem> source = new ArrayList<GeoItem>();
		
		if (categorySource == CategorySource.Categories1) {
			source = FairData.getInstance().categories1;
		} else if (categorySource == CategorySource.Categories2) {
			source = FairData.getInstance().categories2;
		}

		ArrayList<GeoItem> filteredCategories = new ArrayList<GeoItem>();
		
		for (GeoItem category : source) {
			if (category.getProperty("PARENTCATEGORYID").length() == 0)
				filteredCategories.add(category);
		}

		this.categories = filteredCategories;
	}

	@Override
	public String getTitle(Context context) {
		return title;
	}

	/**
	 * Returns false for a category without sub-categories, so show can try the exhibitor list
	 * next.
	 */
	private static boolean showSubCategories(GeoPosItem category, CategorySource categorySource) {
		ArrayList<GeoItem> subCategories = CategoryTools.getSubCategories(category, categorySource);
		
		if (0 == subCategories.size()) {
			return false;
		}
		
		// push category-fragment for all sub-categories
		CategoryCollectionFragment categoryFragment = new CategoryCollectionFragment(category, subCategories, categorySource);
		FragmentTools.pushChild(categoryFragment);
		
		return true;
	}

	private static boolean showExhibitorsOfCategory(GeoPosItem category) {
		ArrayList<GeoItem> exhibitors = CategoryTools.getExhibitorsOfCategory(category);
		
		if (0 == exhibitors.size()) {
			return false;
		}

		// push exhibitor-fragment for all exhibitors of the category
		ExhibitorCollectionFragment exhibitorFragment = new ExhibitorCollectionFragment(category.getProperty("NAME"), exhibitors);
		FragmentTools.pushChild(exhibitorFragment);

		return true;
	}

	/**
	 * The do/while(false) lets each break skip the remaining checks. A category with
	 * sub-categories opens them; one without them but with exhibitors opens the exhibitor list;
	 * one with neither pushes nothing.
	 */
	public static void show(GeoPosItem category, CategorySource categorySource) {
		do {
			// first check: is category parent ?
			if (showSubCategories(category, categorySource))
				break;

			// second check: is category child ?
			if (showExhibitorsOfCategory(category))
				break;
		} while (false);
	}

	protected void onAllExhibitors() {
		// show exhibitors of all categories
		ExhibitorCollectionFragment fragment = new ExhibitorCollectionFragment(selectedItem.getProperty("NAME"), 
				CategoryTools.getAllExhibitorsOfCategory(selectedItem, categorySource));
		FragmentTools.pushChild(fragment);
	}

	protected void onAllCategories() {
		// push category-fragment for all sub-categories
		CategoryCollectionFragment fragment = new CategoryCollectionFragment(selectedItem.getProperty("NAME"), 
				CategoryTools.getAllSubCategories(selectedItem, categorySource), categorySource);
		FragmentTools.pushChild(fragment);
	}

	protected void onItemClicked(int position) {
		TableItem tableItem = currentItems.get(position);

		// Link rows carry one of the TAG_ strings as obj, not a GeoItem.
		if (tableItem.itemKind == TableItemKind.HighligthedLink) {
			String tag = (String) tableItem.obj;
			
			if (tag.equalsIgnoreCase(TAG_ALLEXHIBITORS)) {
				onAllExhibitors();
			} else if (tag.equalsIgnoreCase(TAG_ALLCATEGORIES)) {
				onAllCategories();
			}
		} else {
			// Rows whose obj is null or not a GeoItem do nothing when clicked.
			if (null != tableItem.obj) {
				if (tableItem.obj instanceof GeoItem) {
					show((GeoPosItem) tableItem.obj, categorySource);
				}
			}
		}
	}

	/**
	 * Rebuilds the whole row list and hands it to the adapter, so currentItems and the adapter
	 * rows stay in step.
	 */
	protected void onFavoritesChanged() {
		currentItems = createCurrentItems();

		adapter.setItems(currentItems);
		adapter.notifyDataSetChanged();
	}
	
	protected ArrayList<TableItem> createCurrentItems() {
		final ArrayList<TableItem> tempResult = new ArrayList<TableItem>();
		// Without a selected item the given categories are listed as they are. With one, only its
		// direct children are listed, compared case-insensitively.
		String filter = "";
		
		if (selectedItem != null) {
			// Rows are matched on the selected item's EXTERNALID against each child's
			// PARENT_EXTERNALID.
			filter = selectedItem.getProperty("EXTERNALID");
		}
		
		// first: put all categories into tempResult
		// second: sort all
		
		for (GeoItem geoItem : categories) {
			String parentExternalID = geoItem.getProperty("PARENT_EXTERNALID");
			
			if (selectedItem == null || parentExternalID.equalsIgnoreCase(filter)) {
				TableItem tableItem = new TableItem(TableItemKind.Category, geoItem);
				tempResult.add(tableItem);
			}
		}

		// Compares dotted IDs token by token, numerically where both tokens parse. For example,
		// with "2.10" and "2.9", the first tokens are equal and 10 − 9 = 1, so "2.10" sorts after
		// "2.9", where a plain string comparison would reverse them.
		Collections.sort(tempResult, new Comparator<TableItem>() {
			@Override
			public int compare(TableItem lhs, TableItem rhs) {
				GeoItem lItem = (GeoItem) lhs.obj;
				GeoItem rItem = (GeoItem) rhs.obj;
				
				String lStr = lItem.getProperty("CATEGORYID");
				String rStr = rItem.getProperty("CATEGORYID");
				
				// The dot is escaped because split takes a regular expression; an empty ID gives a
				// single empty token.
				String[] lTokens = lStr.split("\\.");
				String[] rTokens = rStr.split("\\.");

				// now comparing each element of array
				long elements = lTokens.length < rTokens.length ? lTokens.length
						: rTokens.length;

				for (int i = 0; i < elements; i++) {
					String leftpart = lTokens[i];
					String rightpart = rTokens[i];

					if (leftpart.equals(rightpart)) {
						continue;
					}
					
					int result = 0;
					
					try
					{
						int leftval = Integer.parseInt(leftpart);
						int rightval = Integer.parseInt(rightpart);

						result = leftval - rightval;
					}
					catch (NumberFormatException e)
					{
						// If either token is not a number, the tokens are compared as strings; for
						// example, "3" against "b" compares by character code.
						result = leftpart.compareTo(rightpart);
					}

					return result;
				}

				// When one ID is a prefix of the other, e.g. "1.2" and "1.2.3", the shorter
				// one comes first.
				return lTokens.length - rTokens.length;
			}
		});

		ArrayList<TableItem> result = new ArrayList<TableItem>();

		// add "all exhibitors of category"
		if (selectedItem != null) {
			TableItem tableItem = new TableItem(TableItemKind.HighligthedLink, TAG_ALLEXHIBITORS);
			
			tableItem.add(TableItemProperty.HighligthedLink_Headline, LCIDString.getString("CATEGORIES.SHOWALLEXHIBITORS"));
			result.add(tableItem);
			
			result.add(TableItemTools.createSeparator());
		}

		// add "all categories of category"
		if (selectedItem != null) {
			TableItem tableItem = new TableItem(TableItemKind.HighligthedLink, TAG_ALLCATEGORIES);
			
			tableItem.add(TableItemProperty.HighligthedLink_Headline, LCIDString.getString("CATEGORIES.SHOWALLCATEGORIES"));
			result.add(tableItem);
			
			result.add(TableItemTools.createSeparator());
		}
		
		for (TableItem tableItem : tempResult) {
			result.add(tableItem);
			result.add(TableItemTools.createSeparator());
		}

		return result;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.rootView = inflater.inflate(R.layout.fragment_categories, container, false);
		
		MainActivity mainActivity = MainActivity.getInstance();

		// fill list of items
		listItems = (ListView) rootView.findViewById(R.id.listItems);
		listItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				onItemClicked(position);
			}
		});

		// create and set adapter and all items
		currentItems = createCurrentItems();
		adapter = new TableAdapter(mainActivity, currentItems);
		listItems.setAdapter(adapter);
		
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.calterix.android.meplan.data.ACTION_FAVORITES_CHANGED");

		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				onFavoritesChanged();
			}
		};
		
		// One receiver is registered per created view and paired with the unregister call in
		// onDestroyView; a view created twice without being destroyed would leave the first
		// receiver registered.
		getActivity().registerReceiver(broadcastReceiver, intentFilter);

		return rootView;
	}
	
	@Override
	public void onDestroyView () {
		super.onDestroyView();
		
		getActivity().unregisterReceiver(this.broadcastReceiver);
	}
}
