/*
 * Lists the fair's guided tours sorted by category then name, with a header at each new category
 * and separators between tours in the same category; tapping a tour row opens its details.
 * onCreateView builds the rows once with createCurrentItems and keeps them in currentItems, so a
 * click position can be mapped back to the row the adapter shows.
 */
package com.calterix.android.meplan.guidedtours;

import android.content.Context;
import android.os.Bundle;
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
import com.calterix.android.meplan.tableview.TableAdapter;
import com.calterix.android.meplan.tableview.TableItem;
import com.calterix.android.meplan.tableview.TableItemKind;
import com.calterix.android.meplan.tableview.TableItemProperty;
import com.calterix.android.meplan.tableview.TableItemTools;

import java.util.ArrayList;

public class GuidedToursFragment extends FairFragment
{
	private ArrayList<TableItem> currentItems = null;
	private ListView listItems;
	private View rootView;
	private TableAdapter adapter;

	public GuidedToursFragment()
	{
		super(R.id.fragmentGuidedTours, "Guided Tours");
	}

	@Override
	public String getTitle(Context context)
	{
		return LCIDString.getString("DRAWER.GUIDEDTOURS");
	}

	private String getSectionName(GeoItem geoItem)
	{
		// Upper-casing merges categories that differ only in case into one section, and an empty
		// category becomes "-", so a section name is never empty.
		String result = geoItem.getProperty("CATEGORY").toUpperCase();
		if (result.length() == 0)
			result = "-";
		return result;
	}

	protected ArrayList<TableItem> createCurrentItems()
	{
		ArrayList<TableItem> result = new ArrayList<TableItem>();

		// Because section names are never empty, the first tour always opens a new section.
		String lastSectionName = "";

		// The sort runs on this local copy rather than on FairData's shared list.
		ArrayList<GeoItem> geoItems = new ArrayList<GeoItem>();
		geoItems.addAll(FairData.getInstance().guidedTours);

		GeoItemComparator geoItemComparator = new GeoItemComparator(
				new String[] { "CATEGORY", "NAME" });
		geoItemComparator.sort(geoItems);

		for (GeoItem geoItem : geoItems)
		{
			String sectionName = getSectionName(geoItem);
			// A header is added once per run of equal section names, so this relies on the
			// CATEGORY sort keeping each category's tours together; for example, two tours in
			// "Food" give a FOOD header, the first tour, a separator and the second tour.
			if (!lastSectionName.equalsIgnoreCase(sectionName))
			{
				result.add(TableItemTools.createListSection(sectionName));
				lastSectionName = sectionName;
			}
			else
				result.add(TableItemTools.createSeparator());

			TableItem tableItem = new TableItem(TableItemKind.POI, geoItem);
			// Each tour row carries the name of the section it belongs to.
			tableItem.add(TableItemProperty.SectionIndicator, sectionName);
			result.add(tableItem);
		}

		return result;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.fragment_guided_tours, container,
				false);

		MainActivity mainActivity = MainActivity.getInstance();

		listItems = (ListView) rootView.findViewById(R.id.listItems);
		listItems
				.setOnItemClickListener(new ListView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id)
					{
						onItemClicked(position);
					}
				});

		// onItemClicked indexes currentItems by list position, so the adapter must be given this
		// same list.
		currentItems = createCurrentItems();
		adapter = new TableAdapter(mainActivity, currentItems);
		listItems.setAdapter(adapter);

		return rootView;
	}

	protected void onItemClicked(int position)
	{
		TableItem tableItem = currentItems.get(position);
		// Only rows whose object is a GeoItem open details; tour rows were built with their
		// GeoItem at the point where they were added.
		if (tableItem.obj != null && tableItem.obj instanceof GeoItem)
		{
			GeoPosItem geoItem = (GeoPosItem) tableItem.obj;
			GeoItemTools.showDetails(geoItem);
		}

	}

}
