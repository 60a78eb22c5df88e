/*
 * Downloads bundles into per-location folders and reads back which bundles are installed. Callers
 * queue queries with add, then call loadBundles, which asks BundleWebService for the matching
 * BundleInfos. For each valid one, it downloads into rootDir/Location_<id>/<bundleName> unless a
 * tag file for that revision and version is already there. The empty tag file, named
 * .bundle_Rev_<r>_Ver_<v>, is the record that getInstalledBundles parses later to list what is
 * installed. The object receives download progress as the downloader's listener.
 */
package com.calterix.android.routes;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;

class BundleUpdater implements IDownloaderListener
{
    private File rootDir;
    private ArrayList<BundleQuery> queries;
    /**
     * Set from each BundleInfo before its download, so the progress callback divides by the size
     * of the bundle being fetched.
     */
    private int currentBundleSize;
    static final String BUNDLE_TAG_FILE = ".bundle";
    static final String TAG = "BundleUpdater";

    public BundleUpdater(File downLoadRootDir)
    {
        this.currentBundleSize = 0;
        this.rootDir = downLoadRootDir;
        this.queries = new ArrayList<BundleQuery>();
    }

    public boolean isEmpty()
    {
        return (this.queries.size() == 0);
    }

    public void clear()
    {
        this.queries.clear();
    }

    /**
     * Only queues the query; nothing is fetched until loadBundles runs.
     */
    public void add(String bundleName, int bundleVersion, int LocationID)
    {
        BundleQuery query = new BundleQuery(bundleName, bundleVersion,
                LocationID);
        this.queries.add(query);
    }

    /**
     * Compares canonical paths, so ".." parts and links are resolved before the prefix test. The
     * separator is added so that base /x/Location_1 becomes /x/Location_1/ and does not match
     * /x/Location_10. A child equal to the base, such as the name ".", also fails the test.
     */
    private static boolean isInsideDir(File baseDir, File child)
    {
        try
        {
            String basePath = baseDir.getCanonicalPath();
            String childPath = child.getCanonicalPath();
            if (!basePath.endsWith(File.separator))
            {
                basePath = basePath + File.separator;
            }
            return childPath.startsWith(basePath);
        }
        catch (IOException e)
        {
            return false;
        }
    }

    private boolean testDirOk(File dir)
    {
        return (dir != null) && (dir.exists()) && (dir.isDirectory());
    }

    /**
     * Always removes subdirectories with their contents. With deepDelete false, rootLocation
     * itself is kept but left empty.
     */
    private void deleteDir(File rootLocation, boolean deepDelete)
    {
        String[] files = rootLocation.list();
        for (int i = 0; i < files.length; i++)
        {
            File file = new File(rootLocation, files[i]);
            if (file.isDirectory())
            {
                deleteDir(file, true);
            }
            else
            {
                file.delete();
            }

        }
        if (deepDelete)
            rootLocation.delete();
    }

    /**
     * Accepts names that start with ".bundle", the prefix of every revision tag file.
     */
    private static class MyFileFilter implements FilenameFilter
    {
        public boolean accept(File dir, String name)
        {
            return (name.startsWith(BundleUpdater.BUNDLE_TAG_FILE,0));
        }
    }


    /**
     * The name match ignores case and the version must be equal; revision and time stamp are not
     * compared.
     */
    public static boolean isBundleAlreadyInstalled(String name, int version, InstalledBundle[] alreadyInstalledBundles)
    {
        boolean result = false;
        for (int ind = 0; ind < alreadyInstalledBundles.length; ind++)
        {
            InstalledBundle ib = alreadyInstalledBundles[ind];
            if (ib.bundleName.equalsIgnoreCase(name))
            {
                if (ib.bundleVersion == version)
                {
                    result = true;
                    break;
                }
            }

        }
        return result;

    }

    public static InstalledBundle[] getInstalledBundles()
    {
        int locationId = GlobalDataLocator.getInstance().getActiveLocationID();

        return getInstalledBundles(locationId);
    }

    /**
     * Each subdirectory of the location directory counts as one bundle, named after the
     * subdirectory. If the location directory is missing or is not a directory, the result is an
     * empty array.
     */
    public static InstalledBundle[] getInstalledBundles(int locationId)
    {
        File locationDirectory = GOinFileDirs.getInstance().getLocationDir(locationId);

        if (locationDirectory.exists() && locationDirectory.isDirectory())
        {
            ArrayList<InstalledBundle> installedBundles = new ArrayList<InstalledBundle>();

            String[] dirs = locationDirectory.list();
            for (int i = 0; i < dirs.length; i++)
            {
                File dir = new File(locationDirectory, dirs[i]);
                if (dir.exists() && dir.isDirectory())
                {
                    // Hier erwarten wir nun die Version eines Bundles
                    // Also Bundle-Name und Version.
                    // Wir tun dies indem find nur genau eine Datei finden, und zwar mit dem
                    // Namen .bundle...
                    long timeStamp = dir.lastModified();
                    String[] files = dir.list(new MyFileFilter());
                    // A directory with no tag file, or with more than one, is left out of the
                    // result.
                    if (files.length == 1)
                    {
                        InstalledBundle ib = new InstalledBundle();
                        String name = files[0];
                        // For example, ".bundle_Rev_3_Ver_2" becomes ";3_Ver_2" and then ";3;2",
                        // so ind1 = 0 and ind2 = 2, which gives revision "3" and version "2".
                        name = name.replace(".bundle_Rev_", ";");
                        name = name.replace("_Ver_", ";");

                        int ind1 = name.indexOf(';', 0);
                        int ind2 = name.indexOf(';', ind1 + 1);

                        String revision = name.substring(ind1 + 1, ind2);
                        String version = name.substring(ind2 + 1);

                        ib.bundleName = dirs[i];
                        ib.bundleRevision = new Integer(revision);
                        ib.bundleVersion = new Integer(version);
                        // The directory's last-modified time is stored as the bundle's time stamp.
                        ib.timeStamp = timeStamp;

                        installedBundles.add(ib);
                    }
                }
            }

            InstalledBundle[] result = new InstalledBundle[installedBundles.size()];
            result = installedBundles.toArray(result);

            return result;
        }

        return new InstalledBundle[0];
    }

    public boolean loadBundles()
    {
        boolean result = false;
        // An empty queue returns true without contacting the service.
        if (queries.size() == 0)
            return (true);


        BundleWebService bundlesWebservice = new BundleWebService();

        if (testDirOk(rootDir) == false)
        {
            result = false;
        }
        else
        {
            BundleQuery[] qa = new BundleQuery[queries.size()];

            queries.toArray(qa);

            GOinError error = GOinError.genOK();
            BundleInfos bundleInfos = bundlesWebservice.getBundleInfos(qa, error);
            // A null result or a non-OK error both fail the whole call before anything is
            // downloaded.
            if ((bundleInfos == null) || (error.isOk() == false))
            {
                result = false;
            }
            else
            {
                result = true;
                if (bundleInfos != null)
                {
                    for (int ind = 0; ind < bundleInfos.getCount(); ind++)
                    {
                        BundleInfo info = bundleInfos.get(ind);

                        // Set before the validity check, so it always holds the size of the last
                        // record looked at.
                        this.currentBundleSize = info.getBundleSize();

                        // Records whose state is not "Found" are skipped and do not change the
                        // result.
                        if (info.isValid() == false)
                        {
                            continue;
                        }

                        // Lege das Verzeichnis für den Ort an ..
                        int locationID = info.getLocationID();
                        String locDir = "Location_" + locationID;


                        File locationDir = new File(this.rootDir, locDir);

                        if (this.testDirOk(locationDir) == false)
                        {
                            locationDir.mkdir();
                        }

                        // Lege ebenfalls das Verzeichnis für das Bundle an ..

                        String bundleName = info.getBundleName();

                        File bundleDir = new File(locationDir, bundleName);
                        // The bundle name comes from the service and becomes a path part, so a
                        // name that resolves outside the location directory is skipped.
                        if (isInsideDir(locationDir, bundleDir) == false)
                        {
                            continue;
                        }
                        if (this.testDirOk(bundleDir) == false)
                        {
                            bundleDir.mkdir();
                        }

                        // For example, revision 3 and version 2 give ".bundle_Rev_3_Ver_2", the
                        // format getInstalledBundles parses.
                        String tagRevision = BUNDLE_TAG_FILE + "_Rev_" + info.getBundleRevision() + "_Ver_" + info.getBundleVersion();
                        File revTagFile = new File(bundleDir, tagRevision);

                        // If the tag is present, this revision and version are already on disk and
                        // the download is skipped. Otherwise the bundle directory is emptied
                        // first, which also removes the old tag, so only one tag file remains
                        // after the download.
                        if (revTagFile.exists() == false)
                        {
                            // Neue Revision
                            deleteDir(bundleDir, false);

                            // Downloader anlegen
                            Downloader downloader = new Downloader(bundleDir, info.getDownloadURL());

                            downloader.setDownloadListener(this);
                            // Stops at the first failed download and returns false; bundles that
                            // were finished earlier stay installed.
                            if (downloader.downLoad() == false)
                            {
                                result = false;
                                break;
                            }
                            else
                            {
                                //Erzeuge einen Dummy-Tag-Eintag (leere Datei)
                                try
                                {
                                    // The tag is created only after a successful download, so an
                                    // interrupted bundle has no tag and is downloaded again on the
                                    // next run.
                                    revTagFile.createNewFile();
                                }
                                catch (IOException e)
                                {
                                    result = false;
                                    break;
                                }
                            }
                        }
                    }
                }

            }
        }
        return result;

    }
    public void onExtractedChanged(int bytesExtracted, int totalBytes)
    {

    }

    public void onDownloadedBytesChanged(int totalBytesDownloaded)
    {
        // Skips the calculation when the size is unknown (0), which avoids dividing by zero.
        if (this.currentBundleSize != 0)
        {
            int percentage = totalBytesDownloaded * 100 / this.currentBundleSize;
            if (percentage < 0)
            {
                percentage = 0;
            }
        }
    }
}
