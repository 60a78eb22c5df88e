package com.calterix.android.maps;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

/**
 * OfflineMaps cache (downloads and stores) map tiles for later use
 */
public class OfflineMaps  {

	private IOfflineMapsListener delegate;
	private final Activity context;
	private volatile int success = 0;
	private volatile int failed = 0;
	private int _revision = 0;
    private ArrayList<String> urls;
    private int maxZoomLevel;
    private String apiKey = "";
    private Thread _thread;

    /**
     * Initialization.
     * @param context must be a Activity, as some of the functions must run in the UI Thread
     */
	public OfflineMaps(Activity context) {
		this.context = context;
	}

    /**
     * Starts the download process for map tiles
     */
	public void download() {
		_thread = new Thread(new Runnable() {
			@Override
			public void run() {
				threadLoadFromServer();
			}
		});
		_thread.start();
	}

    /**
     * triggers the call back if done
     * @param okay true if the download succeeded
     */
	private void onResult(final boolean okay) {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (delegate != null)
					delegate.onOfflineMapsDownloaded(OfflineMaps.this, okay);
			}
		});
	}

    /**
     * triggers the call back for the progress
     * @param percentage current progress of download
     */
	private void onProgress(final float percentage) {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (delegate != null)
					delegate.onOfflineMapsDownload(OfflineMaps.this, percentage);
			}
		});
	}

    /**
     * Generates the cache file name for a tile from the hash of its url and the map revision.
     * The revision directory is created if it does not exist.
     * @param hash hash of the tile url
     * @param revision the revision of the map tiles
     * @return name of the file matching with the given param
     */
	private String getTempFileName(int hash, int revision) {
		String name = this.context.getCacheDir() + "/OfflineMaps";
		File dir = new File(name);
		if (!DirTools.testDirOk(dir))
			dir.mkdir();

		name += "/Rev" + revision;
		dir = new File(name);
		if (!DirTools.testDirOk(dir))
			dir.mkdir();

        int filename = hash;
        if (filename < 0)
            filename *= -1;
		name += "/" + filename;
		return name;
	}

	private synchronized void addSuccess() {
		success++;
	}

	private synchronized void addFailed() {
		failed++;
	}

	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ex) {
			}
		}
	}

    /**
     * Thread that downloads all map tiles. Be sure to call this method after it get urls initilized. Method is interrupted if urls.size == 0 or
     * this method fails to download map tiles
     * @param revision of the map that it will download
     */
	private void threadLoadImages(int revision) {
		while (true) {
			String url;
			synchronized (urls) {
				if (urls.size() == 0)
					return;
				url = urls.get(0);
				urls.remove(0);
			}
			if (failed != 0)
				return;

			int hash = HashTools.GetHash(url);
			String tempFileName = getTempFileName(hash, revision);

			File f = new File(tempFileName);
			if (f.exists()) {
                addSuccess();
				continue;
			}

			File part = new File(tempFileName + ".part");
			BufferedInputStream sin = null;
			FileOutputStream sout = null;
			try {
				sin = new BufferedInputStream(new URL(url).openStream());
				if (sin != null) {
					sout = new FileOutputStream(part);
					int read;

					byte[] data = new byte[100 * 1024];
					while ((read = sin.read(data)) >= 0) {
						sout.write(data, 0, read);
					}
					sout.flush();
					sout.close();
					sout = null;
					if (!part.renameTo(f))
						throw new IOException();
					addSuccess();
                    continue;
				}
				else {
					addFailed();
				}
			}
			catch (Exception ex) {
				closeQuietly(sout);
				sout = null;
				part.delete();
				addFailed();
			}
			finally {
				closeQuietly(sout);
				closeQuietly(sin);
			}
			return;
		}
	}

    /**
     * Writes the lastly downloaded revision into the file so it can loaded later on if needed
     * @param revision current current revision of the downloaded map tiles
     */
	private void storeRevision(int revision) {
		String filename = context.getCacheDir() + "/OfflineMaps/rev.dat";
		Serializer w = new Serializer(new File(filename));
		w.writeInt(revision);
		w.close();
	}

    /**
     * Fetches the revision and the list of tiles from the map web service, then downloads all tiles.
     */
	private void threadLoadFromServer() {
        MapWebService mapWebService = new MapWebService();
        OfflineMapsResult result = mapWebService.getOfflineMaps(getApiKey(), maxZoomLevel);

		if (result != null) {
            urls = new ArrayList<String>();

            for(String tile : result.tiles) {
                String[] items = tile.split("#");
                String level = items[0];
                String levelOfDetails = items[1];
                String tileX = items[2];
                String tileY = items[3];
                String url = String.format("http://tileservice.example/GetImage.aspx?levelofdetails=%s&tilex=%s&tiley=%s&level=%s&apikey=%s", levelOfDetails, tileX, tileY, level, apiKey);
                urls.add(url);
            }

			int images = urls.size();
			success = 0;
			failed = 0;
			int maxThreads = 30;

            // start threads who are downloading each map tile
			ArrayList<Thread> threads = new ArrayList<Thread>();
			for (int i = 0; i < maxThreads; i++) {
                final int threadRevision = result.revision;
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						threadLoadImages(threadRevision);
					}
				});
				thread.start();
				threads.add(thread);
			}

			// show progress until all map tiles were downloaded
			while (true) {
				synchronized (urls) {
					if (urls.size() == 0)
						break;
				}

				float progress = (float) success / images;
				onProgress(progress);

				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if (failed != 0)
					break;
			}

			// the last tiles are still being written when the list runs empty
			for (Thread thread : threads) {
				try {
					thread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			if (failed != 0) {
				onResult(false);
			} else {
				storeRevision(result.revision);
				this._revision = result.revision;
				onResult(true);
			}

		} else {
			onResult(false);
		}
	}

    /**
     * Method loads map-tile from internal storage and returns it.
     * @param levelOfDetails level of detail
     * @param tileX x coordinate of the tile
     * @param tileY y coordinate of the tile
     * @param level level of the map
     * @return bitmap with the loaded tile map or null if bitmap does not exist in internal storage
     */
	public Bitmap getImage(int levelOfDetails, int tileX, int tileY, int level) {
		String url = String.format("http://tileservice.example/GetImage.aspx?levelofdetails=%d&tilex=%d&tiley=%d&level=%d&apikey=%s", levelOfDetails-1, tileX, tileY, level, apiKey);

		int hash = HashTools.GetHash(url);
		String filename = getTempFileName(hash, _revision);
		File f = new File(filename);
		if (!f.exists())
			return null;

		Bitmap result = null;
		FileInputStream is = null;
		try {
			is = new FileInputStream(f);

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inTempStorage = new byte[16 * 1024];

			result = BitmapFactory.decodeStream(is, null, options);
		}
		catch(FileNotFoundException ex) {
		}
		finally {
			closeQuietly(is);
		}

		return result;
	}

    /**
     * Load previous offline maps revision from local storage.
     * @return true if the revision was loaded successfully otherwise false
     */
	public boolean load() {
		String filename = context.getCacheDir() + "/OfflineMaps/rev.dat";
        File f = new File(filename);
        if (!f.exists())
            return false;
        try {
            Deserializer rd = new Deserializer(f);
            try {
                this._revision = rd.readInt();
            } finally {
                rd.close();
            }
            return true;
		}
		catch(IOException ex) {
            return false;
		}
    }

    /**
     * Getter
     * @return current api key
     */
    public String getApiKey() {
        return apiKey;
    }

    /**
     * Setter
     * @param apiKey key needed to grant access to the webservice
     */
    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    /**
     * Getter
     * @return maximum zoom level of the map tiles to download
     */
    public int getMaxZoomLevel() {
        return maxZoomLevel;
    }

    /**
     * Setter
     * @param maxZoomLevel detail of map tiles that will be downloaded from the webservice
     */
    public void setMaxZoomLevel(int maxZoomLevel) {
        this.maxZoomLevel = maxZoomLevel;
    }

    /**
     * Getter
     * @return current delegate object
     */
    public IOfflineMapsListener getDelegate() {
        return delegate;
    }

    /**
     * Setter
     * @param delegate current delegate object
     */
    public void setDelegate(IOfflineMapsListener delegate) {
        this.delegate = delegate;
    }
}
