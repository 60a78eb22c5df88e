/*
 * A header bar of action buttons for one GeoItem: favorite toggle, note, map, navigation, and a
 * last button that is either a context menu or a share action. Click listeners are attached in
 * onFinishInflate. After that, setGeoItem sets the icons, swaps the last button's behaviour by
 * item kind, and disables map and navigation when the item has no position. A broadcast receiver
 * refreshes the favorite icon when favorites change. It is registered at inflation and again on
 * attach, and unregistered on detach, with favoritesReceiverRegistered stopping it from being
 * registered twice.
 */
package com.calterix.android.meplan.general;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.geoitems.GeoPosItem;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.data.GeoItemTools;
import com.calterix.android.meplan.favorites.FavoriteHints;
import com.calterix.android.meplan.favorites.FavoriteTools;
import com.calterix.android.meplan.map.MapTools;
import com.calterix.android.meplan.notes.NoteTools;
import com.calterix.android.meplan.notes.NotesFragment;

public class HeaderButtonsView extends LinearLayout 
{
	public HeaderButtonsView(Context context)	
	{
		super(context);
	}

	public HeaderButtonsView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}

	/**
	 * Null until setGeoItem is called; the click handlers pass it on as it stands.
	 */
	private GeoItem geoItem;

	private BroadcastReceiver favoritesReceiver;
	private IntentFilter favoritesFilter;
	/**
	 * Set true whenever favoritesReceiver is registered with the context, so that attach and
	 * detach keep registration and unregistration paired.
	 */
	private boolean favoritesReceiverRegistered;

	private void updateFavoritesIcon()
	{
		ImageView view = (ImageView)findViewById(R.id.imageFav);
		if (FavoriteTools.contains(geoItem))
		{
			view.setImageResource(R.drawable.icon_favorite1);
		}
		else
		{
			view.setImageResource(R.drawable.icon_no_favorite);
		}
	}

	private void updateNotesIcon()
	{
		ImageView view = (ImageView)findViewById(R.id.imageNotes);
		if (NoteTools.hasNote(geoItem))
		{
			GeoItem note = NoteTools.getNoteFor(geoItem);
			String name = note.getProperty("NAME");
			String images = note.getProperty("IMAGES");
			// A note record that exists but has an empty name and no images still shows the
			// inactive icon.
			if (name.length() > 0 || images.length() > 0)
			{
				view.setImageResource(R.drawable.icon_note_active);
			}
			else
			{
				view.setImageResource(R.drawable.icon_note);
			}
		}
		else
		{
			view.setImageResource(R.drawable.icon_note);
		}
	}

	protected void onFavoritesChanged()
	{
		updateFavoritesIcon();
	}

	private void onNotes()
	{
		NotesFragment.show(geoItem);
	}

	private void onNavigation()
	{
		// When the item has no navigable position, the user gets the "not available" dialog
		// instead of the navigation menu.
		GeoItem navigation = GeoItemTools.toNavigationItem(geoItem);
		if (navigation == null)
		{
			Dialogs.showNotAvailable(getContext());
		}
		else
		{
			View view = findViewById(R.id.buttonNavigation);
			ContextMenu contextMenu = new ContextMenu(navigation, false);
			contextMenu.show(view, false);
		}			
	}

	private void onMap()
	{
		GeoPosItem mapPosition = GeoItemTools.toNavigationItem(geoItem);
		if (mapPosition == null)
		{
			Dialogs.showNotAvailable(getContext());
		}
		else
		{
			MapTools.showOnMap(getContext(), mapPosition); // show the given map position
		}			
	}

	/**
	 * The icon is not changed here; it changes only when the favorites-changed broadcast reaches
	 * the receiver registered in onFinishInflate.
	 */
	private void onFavorites()
	{
		if (!FavoriteTools.contains(geoItem))
		{
			FavoriteTools.add(geoItem);
			FavoriteTools.save();
			FavoriteTools.fireFavoritesChanged(getContext());
		}
		else
		{
			FavoriteTools.remove(geoItem);
			FavoriteTools.save();
			FavoriteTools.fireFavoritesChanged(getContext());
		}

		// The hint is given after both adding and removing.
		FavoriteHints.giveHint(getContext(), geoItem);
	}


	public GeoItem getGeoItem() 
	{
		return geoItem;
	}

	public void setGeoItem(GeoItem item)
	{
		this.geoItem = item;
		// The icons and last button are updated before the position check, so the disabled state
		// below is applied on top of them.
		updateControls();

		// disable map and navigation when the item has no position
		if (item != null)
		{
			// Both map and navigation depend on the same position check that onMap and
			// onNavigation use, so disabling them here matches what those handlers would do.
			GeoPosItem navigation = GeoItemTools.toNavigationItem(item);
			if (navigation == null)
			{
				View view = findViewById(R.id.buttonMap);
				if (view != null)
				{
					view.setEnabled(false);
					ImageView image = (ImageView)findViewById(R.id.imageMap);
					if (image != null)
					{
						image.setImageDrawable(adjustDrawableForDisabled(image.getDrawable()));
					}
				}
				view = findViewById(R.id.buttonNavigation);
				if (view != null)
				{
					view.setEnabled(false);
					ImageView image = (ImageView)findViewById(R.id.imageNavigation);
					if (image != null)
					{
						image.setImageDrawable(adjustDrawableForDisabled(image.getDrawable()));
					}
				}
			}
		}
	}

	private static Drawable adjustDrawableForDisabled(Drawable d)
	{
		Drawable res = null;
		if (d == null) return res;

		// mutate() gives this view its own drawable state, so the filter does not tint other uses
		// of the same resource.
		res = d.mutate();
		// SRC_IN keeps the image's shape and replaces its colour with a half-transparent grey
		// (alpha 128 of 255).
		res.setColorFilter(Color.argb(128, 146, 146, 146), PorterDuff.Mode.SRC_IN);

		return res;
	}

	private void updateControls()
	{
		updateFavoritesIcon();
		updateNotesIcon();
		updateLastButton();
	}

	/**
	 * Only exhibitor, event, session and POI items change the last button; for any other kind it
	 * keeps the context-menu listener from onFinishInflate.
	 */
	private void updateLastButton() {
		if (geoItem != null) {
			String kind = geoItem.getProperty("KIND");
			if (kind.equalsIgnoreCase("MEPLAN_EXHIBITOR") || kind.equalsIgnoreCase("MEPLAN_EVENT") || kind.equalsIgnoreCase("MEPLAN_SESSIONS") || kind.equalsIgnoreCase("MEPLAN_POI")) {
				View contextMenu = findViewById(R.id.buttonContextMenu);
				ImageView iv = (ImageView) findViewById(R.id.imageShare);

				// POI items lose the last button and its spacer from this layout.
				if (kind.equalsIgnoreCase("MEPLAN_POI")) {
					removeView(contextMenu);
					LinearLayout space = (LinearLayout) findViewById(R.id.lastSpace);
					removeView(space);
				} else if (kind.equalsIgnoreCase("MEPLAN_SESSIONS") || kind.equalsIgnoreCase("MEPLAN_EVENT") || kind.equalsIgnoreCase("MEPLAN_EXHIBITOR")) {
					iv.setImageDrawable(getContext().getResources().getDrawable(R.drawable.share_50));

					if (contextMenu != null) {
						// Because setGeoItem runs after onFinishInflate, this listener replaces
						// the context-menu listener with a share action chosen by kind.
						contextMenu.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (kind.equalsIgnoreCase("MEPLAN_EXHIBITOR")) {
									ContextMenu.onShare(geoItem, getContext());
								} else if (kind.equalsIgnoreCase("MEPLAN_EVENT")) {
									ContextMenu.onShareEventOrConf(true, geoItem, getContext());
								} else if (kind.equalsIgnoreCase("MEPLAN_SESSIONS")) {
									ContextMenu.onShareEventOrConf(false, geoItem, getContext());
								}
							}
						});
					}
				}
			}
		}
	}

	/**
	 * The menu is anchored to the whole header view rather than to a single button.
	 */
	private void onContextMenu()
	{
		new ContextMenu(geoItem, true)
		.show((View)this, false);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		View buttonFavs =findViewById(R.id.buttonFavorites);
		if (buttonFavs != null)
		{
			buttonFavs.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					onFavorites();
				}
			});
		}

		buttonFavs =findViewById(R.id.buttonNote);
		if (buttonFavs != null)
		{
			buttonFavs.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					onNotes();
				}
			});
		}

		buttonFavs =findViewById(R.id.buttonMap);
		if (buttonFavs != null)
		{
			buttonFavs.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					onMap();
				}
			});
		}

		buttonFavs =findViewById(R.id.buttonNavigation);
		if (buttonFavs != null)
		{
			buttonFavs.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					onNavigation();
				}
			});
		}

		buttonFavs = findViewById(R.id.buttonContextMenu);
		if (buttonFavs != null)
		{
			buttonFavs.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					onContextMenu();
				}
			});
		}

		// register listener for favorites changes
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.calterix.android.meplan.data.ACTION_FAVORITES_CHANGED");
		favoritesFilter = intentFilter;
		BroadcastReceiver br = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {			
				onFavoritesChanged();
			}
		};
		// Registered while the view is in use; it refreshes the favorite icon on each
		// favorites-changed broadcast.
		favoritesReceiver = br;
		// Registered here as well as in onAttachedToWindow; the flag below stops the attach step
		// from registering it again.
		getContext().registerReceiver(br, intentFilter);
		favoritesReceiverRegistered = true;
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// This runs only after a detach has unregistered the receiver. The icon is refreshed
		// because broadcasts sent while detached were missed.
		if (!favoritesReceiverRegistered && favoritesReceiver != null)
		{
			getContext().registerReceiver(favoritesReceiver, favoritesFilter);
			favoritesReceiverRegistered = true;
			updateFavoritesIcon();
		}
	}

	@Override
	protected void onDetachedFromWindow()
	{
		// The flag makes sure a receiver is only unregistered if it is currently registered.
		if (favoritesReceiverRegistered)
		{
			getContext().unregisterReceiver(favoritesReceiver);
			favoritesReceiverRegistered = false;
		}
		super.onDetachedFromWindow();
	}
}
