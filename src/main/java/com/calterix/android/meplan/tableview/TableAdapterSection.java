/*
 * Holds one section's inclusive item range, its index and its name, which toString returns for the
 * section index.
 */
package com.calterix.android.meplan.tableview;

public class TableAdapterSection {
	public int startInd;
	public int endInd;
	public int sectionInd;
	public String name;
	
	public boolean containsInd(int ind){
		return (ind >= startInd && ind <= endInd);
	}
	
	@Override
	public String toString() {
		return name;
	}
}
