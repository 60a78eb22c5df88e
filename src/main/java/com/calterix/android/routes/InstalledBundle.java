/*
 * Record of one installed bundle: location, name, version, revision and timestamp, all public and
 * mutable. It is matched against configured or offered bundles by name, ignoring case.
 */
package com.calterix.android.routes;

class InstalledBundle
{
    public InstalledBundle()
    {
	    locationID = 0;
	    bundleName = "NONE";
	    bundleVersion = -1;
	    bundleRevision = -1;
	    timeStamp = 0;
    }

    public boolean isInstalled(BundleConfigEntry bc)
    {
        return (bundleName.equalsIgnoreCase(bc.getName()));
    }

    /**
     * True only for the same name and version with a different revision. A version change never
     * counts, and a lower revision counts like a higher one.
     */
    public boolean isUpdateAvailable(BundleInfo bi)
    {
        return ( (bundleName.equalsIgnoreCase(bi.getBundleName())) && (bundleVersion == bi.getBundleVersion())   && (bundleRevision != bi.getBundleRevision()) );
    }

    @Override
	public String toString()
	{
	    StringBuilder sb = new StringBuilder();
		sb.append("Name=");
		sb.append(bundleName);
		sb.append(" Vers=");
		sb.append(bundleVersion);
		sb.append("Rev=");
		sb.append(bundleRevision);
        sb.append("time");
		sb.append(timeStamp);
		return sb.toString();
	}
	public int locationID;
	public String bundleName;
    public int bundleVersion;
    public int bundleRevision;
    public long timeStamp;
}
