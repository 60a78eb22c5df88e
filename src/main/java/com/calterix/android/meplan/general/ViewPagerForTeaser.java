/*
 * Rotates teaser images in a pager, holding each page for a time the adapter supplies. As with the
 * live-highlighted pager, only the newest constructed instance runs, and earlier ones are stopped
 * in the constructor. Rotation waits on a static image preloader. setAdapterAgainAfterPreload
 * starts it, polls it off the UI thread and sets the adapter again once all images are in, and the
 * runnable changes page only after the preloader reports loaded.
 */
package com.calterix.android.meplan.general;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;

import com.calterix.android.meplan.MainActivity;

import java.util.LinkedList;

public class ViewPagerForTeaser extends ViewPagerForPictureGallery {

	private static ViewPagerForTeaser instance = null;
	private static LinkedList<ViewPagerForTeaser> oldInstances = new LinkedList<ViewPagerForTeaser>();	
	
	private Handler handler = new Handler();
	
	private boolean isRunning = false;
	
	/**
	 * Shared by every teaser pager and created only once, from the first adapter passed in; later
	 * adapters reuse it.
	 */
	public static ViewPagerImagePreloader preLoader = null;
	
	public ViewPagerForTeaser(Context context) {
		super(context);
		
		instance = this;
		
		stopOldInstances();
	}

	public ViewPagerForTeaser(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		instance = this;
		
		stopOldInstances();		
	}
	
	public void setAdapterAgainAfterPreload(final ImageAdapterForLiveTeaser adapter) {
		if (instance == null) {
			Log.w("ViewPagerForTeaser", "setAdapterAfterPreload instance null, return");
			return;
		}
		if (preLoader != null && preLoader.isLoaded()) { // bild gibt es und ist soweit
			return;
		}
		if (preLoader == null) { // bilder gibt es noch nicht, erstellen
			preLoader = new ViewPagerImagePreloader(adapter.getImages());			
		}
		
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				// Polls every 100 ms. The adapter is then set on the UI thread, because views may
				// only be changed there.
				while (!preLoader.isLoaded()) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				MainActivity.getInstance().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						setAdapter(adapter);						
					}
				});
				return null;
			}
		}.execute();					
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		int delay = 5000;
		if (instance.getAdapter() instanceof ImageAdapterForLiveTeaser) {
			ImageAdapterForLiveTeaser adapter = (ImageAdapterForLiveTeaser)instance.getAdapter();
			// The first wait uses item 0's display time, or 5000 ms when the adapter is another
			// type.
			delay = adapter.getTimeToShowInMsecs(0);			
		} 
			

		handler.postDelayed(runnable, delay);
		isRunning = true;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		handler.removeCallbacks(runnable);
		isRunning = false;
	}

	private Runnable runnable = new Runnable() {
		
		private boolean settingPosForFirstTime = true; 
		
		@Override
		public void run() {
			if (instance != null && isRunning) {
				int posOld = instance.getCurrentItem();
				int pos = posOld;
				int cnt = instance.getAdapter().getCount();
				if (cnt > 1) {
					if (preLoader != null && preLoader.isLoaded()) {
						// The first step after loading keeps the current page, so page 0 gets its
						// full time before the first advance. This flag belongs to each pager's
						// own runnable.
						if (settingPosForFirstTime == false) {
							pos = (posOld + 1) % cnt;
						}
						settingPosForFirstTime = false;
						instance.setCurrentItem(pos, pos > posOld);
					}
					
					int delayForPos = 5000;
					if (instance.getAdapter() instanceof ImageAdapterForLiveTeaser) {
						ImageAdapterForLiveTeaser adapter = (ImageAdapterForLiveTeaser)instance.getAdapter();
						delayForPos = adapter.getTimeToShowInMsecs(pos);
					}
					// Re-posted whenever there are two or more pages, even before loading
					// finishes, so the preloader keeps being checked at the current page's
					// interval.
					handler.postDelayed(runnable, delayForPos);
				}
			}
		}
	};

	private void stopOldInstances () {
		for (ViewPagerForTeaser teaser : oldInstances) {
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
