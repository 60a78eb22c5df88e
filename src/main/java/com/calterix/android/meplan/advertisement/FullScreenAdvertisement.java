/*
 * Shows a full-screen popup with the first advertisement in the fair data and a progress bar that
 * fills over durationMs. All state is static: the popup, its views and the ad are built on the
 * first show and reused afterwards. Each show starts a PopupThread that advances the bar in 100 ms
 * steps and dismisses the popup when time runs out or when it is stopped. Clicking the image stops
 * that thread, which dismisses the popup, and opens the ad's URL in a web fragment or, failing
 * that, the exhibitor's details.
 */
package com.calterix.android.meplan.advertisement;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.meplan.MainActivity;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.data.FairData;
import com.calterix.android.meplan.data.GeoItemTools;
import com.calterix.android.meplan.fragments.FragmentTools;
import com.calterix.android.meplan.general.ImageLoader;
import com.calterix.android.meplan.web.WebFragment;

import java.util.UUID;

public class FullScreenAdvertisement
{
	private static Context ctxt;
	private static LayoutInflater inflater;
	private static PopupWindow popup;
	/**
	 * Serves both as the progress bar maximum, which is set only once in initPopup, and as the
	 * thread's time limit, so changing it after the first show leaves the bar's maximum unchanged.
	 */
	public static int durationMs = 5000;
	private static ProgressBar progressBar;
	private static TextView txtView;
	private static ImageView imgView;
	private static GeoItem adv;
	/**
	 * Replaced on every show; the click listener stops whichever thread was started last.
	 */
	private static PopupThread popupThread;
	
	private static void initPopup()
	{
		// initialize a pop up window type
		ctxt = MainActivity.getInstance();
		
		popup = new PopupWindow(ctxt);

		// get a reference for the custom view
		inflater = (LayoutInflater) ctxt
		 .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		LinearLayout popupLayout = (LinearLayout) inflater.inflate(
		 R.layout.fullscreen_advertisement, null);

		popup.setContentView(popupLayout);
		popup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		
		// find progressBar
		progressBar = (ProgressBar) popupLayout.findViewById(R.id.progressbar);
		progressBar.setMax(durationMs);

		// set color of progressbar
		LayerDrawable d = (LayerDrawable) progressBar.getProgressDrawable();

		// Redefine progress bar
		Drawable progressLayer = d.findDrawableByLayerId(android.R.id.progress);
		progressLayer.setColorFilter(Color.BLUE, PorterDuff.Mode.SRC_IN);

		txtView = (TextView) popupLayout.findViewById(R.id.txt);
		txtView.setText("Advertisement");
		txtView.setGravity(Gravity.END);

		imgView = (ImageView) popupLayout.findViewById(R.id.img);
		// The ad is chosen only here, during the first show, so later shows display the same ad
		// even if the list has changed.
		loadImg();

		// add click listener
		addImgClickListener();
	}
	
	private static void loadImg()
	{
		FairData fairData = FairData.getInstance();

		// With no advertisements, adv stays null and no image is loaded, so a click only stops the
		// timer.
		if (fairData.advertisements.size() > 0)
		{
			adv = fairData.advertisements.get(0);
		
			if (adv.hasProperty("IMAGE"))
			{
				ImageLoader imageLoader = new ImageLoader(imgView);	
				imageLoader.loadImage(adv, "IMAGE", null);
			}
		}
	}

	public static void show()
	{
		if (null == popup)
		{
			initPopup();
		}
		
		// Reset so that a repeated show starts the bar from empty.
		progressBar.setProgress(0);
			
		Activity owner = MainActivity.getInstance();
	    View parentView = owner.getWindow().getDecorView().getRootView();

	    if (null != parentView)
		{
	    	popup.showAtLocation(parentView, Gravity.CENTER, 0, 0);

			popupThread = new PopupThread();
			popupThread.start();
		}
		else
		{
			Log.w("FullScreenAdvertisement", "show - parentView null");
		}
	}
	
	private static void addImgClickListener()
	{
		imgView.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// stop popup thread
				popupThread.stopped = true;
				
				if (adv != null)
				{
					String exhibitor = adv.getProperty("EXHIBITOR");
					String urlString = adv.getProperty("URL");
					
					// A URL takes priority; the exhibitor is used only when the URL is missing or
					// empty.
					if (urlString != null && urlString.length() != 0)
					{
						onURL(urlString);
					}
					else if (exhibitor != null && exhibitor.length() != 0)
					{
						onExhibitor(exhibitor);
					}
				}
			}
		});
	}
	
	private static void onURL(String url)
	{
		try
		{
			if (!url.startsWith("http://") && !url.startsWith("https://"))
			{
				url = "http://" + url;
			}
			
			// build web-fragment
			WebFragment webFragment = new WebFragment("", url, null);
			
			// show web-fragment
			FragmentTools.pushChild(webFragment);			
		}
		catch (Exception e)
		{
			
		}
	}
	
	private static void onExhibitor(String exhibitor)
	{
		try
		{
			// A value that is not a valid UUID throws here, is caught below, and the click then
			// opens nothing.
			UUID uid = UUID.fromString(exhibitor);
			FairData fairData = FairData.getInstance();
			GeoItem geoItem = fairData.geoItemByUID.get(uid);
			
			if (geoItem != null)
			{
				GeoItemTools.showDetails(geoItem);
			}
		}
		catch (Exception e)
		{
			
		}
	}
	
	private static class PopupThread extends Thread
	{
		private int timeSumMs = 0;
		private int sleepMs = 100;
		/**
		 * The handler binds to the looper of the thread that constructs it, which is the thread
		 * that calls show, so progress updates run there and not on this worker thread.
		 */
		private Handler handler = new Handler();
		private boolean stopped;
		
		public PopupThread()
		{
			super("PopupThread");
			
			timeSumMs = 0;
			stopped = false;
		}
		
		public void run()
		{
			// With durationMs of 5000, the loop runs 51 times, since it continues while the sum is
			// at most 5000, and ends at 5100 ms, about 5.1 s.
			while (timeSumMs <= durationMs && !stopped)
			{
				try
				{
		            // An interrupt is ignored, and the step is still counted as a full 100 ms.
		            Thread.sleep(sleepMs);
		          }
		          catch(InterruptedException e)
		          {
		          }
				
				timeSumMs += sleepMs;
				
				handler.post(new Runnable(){
					@Override
					public void run()
					{
						// The posted task reads timeSumMs when it runs, not when it was posted, so
						// the bar may show a later value.
						progressBar.setProgress(timeSumMs);
					}
				});
			}

			MainActivity owner = MainActivity.getInstance();
			owner.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// Dismissing runs on the activity's UI thread, because this code runs on the
					// worker thread.
					popup.dismiss();
				}
			});
		}
	}
}
