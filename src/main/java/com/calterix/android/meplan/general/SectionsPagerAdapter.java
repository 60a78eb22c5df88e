/*
 * Supplies the fragments of a ViewPager from a list of PageInfo entries, kept in the order they
 * were added. Each position indexes that list for both the fragment and the page width, and every
 * page title is empty.
 */
package com.calterix.android.meplan.general;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * The {@link FragmentStatePagerAdapter} that will provide
 * fragments representing each page.
 **/

public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<PageInfo> pageInfos;

    public SectionsPagerAdapter(FragmentManager fm) {
        super(fm);
        pageInfos = new ArrayList<PageInfo>();
    }

    public void add(PageInfo pageInfo){
        pageInfos.add(pageInfo);
    }

    public void clear(){
        pageInfos.clear();
    }

    @Override
    public Fragment getItem(int position) {
        // The position must be below getCount(); each call returns the same stored fragment
        // instance rather than a new one.
        return pageInfos.get(position).fragment;
    }

    @Override
    public int getCount() {
        return pageInfos.size();
    }

    @Override
    public float getPageWidth(int pos) {
        // Every PageInfo built by its constructor carries a width of 1.0, so such pages fill the
        // pager.
        return pageInfos.get(pos).pageWidth;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }
}
