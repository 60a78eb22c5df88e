/*
 * Shows a chosen fragment as the main activity's content: a LiveFragment with children first pops
 * one, then the fragment becomes the activity's rootFragment and replaces what is in
 * content_frame, and when a drawer view is given the list row is checked and the drawer closed.
 */
package com.calterix.android.meplan.drawer;

import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListView;

import com.calterix.android.meplan.MainActivity;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.fragments.FairFragment;
import com.calterix.android.meplan.live.LiveFragment;

public class DrawerTools
{
	public static void switchToFragment(View view, ListView listView, int position, FairFragment fragment)
	{
		MainActivity activity = MainActivity.getInstance();
		if (fragment instanceof LiveFragment)
		{
			if (fragment.hasChilds())
				fragment.popChild();
		}
		
		activity.rootFragment = fragment;

		// insert the fragment by replacing any existing fragment
		FragmentManager fragmentManager = activity.getMyFragmentManager();
		// The fragment's class name serves as its tag, and commit() schedules the replacement
		// rather than running it at once.
		fragmentManager.beginTransaction().replace(R.id.content_frame, fragment, fragment.getClass().getName()).commit();

		// With a null view, listView is never touched, so it may also be null.
		if (view != null)
		{
			// update selected item, then close the drawer
			listView.setItemChecked(position, true);
			activity.getDrawerLayout().closeDrawer(view);
		}

	}
}
