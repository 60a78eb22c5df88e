/*
 * Feeds a ViewPager one page per TableItem in subItems. instantiateItem builds the tweet view for
 * LiveTwitterItem entries and the highlighted view for every other kind, attaches a tap handler
 * and adds the page to the container; destroyItem takes it out again. The page's view is itself
 * the key object, so isViewFromObject compares by identity.
 */
package com.calterix.android.meplan.general;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.meplan.data.GeoItemTools;
import com.calterix.android.meplan.fragments.FragmentTools;
import com.calterix.android.meplan.tableview.TableItem;
import com.calterix.android.meplan.tableview.TableItemInflater;
import com.calterix.android.meplan.tableview.TableItemKind;
import com.calterix.android.meplan.twitter.TwitterFragment;

/**
 * Pager adapter for Home's highlighted row: one page per sub-item, the latest tweet
 * (LiveTwitterItem) or a highlighted news or event (LiveHighlightedItem). A tap opens the tweets or
 * the item's details.
 */
public class ImageAdapterForLiveHighlighted extends PagerAdapter {
	/**
	 * Kept as given, not copied: its order is the page order, and getCount reads its size on each
	 * call.
	 */
	private final java.util.ArrayList<TableItem> subItems;
	private final LayoutInflater inflater;

	public ImageAdapterForLiveHighlighted(java.util.ArrayList<TableItem> subItems, LayoutInflater inflater) {
		this.subItems = subItems;
		this.inflater = inflater;
	}

	@Override
	public int getCount() {
		return subItems.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final TableItem tableItem = subItems.get(position);
		// Decided once per page and captured by the click listener, so a tap acts on the kind the
		// page was built with.
		final boolean isTweet = tableItem.itemKind == TableItemKind.LiveTwitterItem;
		// Inflated with a null parent because the container receives the page through addView
		// below.
		View view = isTweet
				? TableItemInflater.inflateLiveTwitterItemView(inflater, null, (GeoItem) tableItem.obj)
				: TableItemInflater.inflateLiveHighlightedView(inflater, null, tableItem);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isTweet)
					FragmentTools.pushChild(new TwitterFragment());
				else
					GeoItemTools.showDetails((GeoItem) tableItem.obj);
			}
		});
		// Returning the view itself lets isViewFromObject match by identity and lets destroyItem
		// cast the key back to a View.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
