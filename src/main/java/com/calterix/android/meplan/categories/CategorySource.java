/*
 * Selects which of the two category lists in the fair data is used.
 */
package com.calterix.android.meplan.categories;

public enum CategorySource {

	Categories1,
	Categories2,
	
	;
	
}
