/*
 * Keeps a list of handlers, each optionally paired with a Context, and notifies every one with a
 * sender and tag when fireEvent runs. Handlers are matched by identity, so registering one again
 * replaces its earlier entry instead of adding a duplicate. Handlers without a context are called
 * on the firing thread, and those with one are posted to that Activity's UI thread.
 */
package com.calterix.android.maps;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;

class MapEvent {

	private ArrayList<Item> items = new ArrayList<Item>();

	public MapEvent() {
	}

	public synchronized void register(IMapEventHandler eventHandler) {

		register(null, eventHandler);
	}

	public synchronized void register(Context context, IMapEventHandler eventHandler) {

		// Removing first keeps at most one entry per handler, so re-registering moves it to the
		// end of the list with the new context.
		unregister(eventHandler);
		items.add(new Item(context, eventHandler));
	}

	public synchronized Item getItem(IMapEventHandler eventHandler) {

		for (Item item : items) {
			if (item.handler == eventHandler)
				return item;
		}

		return null;
	}

	public synchronized void unregister(IMapEventHandler eventHandler) {

		Item item = getItem(eventHandler);
		if (item != null) {
			items.remove(item);
		}
	}

	public synchronized void clear() {
		items.clear();
	}

	public int count() {
		return items.size();
	}

	public boolean isEmpty() {
		return count() == 0;
	}

	public synchronized void fireEvent(Object sender, Object tag) {

		// Iterating a copy lets a handler called directly on this thread register or unregister
		// without a ConcurrentModificationException.
		for (Item item : new ArrayList<Item>(items)) {
			Executor e = new Executor(item, sender, tag);
			e.execute();
		}
	}

	private class Item {
		public final Context context;
		public final IMapEventHandler handler;

		public Item(Context context, IMapEventHandler handler) {
			this.context = context;
			this.handler = handler;
		}
	}

	private class Executor {

		private final Object sender;
		private final Object tag;
		private final Item item;

		public Executor(Item item, Object sender, Object tag) {

			this.sender = sender;
			this.tag = tag;
			this.item = item;
		}

		public void execute() {

			// A non-null context must be an Activity, because the else branch casts it.
			if (item.context == null) {
				item.handler.notify(sender, tag);
			} else {
				// handlers registered with a context are notified on its UI thread
				Activity activity = (Activity) item.context;
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						item.handler.notify(sender, tag);
					}
				});
			}
		}
	}
}
