/*
 * Holds an ordered list of BundleConfigEntry objects. Every method except reset is synchronized on
 * the instance, so readers and writers on different threads see one list. resetBundleConfig
 * empties the list and keeps it, while reset and the constructor replace it with a new list.
 */
package com.calterix.android.routes;

import java.util.ArrayList;

class BundleConfig
{
    private ArrayList<BundleConfigEntry> bundleConfigList;

    public synchronized void resetBundleConfig()
    {
        if (this.bundleConfigList == null)
        {
            this.bundleConfigList = new ArrayList<BundleConfigEntry>();
        }
        else
        {
            this.bundleConfigList.clear();
        }
    }

    public synchronized int getBundleCount()
    {
        return (this.bundleConfigList.size());
    }

    public synchronized void add(BundleConfigEntry bundleConfig)
    {
        this.bundleConfigList.add(bundleConfig);
    }

    /**
     * Returns null for an index outside 0 to size-1 instead of throwing.
     */
    public synchronized BundleConfigEntry getBundleConfig(int index)
    {
        if ((index < 0) || (index >= this.bundleConfigList.size()))
        {
            return (null);
        }

        return (this.bundleConfigList.get(index));
    }

    public BundleConfig() {
        reset();
    }

    public void reset() {
        this.bundleConfigList = new ArrayList<BundleConfigEntry>();
    }

}
