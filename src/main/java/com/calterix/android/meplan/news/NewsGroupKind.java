/*
 * Names the two news tabs: exhibition news and exhibitor news.
 */
package com.calterix.android.meplan.news;

public enum NewsGroupKind {
	Exhibition, Exhibitor
}
