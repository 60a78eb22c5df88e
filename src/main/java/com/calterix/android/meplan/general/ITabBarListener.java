/*
 * Callback interface for reacting when a tab is selected.
 */
package com.calterix.android.meplan.general;

public interface ITabBarListener 
{
	void onTabSelected(Object sender);
}
