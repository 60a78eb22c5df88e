/*
 * Covers favourites, item actions, notes and export, each test with a fresh app run on the fair
 * data. Items are marked from their sections through a context menu, a favourite button or a
 * favourite area of a row. rightDrawer then opens every "My ..." list and records its screen, so
 * two app runs can be compared entry for entry. A restart ends the activity through its controller
 * and starts a new runner, so whatever is checked afterwards must have been stored, such as
 * favorites.dat and a note's text and image paths.
 */
package com.calterix.android.meplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.meplan.map.MapFragment;
import com.calterix.android.meplan.map.NavigationActivity;
import com.calterix.android.meplan.notes.NoteTools;
import com.calterix.android.meplan.notes.NotesFragment;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
	/**
	 * Each pair is a right-drawer entry and one item that must be listed under it once the tests
	 * have marked it. The array order fixes the order of rightDrawer's result.
	 */
	private static final String[][] LISTED = { { "My exhibitors", "Acme Sensors" }, { "My events", "Opening of the fair" },
			{ "My talks", "Where data lives" }, { "My product categories", "Hardware" }, { "My industries", "Industry" },
			{ "My places", "Lake Cafe" }, { "My news", "Doors open at 9:00" } };

	private static List<String> rightDrawer(AppRunner app) {
		List<String> result = new ArrayList<String>();
		for (String[] listed : LISTED) {
			app.openFavorites(listed[0]);
			// Each result entry is the drawer entry's name followed by the screen's text. The
			// assertion that follows uses that entry as its failure message.
			result.add(listed[0] + " " + app.screen());
			assertTrue(result.get(result.size() - 1), app.screen().contains(listed[1]));
		}
		return result;
	}

	private static GeoItem item(AppRunner app, String name) {
		// Returns the first item whose NAME matches, in the order of the map's values, or null if
		// none matches.
		for (GeoItem item : app.fair().geoItemByUID.values())
			if (item.getProperty("NAME").equals(name))
				return item;
		return null;
	}

	/** Picks a picture with the camera or from the gallery, granting the permission asked for. */
	private static IntentForResult addPicture(AppRunner app, int which, String permission) {
		app.tap("+");
		// Index 0 of the dialog's choices starts the camera and index 1 the gallery, as the
		// callers use them.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		ShadowActivity activity = shadowOf(app.activity);
		// The permission must already have been requested before the test grants it. The grant is
		// then passed back with the same request code so that the activity goes on to start the
		// picker.
		assertEquals(permission, activity.getLastRequestedPermission().requestedPermissions[0]);
		shadowOf(app.activity.getApplication()).grantPermissions(permission);
		app.activity.onRequestPermissionsResult(activity.getLastRequestedPermission().requestCode, new String[] { permission },
				new int[] { PackageManager.PERMISSION_GRANTED });
		// idle runs the posted work, so the picker has been started for a result before it is
		// read.
		app.idle();
		return activity.getNextStartedActivityForResult();
	}

	@Test
	public void favouritesAreListedByKindAndKeptAfterARestart() {
		AppRunner app = AppRunner.startWithFairData();
		// Northlight Cloud is a favourite from the start, before the test marks anything.
		app.openFavorites("My exhibitors");
		assertTrue(app.screen().contains("Northlight Cloud"));
		app.openSection("Exhibitors");
		// Because Northlight Cloud is already a favourite, its context menu has no add entry, only
		// the remove entry chosen next.
		app.tap("Northlight Cloud", R.id.layoutContextMenu);
		assertNull(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.menuAddToFav));
		app.choose(R.id.menuRemoveFromFav);
		app.tap("Acme Sensors", R.id.layoutContextMenu);
		app.choose(R.id.menuAddToFav);
		app.openSection("Lakeside Tech Fair");
		app.tap("Opening of the fair");
		app.tap("Opening of the fair", R.id.buttonFavorites);
		app.openSection("Conferences");
		app.tap("Cloud Forum");
		// A talk is reached through its conference and then its track before its favourite button
		// can be tapped.
		app.tap("Storage");
		app.tap("Where data lives");
		app.tap("Where data lives", R.id.buttonFavorites);
		app.openSection("Product categories");
		// Product categories and industries are marked through a row's favourite area rather than
		// a menu.
		app.tap("Hardware", R.id.layoutFavorites);
		app.openSection("Industries");
		app.tap("Industry", R.id.layoutFavorites);
		app.openSection("Places");
		app.tap("FOOD");
		app.tap("Lake Cafe", R.id.layoutContextMenu);
		app.choose(R.id.menuAddToFav);
		// Reopening the context menu shows that adding a place removes the add entry, just as for
		// the preset exhibitor.
		app.tap("Lake Cafe", R.id.layoutContextMenu);
		assertNull(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.menuAddToFav));
		app.openSection("News");
		app.tap("Doors open at 9:00", R.id.layoutContextMenu);
		app.choose(R.id.menuAddToFav);
		List<String> listed = rightDrawer(app);
		// The first list is My exhibitors, which must no longer show the removed exhibitor.
		assertFalse(listed.get(0).contains("Northlight Cloud"));

		// The first activity is destroyed before the second run starts. The second run must
		// rebuild the same lists from favorites.dat alone.
		app.controller.pause().stop().destroy();
		AppRunner again = AppRunner.startWithFairData();
		assertTrue(new File(again.activity.getFilesDir(), "favorites.dat").exists());
		assertEquals(listed, rightDrawer(again));
	}

	@Test
	public void itemActionsStartTheirIntentsAndScreens() {
		AppRunner app = AppRunner.startWithFairData();
		ShadowActivity activity = shadowOf(app.activity);
		app.openSection("Exhibitors");
		app.tap("Acme Sensors", R.id.layoutContextMenu);
		app.choose(R.id.menuShowInMap);
		assertTrue(app.activity.getActiveFragment() instanceof MapFragment);
		app.back();
		// Both route actions start NavigationActivity for a result. The FROM or TO extra,
		// depending on the action, must contain "#A01#", which is Acme Sensors' stand.
		for (int action : new int[] { R.id.menuNavigateFrom, R.id.menuNavigateTo }) {
			app.tap("Acme Sensors", R.id.layoutContextMenu);
			app.choose(action);
			IntentForResult route = activity.getNextStartedActivityForResult();
			assertEquals(NavigationActivity.class.getName(), route.intent.getComponent().getClassName());
			assertTrue(route.intent.getStringExtra(action == R.id.menuNavigateFrom ? "FROM" : "TO").contains("#A01#"));
		}
		app.tap("Acme Sensors", R.id.layoutContextMenu);
		app.choose(R.id.menuShare);
		// The share action starts a chooser, so the actual send intent is read from the chooser's
		// EXTRA_INTENT.
		Intent share = activity.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Acme Sensors"));
		app.tap("Acme Sensors", R.id.layoutContextMenu);
		app.choose(R.id.menuNote);
		assertTrue(app.activity.getActiveFragment() instanceof NotesFragment);

		app.openSection("Lakeside Tech Fair");
		app.tap("Opening of the fair");
		app.tap("Opening of the fair", R.id.buttonFavorites);
		// Calendar export is offered from the event's entry in My events, after the event has been
		// marked there.
		app.openFavorites("My events");
		app.tap("Opening of the fair", R.id.layoutContextMenu);
		app.choose(R.id.menuAddToCal);
		Intent calendar = activity.getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, calendar.getAction());
		assertEquals("Opening of the fair", calendar.getStringExtra(CalendarContract.Events.TITLE));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void noteKeepsItsTextAndPhotosAndIsShared() throws Exception {
		AppRunner app = AppRunner.startWithFairData();
		app.openSection("Exhibitors");
		app.tap("Acme Sensors", R.id.layoutContextMenu);
		app.choose(R.id.menuNote);
		((EditText) app.activity.findViewById(R.id.textNote)).setText("Ask about the smallest sensor");
		IntentForResult camera = addPicture(app, 0, Manifest.permission.CAMERA);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera intent names the file the photo should go to. The test writes a PNG from the
		// app's resources there itself, creating the folder first, as a camera would.
		Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		new File(photo.getPath()).getParentFile().mkdirs();
		Files.copy(new File("src/main/res/drawable/btn_2d.png").toPath(), new File(photo.getPath()).toPath());
		// The result carries no data because the photo is already at the path the intent named.
		shadowOf(app.activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
		IntentForResult gallery = addPicture(app, 1, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ContentValues picture = new ContentValues();
		picture.put(MediaStore.MediaColumns.DISPLAY_NAME, "sensor.jpg");
		// An inserted MediaStore row serves as the picked image. Its content URI is returned as
		// the gallery result's data.
		Uri picked = app.activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picture);
		shadowOf(app.activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
		// Once a note has been written, Acme Sensors appears under My exhibitors.
		app.back();
		app.openFavorites("My exhibitors");
		assertTrue(app.screen().contains("Acme Sensors"));

		app.controller.pause().stop().destroy();
		AppRunner again = AppRunner.startWithFairData();
		again.openSection("Exhibitors");
		again.tap("Acme Sensors", R.id.layoutContextMenu);
		again.choose(R.id.menuNote);
		assertEquals("Ask about the smallest sensor", ((EditText) again.activity.findViewById(R.id.textNote)).getText().toString());
		// The photo's tile is found by a tag equal to the photo's path. Its bitmap must have a
		// width, which shows the file was read back after the restart.
		ImageView tile = (ImageView) again.activity.getWindow().getDecorView().findViewWithTag(photo.getPath());
		assertTrue(((BitmapDrawable) tile.getDrawable()).getBitmap().getWidth() > 0);
		// IMAGES holds the image paths separated by ';', with the camera photo first and the
		// gallery pick second.
		String[] images = NoteTools.getNoteFor(item(again, "Acme Sensors")).getProperty("IMAGES").split(";");
		assertEquals(photo.getPath(), images[0]);
		assertTrue(images[1], images[1].contains("sensor"));
		again.tap("Share");
		Intent share = shadowOf(again.activity).getNextStartedActivity();
		// Sharing the note sends the text, ending in the note, together with both images as two
		// streams.
		assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("Ask about the smallest sensor"));
		assertEquals(2, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
	}

	@Test
	public void exportZipsTheNotesAndOneSheetPerKind() throws Exception {
		AppRunner app = AppRunner.startWithFairData();
		// The test starts on the home screen, which lists the event, so the event is marked there
		// before the note is written.
		app.tap("Opening of the fair");
		app.tap("Opening of the fair", R.id.buttonFavorites);
		app.openSection("Exhibitors");
		app.tap("Acme Sensors", R.id.layoutContextMenu);
		app.choose(R.id.menuNote);
		((EditText) app.activity.findViewById(R.id.textNote)).setText("Sensor prices");
		IntentForResult camera = addPicture(app, 0, Manifest.permission.CAMERA);
		File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		photo.getParentFile().mkdirs();
		// Three bytes stand as the photo, so its entry in the zip must also have size 3.
		Files.write(photo.toPath(), new byte[] { 1, 2, 3 });
		shadowOf(app.activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
		app.back();

		ShadowActivity activity = shadowOf(app.activity);
		// Clearing the started activities first lets assertNull show that export waits for the
		// permission before sharing anything.
		activity.clearNextStartedActivities();
		activity.clickMenuItem(R.id.menuExport);
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, activity.getLastRequestedPermission().requestedPermissions[0]);
		assertNull(activity.getNextStartedActivity());
		shadowOf(app.activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// The grant is passed back with request code 1. The share intent exists only after that
		// call.
		app.activity.onRequestPermissionsResult(1, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
				new int[] { PackageManager.PERMISSION_GRANTED });
		Intent share = activity.getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		try (ZipFile zip = new ZipFile(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath())) {
			// Entries are grouped as meplan/<section>/<item>/, holding the note as <item>.txt and
			// the photos numbered from _0001.
			ZipEntry note = zip.getEntry("meplan/Exhibitors/Acme Sensors/Acme Sensors.txt");
			assertEquals("Sensor prices", new String(zip.getInputStream(note).readAllBytes()));
			assertEquals(3, zip.getEntry("meplan/Exhibitors/Acme Sensors/Acme Sensors_0001.png").getSize());
			HSSFWorkbook workbook = new HSSFWorkbook(zip.getInputStream(zip.getEntry("meplan/meplan.xls")));
			// One sheet per kind of favourite: sheet 0 holds exhibitors and sheet 1 events, with
			// row 0 as the header.
			assertEquals(3, workbook.getNumberOfSheets());
			HSSFSheet exhibitors = workbook.getSheetAt(0);
			List<String> names = new ArrayList<String>();
			for (int row = 1; row <= exhibitors.getLastRowNum(); row++)
				names.add(exhibitors.getRow(row).getCell(0).getStringCellValue()
						+ " " + exhibitors.getRow(row).getCell(1, org.apache.poi.ss.usermodel.Row.MissingCellPolicy.CREATE_NULL_AS_BLANK));
			assertTrue(names.toString(), names.contains("Acme Sensors Sensor prices") && names.contains("Northlight Cloud "));
			assertEquals("Opening of the fair", workbook.getSheetAt(1).getRow(1).getCell(0).getStringCellValue());
		}
	}
}
