/*
 * Pairs a text fragment with its replacement for SearchAliasCollection.
 */
package com.calterix.android.geoitems;

class SearchAlias {
	
	public final String val;
	public final String alias;
	
	public SearchAlias( String val, String alias) {
		this.val = val;
		this.alias = alias;
	}
	
}
