/*
 * Keeps a list of handlers, each optionally tied to a context, and notifies them all when an event
 * fires. Registering a handler again replaces its earlier entry, matched by identity, so each
 * handler appears at most once. Firing walks the list in registration order under the object lock;
 * context-free handlers run on the calling thread, while others are posted to the Activity's UI
 * thread and run later.
 */
package com.calterix.android.routes;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;

class GOinEvent {
	private ArrayList<Item> items = new ArrayList<Item>();
	
	private class Item
	{	
		public final Context context;	
		public final IGOinEventHandler handler;								
		public Item(Context context,IGOinEventHandler handler)
		{			
			this.context = context;			
			this.handler = handler;
		}
	}
	
	private class Executor
	{
		private final Object sender;
		private final Object tag;
		private final Item item;
		public Executor(Item item, Object sender, Object tag) {
			this.sender = sender;
			this.tag = tag;
			this.item = item; 
		}
		
		public void execute()
		{
			// A non-null context must be an Activity, otherwise the cast throws
			// ClassCastException.
			if (item.context == null)
				item.handler.notify(sender, tag);
			else
			{
				// handlers registered with a context are notified on its UI thread
				Activity a = (Activity) item.context;
				a.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						item.handler.notify(sender, tag);						
					}
				});
			}
		}
	}
	
	public GOinEvent() {		
	}
	
	public synchronized void register(IGOinEventHandler handler)
	{
		register(null, handler);							
	}
	
	public synchronized void register(Context context,IGOinEventHandler handler)
	{
		// Removing first moves a re-registered handler to the end of the list with its new
		// context.
		unregister(handler);					
		items.add(new Item(context, handler));							
	}	
		
	public synchronized Item getItem(IGOinEventHandler handler)
	{
		for (Item item:items)
		{
			if (item.handler == handler)			
				return item;							
		}
		return null;			
	}
	
	public synchronized void unregister(IGOinEventHandler handler)
	{
		Item item = getItem(handler);
		if (item != null)
			items.remove(item);							
	}
	
	public synchronized void clear()
	{		
		items.clear();		
	}
	
	public int count()
	{
		return items.size();		
	}
	
	public boolean isEmpty()
	{
		return (this.count() == 0);		
	}
	
	public synchronized void fireEvent(Object sender, Object tag)
	{				
		for (Item item:items)
		{
			Executor executor = new Executor(item, sender, tag);
			executor.execute();						
		}			
	}
	
		
}
