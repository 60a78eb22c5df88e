/*
 * Checks event reminders, with two favourite events added to a StandInCopy. In the first test, the
 * event ten minutes away raises an in-app Reminder alert whose positive button opens its details;
 * once the activity stops, exactly one alarm is scheduled, and firing it posts a notification for
 * the noon event that opens MainActivity. In the second test, the Notifications dialog is
 * declined, and then no alarm is scheduled and a second start raises no new alert.
 */
package com.calterix.android.meplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.calterix.android.meplan.events.EventDetailsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
	/** The servers' data with two favourite events: one in 10 minutes, one tomorrow at noon. */
	private static StandInCopy withFavouriteEvents() throws Exception {
		StandInCopy standIn = new StandInCopy();
		// The soon event's end keeps its start hour with minute 59, so a start at 14:25 ends at
		// 14:59.
		standIn.append("fair.txt", "[event-soon] at 45 15 0\nKIND=MEPLAN_EVENT\nNAME=Meet the makers\nEVENT_ID=EV-8\n"
				+ "EVENTDATE={min+10:dd.MM.yyyy}\nSTARTTIME={min+10:HH:mm}:00\nENDTIME={min+10:HH}:59:00\nPRESELECTED-FAVORITE=TRUE\n\n"
				+ "[event-noon] at 45 15 0\nKIND=MEPLAN_EVENT\nNAME=Lunch talk\nEVENT_ID=EV-9\n"
				+ "EVENTDATE={day+1:dd.MM.yyyy}\nSTARTTIME=12:00:00\nENDTIME=13:00:00\nPRESELECTED-FAVORITE=TRUE");
		// The caller owns the returned copy and closes it through try-with-resources.
		return standIn;
	}

	private static String title(AlertDialog dialog) {
		// String.valueOf turns a dialog without a title into "null", so the equals checks do not
		// throw on it.
		return String.valueOf(shadowOf(dialog).getTitle());
	}

	@Test
	public void soonFavouriteEventAlertsAndAlarmNotifies() throws Exception {
		try (StandInCopy standIn = withFavouriteEvents()) {
			AppRunner app = AppRunner.startWithFairData();
			app.waitFor(() -> title(ShadowAlertDialog.getLatestAlertDialog()).equals("Reminder"), 10000);
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			// The expected date comes from the start time, now plus ten minutes, so it still
			// matches when that time falls on the next day.
			String today = DateFormat.getDateInstance(DateFormat.SHORT).format(new Date(System.currentTimeMillis() + 10 * 60000));
			assertTrue(shadowOf(alert).getMessage().toString(), shadowOf(alert).getMessage().toString().startsWith("\"Meet the makers\" starts on " + today));
			alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			app.idle();
			assertTrue(app.activity.getActiveFragment() instanceof EventDetailsFragment);
			assertTrue(app.screen().contains("Meet the makers"));

			// Stopping the activity moves the app to the background, where the one alarm left
			// belongs to the noon event, as the notification text shows.
			app.controller.pause().stop();
			ShadowAlarmManager alarms = shadowOf((AlarmManager) app.activity.getSystemService(Context.ALARM_SERVICE));
			List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
			assertEquals(1, scheduled.size());
			// Firing delivers the alarm's intent, and idling lets it post the notification before
			// the count is checked.
			alarms.fireAlarm(scheduled.get(0));
			app.idle();
			List<Notification> posted = shadowOf((NotificationManager) app.activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
			assertEquals(1, posted.size());
			assertTrue(shadowOf(posted.get(0)).getContentText().toString().startsWith("\"Lunch talk\" starts on"));
			Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
			assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
			assertEquals(Intent.ACTION_MAIN, open.getAction());
		}
	}

	@Test
	public void notificationSettingTurnsRemindersOff() throws Exception {
		try (StandInCopy standIn = withFavouriteEvents()) {
			AppRunner app = AppRunner.startWithFairData();
			// All shown dialogs are scanned, since the Notifications dialog need not be the latest
			// one; its negative button turns reminders off.
			for (Dialog dialog : ShadowDialog.getShownDialogs())
				if (title((AlertDialog) dialog).equals("Notifications"))
					((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			app.idle();
			// The first app is destroyed so that the second start begins anew with the setting
			// already stored.
			app.controller.pause().stop().destroy();
			ShadowAlarmManager alarms = shadowOf((AlarmManager) app.activity.getSystemService(Context.ALARM_SERVICE));
			assertEquals(0, alarms.getScheduledAlarms().size());

			// If the second start raised any alert, such as a Reminder, the latest dialog would
			// change and assertSame would fail.
			AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
			AppRunner again = AppRunner.startWithFairData();
			again.settle(2000);
			assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
			again.controller.pause().stop();
			assertEquals(0, alarms.getScheduledAlarms().size());
		}
	}
}
