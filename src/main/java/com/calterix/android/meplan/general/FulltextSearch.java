/*
 * Builds the full-text search result list from the fair data and shows it in a ListView through a
 * TableAdapter. onSearch stores the query, rebuilds the rows with createCurrentItems and pushes
 * them into the same adapter. Rows are made from every searchable GeoItem that matches the filter,
 * sorted by kind rank and name, and then interleaved with section headlines or separators. Clicks
 * index into currentItems, the same list the adapter shows, and open details only for rows that
 * carry a GeoItem.
 */
package com.calterix.android.meplan.general;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.meplan.MainActivity;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.data.FairData;
import com.calterix.android.meplan.data.GeoItemTools;
import com.calterix.android.meplan.data.LCIDString;
import com.calterix.android.meplan.data.SearchTools;
import com.calterix.android.meplan.tableview.TableAdapter;
import com.calterix.android.meplan.tableview.TableItem;
import com.calterix.android.meplan.tableview.TableItemComparator;
import com.calterix.android.meplan.tableview.TableItemKind;
import com.calterix.android.meplan.tableview.TableItemProperty;
import com.calterix.android.meplan.tableview.TableItemTools;

import java.util.ArrayList;
import java.util.Collections;

public class FulltextSearch
{
	/**
	 * The list is built once here, but currentFilter is still null, so it starts empty and has no
	 * "no result" info row until onSearch is called.
	 */
	public FulltextSearch(LinearLayout root)
	{
		super();
		layoutFulltextSearch = root;

		listSearchResult = (ListView)layoutFulltextSearch.findViewById(R.id.listSearchResult);
		listSearchResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				onItemClicked(position);
			}
		});

		// create items								
		currentItems = createCurrentItems();

		// create the adapter
		adapter = new TableAdapter(layoutFulltextSearch.getContext(), currentItems);

		// display items
		listSearchResult.setAdapter(adapter);
		listSearchResult.setDividerHeight(0); // no separators
	}
	private final LinearLayout layoutFulltextSearch;
	private final ListView listSearchResult;
	private final TableAdapter adapter;
	/**
	 * Null means no search has run yet, and every item is skipped; an empty string matches every
	 * item that has a name.
	 */
	private String currentFilter;

	/**
	 * The adapter holds this same list, so click positions count headline and separator rows as
	 * well as results.
	 */
	private ArrayList<TableItem> currentItems = null;
	
	protected TableItem createInfo(String infoText)
	{
		// The info row carries no object, so onItemClicked ignores clicks on it.
		TableItem tableItem = new TableItem(TableItemKind.InfoItem, null);
		tableItem.add(TableItemProperty.InfoItem_Headline, infoText);
		return tableItem;
	}
	
	protected void onItemClicked(int position)
	{
		TableItem item = currentItems.get(position);
		// Rows whose object is not a GeoItem, such as the info row, do nothing when clicked.
		if (item.obj != null && item.obj instanceof GeoItem)
		{								
			GeoItemTools.showDetails((GeoItem)item.obj);
		}
	}	
	
	/**
	 * Rows are sorted by rank from getSortIndex, then by sort name, then by subline; for example
	 * an exhibitor (rank "1") always comes before an event (rank "2"), whatever their names. If
	 * MainActivity has no instance the list stays empty and gets no info row.
	 */
	protected ArrayList<TableItem> createCurrentItems()
	{
		Context context = layoutFulltextSearch.getContext();
		ArrayList<TableItem> resultItems = new ArrayList<TableItem>();
				
		// SearchTools.fulfillsFilter is asked to match the query only against these properties.
		String[] properties = {"NAME", "SESSION", "META", "CATEGORY"};		

		if (MainActivity.getInstance() == null) return resultItems;

		// create items for general search items
		ArrayList<GeoItem> items = getSearchItems();
		for (GeoItem poi : items)
		{
			if (currentFilter == null) 
				continue;
			if (currentFilter.length() == 0 || 
				SearchTools.fulfillsFilter(poi, currentFilter, properties))
			{
				String name = poi.getProperty("NAME");
				// Nameless items are dropped even when the filter matches, so they can never show
				// up as results.
				if (name.length() == 0)
				{
					// all items without a name are not in the table view
					continue;
				}
				// show item in the item list
				String kind = poi.getProperty("KIND");
				// Category rows get only a sort name and an empty subline, with no headline text,
				// location or logo.
				if (kind.equalsIgnoreCase("MEPLAN_CATEGORYINDEX1") ||
					kind.equalsIgnoreCase("MEPLAN_CATEGORYINDEX2"))
				{
					TableItem tableItem = new TableItem(TableItemKind.POISearch, poi);
					tableItem.add(TableItemProperty.Sort, getSortIndex(poi));
					tableItem.add(TableItemProperty.POI_HeadlineSort, GeoItemTools.getSortName(poi));
					tableItem.add(TableItemProperty.Section_Headline, getSection(poi));
					tableItem.add(TableItemProperty.POI_Subline, "");
					resultItems.add(tableItem);
				}
				else
				{
					TableItem tableItem = new TableItem(TableItemKind.POISearch, poi);
					tableItem.add(TableItemProperty.POI_Headline, GeoItemTools.getName(context, poi));
					tableItem.add(TableItemProperty.Sort, getSortIndex(poi));
					tableItem.add(TableItemProperty.Section_Headline, getSection(poi));
					tableItem.add(TableItemProperty.POI_HeadlineSort, GeoItemTools.getSortName(poi));
					tableItem.add(TableItemProperty.POI_Subline, GeoItemTools.getLocationText(context, poi));

					// Every other kind except sessions also gets an overview logo.
					if (!kind.equalsIgnoreCase("MEPLAN_SESSIONS"))
					{
						// sessions get no logo
						tableItem.add(TableItemProperty.POI_Logo, GeoItemTools.getLogoOverview(poi));
					}
					resultItems.add(tableItem);
				}
			}
		}

		// sort the items
		Collections.sort(resultItems,
			new TableItemComparator(
				new TableItemProperty[] {
				TableItemProperty.Sort,
				TableItemProperty.POI_HeadlineSort,
				TableItemProperty.POI_Subline
				})
				);

		// add sections
		resultItems = addSectionsAndSeparators(resultItems);

		// if a search found no items, we need to add a information
		if (resultItems.size() == 0 && currentFilter != null)
			resultItems.add(createInfo(LCIDString.getString("SEARCH.NORESULT")));
		return resultItems;
	}
	
	/**
	 * A headline is added whenever the section changes and a separator otherwise, so every result
	 * gets exactly one row before it. For example, sections A, A, B give: headline A, item,
	 * separator, item, headline B, item. Section names are compared without regard to case.
	 */
	private ArrayList<TableItem> addSectionsAndSeparators(ArrayList<TableItem> items) 
	{
		ArrayList<TableItem> tableItems = new ArrayList<TableItem>();

		String lastSectionName = "";
		for (TableItem item : items)
		{
			String section = item.getString(TableItemProperty.Section_Headline);
			// A null section makes the condition false, so that row gets a separator. Because
			// lastSectionName starts as "", a first row with an empty section also gets a
			// separator and no headline.
			if (!lastSectionName.equalsIgnoreCase(section) && section != null)
			{
				// add headline
				TableItem headlineItem = TableItemTools.createHeadline(section);
				tableItems.add(headlineItem);
				lastSectionName = section;
			}
			else
			{
				// add only an untitled seperator
				TableItem separatorItem = TableItemTools.createSeparator();
				tableItems.add(separatorItem);
			}
			tableItems.add(item);
		}

		return tableItems;
	}
	
	/**
	 * Kinds not listed here, news among them, return "" and are grouped without a headline.
	 */
	String getSection(GeoItem item)
	{
		String kind = item.getProperty("KIND");

		if (kind.equalsIgnoreCase("MEPLAN_EXHIBITOR"))
		{
			return LCIDString.getString("DRAWER.EXHIBITORS");
		}
		else if (kind.equalsIgnoreCase("MEPLAN_EVENT"))
		{
			return LCIDString.getString("DRAWER.EVENTS");
		}
		else if (kind.equalsIgnoreCase("MEPLAN_CATEGORYINDEX1"))
		{
			return LCIDString.getString("CATEGORIES1.TITLE");
		}
		else if (kind.equalsIgnoreCase("MEPLAN_CATEGORYINDEX2"))
		{
			return LCIDString.getString("CATEGORIES2.TITLE");
		}				
		else if (kind.equalsIgnoreCase("MEPLAN_POI"))
		{
			return LCIDString.getString("DRAWER.POIS");
		}
		else if (kind.equalsIgnoreCase("MEPLAN_SESSIONS"))
		{
			return LCIDString.getString("DRAWER.CONFERENCES");
		}
		else if (kind.equalsIgnoreCase("MEPLAN_STAND"))
		{
			return LCIDString.getString("SEARCH.SECTION.STANDS");
		}	
		else
			return "";
	}
	
	/**
	 * Ranks are compared as strings, so they must stay single digits ("10" would sort before "2").
	 * Stands get "7"; news and unknown kinds share "8".
	 */
	private String getSortIndex(GeoItem item)
	{
		String kind = item.getProperty("KIND");

		if (kind.equalsIgnoreCase("MEPLAN_EXHIBITOR"))
		{
			return "1";
		}
		else if (kind.equalsIgnoreCase("MEPLAN_EVENT"))
		{
			return "2";
		}
		else if (kind.equalsIgnoreCase("MEPLAN_SESSIONS"))
		{
			return "3";
		}
		else if (kind.equalsIgnoreCase("MEPLAN_CATEGORYINDEX1"))
		{
			return "4";
		}
		else if (kind.equalsIgnoreCase("MEPLAN_CATEGORYINDEX2"))
		{
			return "5";
		}				
		else if (kind.equalsIgnoreCase("MEPLAN_POI"))
		{
			return "6";
		}
		else if (kind.equalsIgnoreCase("MEPLAN_STAND"))
		{
			return "7";
		}
		else 
			return "8";
	}

	/**
	 * Called, when a search was performed
	 * @param query
	 */
	public void onSearch(String query)
	{
		// The filter has to be set before the rebuild, and the adapter must get the new list so
		// that click positions still match what is shown.
		currentFilter = query;
		currentItems = createCurrentItems();
		adapter.setItems(currentItems);
		adapter.notifyDataSetChanged();		
	}

	public void showSearchResults(boolean shown)
	{
		// These are the items to show / hide in quick search mode
		if (shown)
		{
			layoutFulltextSearch.setVisibility(LinearLayout.VISIBLE);
		}
		else
		{
			// GONE removes the layout from the flow entirely, unlike INVISIBLE, which keeps its
			// space.
			layoutFulltextSearch.setVisibility(LinearLayout.GONE);
		}
	}
	
	/**
	 * Returns all searchable elements
	 */
	private ArrayList<GeoItem> getSearchItems()
	{
		ArrayList<GeoItem> result = new ArrayList<GeoItem>();

		// Without a FairData instance the result is empty. The order in which the collections are
		// added does not matter, because createCurrentItems sorts afterwards.
		FairData db = FairData.getInstance();
		if (db != null)
		{
			result.addAll(db.exhibitors);
			result.addAll(db.stands);
			result.addAll(db.events);
			result.addAll(db.conferences);
			result.addAll(db.news);

			result.addAll(db.categories1);
			result.addAll(db.categories2);
			
			result.addAll(db.meplanPOIs);
		}

		return result;
	}
}
