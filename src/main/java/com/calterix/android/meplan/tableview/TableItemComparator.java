/*
 * Orders TableItems by a list of properties in turn, using each as a tie-breaker for the one
 * before. Values are compared as lowercased strings, and a missing property counts as "", so it
 * sorts before any non-empty value.
 */
package com.calterix.android.meplan.tableview;

import java.util.Comparator;

public class TableItemComparator implements Comparator<TableItem> {

	private final TableItemProperty[] keys;

	public TableItemComparator(TableItemProperty key){
		this.keys=new TableItemProperty[]{key};
	}
	
	public TableItemComparator(TableItemProperty[] keys) {
		this.keys=keys;
	}

	@Override
	public int compare(TableItem tableItemA, TableItem tableItemB) {
		for (TableItemProperty key : keys) {
			String valA=tableItemA.getString(key,"");
			String valB=tableItemB.getString(key,"");
			int res=valA.toLowerCase().compareTo(valB.toLowerCase());
			if(res==0)
				continue;
			
			return res;
		}
		
		return 0;
	}
}
