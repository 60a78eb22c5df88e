/*
 * Detail page for a single POI. It shows a header, then a picture gallery, location, description
 * and web-link section, each added only when its property is non-empty. Tapping the link row
 * pushes a WebFragment with the POI's URL. The rows are built once in onCreateView and, unlike the
 * list screens, are not refreshed by broadcasts.
 */
package com.calterix.android.meplan.pois;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
public class POIDetailsFragment extends FairFragment
{

	private ListView listItems;
	private View rootView;
	
	private ArrayList<TableItem> currentItems = null;
	private final GeoItem geoItem;

	/**
	 * The NAME property, when present, becomes the sub-page name.
	 */
	public POIDetailsFragment(GeoPosItem geoItem)
	{
		this.geoItem = geoItem;
		
		if (geoItem.hasProperty("NAME"))
			setSubPageName(geoItem.getProperty("NAME"));
	}

	protected TableItem createHeaderItem()
	{
		return new TableItem(TableItemKind.POIHeader, geoItem);
	}

	/**
	 * Rows always come in this order: header, full separator, gallery with branding line,
	 * location, description, link.
	 */
	protected ArrayList<TableItem> createCurrentItems()
	{
		ArrayList<TableItem> result = new ArrayList<TableItem>();

		result.add(createHeaderItem());

		result.add(TableItemTools.createFullSeparator(true));

		// A section is added only when its value is non-empty, so an empty string hides it.
		if (hasProperty("THUMBS")) {
			result.add(TableItemTools.createPictureGalery(geoItem.getProperty("THUMBS"), false));
			result.add(new TableItem(TableItemKind.BrandingLine, null));
		}
		
		if (hasProperty("LOCATION")) {
			result.add(TableItemTools.createListSectionNoColor(LCIDString.getString("POIDETAILS.ATTHEEXHIBITION")));
			result.add(TableItemTools.createDetailsItem(LCIDString.getString("POIDETAILS.LOCATION"), geoItem.getProperty("LOCATION"), true));
		}

		
		
		if (hasProperty("DESCRIPTION")) {
			result.add(TableItemTools.createListSectionNoColor(LCIDString.getString("POIDETAILS.DESCRIPTION")));
			result.add(TableItemTools.createDescriptionItem(geoItem.getProperty("DESCRIPTION"), true));
		}
			
		if (hasProperty("URL")) {
			result.add(TableItemTools.createListSectionNoColor(LCIDString.getString("POIDETAILS.MORE")));
			// The link row holds the key "URL", not the address; onItemClicked matches that key
			// and reads the address when tapped.
			result.add(TableItemTools.createLink(LCIDString.getString("POIDETAILS.WEB"), "URL"));
		}

		
		return result;
	}

	/**
	 * Falls back to an empty title when the POI has no NAME.
	 */
	@Override
	public String getTitle(Context context)
	{
		String title = "";
		if (geoItem.hasProperty("NAME"))
			title = geoItem.getProperty("NAME");
		return title;
	}
	
	protected boolean hasProperty(String key)
	{
		return (geoItem.getProperty(key).length() != 0);
	}

	protected void onItemClicked(int position)
	{
		TableItem tableItem = currentItems.get(position);

		// Only a Link row whose object is "URL" (case ignored) reacts. Taps on other rows do
		// nothing.
		if ((tableItem.itemKind == TableItemKind.Link)&&(((String) tableItem.obj).equalsIgnoreCase("URL")))
		{
			String url = geoItem.getProperty("URL");

			// The web page opens with an empty title and the POI's URL.
			WebFragment webFragment = new WebFragment("", url, null);
			FragmentTools.pushChild(webFragment);

		}
	}

	private TableAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Reuses the news layout, which must contain the listItems view.
		rootView = inflater.inflate(R.layout.fragment_news, container, false);

		// Turns on the action bar's up arrow for this detail page.
		getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
		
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
		adapter = new TableAdapter(getActivity(), currentItems);
		listItems.setAdapter(adapter);

		return rootView;
	}

	/**
	 * Pushes a new detail page for the given POI as a child fragment.
	 */
	public static void show(GeoPosItem poi)
	{
		FragmentTools.pushChild(new POIDetailsFragment(poi));
	}

}
