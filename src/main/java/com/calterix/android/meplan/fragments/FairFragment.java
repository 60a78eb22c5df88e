/*
 * Base fragment that keeps its own stack of child FairFragments inside a container view, mirroring
 * the child FragmentManager's back stack, and reports a screen view to Google Analytics on each
 * start. pushChild and popChild change both the back stack and the childs list, then refresh the
 * action bar title from the top child. Titles come from getTitle(Context) overrides. The path sent
 * to analytics joins the display name with an optional sub-page name.
 */
package com.calterix.android.meplan.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.google.analytics.tracking.android.MapBuilder;
import com.calterix.android.meplan.MainActivity;
import com.calterix.android.meplan.data.FairData;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class FairFragment extends Fragment {
	/**
	 * Id of the view that children replace into; the no-argument constructor leaves it at -1.
	 */
	private final int containerID;
	private final String fragmentDisplayName;
	
	/**
	 * Pushed children in push order with the top child last, kept in step with the back stack
	 * entries that pushChild adds.
	 */
	private final ArrayList<FairFragment> childs = new ArrayList<>();

	//additional name for tracking
	private String subPageName = null;
	public String getSubPageName() {
		return subPageName;
	}
	public void setSubPageName(String subPageName) {
		this.subPageName = subPageName;
	}
	
    //override this to use another name than the title for this fragment in the path
    public String getTitleForPath(Context context) {
        return null;
    }

	/**
	 * called before this fragment is popped
	 * 
	 * if hook is needed to prevent that the pop is executed, override this method and return false!
	 */
	public boolean onBack() {
		// Returning false makes popChild leave this fragment on the stack.
		return true;
	}
	
	public FairFragment() {
		containerID = -1;
		fragmentDisplayName = "";
		
		// Every construction, through either constructor, hides and disables the activity's filter
		// button.
		MainActivity.setFilterButtonVisibleAndEnabled(false);
	}

	/**
	 * 
	 * @param containerID R.id.XYZ die Struktur, in die Fragments geladen werden sollen
	 */
	public FairFragment(int containerID, String fragmentDisplayName) {
		this.containerID = containerID;
		this.fragmentDisplayName = fragmentDisplayName;
		
		MainActivity.setFilterButtonVisibleAndEnabled(false);
	}

	public String getFragmentDisplayName() {
		return fragmentDisplayName;
	}
	
	/**
	 * 
	 * @return "fragmentDisplayName/subpageName/child/child/child"
	 */
	private String getCurrentPath() {
	    StringBuilder result = new StringBuilder();
		
		result.append(fragmentDisplayName);
		if ((subPageName != null) && (subPageName.length() != 0)) {
			result.append("/").append(subPageName);
		}
		
		for (FairFragment child : childs) {
			if (result.length() != 0) {
				result.append("/");
			}
			
			String childPath = child.getTitleForPath(getActivity());
			if (childPath == null) {
			    childPath = child.getTitle(getActivity());
			}
			result.append(childPath);
		}
		
		return result.toString();
	}
	
	/**
	 * "fragmentDisplayName/subpageName"
	 */
	protected void track() {
		// Example: display name "A" with sub-page "B" gives "A/B". An empty display name falls
		// back to the top fragment's title.
		String path = "";
		
		//verwende entweder fragmentDisplayName oder titel
		if (fragmentDisplayName.length() > 0) {
			path += fragmentDisplayName; 
		}
		else {
			path += getTitle();
		}

		if ((subPageName != null) && (subPageName.length() != 0)) {
			path += "/" + subPageName;
		}
		
		//analytics
		com.google.analytics.tracking.android.Tracker tracker = MainActivity.tracker;
		if (tracker != null) {
			// &cd sets the screen name on the tracker before the app view hit is sent; nothing is
			// sent while MainActivity.tracker is null.
			tracker.set("&cd", path);
			tracker.send(MapBuilder.createAppView().build());
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();

		//analytics
		track();
	}	                    
	
	@Override
	public void onStop() {
		super.onStop();
	}	                    
	
	public void pushChild(FairFragment child) {
		FragmentManager fragmentManager = getChildFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		// Adding to the back stack is what lets popChild undo this replace with popBackStack.
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.replace(this.containerID, child);
		
		try {
			fragmentTransaction.commit();
		}
		catch (Throwable t) {
			Log.e("FairFragment", "pushChild commit wirft Throwable", t);
		}
		childs.add(child);

		// The title is refreshed after the child is recorded, so getTitle sees the new child as
		// top; this is skipped when there is no activity or action bar.
		if ((getActivity() != null) && (getActivity().getActionBar() != null)) {
		    getActivity().getActionBar().setTitle(getTitle());
		}
	}
	
	public Fragment topFragment() {
		// Returns the most recently pushed child, or this fragment when no child has been pushed.
		return (childs.size() != 0) ? childs.get(childs.size() - 1) : this;
	}
	
	/**
	 * returns locale title
	 */
	public String getTitle(Context context) {
		return null;
	}

	/**
	 * returns title of top fragment or NAME of appConfig
	 */
	public String getTitle() {
		Fragment top = topFragment();
		if (top instanceof FairFragment) {
			FairFragment childFragment = (FairFragment)top;
			return childFragment.getTitle(MainActivity.getInstance());
		}
		
		return FairData.getInstance().appConfig.getProperty("NAME"); 
	}
	
	public boolean hasChilds() {
		return (childs.size() != 0);
	}
	
	/**
	 * Returns false only when there is no child. Otherwise it returns true, even when the child's
	 * onBack vetoed the pop and nothing changed.
	 */
	public boolean popChild() {
		if (childs.size() == 0) {
			return false;
		}

		FairFragment child = childs.get(childs.size() - 1);
		if (child.onBack()) {
			FragmentManager fragmentManager = getChildFragmentManager();
			fragmentManager.popBackStack();
			
			// The list entry is removed together with the back stack pop, so topFragment and the
			// title follow the visible child.
			childs.remove(childs.size() - 1);

			getActivity().getActionBar().setTitle(getTitle());
		}
		
		return true;
	}
	


}
