/*
 * A Thread running the given Runnable that also carries an arbitrary tag for callers to read.
 */
package com.calterix.android.maps;

public class TaggedThread extends Thread {
	
	private final Object tag;
	
	public TaggedThread(Runnable runnable, Object tag)
	{
		super(runnable);
		this.tag = tag;		
	}
	
	public Object getTag() {
		return tag;
	}
}
