/*
 * Rotates a picture-gallery pager through its pages on a fixed five-second timer while it is
 * attached to a window. Only one pager of this type runs at a time. Each constructor records
 * itself as the static instance and stops every earlier one, and the runnable always steps that
 * newest instance.
 */
package com.calterix.android.meplan.general;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import java.util.LinkedList;

public class ViewPagerForLiveHighlighted extends ViewPagerForPictureGallery {

	/**
	 * The newest constructed pager; the runnable and onFragmentPause act on it rather than on
	 * this.
	 */
	private static ViewPagerForLiveHighlighted instance = null;
	private static LinkedList<ViewPagerForLiveHighlighted> oldInstances = new LinkedList<ViewPagerForLiveHighlighted>();	
	
	private Handler handler = new Handler();
	
	private boolean isRunning = false;

	private static final int DELAY = 5000; // immer 5 sekunden
	
	public ViewPagerForLiveHighlighted(Context context) {
		super(context);
		
		instance = this;
		
		stopOldInstances();
		
		super.type = ViewPagerForPictureGallery.TYPE_LIVE_HIGHLIGHTED;
	}

	public ViewPagerForLiveHighlighted(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		instance = this;
		
		super.type = ViewPagerForPictureGallery.TYPE_LIVE_HIGHLIGHTED;
		
		stopOldInstances();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		handler.postDelayed(runnable, DELAY);
		isRunning = true;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		handler.removeCallbacks(runnable);
		isRunning = false;
	}

	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (instance != null && isRunning) {
				int posOld = instance.getCurrentItem();
				int pos = posOld;
				int cnt = instance.getAdapter().getCount();
				if (cnt > 1) {
					// With cnt 3 and posOld 2, pos wraps to 0 and smooth scrolling is off, so the
					// wrap jumps back instead of animating. With one page or fewer nothing is
					// re-posted and rotation ends.
					pos = (posOld + 1) % cnt;
					instance.setCurrentItem(pos, pos > posOld);
					handler.postDelayed(runnable, DELAY);
				}
			}
		}
	};

	private void stopOldInstances () {
		for (ViewPagerForLiveHighlighted teaser : oldInstances) {
			teaser.isRunning = false;
			teaser.handler.removeCallbacks(teaser.runnable);
		}
		
		oldInstances.clear();
		
		oldInstances.add(this);
	}
	
	public static void onFragmentPause() {
		if (instance != null) {
			instance.handler.removeCallbacks(instance.runnable);
		}
	}

	public static void onFragmentResume() {
	}
}
