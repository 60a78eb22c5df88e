/*
 * Builds the app's start screen as a list of table items. In order, the list holds a teaser pager,
 * a pager with the latest tweet plus highlighted events and news, and a shuffled grid of
 * highlighted exhibitors. An advertisement banner above the list rotates on a timer driven by a
 * Handler. The list is rebuilt when a data-loaded broadcast arrives or tweets load. The click
 * handler looks rows up in currentItems, so that list and the adapter's items must always be
 * swapped together. onCreateView registers the receiver and clears the detach flag, and
 * onDestroyView unregisters the receiver and sets the flag to stop the rotation.
 */
package com.calterix.android.meplan.live;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.geoitems.GeoItemComparator;
import com.calterix.android.meplan.MainActivity;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.data.FairData;
import com.calterix.android.meplan.data.GeoItemTools;
import com.calterix.android.meplan.data.LCIDString;
import com.calterix.android.meplan.events.EventTools;
import com.calterix.android.meplan.fragments.FairFragment;
import com.calterix.android.meplan.fragments.FragmentTools;
import com.calterix.android.meplan.general.ImageLoader;
import com.calterix.android.meplan.general.ViewPagerForLiveHighlighted;
import com.calterix.android.meplan.general.ViewPagerForTeaser;
import com.calterix.android.meplan.tableview.TableAdapter;
import com.calterix.android.meplan.tableview.TableItem;
import com.calterix.android.meplan.tableview.TableItemKind;
import com.calterix.android.meplan.tableview.TableItemTools;
import com.calterix.android.meplan.twitter.ITwitterLoader;
import com.calterix.android.meplan.twitter.TwitterFragment;
import com.calterix.android.meplan.twitter.TwitterLoader;
import com.calterix.android.meplan.web.WebFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Random;
import java.util.UUID;

@SuppressLint("ValidFragment")
public class LiveFragment extends FairFragment implements ITwitterLoader
{
	private View rootView;

	private ListView listItems;

	private TableAdapter adapter;

	/**
	 * The same list is handed to the adapter; onItemClicked indexes it by list position, so it is
	 * replaced together with adapter.setItems.
	 */
	private ArrayList<TableItem> currentItems = null;

	/**
	 * Static, so the last tweet is kept across fragment instances; it stays null until
	 * onTweetsLoaded gets a non-empty result.
	 */
	private static GeoItem twitterItem = null;

	private TwitterLoader twitterLoader;

	private BroadcastReceiver broadcastReceiver;

	/**
	 * Incremented on each banner tick and used modulo the advertisement count, so a shrinking list
	 * still maps to a valid ad.
	 */
	private int bannerIndex = 0;

	/**
	 * While true, updateBannerImage hides the banner and schedules no further tick; it is reset in
	 * onCreateView.
	 */
	private boolean detachHandlerNextImage = false;

	/**
	 * Kept so pending messages can be removed before a new handler is created, leaving a single
	 * rotation chain.
	 */
	private Handler handlerNextImage = null;

	public LiveFragment()
	{
		super(R.id.fragmentLive, LCIDString.getString("GA.SCREENNAME.HOME"));
	}

	@Override
	public String getTitle(Context context)
	{
		return FairData.getInstance().appConfig.getProperty("NAME");
	}

	/**
	 * True only when the HIGHLIGHTED property exists and equals TRUE, ignoring case.
	 */
	protected boolean isHighlighted(GeoItem item)
	{
		return item.hasProperty("HIGHLIGHTED") && item.getProperty("HIGHLIGHTED").equalsIgnoreCase("TRUE");
	}

	protected boolean hasNews()
	{
		FairData fairData = FairData.getInstance();
		for (GeoItem item : fairData.news)
			if (isHighlighted(item))
				return true;

		return false;
	}

	protected boolean hasEvents()
	{
		FairData fairData = FairData.getInstance();
		for (GeoItem item : fairData.events)
			if (isHighlighted(item))
				return true;

		return false;
	}

	/**
	 * Decides in createCurrentItems whether the featured headline and grid are added at all.
	 */
	protected boolean hasExhibitors()
	{
		FairData fairData = FairData.getInstance();
		for (GeoItem item : fairData.exhibitors)
			if (isHighlighted(item))
				return true;

		return false;
	}

	/**
	 * Keeps highlighted items that have a STARTTIME. Items starting on today's date are kept at
	 * any time of day, including times already past. If none start today, only those on the
	 * earliest future day are kept. Example with no item today: tomorrow 10:00, day-after 09:00,
	 * tomorrow 15:00 gives the two items for tomorrow.
	 */
	protected ArrayList<GeoItem> filterHighlightedAndTodayOrNearestDay(ArrayList<GeoItem> items)
	{
		ArrayList<GeoItem> res = new ArrayList<GeoItem>();
		boolean foundToday = false;
		Date nearestDayDate = null;
		String nearestDayStr = null;
		ArrayList<GeoItem> resNearestDay = new ArrayList<GeoItem>();

		for (GeoItem item : items)
		{
			if (!isHighlighted(item))
				continue;

			if (!item.hasProperty("STARTTIME"))
				continue;

			Date startDate;
			try
			{
				// Items whose start time cannot be parsed are logged and skipped.
				startDate = EventTools.getStartDate(item);
			} catch (ParseException e)
			{
				Log.w("LiveFragment", "filterHighlightedAndTodayOrNearestDay: ParseException in getStartDate");
				continue;
			}
			Date today = new Date();
			// Formatting to yyyyMMdd compares calendar days in the default time zone and ignores
			// the time of day.
			SimpleDateFormat sdfWithoutTime = new SimpleDateFormat("yyyyMMdd");
			String startStr = sdfWithoutTime.format(startDate);
			String todayStr = sdfWithoutTime.format(today);

			// highlight all from today
			// highlight all from nearest future day else
			if (startStr.equalsIgnoreCase(todayStr))
			{
				res.add(item);
				foundToday = true;
			} else if (!foundToday && startDate.after(today))
			{
				// The first future item sets the candidate nearest day.
				if (nearestDayDate == null || nearestDayStr == null)
				{
					nearestDayStr = startStr;
					nearestDayDate = startDate;
				}
				// if the same nearest day, add also, else check if really
				// nearest day or on next day
				if (nearestDayStr.equalsIgnoreCase(startStr))
				{
					resNearestDay.add(item);
				} else
				{
					// An item on a later day than the candidate is dropped; one on an earlier day
					// restarts the collection.
					if (startDate.before(nearestDayDate))
					{
						nearestDayDate = startDate;
						nearestDayStr = startStr;
						resNearestDay.clear();
						resNearestDay.add(item);
					}
				}
			}
		}
		// The future-day items are used only as a fallback when nothing starts today.
		if (res.size() == 0 && !foundToday && resNearestDay.size() > 0)
			res.addAll(resNearestDay);
		return res;
	}

	/**
	 * Returns an empty list until the providers have loaded at least once.
	 */
	protected ArrayList<TableItem> createCurrentItems()
	{
		ArrayList<TableItem> result = new ArrayList<TableItem>();

		FairData fairData = FairData.getInstance();

		if (!fairData.providersLoadedMinOneTime())
			// not loaded yet
			return result;

		// Teaser
		if (fairData.teasers.size() > 0)
		{
			// Sub-items alternate spacing and picture items, starting and ending with spacing.
			// Teasers without a PICTURE are skipped, but the pager is still added, holding just
			// one spacing item.
			TableItem tableItem = new TableItem(TableItemKind.LiveTeaserPagerItem, null);
			tableItem.subItems.add(TableItemTools.createSingleGridSpacingItem());
			for (GeoItem item : fairData.teasers)
				if (item.hasProperty("PICTURE"))
				{
					TableItem subItem = new TableItem(TableItemKind.SingleGridItem, item);
					tableItem.subItems.add(subItem);

					tableItem.subItems.add(TableItemTools.createSingleGridSpacingItem());
				}
			result.add(tableItem);
		}

		// Tweet and Highlighted items
		TableItem tableItemHighlightedPager = new TableItem(TableItemKind.LiveHighlightedPagerItem, null);

		// News and events highlighted
		ArrayList<GeoItem> items = new ArrayList<GeoItem>();
		// Events are pre-filtered here, while news is added unfiltered and reduced to highlighted
		// items by the loop below.
		items.addAll(filterHighlightedAndTodayOrNearestDay(fairData.events)); // only
																				// highlighted
																				// events of today
																				// or nearest day
		items.addAll(fairData.news);

		String[] sortFields =
		{ "PRIORITY" };
		GeoItemComparator geoItemComparator = new GeoItemComparator(sortFields);
		// Sorting happens before the tweet is added, and the tweet is added first, so it always
		// leads the pager.
		geoItemComparator.sort(items);

		// twitter
		if (FairData.getInstance().appConfig.getProperty("TWITTER_STARTPAGE").equalsIgnoreCase("TRUE") && twitterItem != null)
		{
			TableItem liveTwitterItem = new TableItem(TableItemKind.LiveTwitterItem, twitterItem);
			tableItemHighlightedPager.subItems.add(liveTwitterItem);
		}

		for (GeoItem item : items)
			if (isHighlighted(item))
			{
				TableItem subItem = new TableItem(TableItemKind.LiveHighlightedItem, item);
				tableItemHighlightedPager.subItems.add(subItem);
			}

		// The highlighted pager is left out when it has neither a tweet nor highlighted items.
		if (tableItemHighlightedPager.subItems.size() > 0)
			result.add(tableItemHighlightedPager);

		// Exhibitors
		if (hasExhibitors())
		{
			result.add(TableItemTools.createHeadline(LCIDString.getString("LIVE.FEATURED")));
			ArrayList<GeoItem> featured = new ArrayList<GeoItem>();
			for (GeoItem item : fairData.exhibitors)
				if (isHighlighted(item))
					featured.add(item);
			// Seeded from nanoTime, so the featured order changes on every rebuild.
			long seed = System.nanoTime();
			Collections.shuffle(featured, new Random(seed));

			TableItem tableItem = new TableItem(TableItemKind.GridItem, null);
			tableItem.subItems.add(TableItemTools.createSingleGridSpacingItem());
			for (GeoItem item : featured)
			{
				TableItem subItem = new TableItem(TableItemKind.SingleGridItem, item);
				tableItem.subItems.add(subItem);

				tableItem.subItems.add(TableItemTools.createSingleGridSpacingItem());
			}
			result.add(tableItem);
		}

		return result;
	}

	/**
	 * Shows the ad at bannerIndex modulo the count (3 ads with index 4 shows ad 1). It then
	 * schedules the next call after the ad's TIMETOSHOWINMSECS. If that value is not a number, the
	 * error is logged and rotation stays on the current ad.
	 */
	protected void updateBannerImage()
	{
		FairData fairData = FairData.getInstance();
		ImageView imageBanner = (ImageView) rootView.findViewById(R.id.imageBanner);

		int countAdv = fairData.advertisements.size();
		if (countAdv > 0 && !detachHandlerNextImage)
		{
			GeoItem adv = fairData.advertisements.get(bannerIndex % countAdv);
			new ImageLoader(imageBanner).loadImage(adv, "IMAGE", null);
			imageBanner.setVisibility(View.VISIBLE);

			// shows the next advertisement after the display time of the current one
			if (handlerNextImage != null)
				handlerNextImage.removeCallbacksAndMessages(null);
			handlerNextImage = new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					bannerIndex++;
					updateBannerImage();
				}
			};
			try
			{
				handlerNextImage.sendMessageDelayed(new Message(), Integer.parseInt(adv.getProperty("TIMETOSHOWINMSECS")));
			} catch (NumberFormatException nfe)
			{
				Log.e("LiveFragment", "updateBannerImage NumberFormatException", nfe);
			}
		} else
			imageBanner.setVisibility(View.GONE);

	}

	/**
	 * Called by the data-loaded broadcast; refreshes the banner, requests tweets again and
	 * rebuilds the list.
	 */
	protected void onDataLoaded()
	{
		updateBannerImage();
		updateTwitter();
		currentItems = createCurrentItems();
		adapter.setItems(currentItems);
		adapter.notifyDataSetChanged();
	}

	protected void onURL(String url)
	{
		try
		{
			if (!url.startsWith("http://") && !url.startsWith("https://"))
				url = "http://" + url;
			WebFragment webFragment = new WebFragment("", url, null);
			FragmentTools.pushChild(webFragment);
		} catch (Exception e)
		{
			// ignore
		}
	}

	protected void onExhibitor(String exhibitor)
	{
		try
		{
			// A malformed UUID or an unknown exhibitor silently does nothing.
			UUID uid = UUID.fromString(exhibitor);
			FairData data = FairData.getInstance();
			GeoItem item = data.geoItemByUID.get(uid);
			if (item != null)
				GeoItemTools.showDetails(item);
		} catch (Exception e)
		{
			// ignore
		}
	}

	/**
	 * Does nothing without a channel name. Otherwise each call replaces twitterLoader, and results
	 * come back through onTweetsLoaded.
	 */
	private void updateTwitter()
	{
		FairData fairData = FairData.getInstance();
		final String channel = fairData.socialMediaItem.getProperty("TWITTER-NAME");
		if (channel == null || channel.length() == 0)
			return;
		twitterLoader = new TwitterLoader(getActivity(), channel, null);
		twitterLoader.setShowLoading(false);
		twitterLoader.setDelegate(this);
		twitterLoader.load(getActivity(), false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.fragment_live, container, false);
		// The flag must be cleared before updateBannerImage, or a recreated view would keep the
		// banner hidden.
		detachHandlerNextImage = false;
		updateBannerImage();

		listItems = (ListView) rootView.findViewById(R.id.listItems);
		listItems.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				LiveFragment.this.onItemClicked(position);

			}
		});
		// Built from whatever data is present now; it may be empty until the load broadcast
		// triggers a rebuild.
		currentItems = createCurrentItems();
		adapter = new TableAdapter(getActivity(), currentItems);
		listItems.setAdapter(adapter);

		ImageView imageBanner = (ImageView) rootView.findViewById(R.id.imageBanner);
		// Opens the ad's URL if set, otherwise its exhibitor, then tracks the click under the
		// resolved destination name.
		imageBanner.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				FairData fairData = FairData.getInstance();
				int countAdv = fairData.advertisements.size();
				if (countAdv == 0)
					return;
				GeoItem adv = fairData.advertisements.get(bannerIndex % countAdv);
				String exhibitor = adv.getProperty("EXHIBITOR");
				// Default tracking label, kept when there is no URL and no exhibitor item with a
				// NAME.
				String destStr = "Unbekannt";
				String url = adv.getProperty("URL");

				if (url != null && url.length() != 0)
				{
					destStr = url;
					onURL(url);
				} else if (exhibitor != null && exhibitor.length() != 0)
				{
					onExhibitor(exhibitor);
					try
					{
						// The UUID is parsed again only to fetch a readable name for tracking; an
						// invalid one keeps the default label.
						UUID uid = UUID.fromString(exhibitor);
						GeoItem item = FairData.getInstance().geoItemByUID.get(uid);
						if (item != null)
							if (item.hasProperty("NAME"))
								destStr = item.getProperty("NAME");
					} catch (IllegalArgumentException e)
					{
						// ignore
					}

				}

				String evtCat = "Banner auf der Startseite";
				String actionStr = destStr + " (" + evtCat + ")";
				String labelStr = actionStr;
				// Action and label are the same string: the destination followed by the category
				// in parentheses.
				MainActivity.trackEvent(evtCat, actionStr, labelStr);

			}

		});

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.calterix.android.meplan.data.ACTION_DATA_LOADED");
		broadcastReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				LiveFragment.this.onDataLoaded();
			}
		};
		// Registered once per view lifetime and paired with the unregister in onDestroyView.
		getActivity().registerReceiver(broadcastReceiver, intentFilter);

		updateTwitter();

		return rootView;
	}

	@Override
	public void onTweetsLoaded(TwitterLoader loader, ArrayList<GeoItem> result)
	{
		// A null or empty result keeps the previous tweet; only the first tweet is shown.
		if (result == null || result.size() == 0)
			return;
		twitterItem = result.get(0);
		currentItems = createCurrentItems();
		adapter.setItems(currentItems);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Only the twitter row reacts here; rows of other kinds do nothing in this handler.
	 */
	protected void onItemClicked(int position)
	{
		TableItem tableItem = currentItems.get(position);
		if (tableItem.itemKind == TableItemKind.LiveTwitterItem)
		{
			TwitterFragment twitterFragment = new TwitterFragment();
			FragmentTools.pushChild(twitterFragment);
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();

		try
		{
			// The pagers' static hooks are called inside a catch, so a failure there is only
			// logged and the lifecycle call still completes.
			ViewPagerForTeaser.onFragmentPause();
			ViewPagerForLiveHighlighted.onFragmentPause();
		} catch (Throwable th)
		{
			Log.e("LiveFragment", "onPause", th);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

		try
		{
			ViewPagerForTeaser.onFragmentResume();
			ViewPagerForLiveHighlighted.onFragmentResume();
		} catch (Throwable th)
		{
			Log.e("LiveFragment", "onResume", th);
		}
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		try
		{
			// Wrapped because unregistering a receiver that is not registered throws.
			getActivity().unregisterReceiver(broadcastReceiver);
		} catch (Throwable th)
		{
			Log.e("onDestroyView", "Exception with unregisterReceiver", th);
		}
		// A message already queued still runs once, but updateBannerImage then takes the else
		// branch, hides the banner and schedules nothing more.
		detachHandlerNextImage = true;
	}

}
