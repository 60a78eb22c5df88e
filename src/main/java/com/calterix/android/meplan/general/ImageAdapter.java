/*
 * Pages a list of image URLs in a ViewPager. Each page is a RelativeLayout that stacks a
 * placeholder image, the real image view and a centred progress spinner, and an ImageLoader fills
 * it in. When a GeoItem list is given, tapping a page's image opens the details of the item at the
 * same index.
 */
package com.calterix.android.meplan.general;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.data.CIData;
import com.calterix.android.meplan.data.GeoItemTools;

import java.util.List;

public class ImageAdapter extends PagerAdapter	
{
	private final String[] images;
	private Context context;

	private List<GeoItem> geoItemList;

	public ImageAdapter(Context context, String imageStr)
	{
		this.context = context;
		// With this constructor there is no GeoItem list, so the pages cannot be clicked; an empty
		// string still gives one page.
		images = imageStr.split(";");
	}

	public ImageAdapter(Context context, String[] images, List<GeoItem> geoItemList)
	{
		this.context = context;
		this.images = images;
		this.geoItemList = geoItemList;
	}

	@Override
	public int getCount()
	{
		// The page count comes only from the image array, not from the GeoItem list.
		return images.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		// instantiateItem returns the page view itself, so comparing by identity is enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{		
		final int pos = position;

		RelativeLayout rl = new RelativeLayout(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT );
		rl.setLayoutParams(params);

		// add placeholder image
		final ResizableImageView placeholderImgView = new ResizableImageView(context, null);
		final Drawable placeholderimage = context.getResources().getDrawable(R.drawable.placeholder1080x608);
		placeholderImgView.setImageDrawable(placeholderimage);
		rl.addView(placeholderImgView, params);

		// add image view
		ResizableImageView imageView = new ResizableImageView(context, null, true);
		rl.addView(imageView);

		// add progress bar
		ProgressBar progressBar = new ProgressBar(context);
		progressBar.setIndeterminate(true);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT );
		params2.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		rl.addView(progressBar, params2);

		((ViewPager) container).addView(rl, 0);

		String imageURL = images[position];

		// The loader gets the placeholder, spinner and container as well as the image view, so it
		// can update them while the image loads.
		ImageLoader imageLoader = new ImageLoader(imageView, progressBar, rl, placeholderImgView);
		imageLoader.loadImage(imageURL, CIData.getDefaultImage());

		if(geoItemList != null) {
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The lists may differ in length; with 3 images and 2 items, tapping page
					// index 2 does nothing.
					if(geoItemList != null && geoItemList.size() > pos) {
						GeoItem item = geoItemList.get(pos);
						GeoItemTools.showDetails(item);
					}
				}
			});
		}

		return rl;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		((ViewPager) container).removeView((View) object);
	}
}
