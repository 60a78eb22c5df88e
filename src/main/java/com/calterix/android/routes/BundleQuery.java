/*
 * Names one bundle version at one location and renders it as a BundleQuery XML element for a
 * service request.
 */
package com.calterix.android.routes;

class BundleQuery
{
    public int locationID;
    public String bundleName;
    public int bundleVersion;

    public BundleQuery(String bundleName, int bundleVersion, int locationID)
    {
        this.bundleName = bundleName;
        this.bundleVersion = bundleVersion;
        this.locationID = locationID;
    }

    /**
     * Values are inserted as is. For example, ("Maps", 2, 7) gives
     * <BundleQuery><LocationID>7</LocationID><BundleName>Maps</BundleName><BundleVersion>2</BundleVersion></BundleQuery>.
     */
    public String toXml()
    {
        return "<BundleQuery>" +
                "<LocationID>" + this.locationID + "</LocationID>" +
                "<BundleName>" + this.bundleName + "</BundleName>" +
                "<BundleVersion>" + this.bundleVersion + "</BundleVersion>" +
                "</BundleQuery>";
    }
}
