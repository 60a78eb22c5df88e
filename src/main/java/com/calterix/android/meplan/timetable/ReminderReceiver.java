/*
 * Turns alarm broadcasts into status-bar notifications. EventReminder.createAndFireAlarms
 * schedules these broadcasts with "title" and "text" extras. onReceive reads those extras, builds
 * a notification that reopens MainActivity when tapped and removes itself afterwards, and posts
 * it. If either extra is missing, no notification is posted.
 */
package com.calterix.android.meplan.timetable;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.calterix.android.meplan.MainActivity;
import com.calterix.android.meplan.R;

public class ReminderReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.w("ReminderReceiver", "onReceive");
		
		doNotification(context,intent);
	}
	
	private void doNotification(Context context, Intent intent) {
		MainActivity mainActivity = MainActivity.getInstance();
		if (mainActivity == null) {
		}		
		
		Intent resultIntent = new Intent(context, MainActivity.class);
		resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		resultIntent.setAction(Intent.ACTION_MAIN);
		// Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
		// PendingIntent, which is updated in place rather than recreated.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    
		// These keys match the extras EventReminder puts on the alarm intent.
		String title = (String)intent.getExtras().get("title");
	    String text = (String)intent.getExtras().get("text");
	    
	    if ((title == null) || (text == null)) {
	    	Log.w("ReminderReceiver", "title null or text null -> return");
	    	return;
	    }
		
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
		    .setSmallIcon(R.drawable.ic_launcher)
		    .setContentTitle(title)
		    .setContentText(text)
		    .setContentIntent(pendingIntent)
		    .setAutoCancel(true)
		    .setDefaults(Notification.DEFAULT_LIGHTS|Notification.DEFAULT_SOUND|Notification.DEFAULT_VIBRATE);    
		    
		// On API 21 and above this call replaces the icon set above, because the builder keeps the
		// last value given.
		if (Build.VERSION.SDK_INT >= 21) notificationBuilder.setSmallIcon(R.drawable.ic_launcher_white);
		    
		Notification notif = notificationBuilder.build();
		if (Build.VERSION.SDK_INT >= 16) {
		}
		    
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// mId allows you to update the notification later on.
		int mId = (int) System.currentTimeMillis();
		// The id is the current time cast to int, which drops the high bits. Ids still differ from
		// one millisecond to the next, so each alarm adds a new notification instead of replacing
		// an earlier one.
		notificationManager.notify(mId, notif);    		
	}
	

}
