/*
 * Two ways of grouping exhibitors: alphabetically or by hall.
 */
package com.calterix.android.meplan.exhibitors;

public enum ExhibitorGroupKind {
	AZ,
	Hall
}
