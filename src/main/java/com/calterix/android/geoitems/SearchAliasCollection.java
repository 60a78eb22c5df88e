/*
 * Rewrites search text by applying stored fragment replacements.
 */
package com.calterix.android.geoitems;

import java.util.ArrayList;

class SearchAliasCollection {

	private final java.util.ArrayList<SearchAlias> items = new ArrayList<SearchAlias>();
	
	public void add( String val, String alias) {
		items.add( new SearchAlias( val, alias ));
	}
	
	public String apply( String val ) {
		for(SearchAlias item : items ) {
			// Aliases are applied in insertion order, so later ones see earlier output.
			val = val.replace( item.val, item.alias );
		}
		return val;
	}
	
}
