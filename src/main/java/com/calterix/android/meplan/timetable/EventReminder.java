package com.calterix.android.meplan.timetable;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.geoitems.GeoItemComparator;
import com.calterix.android.meplan.MainActivity;
import com.calterix.android.meplan.data.FairData;
import com.calterix.android.meplan.data.GeoItemTools;
import com.calterix.android.meplan.data.LCIDString;
import com.calterix.android.meplan.events.EventTools;
import com.calterix.android.meplan.favorites.FavoriteTools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Reminded for events that start soon.
 */
public class EventReminder {
	/**
	 * Highest PendingIntent request code used by createAndFireAlarms, so resetAllAlarms can cancel
	 * codes 1 to this value.
	 */
	private int currentMaxRequestCode = 0;
	private Context context = MainActivity.getInstance().getApplicationContext();
	private Locale locale = context.getResources().getConfiguration().locale;
	private BroadcastReceiver broadcastReceiver;

	private ArrayList<GeoItem> futureEvents; // all future events
	private ArrayList<GeoItem> allEvents; // all events
	/**
	 * Replaced on every check and holds only the items reminded in the latest pass.
	 */
	private ArrayList<GeoItem> alertItems; // items, were alert was already shown
	
	private Date dateLastReload; // date of last reload

	/**
	 * Static, so a new EventReminder stops the thread started by any earlier instance.
	 */
	private static ReminderThread reminderThread; // reminder thread

	/**
	 * Constructor.
	 */
	public EventReminder() {
		// The receiver is registered before the thread starts, so favorite changes made while it
		// runs trigger a reload.
		registerFavoritesChanged();
		
		startReminderThread();
	}

	
	/**
	 * Register this class for favorites changed, to update reminder agents.
	 */
	private void registerFavoritesChanged() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.calterix.android.meplan.data.ACTION_FAVORITES_CHANGED");
		
		broadcastReceiver = new BroadcastReceiver() {			
			@Override
			public void onReceive(Context context, Intent intent) {
				// Rebuilds futureEvents from scratch, so events already reminded can be reminded
				// again after a favorites change.
				reloadAllEvents();
			}
		};
		
		MainActivity.getInstance().registerReceiver(broadcastReceiver, intentFilter);
	}

	
	/**
	 * Read all events from geo temp data model.
	 */
	private synchronized void reloadAllEvents() {
		// add all events to tmp list
		ArrayList<GeoItem> allEventsTmp = new ArrayList<GeoItem>();
		// Only events and conferences that are favorites are considered.
		allEventsTmp.addAll(FairData.getInstance().events);
		allEventsTmp.addAll(FairData.getInstance().conferences);

		// remove all events that are not marked as favorite
		allEvents = new ArrayList<GeoItem>();
		for (GeoItem item : allEventsTmp) {
			if (FavoriteTools.contains(item)) {
				allEvents.add(item);
			}
		}

		// add property for sort, startDate and IDs arrays		
		for (GeoItem item : allEvents) {
			String kind = item.getProperty("KIND");
			String timeStr = null;
			
			try {
				timeStr = EventTools.getTimeStringForGeoItem(item);
			} catch (ParseException e) {
				Log.w("EventReminder","reloadAllEvents: ParseException in getTimeStringForGeoItem");
			}

			// Sessions and events store their start in different properties. TS_START_ALL and
			// TIME_ALL unify them for sorting, filtering and messages.
			if (kind !=null && kind.equalsIgnoreCase("MEPLAN_SESSIONS")) {
				item.addProperty("TS_START_ALL", item.getProperty("TS_START_EVENT_TIME"));
				item.addProperty("TIME_ALL", timeStr);
			} else if  (kind !=null && kind.equalsIgnoreCase("MEPLAN_EVENT")) {
				item.addProperty("TS_START_ALL", item.getProperty("SORTSTART"));
				item.addProperty("TIME_ALL", timeStr);
			}			
		}

		// sort collections
		new GeoItemComparator(new String[]{"TS_START_ALL"}).sort(allEvents);

		// update futureEvents
		futureEvents = new ArrayList<GeoItem>(allEvents);
		updateFutureEvents();
	}
	

	/**
	 * test the alarm
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void testAlarm() {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.SECOND, 10);
		long timeInMs = cal.getTimeInMillis();
		
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, ReminderReceiver.class);
		intent.putExtra("title", "t");
		intent.putExtra("text", "msg");
		PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

	    // Compatibility
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	       alarmManager.setExact(AlarmManager.RTC_WAKEUP, timeInMs, alarmIntent);
	    } else {
	       alarmManager.set(AlarmManager.RTC_WAKEUP, timeInMs, alarmIntent);
	    }
	}  
	
	
	/**
	 * Update futureEvents list.
	 */
	private void updateFutureEvents() {
		// create new list for futureEvents only
		// future events have property TS_START_ALL
		ArrayList<GeoItem> futureTmp = new ArrayList<GeoItem>();
		for (GeoItem item : futureEvents) {
			String dateStr = item.getProperty("TS_START_ALL");
			try {
				SimpleDateFormat sdf = createSimpleDateFormat(dateStr);
				Date date = sdf.parse(dateStr);
				long diff = date.getTime()-(new Date()).getTime();
				// Events starting exactly now or earlier are dropped.
				if (diff > 0) {
					futureTmp.add(item);
				}
			} catch (ParseException e) {
				Log.e("EventReminder", e.getMessage(), e);
			}
		}
		futureEvents = futureTmp;
		dateLastReload = new Date();
	}
	
	
	/**
	 * Check time events that start in less than 15 minutes.
	 */
	private synchronized void checkReminder() {
		// Reloads on the first check; dateLastReload stays null until then.
		if (!MainActivity.notificationDisabledAfterFirstStart()) {
			if (dateLastReload == null) {
				reloadAllEvents();
			}
			
			// find event the start in less than 15 minutes
			ArrayList<GeoItem> eventsToRemind = new ArrayList<GeoItem>();
			for (GeoItem item : futureEvents) {
				String dateStr = item.getProperty("TS_START_ALL");
				try {
					SimpleDateFormat sdf = createSimpleDateFormat(dateStr);
					Date date = sdf.parse(dateStr);
					long diff = date.getTime()-(new Date()).getTime();
					
					// A start within the next 900000 ms, which is 15 minutes, gets reminded.
					if (diff>0 && diff <15 * 60 * 1000) {
						Log.w("EventReminder", "adding event to eventsToRemind");
						eventsToRemind.add(item);
					}
				} catch (ParseException e) {
					Log.e("EventReminder", e.getMessage(), e);
				}
			}

			alertItems = new ArrayList<GeoItem>();
			for (GeoItem item : eventsToRemind) {
				// Removed so each item is reminded only once per loaded list.
				futureEvents.remove(item);
				alertItems.add(item);
				remind(item);
			}
		}
	}


	/**
	 * Open view for given event item.
	 * @param item event item
	 */
	private void remind(final GeoItem item) {
		// forward to main Thread via Handler
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				showAlert(item);
			}
		});
	}
	
	
	/**
	 * Show alert view.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void showAlert(final GeoItem item) {
		new AlertDialog.Builder(MainActivity.getInstance()).setTitle(LCIDString.getString("REMINDER.ALERT.TITLE")).setMessage(createAlertMsg(item)).
		setPositiveButton(LCIDString.getString("REMINDER.ALERT.DISPLAYEVENT"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				GeoItemTools.showDetails(item);
			}
		}).setNegativeButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		}).setIcon(android.R.drawable.ic_dialog_alert).show();		
	}
	
	
	/**
	 * Create SimpleDateFormat for given date string.
	 * @param dateStr date string
	 * @return SimpleDateFormat matching the length of dateStr
	 */
	private SimpleDateFormat createSimpleDateFormat(String dateStr) {
		SimpleDateFormat sdf = null;
		if (dateStr.length() == 12) {
			sdf = new SimpleDateFormat("yyyyMMddHHmm",locale);
		} else if (dateStr.length() == 13) {
			sdf = new SimpleDateFormat("yyyyMMddHmmss",locale);
		} else {
			sdf = new SimpleDateFormat("yyyyMMddHHmmss",locale);
		}
		return sdf;
	}
	
	
	/**
	 * Create alert message for notification.
	 * @param item event item, that should be alerted
	 * @return alert message, or an empty string if item is null or its time can't be parsed
	 */
	private String createAlertMsg(GeoItem item) {
		if(item==null) {
			return "";
		}
		String msg = LCIDString.getString("REMINDER.ALERT.MESSAGE");
		String evtName = "\""+item.getProperty("NAME")+"\"";
		// Fills the placeholders of the localized template.
		msg = msg.replace("[Veranstaltungsname]", evtName);
		Locale locale = context.getResources().getConfiguration().locale;

		String dateStr = null;
		try {
			dateStr = EventTools.getDateStringForGeoItem(item);
		} catch (ParseException e) {
			Log.w("EventReminder","createAlertMsg: ParseException in getDateStringForGeoItem");
			// Returns an empty message if the time can't be formatted.
			return "";
		}
		msg = msg.replace("[Datum]", dateStr);
		msg = msg.replace("[Uhrzeit]", item.getProperty("TIME_ALL"));
		return msg;
	}
	
	
	/**
	 * Start reminder thread
	 */
	public void startReminderThread() {
		// At most one reminder thread runs; a previous one is told to stop first.
		stopReminderThread();
		reminderThread = new ReminderThread();
	}
	
	
	/**
	 * Stop reminder thread.
	 */
	public void stopReminderThread() {
		if (reminderThread != null) {
			reminderThread.setStopFlagTrue();
		}
		reminderThread = null;
	}
	
	
	/**
	 * ReminderThread to check for upcoming events independent from current screen.
	 */
	private class ReminderThread extends Thread {
		private volatile boolean stopFlag = false;
		
		/**
		 * Constructor.
		 */
		public ReminderThread() {
			// The thread starts as soon as it is constructed.
			start();
		}
		
		/**
		 * Set stop flag to kill this thread.
		 */
		public void setStopFlagTrue() {
			// Takes effect only after the current check and sleep, up to a minute later.
			stopFlag = true;
		}
		
		@Override
		public void run() {
			// loop here, until stop flag is set to true
			while (!stopFlag) {
				checkReminder();

				try {
					// One check every 60000 ms. An interrupt is only logged, and the loop
					// continues until stopFlag is set.
					sleep(60000); // every minutes
				} catch (InterruptedException e) {
					Log.e("ReminderThread", e.getMessage(),e);
				}				
			}
		}
	}


	
	/**
	 * This method starts alarms for the next x events. Calling this function
	 * extensively overwrites all existing alarms for new requests.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public synchronized void createAndFireAlarms() {
		
		// Does nothing before futureEvents has been loaded.
		if (MainActivity.notificationDisabledAfterFirstStart() || futureEvents == null) {
			return;
		}
		
		String title = LCIDString.getString("REMINDER.ALERT.TITLE");
		
		int notificationCount = 0, maxNotifications = 10;
		
	    for (GeoItem item : futureEvents) {
	    	
	    	// do not handle more than maxNotifications
	    	if (++notificationCount > maxNotifications) {
	    		break;
	    	}
	    	
	        String dateStr = item.getProperty("TS_START_ALL");
	        Date reminderDate = null;
	        long differenceMs;
	        
	        // parsing
	        try {
	        	SimpleDateFormat sdf = createSimpleDateFormat(dateStr);
	        	reminderDate = sdf.parse(dateStr);
	        } catch (ParseException e) {
	            Log.e("EventReminder", e.getMessage(), e);
	            // Items that fail to parse still use up a request code.
	            continue;
	        }
	        
	        // determine difference to current time in milliseconds
            differenceMs = reminderDate.getTime() - (new Date()).getTime();
            
			// only events that start in more than 15 minutes get an alarm, 15 minutes before start
	        if (differenceMs > 0 && differenceMs > 15 * 60 * 1000) {
	            long reminderMs = (reminderDate.getTime() - (15 * 60 * 1000));
				
				// set reminder
				AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				Intent intent = new Intent(context, ReminderReceiver.class);
				intent.putExtra("title", title);
				intent.putExtra("text", createAlertMsg(item));
				// The same request code with FLAG_CANCEL_CURRENT replaces the alarm set in an
				// earlier call for that position.
				PendingIntent alarmIntent = PendingIntent.getBroadcast(context, notificationCount, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		
			    // Compatibility
			    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			       alarmManager.setExact(AlarmManager.RTC_WAKEUP, reminderMs, alarmIntent);
			       
			    } else {
			       alarmManager.set(AlarmManager.RTC_WAKEUP, reminderMs, alarmIntent);
			       
			    }
			    
	        } // end: if
		    
	    } // end: loop über alle Benachrichtigungen
		    
	    // Das nächste Mal alle Alarme überschreiben
	    currentMaxRequestCode = notificationCount;		
	}
	
	
	/**
	 * This function cancels all alarms that have been set earlier.
	 */
	public void resetAllAlarms() {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, ReminderReceiver.class);

	    for (int i = 1; i <= currentMaxRequestCode; ++i) {
			// PendingIntent matching ignores extras, so this bare intent matches the alarms set
			// with title and text.
			PendingIntent alarmIntent = PendingIntent.getBroadcast(context, i, intent, 0);
			
			try {
				// cancel the alarm
				alarmManager.cancel(alarmIntent);
				
			} catch (Throwable ex) {
				Log.e("EventReminder", ex.getMessage(), ex);
				
			}	        
	    } // end for	
	}
	
}
