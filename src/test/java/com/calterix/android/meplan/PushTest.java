/*
 * Drives the app's push handling end to end: each push is broadcast as the receive intent with a
 * JSON payload, and the dialog it raises is checked and, where it has one, its Details button is
 * clicked. A SHOW, MAPS or NAVI command carries a geo item's uid and leads to exhibitor details,
 * the map, or a started NavigationActivity. The one test runs in order on a single app: commands,
 * then a dialog left with Back, then a push without a command, and last a push while the activity
 * is stopped, which also posts a notification.
 */
package com.calterix.android.meplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.meplan.exhibitors.ExhibitorDetailsFragment;
import com.calterix.android.meplan.map.MapFragment;
import com.calterix.android.meplan.map.NavigationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	/** A push as Parse's service hands it to the app: its alert and, if given, SHOW/MAPS/NAVI:uid. */
	private static AlertDialog push(AppRunner app, String alert, String command, String name) {
		// Stays empty when no command is given, so the payload then holds only the alert;
		// otherwise the uid of the item whose NAME matches is used, and the last match wins if
		// several do.
		String cmd = "";
		for (GeoItem item : app.fair().geoItemByUID.values())
			if (command != null && item.getProperty("NAME").equals(name))
				cmd = ",\"cmd\":\"" + command + ":" + item.getUid() + "\"";
		// For example, "Coffee break" with NAVI and a matching item of uid u gives
		// {"alert":"Coffee break","cmd":"NAVI:u"}.
		app.activity.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").putExtra("com.parse.Data", "{\"alert\":\"" + alert + "\"" + cmd + "}"));
		app.idle();
		// Checking the message proves that the latest dialog belongs to this push and is not one
		// left over from an earlier push.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(alert, shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	private static void details(AppRunner app, AlertDialog dialog) {
		assertEquals("Details", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// Idling lets the command's screen change or activity start take place before the caller
		// asserts on it.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		app.idle();
	}

	@Test
	public void pushShowsItsAlertAndDetailsRunsTheCommand() {
		AppRunner app = AppRunner.startWithFairData();
		details(app, push(app, "Acme shows its new sensor", "SHOW", "Acme Sensors"));
		assertTrue(app.activity.getActiveFragment() instanceof ExhibitorDetailsFragment);
		details(app, push(app, "Cake at the cafe", "MAPS", "Lake Cafe"));
		assertTrue(app.activity.getActiveFragment() instanceof MapFragment);
		details(app, push(app, "Coffee break", "NAVI", "Lake Cafe"));
		Intent route = shadowOf(app.activity).getNextStartedActivity();
		assertEquals(NavigationActivity.class.getName(), route.getComponent().getClassName());
		assertTrue(route.hasExtra("TO"));

		// a dialog with Details left with Back lets the next push in
		push(app, "Robots at B02", "SHOW", "Pinecone Robotics").onBackPressed();
		// This dialog's message check inside push only passes if the dialog dismissed with Back
		// did not hold it back.
		AlertDialog plain = push(app, "Doors open at 9:00", null, null);
		assertEquals(View.GONE, plain.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
		plain.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		NotificationManager notifications = (NotificationManager) app.activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// While the activity is in the foreground, the pushes so far have posted no notification.
		assertEquals(0, shadowOf(notifications).getAllNotifications().size());

		// From here the activity is stopped; push still finds a dialog with the alert, and a
		// notification is posted as well.
		app.controller.pause().stop();
		push(app, "The shuttle runs late", null, null);
		List<Notification> posted = shadowOf(notifications).getAllNotifications();
		assertEquals(1, posted.size());
		assertEquals("The shuttle runs late", shadowOf(posted.get(0)).getContentText().toString());
		assertEquals(MainActivity.class.getName(), shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
