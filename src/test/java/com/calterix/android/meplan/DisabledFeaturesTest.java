/*
 * Writes FIRST-START as 0 into the default preferences before the app starts, then opens two
 * sections and waits. It then checks that no popup window exists, that no shown dialog has the
 * rating title and that the left drawer has no share entry.
 */
package com.calterix.android.meplan;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.preference.PreferenceManager;

import com.calterix.android.meplan.data.LCIDString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The full-screen advert, rate-this-app and share-app, which Consts switches off. */
@RunWith(RobolectricTestRunner.class)
public class DisabledFeaturesTest {
	@Test
	public void advertRatingAndShareAppStayOff() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putLong("FIRST-START", 0).commit();
		AppRunner app = AppRunner.startWithFairData();
		app.openSection("News");
		app.openSection("Places");
		// settle lets delayed work triggered by the section changes run before anything is
		// checked.
		app.settle(1000);
		assertNull(shadowOf(app.activity.getApplication()).getLatestPopupWindow());
		List<String> titles = new ArrayList<String>();
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			titles.add(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()));
		// The expected texts come from LCIDString, so the checks follow whatever language the app
		// resolves.
		assertFalse(titles.toString(), titles.contains(LCIDString.getString("RATETHISAPP.TITLE")));
		assertFalse(app.rows(R.id.listDrawerLeft).toString(), app.rows(R.id.listDrawerLeft).contains(LCIDString.getString("APP.SHARE.MENUITEM")));
	}
}
