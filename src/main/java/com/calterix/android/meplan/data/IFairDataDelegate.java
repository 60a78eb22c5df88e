/*
 * Callbacks for the three outcomes of loading fair data: error, outdated data, or loaded.
 */
package com.calterix.android.meplan.data;

public interface IFairDataDelegate {
	public void onFairDataError();
	public void onFairDataOutdated();
	public void onFairDataLoaded();
}
