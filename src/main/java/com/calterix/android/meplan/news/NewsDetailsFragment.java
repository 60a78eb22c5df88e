/*
 * Shows one news item as a vertical list of rows: picture gallery, headline, teaser, description
 * and a "more" link. Each row appears only when the item has a non-empty value for its property.
 * The item is fixed at construction, and show() builds the fragment and pushes it as a child. The
 * link row carries the key "URL" as its object, and onItemClicked uses that key to find the row
 * and then opens the item's URL in a WebFragment.
 */
package com.calterix.android.meplan.news;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.geoitems.GeoPosItem;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.data.LCIDString;
import com.calterix.android.meplan.fragments.FairFragment;
import com.calterix.android.meplan.fragments.FragmentTools;
import com.calterix.android.meplan.tableview.TableAdapter;
import com.calterix.android.meplan.tableview.TableItem;
import com.calterix.android.meplan.tableview.TableItemKind;
import com.calterix.android.meplan.tableview.TableItemTools;
import com.calterix.android.meplan.web.WebFragment;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class NewsDetailsFragment extends FairFragment {

	private View rootView;
	private ListView listItems;
	private TableAdapter adapter;
	private ArrayList<TableItem> currentItems = null;
	private final GeoItem geoItem;

	public NewsDetailsFragment(GeoPosItem geoItem) {
		this.geoItem = geoItem;
		// The news headline becomes the sub-page name only when the item has a NAME.
		if (geoItem.hasProperty("NAME"))
			setSubPageName(geoItem.getProperty("NAME"));
	}

	/**
	 * The row order is fixed. Example: an item with only NAME and URL gives headline, separator,
	 * link, separator.
	 */
	protected ArrayList<TableItem> createCurrentItems() {
		ArrayList<TableItem> result = new ArrayList<TableItem>();

		if (hasProperty("IMAGE")) {
			result.add(TableItemTools.createPictureGalery(geoItem.getProperty("IMAGE"), true));
		}

		if (hasProperty("NAME")) {
			result.add(TableItemTools.createNewsHeadlineItem(geoItem.getProperty("NAME")));
		}

		if (hasProperty("TEASER")) {
			result.add(TableItemTools.createNewsTeaserItem(geoItem.getProperty("TEASER")));
		}

		if (hasProperty("DESCRIPTION")) {
			result.add(TableItemTools.createDescriptionItem(geoItem.getProperty("DESCRIPTION"), true));
		}

		if (hasProperty("URL")) {
			result.add(TableItemTools.createSeparator());
			// The row's object is the property key "URL", not the address; onItemClicked reads the
			// address from the item when the row is tapped.
			result.add(TableItemTools.createLink(LCIDString.getString("NEWSDETAILS.MORE"), R.drawable.icon_overflow, "URL"));
			result.add(TableItemTools.createSeparator());
		}

		return result;
	}

	@Override
	public String getTitle(Context context) {
		return LCIDString.getString("NEWS.TITLE");
	}

	/**
	 * A property counts as present only when its value is non-empty, so an empty string hides that
	 * row.
	 */
	protected boolean hasProperty(String key) {
		return geoItem.getProperty(key).length() != 0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_news, container, false);
		getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);

		listItems = (ListView) rootView.findViewById(R.id.listItems);
		listItems.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onItemClicked(position);
			}
		});

		currentItems = createCurrentItems();
		adapter = new TableAdapter(getActivity(), currentItems);
		listItems.setAdapter(adapter);
		return rootView;
	}

	public static void show(GeoPosItem geoItem) {
		NewsDetailsFragment detailsFragment = new NewsDetailsFragment(geoItem);
		FragmentTools.pushChild(detailsFragment);
	}

	protected void onItemClicked(int position) {
		TableItem tableItem = currentItems.get(position);
		if (tableItem.itemKind == TableItemKind.Link) {
			String link = (String) tableItem.obj;
			// This matches, ignoring case, the key that createCurrentItems stored on the link row.
			if (link.equalsIgnoreCase("URL")) {
				String url = geoItem.getProperty("URL");
				WebFragment webFragment = new WebFragment("", url, null);
				FragmentTools.pushChild(webFragment);
			}
		}
	}
}
