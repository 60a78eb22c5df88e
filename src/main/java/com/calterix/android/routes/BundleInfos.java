/*
 * Holds an ordered list of BundleInfo objects, read by index. Access is not synchronized.
 */
package com.calterix.android.routes;

import java.util.ArrayList;

class BundleInfos
{
    private ArrayList<BundleInfo> bundleInfos;

    public BundleInfos()
    {
        this.bundleInfos = new ArrayList<BundleInfo>();
    }

    public int getCount()
    {
        if (this.bundleInfos == null)
        {
            return (0);
        }

        return (this.bundleInfos.size());
    }

    /**
     * Returns null for an index outside 0 to size-1, so a caller can loop up to getCount safely.
     */
    public BundleInfo get(int index)
    {
        if ((index < 0) || (index >= this.bundleInfos.size()))
        {
            return (null);
        }

        return (this.bundleInfos.get(index));
    }

    public void add(BundleInfo bundleInfo)
    {
        this.bundleInfos.add(bundleInfo);
    }

}
