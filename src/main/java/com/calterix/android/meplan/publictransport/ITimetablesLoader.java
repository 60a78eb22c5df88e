/*
 * Callback that a TimetablesLoader uses to deliver loaded connections.
 */
package com.calterix.android.meplan.publictransport;

import java.util.ArrayList;

public interface ITimetablesLoader
{
	void onTimetablesLoaded(TimetablesLoader loader,ArrayList<Connection> result);
}
