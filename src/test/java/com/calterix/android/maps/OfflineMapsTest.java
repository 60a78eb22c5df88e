/*
 * Downloads offline tiles through OfflineMaps, then reads them back in a new instance. The tile
 * list is fetched first from MapWebService so the test knows the revision and the tile count. The
 * delegate records the result flag and counts the files in the revision folder at the moment
 * success is reported. The loop pumps the main looper until that report arrives or 60 seconds
 * pass.
 */
package com.calterix.android.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Offline tiles of the stand-in's location, downloaded through OfflineMaps. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OfflineMapsTest {
	/**
	 * Null means no result has been reported yet; the wait loop polls for it.
	 */
	private Boolean succeeded;
	private int filesWhenDone = -1;

	@Test
	public void downloadsEveryTileBeforeReportingSuccess() throws InterruptedException {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final File dir = new File(activity.getCacheDir(), "OfflineMaps");
		OfflineMapsResult listed = new MapWebService().getOfflineMaps("KEY", 18);

		OfflineMaps offlineMaps = new OfflineMaps(activity);
		offlineMaps.setApiKey("KEY");
		offlineMaps.setMaxZoomLevel(18);
		offlineMaps.setDelegate(new IOfflineMapsListener() {
			public void onOfflineMapsDownloaded(OfflineMaps maps, boolean ok) {
				succeeded = ok;
				// Counting inside the callback shows that every tile is on disk when success is
				// reported, not merely some time later.
				filesWhenDone = new File(dir, "Rev" + listed.revision).list().length;
			}

			public void onOfflineMapsDownload(OfflineMaps maps, float progress) {
			}
		});
		offlineMaps.download();
		for (long end = System.currentTimeMillis() + 60000; succeeded == null && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}

		assertEquals(Boolean.TRUE, succeeded);
		assertTrue(listed.tiles.size() > 10);
		assertEquals(listed.tiles.size(), filesWhenDone);
		assertTrue(new File(dir, "rev.dat").exists());

		// a later start finds the tiles by the stored revision: the ground floor's colour (stubs/data/index.txt)
		OfflineMaps later = new OfflineMaps(activity);
		later.setApiKey("KEY");
		assertTrue(later.load());
		// The last tile entry is split at '#'. Its first field is used as the level, and the next
		// three are passed to getImage, the first of them increased by one.
		String[] tile = listed.tiles.get(listed.tiles.size() - 1).split("#");
		int level = Integer.parseInt(tile[0]);
		Bitmap image = later.getImage(Integer.parseInt(tile[1]) + 1, Integer.parseInt(tile[2]), Integer.parseInt(tile[3]), level);
		assertNotNull(image);
		// The colour expected at the tile's centre depends on whether its level is 0.
		assertEquals(level == 0 ? 0xffe9e4d6 : 0xffd5e3f0, image.getPixel(128, 128));
	}
}
