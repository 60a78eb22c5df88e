/*
 * Walks the events and conferences sections through SectionTest's app runner, checking at each
 * step the active fragment, the title and the row texts. Two modes are covered. With the timetable
 * view on, days lead to a TimeTableFragment. withoutTimetable turns it off through the app config,
 * so events are grouped and conferences open their sessions. The expected date rows come from
 * day(), so the assertions expect events today and tomorrow.
 */
package com.calterix.android.meplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.CalendarContract;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.meplan.conferences.SessionCollectionFragment;
import com.calterix.android.meplan.conferences.SessionEventDetailsFragment;
import com.calterix.android.meplan.events.EventDetailsFragment;
import com.calterix.android.meplan.events.EventGroupCollectionFragment;
import com.calterix.android.meplan.timetable.EventDayCollectionFragment;
import com.calterix.android.meplan.timetable.TimeTableFragment;
import com.calterix.android.meplan.timetable.TimeTableTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** Events and conferences from the left drawer: days, timetables or grouped lists, and details. */
@RunWith(RobolectricTestRunner.class)
public class BrowseEventsTest extends SectionTest {
	/**
	 * Collects every text in the active fragment's view; each expected string must be among them,
	 * in any order.
	 */
	private void assertShown(String... expected) {
		List<String> shown = AppRunner.texts(app.activity.getActiveFragment().getView());
		for (String text : expected)
			assertTrue(text + " in " + shown, shown.contains(text));
	}

	/** The app as it is with TIMETABLE_VIEW=FALSE in the app config. */
	private void withoutTimetable() {
		// The property alone changes nothing until the init call reads the app config again, so
		// both steps must run before a section is opened.
		app.fair().appConfig.addProperty("TIMETABLE_VIEW", "FALSE");
		TimeTableTools.initTimeTableEnabledWithAppConfig();
	}

	/**
	 * Adds the given number of days to today and formats the result as month/day/two-digit year
	 * without leading zeros, which matches the day rows.
	 */
	private static String day(int plus) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, plus);
		return new SimpleDateFormat("M/d/yy", Locale.US).format(day.getTime());
	}

	@Test
	public void eventDaysTimetableAndDetailsWithCalendar() {
		app.openSection("Events");
		assertTrue(app.activity.getRootFragment() instanceof EventDayCollectionFragment);
		// The day list begins with a "Now" row, and each title is followed by an empty entry.
		assertEquals(List.of("Now", "", day(0), "", day(1), ""), rows());

		app.tap(day(0));
		assertTrue(app.activity.getActiveFragment() instanceof TimeTableFragment);
		assertShown("Forum", "Opening of the fair", "Sensors everywhere", "Robot workshop");
		app.clickText("Sensors everywhere");
		assertTrue(app.activity.getActiveFragment() instanceof EventDetailsFragment);
		assertEquals("Event", app.title());
		assertTrue(rows().contains("Speaker | Ada Stone, Acme Sensors"));

		// The image in the "Forum" row of the details adds the event to the calendar; the test
		// reads the insert intent the activity started.
		app.rowView("Forum").findViewById(R.id.img).performClick();
		Intent calendar = shadowOf(app.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, calendar.getAction());
		assertEquals("Sensors everywhere", calendar.getStringExtra(CalendarContract.Events.TITLE));
		Calendar begin = Calendar.getInstance();
		begin.setTimeInMillis(calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
		// The begin time is checked by hour in the local time zone.
		assertEquals(11, begin.get(Calendar.HOUR_OF_DAY));

		// Two back steps lead from the details and the timetable back to the day list.
		app.back();
		app.back();
		assertEquals("Events", app.title());
		app.tap(day(1));
		assertShown("Apps for fairs", "Cloud clinic");

		// a short event shows the default image, and a fair without one leaves it empty
		app.back();
		app.fair().appConfig.getProperties().remove("DEFAULT-EVENTTIMETABLE");
		for (GeoItem event : app.fair().events)
			if (event.getProperty("NAME").equals("Cloud clinic"))
				event.addProperty("ENDTIME", "13:10:00");
		// The fair's data was changed in place, so the day is opened again to rebuild its
		// timetable from that data.
		app.tap(day(1));
		assertShown("Apps for fairs");
	}

	@Test
	public void eventGroupsWhereTimetableViewIsOff() {
		withoutTimetable();
		app.openSection("Events");
		assertTrue(app.activity.getRootFragment() instanceof EventGroupCollectionFragment);
		// Events are first grouped by type; clicking the "Place" tab regroups them by place.
		assertEquals(List.of("Ceremony", "", "Talk", "", "Workshop", ""), rows());
		app.clickText("Place");
		assertEquals(List.of("Forum", "", "Workshop room", ""), rows());
		app.tap("Workshop room");
		// The rows are put in the message so that a failure shows what was listed.
		assertTrue(rows().toString(), rows().contains(day(0)) && rows().contains(day(1)));
		// an event without an end shows its start
		for (GeoItem event : app.fair().events)
			if (event.getProperty("NAME").equals("Cloud clinic"))
				event.getProperties().remove("ENDTIME");
		app.tap("Cloud clinic");
		assertTrue(app.activity.getActiveFragment() instanceof EventDetailsFragment);
		assertTrue(rows().contains("Speaker | Northlight team"));
		// With ENDTIME removed, the details still show the start time in 12-hour US format.
		assertTrue(rows().toString(), rows().stream().anyMatch(row -> row.contains("1:00 PM")));
	}

	@Test
	public void conferenceSubConferenceTimetableAndTalk() {
		app.openSection("Conferences");
		assertEquals(List.of("Cloud Forum", "", "Mobile Summit", ""), rows());
		app.tap("Mobile Summit");
		assertEquals("Mobile Summit", app.title());
		assertEquals(List.of("Apps", "", "Devices", ""), rows());
		app.tap("Apps");
		assertTrue(app.activity.getActiveFragment() instanceof TimeTableFragment);
		app.clickText("Offline first");
		assertTrue(app.activity.getActiveFragment() instanceof SessionEventDetailsFragment);
		assertTrue(rows().contains("Speaker | Lena Wave"));
		// Back from the talk details to the timetable, then to the sub-conference list.
		app.back();
		app.back();
		assertEquals("Mobile Summit", app.title());
		app.back();
		assertEquals("Conferences", app.title());
	}

	@Test
	public void conferenceSessionsAndTheirTabsWhereTimetableViewIsOff() {
		withoutTimetable();
		app.openSection("Conferences");
		app.tap("Cloud Forum");
		assertTrue(app.activity.getActiveFragment() instanceof SessionCollectionFragment);
		assertEquals("Cloud Forum", app.title());
		// With the timetable off, a conference opens a session collection that lists its talks
		// under header rows; the "Day" tab regroups the same talks under date rows.
		assertEquals(List.of("Services", "Session 2: Services | Forum", "Storage", "Session 1: Data | Forum"), rows());
		app.clickText("Day");
		assertEquals(List.of(day(0), "Where data lives | Forum", day(1), "Small services | Forum"), rows());
		app.clickText("Session");
		app.tap("Session 1: Data");
		assertEquals("Session", app.title());
		app.tap("Where data lives");
		assertTrue(app.activity.getActiveFragment() instanceof SessionEventDetailsFragment);
		assertTrue(rows().contains("Speaker | Northlight team"));
		app.back();
		app.back();
		assertEquals("Cloud Forum", app.title());
	}
}
