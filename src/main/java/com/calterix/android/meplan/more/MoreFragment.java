/*
 * Lists the fair's visitor-information items, sorted and grouped under category headings, and
 * opens the one the user taps. createCurrentItems turns the shared visitorInfos list into the flat
 * rows shown by the TableAdapter. onItemClicked looks the tapped position up in that same list, so
 * currentItems must stay the list that was given to the adapter. A tapped item with a URL opens in
 * a WebFragment, and an item with CONTENT but no URL opens in an HTMLFragment.
 */
package com.calterix.android.meplan.more;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.geoitems.GeoItemComparator;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.data.FairData;
import com.calterix.android.meplan.data.LCIDString;
import com.calterix.android.meplan.fragments.FairFragment;
import com.calterix.android.meplan.fragments.FragmentTools;
import com.calterix.android.meplan.tableview.TableAdapter;
import com.calterix.android.meplan.tableview.TableItem;
import com.calterix.android.meplan.tableview.TableItemKind;
import com.calterix.android.meplan.tableview.TableItemTools;
import com.calterix.android.meplan.web.WebFragment;

import java.util.ArrayList;

public class MoreFragment extends FairFragment {

	private View rootView;
	private ListView listItems;
	private TableAdapter adapter;
	private ArrayList<TableItem> currentItems = null;

	public MoreFragment() {
		super(R.id.fragmentMore, "More");
	}

	@Override
	public String getTitle(Context context) {
		return LCIDString.getString("DRAWER.VISITORINFO");
	}

	/**
	 * Items without a CATEGORY property go into the section named "".
	 */
	protected String getSectionName(GeoItem geoItem) {
		return geoItem.hasProperty("CATEGORY") ? geoItem.getProperty("CATEGORY") : "";
	}

	/**
	 * A heading is added whenever the category changes, compared ignoring case, and a separator
	 * goes between items of the same category. Example: categories A, a, B give heading A, link,
	 * separator, link, heading B, link. Because lastSectionName starts as "", items with no
	 * category at the start get a separator rather than a heading.
	 */
	protected ArrayList<TableItem> createCurrentItems() {
		ArrayList<TableItem> result = new ArrayList<TableItem>();
		ArrayList<GeoItem> currentItems = FairData.getInstance().visitorInfos;

		GeoItemComparator geoItemComparator = new GeoItemComparator(new String[] { "SORT" });
		// The comparator is given the shared visitorInfos list itself, not a copy of it.
		geoItemComparator.sort(currentItems);

		String lastSectionName = "";
		for (GeoItem item : currentItems) {
			String sectionName = getSectionName(item);
			if (!lastSectionName.equalsIgnoreCase(sectionName)) {
				result.add(TableItemTools.createListSection(sectionName));
				lastSectionName = sectionName;
			} else {
				result.add(TableItemTools.createSeparator());
			}

			result.add(TableItemTools.createLink(item.getProperty("NAME"), item));
		}

		return result;
	}

	protected void onItemClicked(int position) {
		// The position indexes all rows, headings and separators included, and only Link rows
		// react to a tap.
		TableItem tableItem = currentItems.get(position);
		if (tableItem.itemKind == TableItemKind.Link) {
			GeoItem item = (GeoItem) tableItem.obj;
			// URL takes precedence over CONTENT. An item with a URL but an empty NAME does
			// nothing, and it does not fall through to its CONTENT.
			if (item.getProperty("URL").length() != 0) {
				String url = item.getProperty("URL");
				String title = item.getProperty("NAME");
				if (title != null && title.length() > 0) {
					if (url != null && url.length() > 0) {
						WebFragment webFragment = new WebFragment("", url, null);
						FragmentTools.pushChild(webFragment);
					}
				}
			} else if (item.getProperty("CONTENT").length() != 0) {
				String name = item.getProperty("NAME");
				String content = item.getProperty("CONTENT");
				String googleAnalytics = item.getProperty("GOOGLEANALYTICS");
				HTMLFragment fragment = new HTMLFragment(name, content,
						googleAnalytics, null);
				FragmentTools.pushChild(fragment);

			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_more, container, false);
		getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);

		listItems = (ListView) rootView.findViewById(R.id.listItems);
		listItems.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				onItemClicked(position);
			}
		});

		// Rows are built once for each view creation, and nothing here rebuilds them later.
		currentItems = createCurrentItems();
		adapter = new TableAdapter(getActivity(), currentItems);
		listItems.setAdapter(adapter);

		return rootView;
	}

}
