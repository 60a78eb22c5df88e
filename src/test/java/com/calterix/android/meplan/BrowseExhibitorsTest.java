/*
 * Drives the exhibitor, product-category and industry sections of the app and checks the rows,
 * titles and fragments reached. The details test follows an exhibitor's rows to the logo load, the
 * description web view, the mail and phone links, the map, the web and Facebook addresses and the
 * category lists. It then recreates the activity and checks the action bar title. The filter test
 * picks the first category in the filter dialog and checks that only exhibitors with exactly that
 * entry remain.
 */
package com.calterix.android.meplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.calterix.android.meplan.exhibitors.ExhibitorCollectionFragment;
import com.calterix.android.meplan.exhibitors.ExhibitorDetailsFragment;
import com.calterix.android.meplan.map.MapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.Arrays;
import java.util.List;

/** Exhibitors and categories from the left drawer, down to an exhibitor's details and on. */
@RunWith(RobolectricTestRunner.class)
public class BrowseExhibitorsTest extends SectionTest {
	@Test
	public void exhibitorsAToZHallsAndFilterByIndex2() {
		app.openSection("Exhibitors");
		assertEquals("Exhibitors", app.title());
		// In the A to Z list, each letter header comes before the exhibitors whose names start
		// with it.
		assertRows("A", "Acme Sensors | Hall 1, stand A01", "B", "Bluewave Software | Hall 1, stand A02", "N",
				"Northlight Cloud | Hall 1, stand A03", "P", "Pinecone Robotics | Hall 1, stand B02");

		// The "Halls" tab groups exhibitors under hall numbers, so the letter headers are gone.
		app.clickText("Halls");
		assertRows("1", "Pinecone Robotics | Hall 1, stand B02");
		assertFalse(rows().contains("P"));

		// The filter item must be visible on this list. It is fired through onOptionsItemSelected
		// directly rather than through the action bar.
		MenuItem filter = app.menuItem(R.id.menuFilter);
		assertTrue(filter.isVisible());
		app.activity.onOptionsItemSelected(filter);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView choices = dialog.getListView();
		// The choices are the category names, here in alphabetical order, followed by "Show all".
		assertEquals(Arrays.asList("Hardware", "Hardware kits", "Software", "Startup", "Show all"), AppRunner.rows(choices));
		// Item 0 is "Hardware"; app.idle runs the posted work before the title and rows are read.
		shadowOf(dialog).clickOnItem(0);
		app.idle();
		assertEquals("Hardware", app.title());
		assertRows("Acme Sensors | Hall 1, stand A01", "Pinecone Robotics | Hall 1, stand B02");
		// Bluewave's entries are Software and Hardware kits: only an equal entry passes
		assertFalse(rows().toString(), rows().toString().contains("Bluewave"));
	}

	@Test
	public void exhibitorDetailsShowTheStandInsDataAndLeadOn() {
		app.openSection("Exhibitors");
		app.tap("Acme Sensors");
		assertTrue(app.activity.getActiveFragment() instanceof ExhibitorDetailsFragment);
		assertEquals("Exhibitor", app.title());
		assertRows("Acme Sensors | Germany", "Hall 1, ground floor | A01", "Hall 1, upper floor | B01",
				"Web | http://www.fair.example/exhibitors.html#acme", "E-mail | info@acme-sensors.example",
				"Phone | +49 8382 100100", "Facebook", "Product categories", "Industries");

		final ImageView logo = (ImageView) app.rowView("Acme Sensors | Germany").findViewById(R.id.imageLogo);
		// The logo loads asynchronously, so waitFor polls for up to 10 seconds until a bitmap
		// drawable is set.
		app.waitFor(() -> logo.getDrawable() instanceof BitmapDrawable, 10000);
		ListView list = (ListView) app.topList();
		// The row after the "ABOUT US" header is built straight from the adapter, and its first
		// child is the web view whose loaded data holds the description.
		View descriptionRow = list.getAdapter().getView(rows().indexOf("ABOUT US") + 1, null, list);
		WebView description = (WebView) ((ViewGroup) descriptionRow).getChildAt(0);
		assertTrue(shadowOf(description).getLastLoadData().data.contains("Acme builds small sensors"));
		assertEquals("mailto:info@acme-sensors.example", link(app.rowView("E-mail")));
		// The spaces in the shown phone number are dropped from the tel: link.
		assertEquals("tel:+498382100100", link(app.rowView("Phone")));

		// a stand's menu shows it on the map
		app.rowView("B01").findViewById(R.id.layoutContextMenu).performClick();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menuShowInMap));
		app.idle();
		assertTrue(app.activity.getActiveFragment() instanceof MapFragment);
		app.back();

		// one tap on the web address opens it once
		TextView web = (TextView) app.rowView("Web").findViewById(R.id.textCopy);
		long now = SystemClock.uptimeMillis();
		// The down and up events, 50 ms apart at the same point, go straight to the TextView
		// rather than to the list row.
		web.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		web.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		app.idle();
		assertEquals("http://www.fair.example/exhibitors.html#acme", loadedUrl());
		app.back();
		assertTrue(app.activity.getActiveFragment() instanceof ExhibitorDetailsFragment);

		app.tap("Facebook");
		// In this data the Facebook row opens the same address as the web row.
		assertEquals("http://www.fair.example/exhibitors.html#acme", loadedUrl());
		app.back();

		// The exhibitor's category list carries its name as title, and a category then lists the
		// exhibitors it holds.
		app.tap("Product categories");
		assertEquals("Acme Sensors", app.title());
		assertEquals(Arrays.asList("Sensors", ""), rows());
		app.tap("Sensors");
		assertEquals("Sensors", app.title());
		assertRows("Acme Sensors | Hall 1, stand A01");
		app.back();
		app.back();
		assertEquals("Exhibitor", app.title());
		app.back();
		assertEquals("Exhibitors", app.title());
		assertTrue(app.activity.getActiveFragment() instanceof ExhibitorCollectionFragment);

		// turned, the app starts anew on Home, as its screens can't be built from a saved state
		app.tap("Acme Sensors");
		app.controller.recreate();
		assertEquals("Lakeside Tech Fair", app.controller.get().getActionBar().getTitle());
	}

	/**
	 * Returns the URL of the first link span in the row's copy text, or null when there is none;
	 * the text must be a Spanned.
	 */
	private static String link(View row) {
		TextView copy = (TextView) row.findViewById(R.id.textCopy);
		URLSpan[] spans = ((Spanned) copy.getText()).getSpans(0, copy.getText().length(), URLSpan.class);
		return spans.length == 0 ? null : spans[0].getURL();
	}

	@Test
	public void categoryTreesLeadToTheirExhibitors() {
		app.openSection("Product categories");
		assertEquals(Arrays.asList("Hardware", "", "Software", ""), rows());
		app.tap("Hardware");
		assertEquals("Hardware", app.title());
		// A top category lists two show-all rows before its subcategories.
		assertRows("Show all exhibitors", "Show all categories", "Sensors", "Robots");
		app.tap("Robots");
		assertRows("Pinecone Robotics | Hall 1, stand B02");
		app.tap("Pinecone");
		assertTrue(app.activity.getActiveFragment() instanceof ExhibitorDetailsFragment);
		app.back();
		app.back();
		assertEquals("Hardware", app.title());
		app.back();
		assertEquals("Product categories", app.title());

		app.openSection("Industries");
		app.tap("Events and trade fairs");
		// "Show all categories" lists this industry's categories, and back returns to the
		// industry, where "Show all exhibitors" lists its exhibitors.
		app.tap("Show all categories");
		assertEquals(Arrays.asList("Visitor apps", ""), rows());
		app.back();
		app.tap("Show all exhibitors");
		assertRows("Bluewave Software | Hall 1, stand A02", "Northlight Cloud | Hall 1, stand A03");
	}
}
