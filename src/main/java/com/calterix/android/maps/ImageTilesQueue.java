/*
 * List used as a queue whose methods lock the instance; removeFirst takes items from the front.
 */
package com.calterix.android.maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/** Synchronized queue of items, optionally sorted by a comparator */
class ImageTilesQueue<T> {

	private ArrayList<T> items = new ArrayList<T>();
	
    private Comparator<T> comparator;
    
	public void setComparator(Comparator<T> comparator) {
	    this.comparator = comparator;
    }

	public synchronized void add(T item) {
    	// The comparator sorts only the items already queued. The new item is appended at the end
    	// and is put in order only on the next add.
    	if (comparator != null) {
    		Collections.sort(items, comparator);
    	}
    	items.add(item);
    }

    public synchronized void clear() {
		items.clear();
	}

    public synchronized void remove(T item) {
		items.remove(item);
	}

	public synchronized boolean contains(T item) {
		return items.contains(item);
	}

	/**
	 * Does nothing on an empty queue.
	 */
	public synchronized void removeLast() {
		if (items.size() == 0) {
			return;
		}
		items.remove(items.size()-1);
	}

	/**
	 * Returns null when the queue is empty.
	 */
	public synchronized T removeFirst() {
		if (items.size() > 0) {
			T result = items.get(0);
			items.remove(0);
			return result;
		}
		return null;
	}

	public synchronized int size() {
		return items.size();
	}
}
