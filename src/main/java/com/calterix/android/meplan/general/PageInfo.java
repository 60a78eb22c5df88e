package com.calterix.android.meplan.general;

import android.support.v4.app.Fragment;

/**
 * Repraesentiert eine Seite im {@link SectionsPagerAdapter}
 *
 */
public class PageInfo {
    
    /**
     * Constructor
     * @param fragment  Fragment
     * Vom PageWidth wird 1.0 genommen
     */
    public PageInfo(Fragment fragment) {
        this.fragment = fragment;
        // Every page fills the full pager width, and SectionsPagerAdapter returns this from
        // getPageWidth.
        this.pageWidth = 1f;
    }

    public final Fragment fragment;
    public final float pageWidth;
}
