package com.calterix.android.meplan.youtube;

import android.annotation.SuppressLint;

import com.calterix.android.meplan.data.FairData;
import com.calterix.android.meplan.data.LCIDString;
import com.calterix.android.meplan.web.WebFragment;

/**
 * The fair's YouTube channel (YOUTUBE-CHANNEL of the social media item) as a web page.
 */
@SuppressLint("ValidFragment")
public class YouTubeFragment extends WebFragment {
	public YouTubeFragment() {
		super(LCIDString.getString("DRAWER.YOUTUBE"),
				"https://www.youtube.com/user/" + FairData.getInstance().socialMediaItem.getProperty("YOUTUBE-CHANNEL"), null);
	}
}
