/*
 * Tags for the favorite-event tabs: group by name initial or by date.
 */
package com.calterix.android.meplan.favorites;

public enum FavoriteEventGroupKind {
	NameAZ,
	Date
}
