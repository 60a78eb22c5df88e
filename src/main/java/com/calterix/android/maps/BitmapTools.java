/*
 * Fetches images by URL through a disk cache and decodes them from the cached file. The cache is
 * keyed by a hash of the URL inside a per-revision directory. The first request for a URL
 * downloads the bytes and logs the elapsed time; later requests in the same revision read only the
 * file.
 */
package com.calterix.android.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URL;

class BitmapTools {
	private static boolean testDirOk(File dir) {
		return dir != null && dir.exists() && dir.isDirectory();
	}

	protected static Bitmap getCachedBitmap(Context context, int revision, String fullURL) {
		Bitmap bitmap = null;
		try {
				String dirName = DirTools.getRevisionDir(context, revision);
				String fileName = dirName + "/" + HashTools.GetHash(fullURL);
				File file = new File(fileName);
				if (!file.exists()) {
					long ts = System.currentTimeMillis();
		            BufferedInputStream sin = new BufferedInputStream(new URL(fullURL).openStream());
		            if (sin == null)
		            	return null;
		
		            FileOutputStream sout = null;
		            // Set only after the whole stream has been written, so the finally block
		            // deletes any partial file. A failed download is then retried on the next call
		            // instead of being decoded as a broken image.
		            boolean complete = false;
		            try {
		            sout = new FileOutputStream(file);
		            byte[] buffer = new byte[100 * 1024];
		            while (true)
		            {
		            	int count = sin.read(buffer);
		            	if (count < 0)
		            		break;
		            	sout.write(buffer, 0, count);
		            }
		            sout.flush();
		            sout.close();
		            complete = true;
		            } finally {
		            	try {
		            		sin.close();
		            		if (sout != null)
		            			sout.close();
		            	} finally {
		            		if (!complete)
		            			file.delete();
		            	}
		            }
		            
		            long diff = System.currentTimeMillis() - ts;
		    		Log.d("TIME", diff + "mseconds getCachedBitmap for loading " + fullURL);
				}
				FileInputStream inputStream = new FileInputStream(file);
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Gives the decoder a 16 KB scratch buffer for its temporary work.
				options.inTempStorage = new byte[16 * 1024];
				try {
					bitmap = BitmapFactory.decodeStream(inputStream, null, options);
				} finally {
					inputStream.close();
				}
		}
		catch (Exception e) {
		}
		// Null when anything throws, including an unreachable URL, or when BitmapFactory cannot
		// decode the file.
		return bitmap;
	}
	
	public static Bitmap getGOinsideImage(Context context, String fileName) {
		// Uses the cache directory of revision 0. A null result is replaced with a 1×1 ARGB_8888
		// bitmap, so callers always receive a bitmap they can draw.
		Bitmap result = getCachedBitmap(context, 0, "http://images.mapvendor.example/"+fileName);
		if (result == null) {
			result = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		}
		return result;
	}

}
