/*
 * Shows one exhibitor as a scrollable table of rows. show() pushes a new instance onto the child
 * fragment stack, and onCreateView builds the row list once through createCurrentItems and hands
 * that same list to a TableAdapter. Rows are built from the item's properties in a fixed order:
 * header, optional gallery, stands, description, contact, social media, then a "more" block. A
 * click arrives as a list position that indexes currentItems, and each Link row's tag string
 * selects an on... handler, which may push a further fragment.
 */
package com.calterix.android.meplan.exhibitors;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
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
import com.calterix.android.meplan.categories.CategoryCollectionFragment;
import com.calterix.android.meplan.categories.CategorySource;
import com.calterix.android.meplan.data.FairData;
import com.calterix.android.meplan.data.LCIDString;
import com.calterix.android.meplan.fragments.FairFragment;
import com.calterix.android.meplan.fragments.FragmentTools;
import com.calterix.android.meplan.tableview.TableAdapter;
import com.calterix.android.meplan.tableview.TableItem;
import com.calterix.android.meplan.tableview.TableItemKind;
import com.calterix.android.meplan.tableview.TableItemProperty;
import com.calterix.android.meplan.tableview.TableItemTools;
import com.calterix.android.meplan.web.WebFragment;

import java.util.ArrayList;

/**
 * The fragment takes its exhibitor through a constructor argument rather than a no-argument
 * constructor, which lint's ValidFragment check would flag; the annotation silences that check.
 */
@SuppressLint("ValidFragment")
public class ExhibitorDetailsFragment extends FairFragment  {
	
	// data
	private final GeoItem geoItem;
	/**
	 * Rows in display order, assigned in onCreateView and read by onItemClicked, so a position
	 * here must be the same position the adapter shows.
	 */
	private ArrayList<TableItem> currentItems = null;

	// views
	private View rootView;

    private TableAdapter adapter;
	private ListView listItems;

	/**
	 * Entry point for other screens: it wraps the item in a new fragment and pushes it as a child.
	 */
	public static void show(GeoPosItem poi) {
		FairFragment exContainer = new ExhibitorDetailsFragment(poi);
		FragmentTools.pushChild(exContainer);
	}
	
	/**
	 * The sub-page name is set only when the item has a NAME property; otherwise it is left as it
	 * was.
	 */
	public ExhibitorDetailsFragment(GeoPosItem poi) {
		geoItem = poi;

		if (poi.hasProperty("NAME")) {
			setSubPageName(poi.getProperty("NAME"));
		}
	}
	
	@Override
	public String getTitle(Context context) {
		// The title is the same localized string for every exhibitor, and the context is not used.
		return LCIDString.getString("EXHIBITOR.TITLE");
	}

	/**
	 * A property counts as present only when getProperty returns a non-empty string.
	 */
	protected boolean hasProperty(String prop) {
		return geoItem.getProperty(prop).length() != 0;
	}

	/**
	 * Decides whether the MORE section header is emitted. hasEvents and hasNews return false in
	 * this class, so only categories can turn it on unless a subclass overrides them.
	 */
	protected boolean supportsMore() {
		return  hasCategories1() ||
				hasCategories2() ||
				hasEvents() ||
				hasNews();
	}

	protected ArrayList<TableItem> createCurrentItems() {
		ArrayList<TableItem> result = new ArrayList<TableItem>();

		// create exhibitor header
		result.add(createExhibitorHeaderItem());
		// Each block ends with a branding line that divides it from the next block.
		result.add(new TableItem(TableItemKind.BrandingLine,null));

		// create picture gallery (if thumbs are set)
		if (hasProperty("THUMBS")) {
			result.add(TableItemTools.createPictureGalery(geoItem.getProperty("THUMBS"), false));
			result.add(new TableItem(TableItemKind.BrandingLine,null));
		}

		// stands
		result.add(TableItemTools.createListSectionNoColor(LCIDString.getString("EXHIBITORDETAILS.STANDS")));
		
		// String.split always returns at least one element, so an empty STAND value still produces
		// a single entry with an empty stand name.
		String[] stands = geoItem.getProperty("STAND").split(";");
		if (stands.length != 0) {
			int cnt = 0;
			for (String stand : stands) {
				String headline = LCIDString.getString("EXHIBITORDETAILS.STAND");
				// The row shows the LOCATION of a matching location when one is found by stand
				// name; otherwise it shows the generic localized stand label.
				final GeoItem standItem = FairData.getInstance().findLocationByName(stand);
				if (standItem != null) {
					headline = standItem.getProperty("LOCATION");
				}
				result.add(TableItemTools.createLocationLinkItem(headline, stand));
				// Places a separator between stands but not after the last one. For "A1;B2;C3"
				// (length 3), separators follow A1 and B2, and C3 gets none because cnt has
				// reached 2.
				if (cnt < stands.length-1) {
					result.add(TableItemTools.createSeparator());
					cnt += 1;
				}
			}
		} 

		// description
		if (hasProperty("DESCRIPTION")) {
			result.add(TableItemTools.createListSectionNoColor(LCIDString.getString("EXHIBITORDETAILS.DESCRIPTION")));
			result.add(TableItemTools.createDescriptionItem(geoItem.getProperty("DESCRIPTION"), true));			
		}

		// contact
		result.add(TableItemTools.createListSectionNoColor(LCIDString.getString("EXHIBITORDETAILS.CONTACT")));
		
		// url
		if (hasProperty("URL")) {
			// This row is built by hand rather than through createDetailsItem so that the URL can
			// use the DetailsURLItem kind and be marked active.
			final TableItem item = new TableItem(TableItemKind.DetailsURLItem,null);
			item.add(TableItemProperty.Details_Subheadline, LCIDString.getString("EXHIBITORDETAILS.URL"));
			item.add(TableItemProperty.Details_Copy, geoItem.getProperty("URL"));
			item.add(TableItemProperty.Details_Active, true);
			result.add(item);
			
			// seperator 
			result.add(TableItemTools.createSeparator());
		}
		
		// email
		if (hasProperty("EMAIL")) {
			result.add(TableItemTools.createDetailsItem(LCIDString.getString("EXHIBITORDETAILS.EMAIL"), geoItem.getProperty("EMAIL"), true));			
			
			// seperator 
			result.add(TableItemTools.createSeparator());
		}

		// phone
		if (hasProperty("PHONE")) {
			result.add(TableItemTools.createDetailsItem(LCIDString.getString("EXHIBITORDETAILS.PHONE"), geoItem.getProperty("PHONE"), true));			
			// A separator is added only when another contact row follows it, either fax or a
			// street-and-city address.
			if (hasProperty("FAX") || (hasProperty("STREET") && hasProperty("CITY"))) {
				// seperator 
				result.add(TableItemTools.createSeparator());			
			}
		}

		// fax
		if (hasProperty("FAX")) {
			result.add(TableItemTools.createDetailsItem(LCIDString.getString("EXHIBITORDETAILS.FAX"), geoItem.getProperty("FAX"), false));
			
			// seperator 
			if (hasProperty("STREET") && hasProperty("CITY")) {
				result.add(TableItemTools.createSeparator());
			}
		}
		
		// address
		if (hasProperty("STREET") && hasProperty("CITY") && hasProperty("COUNTRY")) {
			result.add(TableItemTools.createDetailsItem(LCIDString.getString("EXHIBITORDETAILS.ADDRESS"), geoItem.getProperty("STREET") + "\n" + geoItem.getProperty("CITYCODE") + " " + geoItem.getProperty("CITY") + "\n" + geoItem.getProperty("COUNTRY"), false));
		} else if (hasProperty("STREET") && hasProperty("CITY")) {
			// Both address forms need STREET and CITY, and COUNTRY adds a third line only when it
			// is set. CITYCODE is inserted without a check, so an empty code leaves a leading
			// space before the city.
			result.add(TableItemTools.createDetailsItem(LCIDString.getString("EXHIBITORDETAILS.ADDRESS"), geoItem.getProperty("STREET") + "\n" + geoItem.getProperty("CITYCODE") + " " + geoItem.getProperty("CITY"), false));
		}

		// social media
		if (hasSocialMedia()) {
			
			result.add(TableItemTools.createListSectionNoColor(LCIDString.getString("SOCIAL.MEDIA")));
			
			// The first social link that is added gets no separator, and once one has been added
			// the flag stays true, so each later link gets a separator before it. With only URL2
			// and URL4 set, URL2 appears bare and URL4 is preceded by a separator.
			boolean hasSeparator = false;
			if (addSocialMedia("SOCIAL.MEDIA.URL1", result, hasSeparator) || hasSeparator) {
				hasSeparator = true;
			}
			if (addSocialMedia("SOCIAL.MEDIA.URL2", result, hasSeparator) || hasSeparator) {
				hasSeparator = true;
			}
			if (addSocialMedia("SOCIAL.MEDIA.URL3", result, hasSeparator) || hasSeparator) {
				hasSeparator = true;
			}
			if (addSocialMedia("SOCIAL.MEDIA.URL4", result, hasSeparator) || hasSeparator) {
				hasSeparator = true;
			}
			if (addSocialMedia("SOCIAL.MEDIA.URL5", result, hasSeparator) || hasSeparator) {
				hasSeparator = true;
			}
			if (addSocialMedia("SOCIAL.MEDIA.URL6", result, hasSeparator) || hasSeparator) {
				hasSeparator = true;
			}
			
			// The app link gets a separator only if some social link came before it.
			if (hasApp()) {
				if (hasSeparator) {
					result.add(TableItemTools.createSeparator());
				}
				result.add(TableItemTools.createLink(LCIDString.getString("EXHIBITORDETAILS.EXHIBITORAPP"), "APP"));
			}
		}

		// more
		if (supportsMore()) {
			// One header covers all four optional links below, and each of those links carries its
			// own trailing separator, including the last one.
			result.add(TableItemTools.createListSectionNoColor(LCIDString.getString("EXHIBITORDETAILS.MORE")));
		}

		// categories 1
		if (hasCategories1()) {
			// The tag string passed to createLink is what onItemClicked matches to choose the
			// handler.
			result.add(TableItemTools.createLink(LCIDString.getString("EXHIBITORDETAILS.CATEGORIES1"), "CATEGORIES1"));
			result.add(TableItemTools.createSeparator());
		}
		// categories 2
		if (hasCategories2()) {
			result.add(TableItemTools.createLink(LCIDString.getString("EXHIBITORDETAILS.CATEGORIES2"), "CATEGORIES2"));
			result.add(TableItemTools.createSeparator());
		}
		// events
		if (hasEvents()) {
			result.add(TableItemTools.createLink(LCIDString.getString("EXHIBITORDETAILS.EVENTS"), "EVENTS"));
			result.add(TableItemTools.createSeparator());
		}
		// news
		if (hasNews()) {
			result.add(TableItemTools.createLink(LCIDString.getString("EXHIBITORDETAILS.NEWS"), "NEWS"));
			result.add(TableItemTools.createSeparator());
		}

		return result;
	}

	/**
	 * Adds a link only for a non-empty property and puts the separator before it, not after. It
	 * returns whether a link was added so that the caller can track the separator state.
	 */
	private boolean addSocialMedia(String propName, ArrayList<TableItem> result, boolean hasSep) {
		boolean didAdd = false;
		if (geoItem.hasProperty(propName) && geoItem.getProperty(propName).length() > 0) {
			if (hasSep) {
				result.add(TableItemTools.createSeparator());
			}
			result.add(TableItemTools.createLink(LCIDString.getString(propName), propName));
			didAdd = true;
		}
		return didAdd;
	}

	protected TableItem createExhibitorHeaderItem() {
		return new TableItem(TableItemKind.ExhibitorHeader,geoItem);
	}

	protected boolean hasApp() {
		return hasProperty("APPURL-ANDROID");
	}

	/**
	 * The app URL alone is enough to open the social media section.
	 */
	protected boolean hasSocialMedia() {
		return hasApp() ||
			   hasProperty("SOCIAL.MEDIA.URL1") ||
			   hasProperty("SOCIAL.MEDIA.URL2") ||
			   hasProperty("SOCIAL.MEDIA.URL3") ||
			   hasProperty("SOCIAL.MEDIA.URL4") ||
			   hasProperty("SOCIAL.MEDIA.URL5") ||
			   hasProperty("SOCIAL.MEDIA.URL6"); 
	}

	protected boolean hasCategories1() {
		// The categories are recomputed by a full scan on every call, including once from
		// supportsMore and again when the links are built.
		return ExhibitorTools.getCategoriesOfExhibitor(geoItem, CategorySource.Categories1).size() != 0;
	}
	
	protected boolean hasCategories2() {
		return ExhibitorTools.getCategoriesOfExhibitor(geoItem, CategorySource.Categories2).size() != 0;
	}
	
	protected boolean hasEvents() {
		return false;
	}
	
	protected boolean hasNews() {
		return false;
	}

	// on more functions
	protected void onCategories1() {
		// The category screen is titled with the exhibitor's name and receives only the categories
		// that reference this exhibitor.
		ArrayList<GeoItem> categories = ExhibitorTools.getCategoriesOfExhibitor(geoItem, CategorySource.Categories1);
		String title = geoItem.getProperty("NAME");
		FairFragment categoryDetailContainer = new CategoryCollectionFragment(title, categories, CategorySource.Categories1);
		FragmentTools.pushChild(categoryDetailContainer);
	}

	protected void onCategories2() {
		ArrayList<GeoItem> categories = ExhibitorTools.getCategoriesOfExhibitor(geoItem, CategorySource.Categories2);
		String title = geoItem.getProperty("NAME");
		FairFragment categoryDetailContainer = new CategoryCollectionFragment(title, categories, CategorySource.Categories2);
		FragmentTools.pushChild(categoryDetailContainer);
	}

	protected void onEvents() {

	}

	protected void onNews() {
	
	}

	protected void onSocialMedia(String propName) {
		if (geoItem.hasProperty(propName)) {
			String url = geoItem.getProperty(propName);
			if (!url.startsWith("http://") && !url.startsWith("https://")) {
				url = "http://" + url;
			}
			WebFragment webFragment = new WebFragment("",url, null);
			FragmentTools.pushChild(webFragment);
		}
	}
	
	/**
	 * Unlike onSocialMedia, this handler passes the stored URL unchanged, with no scheme prefix
	 * added.
	 */
	protected void onApp() {
		final String propName = "APPURL-ANDROID";
		if (geoItem.hasProperty(propName)) {
			String url = geoItem.getProperty(propName);
			WebFragment webFragment = new WebFragment("", url, null);
			FragmentTools.pushChild(webFragment);
		}
	}

	/**
	 * The index is a position in currentItems, which is the same list the adapter displays.
	 */
	protected void onItemClicked(int index) {		
		final TableItem item = currentItems.get(index);

		// Only Link rows react, and their obj holds the tag string that was given to createLink.
		if (item.itemKind == TableItemKind.Link) {
			String type = (String)item.obj;
			if (type.equalsIgnoreCase("APP")) {				
				onApp();
			} else if (type.equalsIgnoreCase("CATEGORIES1")) {				
				onCategories1();
			} else if (type.equalsIgnoreCase("CATEGORIES2")) {				
				onCategories2();
			} else if (type.equalsIgnoreCase("EVENTS")) {				
				onEvents();
			} else if (type.equalsIgnoreCase("NEWS")) {
				onNews();
			} else if (type.startsWith("SOCIAL.MEDIA.URL")) {
				// A prefix match covers URL1 through URL6, and the full tag is passed on as the
				// property name to open.
				onSocialMedia(type);
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is not attached here because the fragment framework attaches the returned view
		// itself.
		rootView = inflater.inflate(R.layout.fragment_exhibitor, container, false);

		Activity activity = getActivity();
		ActionBar actionBar = activity.getActionBar(); 
		actionBar.setDisplayHomeAsUpEnabled(true);
		
        // Get ListView object from xml
        listItems = (ListView) rootView.findViewById(R.id.listItems);
        listItems.setOnItemClickListener(new OnItemClickListener() {
        	@Override public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
        		onItemClicked(index);
        	}
        });	
        
        // setup data
        currentItems = createCurrentItems();

		// create adapter
        adapter = new TableAdapter(getActivity(), currentItems);
        // The adapter and the click handler share currentItems, so replacing that list without
        // also updating the adapter would make click positions point to the wrong rows.
        listItems.setAdapter(adapter);

		return rootView;
	}

}
