/*
 * Holds one bundle record as filled in from a service reply: the location, name, version,
 * revision, size, state, download URL and a list of key-value properties. A record counts as valid
 * only when its state is exactly "Found". The constructor starts the numeric IDs at UNDEF (-1),
 * the size at 0 and the strings empty, so a record that was never filled in is invalid.
 */
package com.calterix.android.routes;

import java.util.ArrayList;

class BundleInfo
{
    private int locationID;
    private String bundleName;
    private int bundleVersion;
    private int bundleRevision;
    private int bundleSize;
    private String bundleState;
    private String downloadURL;
    /**
     * The only state string that isValid accepts; the match is exact and case-sensitive.
     */
    static final String TAG_OK = "Found";

    private ArrayList<BundleProperty> properties;

    public static final int UNDEF = -1;

    public BundleInfo()
    {
        this.properties = new ArrayList<BundleProperty>();

        this.setLocationID(UNDEF);
        this.setBundleName("");
        this.setBundleVersion(UNDEF);
        this.setBundleRevision(UNDEF);
        this.setBundleSize(0);
        this.setBundleState("");
        this.setDownloadURL("");
    }
    public boolean isValid()
    {
        return (bundleState.equals(TAG_OK));
    }
    public void addProperty(BundleProperty property)
    {
        this.properties.add(property);
    }

    /**
     * Scans the properties in insertion order and returns the value of the first key that matches
     * propertyName, ignoring case. If two properties share a key, the one added first wins. If
     * none match, it returns defaultValue, which may be null.
     */
    public String getProperty(String propertyName, String defaultValue)
    {
        String value = defaultValue;

        for (BundleProperty property : this.properties)
        {
            if (property.getKey().equalsIgnoreCase(propertyName) == true)
            {
                value = property.getValue();
                break;
            }
        }

        return (value);
    }

    public void clearProperties()
    {
        this.properties.clear();
    }


    public void setBundleName(String bundleName)
    {
        this.bundleName = bundleName;
    }

    public String getBundleName()
    {
        return this.bundleName;
    }

    public void setLocationID(int locationID)
    {
        this.locationID = locationID;
    }

    public int getLocationID()
    {
        return this.locationID;
    }

    public void setBundleVersion(int bundleVersion)
    {
        this.bundleVersion = bundleVersion;
    }

    public int getBundleVersion()
    {
        return this.bundleVersion;
    }

    public void setBundleRevision(int bundleRevision)
    {
        this.bundleRevision = bundleRevision;
    }

    public int getBundleRevision()
    {
        return this.bundleRevision;
    }

    public void setBundleSize(int bundleSize)
    {
        this.bundleSize = bundleSize;
    }

    public int getBundleSize()
    {
        return this.bundleSize;
    }

    public void setBundleState(String bundleState)
    {
        this.bundleState = bundleState;
    }

    public String getBundleState()
    {
        return this.bundleState;
    }

    public void setDownloadURL(String downloadURL)
    {
        this.downloadURL = downloadURL;
    }

    public String getDownloadURL()
    {
        return this.downloadURL;
    }
}
