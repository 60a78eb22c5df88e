/*
 * Static shortcuts that push and pop children on the root FairFragment held by MainActivity. Each
 * push also sets the exhibitor index-menu flag.
 */
package com.calterix.android.meplan.fragments;

import com.calterix.android.meplan.MainActivity;
import com.calterix.android.meplan.exhibitors.ExhibitorCollectionFragment;
import com.calterix.android.meplan.exhibitors.ExhibitorDetailsFragment;
import com.calterix.android.meplan.exhibitors.ExhibitorTools;

public class FragmentTools {

	public static void pushChild(FairFragment child) {
		// Classes are compared exactly, so subclasses count as other fragments. Pushing
		// ExhibitorDetailsFragment leaves the flag unchanged.
		if(child.getClass() == ExhibitorCollectionFragment.class){
			ExhibitorTools.isIndexMenuDisabled = true;
		}else if(child.getClass() != ExhibitorDetailsFragment.class){
			ExhibitorTools.isIndexMenuDisabled = false;
		}
		FairFragment rootFragment = MainActivity.getInstance().getRootFragment();
		rootFragment.pushChild(child);
	}
	
	public static void popChild() {
		FairFragment rootFragment = MainActivity.getInstance().getRootFragment();
		if(rootFragment.hasChilds()) {
			rootFragment.popChild();
		}
	}
	
	public static void popToRoot() {
		FairFragment rootFragment = MainActivity.getInstance().getRootFragment();
		// Repeats until no children remain; each popChild call removes the top child only when its
		// onBack returns true.
		while (rootFragment.hasChilds()) {
			rootFragment.popChild();
		}
	}
	
	public static FairFragment getCurrentRootFragment() {
		return MainActivity.getInstance().getRootFragment();
	}
}
