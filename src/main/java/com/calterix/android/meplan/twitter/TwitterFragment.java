/*
 * Shows tweets for the configured account or hashtag as a list, with a separator after each tweet.
 * onCreateView reads both names from the social media config, builds the tabs and an initially
 * empty adapter, then starts the first load. Each tab switch creates a new loader. onTweetsLoaded
 * accepts results only from the latest loader, rebuilds the rows and refreshes the adapter.
 * Clicking a tweet opens it in a child WebFragment.
 */
package com.calterix.android.meplan.twitter;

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
import com.calterix.android.meplan.fragments.FragmentTools;
import com.calterix.android.meplan.general.ITabBarListener;
import com.calterix.android.meplan.general.TabBarCtrl;
import com.calterix.android.meplan.tableview.TableAdapter;
import com.calterix.android.meplan.tableview.TableItem;
import com.calterix.android.meplan.tableview.TableItemKind;
import com.calterix.android.meplan.tableview.TableItemTools;
import com.calterix.android.meplan.web.WebFragment;

import java.util.ArrayList;

public class TwitterFragment extends FairFragment implements ITwitterLoader,
		ITabBarListener {
	private View rootView;
	private ArrayList<TableItem> currentItems = null;
	private TableAdapter adapter;

	private ArrayList<GeoItem> source = new ArrayList<>();

	private boolean firstTimeInit = true;

	private String twitterName;
	private String twitterHashTag;

	private ListView listItems;

	private TabBarCtrl tabBarCtrl;

	private TwitterLoader twitterLoader;

	public TwitterFragment() {
		super(R.id.fragmentTwitter, "Twitter");
	}

	@Override
	public String getTitle(Context context) {
		return LCIDString.getString("DRAWER.TWITTER");
	}

	/**
	 * Rows alternate between tweet and separator, so tweet i sits at position 2i and every odd
	 * position is a separator; onItemClicked indexes into this same list.
	 */
	protected ArrayList<TableItem> createCurrentItems() {
		ArrayList<TableItem> result = new ArrayList<TableItem>();

		// for each tweet
		for (GeoItem item : source) {

			// add to results
			TableItem tableItem = new TableItem(TableItemKind.TwitterItem, item);
			result.add(tableItem);

			// add a separator after each item
			result.add(TableItemTools.createSeparator());
		}

		return result;
	}

	/**
	 * Replacing the field is what makes onTweetsLoaded ignore results still arriving from earlier
	 * loaders.
	 */
	protected void onRefresh(boolean hashTags) {
		twitterLoader = new TwitterLoader(getActivity(), twitterName,
				twitterHashTag);
		twitterLoader.setDelegate(this);
		twitterLoader.load(getActivity(), hashTags);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_twitter, container, false);

		MainActivity mainActivity = MainActivity.getInstance();

		twitterName = FairData.getInstance().socialMediaItem.getProperty("TWITTER-NAME");
		twitterHashTag = FairData.getInstance().socialMediaItem.getProperty("TWITTER-HASHTAG");

		initTabs();
		listItems = (ListView) rootView.findViewById(R.id.listItems);
		listItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				onItemClicked(position);
			}
		});

		// source is still empty here, so the list shows nothing until the first load returns.
		currentItems = createCurrentItems();
		adapter = new TableAdapter(mainActivity, currentItems);
		listItems.setAdapter(adapter);

		// The first load always fetches the account timeline, which matches tab 0.
		onRefresh(false);
		firstTimeInit = false;

		return rootView;
	}

	public void initTabs() {
		tabBarCtrl = (TabBarCtrl) rootView.findViewById(R.id.tabBarCtrl);
		tabBarCtrl.setListener(this);
		// The tags 0 and 1 are the values that onTabSelected later receives to choose between the
		// account timeline and the hashtag search.
		tabBarCtrl.add("@" + twitterName, 0);
		// The hashtag tab is added only for a non-empty hashtag, so without one the bar holds only
		// the account tab.
		if (twitterHashTag != null && twitterHashTag.length() > 0) {
			tabBarCtrl.add("#" + twitterHashTag, 1);
		}
	}

	protected void onItemClicked(int position) {
		// open the clicked url within an extra WebFragment
		TableItem tableItem = currentItems.get(position);

		// Rows whose obj is not a GeoItem do nothing when clicked.
		if (tableItem.obj != null && tableItem.obj instanceof GeoItem) {
			GeoItem geoItem = (GeoItem) tableItem.obj;
			String name = geoItem.getProperty("SCREEN_NAME");
			String id = geoItem.getProperty("ID");

			try {
				// if the official Twitter-App is installed, display the message
				// natively . . .
				MainActivity.getInstance().getPackageManager().getPackageInfo("com.twitter.android", 0);
				String url = "twitter://status?id=" + id;
				WebFragment webFragment = new WebFragment("", url, null);
				FragmentTools.pushChild(webFragment);
			} catch (Exception e) {
				// . . . otherwise use the browser
				String url = "http://www.twitter.com/" + name + "/status/" + id;
				WebFragment webFragment = new WebFragment("", url, null);
				FragmentTools.pushChild(webFragment);
			}
		}
	}

	@Override
	public void onTweetsLoaded(TwitterLoader twitterLoader,
			ArrayList<GeoItem> result) {
		// A null result keeps the current list. A result from a loader that a later tab switch
		// replaced is dropped, so a slow earlier request cannot overwrite newer tweets.
		if (result != null && twitterLoader == this.twitterLoader) {
			source = result;
			currentItems = createCurrentItems();
			adapter.setItems(currentItems);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onTabSelected(Object tag) {
		// handle tag change
		Integer i = (Integer) tag;
		// Tag 1 runs the hashtag search; any other integer loads the account timeline.
		onRefresh(i == 1);
	}
}
