/*
 * Receives Parse push broadcasts and turns each one into an in-app alert dialog. It parses the
 * JSON payload for an "alert" message and an optional "cmd" of the form COMMAND:UUID, then hands
 * off to the main thread. The dialog waits until MainActivity exists and has loaded fair data at
 * least once. A status-bar notification is also posted when the app is in the background. The
 * static currentCmd acts as a gate: while it holds a command, new pushes are dropped until the
 * dialog is dismissed. The dialog's Details button resolves the UUID through FairData and shows
 * details, a map or navigation.
 */
package com.calterix.android.meplan.parse;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.geoitems.GeoPosItem;
import com.calterix.android.meplan.MainActivity;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.data.FairData;
import com.calterix.android.meplan.data.GeoItemTools;
import com.calterix.android.meplan.data.LCIDString;
import com.calterix.android.meplan.general.Dialogs;
import com.calterix.android.meplan.map.MapTools;
import com.parse.ParsePushBroadcastReceiver;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ParsePushReceiver extends ParsePushBroadcastReceiver
{
	private final static String TAG = "ParsePushReceiver";
	
	/**
	 * Left empty, so opening a push does nothing in this receiver.
	 */
	@Override
	public void onPushOpen(Context context, Intent intent)
	{
	}
	
	@Override
	public void onPushReceive(Context context, Intent intent)
	{
		// A null context is logged and then raised as a RuntimeException rather than ignored.
		if (context == null)
		{
			Log.w(TAG, "onpushreceive context null");
			throw new RuntimeException("onpushreceive context null!");
		}
		
		try
		{
			if (intent == null)
				Log.w(TAG, "Receiver intent null");
			else if ((currentCmd == null)&&(intent.getAction().equals("com.parse.push.intent.RECEIVE")))
			{
				// The payload JSON is a string extra; malformed JSON falls into the catch below
				// and the push is dropped without a dialog.
				JSONObject json = new JSONObject(intent.getExtras().getString("com.parse.Data"));
				// An empty "cmd" string leaves hasCmd true but currentCmd null, so showAlert still
				// adds no Details button because it checks both.
				boolean hasCmd = true;
				String msg = "";
				
				if (json.has("cmd"))
				{
					String cmd = json.getString("cmd");
					if (cmd.length() > 0)
					{
						// Exactly one colon is required: "SHOW:<uuid>" gives two parts and is
						// kept, while "SHOW" or "A:B:C" is rejected. "SHOW:" is also rejected,
						// because split drops the trailing empty part.
						String[] arr = cmd.split(":");
						if (arr.length != 2)
							hasCmd = false;
						else
							currentCmd = cmd;
					}
				}
				else
					hasCmd = false;
				
				// Without an "alert" key the dialog shows an empty message.
				if (json.has("alert"))
					msg = json.getString("alert");
				
				showAlertWithHandler(context, msg, hasCmd);
			}
		}
		catch (JSONException e)
		{
			Log.w(TAG, "JSONException: " + e.getMessage());
		}
	}
	
	/**
	 * Handlers and dialogs must run on the UI thread, so the work is posted to the main looper.
	 * The title is resolved there too.
	 */
	private void showAlertWithHandler(final Context context, final String msg, final boolean hasCmd)
	{
		// necessary to start with main thread
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				String title = getTitle(context);
				showAlert(context, msg, hasCmd, title);
				
				// The notification is extra: the dialog is still shown, or queued, whether or not
				// the app is in the background.
				if (MainActivity.appInBackground)
				{
					notifyStatusBar(context, title, msg);
				}
			}
		});
	}
	
	/**
	 * Static so the pending command is shared across receiver instances. Both dialog buttons and
	 * Back clear it, and that lets the next push in.
	 */
	private static String currentCmd;
	// cmd format:
	// 1. cmd = SHOW / MAPS / NAVI / CUSTOM
	// 2. uid = uid of GeoItem like Event or POI
	// all together: cmd:uid
	private static final String CMD_SHOW = "SHOW";
	private static final String CMD_MAPS = "MAPS";
	private static final String CMD_NAVI = "NAVI";
	private static final String CMD_CUSTOM = "CUSTOM";
	
	@TargetApi(19)
	private void showAlert(final Context context, final String msg, final boolean hasCmd, final String title)
	{
		// If the activity or its data is not ready, a background thread polls once per second with
		// no timeout, then re-posts showAlert to the main thread. An interrupt only prints the
		// stack and keeps looping.
		if ((MainActivity.getInstance() == null)||(!MainActivity.getInstance().isFairDataLoadedMinOneTime()))
		{
			// wait until the main activity exists and the fair data has been loaded once
			new Thread()
			{
				@Override
				public void run()
				{
					while ((MainActivity.getInstance() == null)||(!MainActivity.getInstance().isFairDataLoadedMinOneTime()))
					{
						try
						{
							Log.w(TAG, "showAlert MainActivity.getInstance() null oder fairdata not loaded, waiting 1s");
							Thread.sleep(1000);
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					}
					
					new Handler(Looper.getMainLooper()).post(new Runnable()
					{
						@Override
						public void run()
						{
							// The title is looked up again here rather than reusing the one passed
							// in.
							showAlert(context, msg, hasCmd, getTitle(context));
						}
					});
				}
			}.start();
		}
		else
		{
			// The dialog is built on the MainActivity instance, not the receiver context. The OK
			// button clears currentCmd so the next push can be shown.
			AlertDialog.Builder alertDlgBuilder = new AlertDialog.Builder(MainActivity.getInstance()).setTitle(title).setMessage(msg).setNegativeButton(LCIDString.getString("PUSH.ALERT.OK"), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					currentCmd = null;
				}
			}).setIcon(android.R.drawable.ic_dialog_alert);
			
			// A Details button is added only for a valid command that is still pending.
			if ((hasCmd)&&(currentCmd != null))
			{
				// The command is copied so the click handler still has it after currentCmd is
				// cleared.
				final String dialogCmd = currentCmd;
				alertDlgBuilder.setPositiveButton(LCIDString.getString("PUSH.ALERT.DETAILS"), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						String cmd = dialogCmd;
						currentCmd = null;
						
						// The command was checked in onPushReceive to have exactly two parts, so
						// arr[1] exists.
						String[] arr = cmd.split(":");
						
						String cmdStr = arr[0];
						String uidStr = arr[1];
						
						if (cmdStr != null)
						{
							GeoItem geoItem = null;
							if ((cmdStr != null)&&(uidStr != null))
							{
								try
								{
									// A malformed UUID throws IllegalArgumentException, which is
									// logged. geoItem then stays null and the click does nothing.
									UUID uid = UUID.fromString(uidStr);
									geoItem = FairData.getInstance().geoItemByUID.get(uid);
								}
								catch (IllegalArgumentException e)
								{
									Log.w(TAG, "invalid uid: " + uidStr);
								}
							}
							if (geoItem != null)
							{
								// SHOW opens details, MAPS shows the item on the map, and NAVI
								// starts navigation. MAPS and NAVI show a not-available dialog
								// when no navigation item can be made. CUSTOM and unknown commands
								// do nothing.
								if (cmdStr.equals(CMD_SHOW))
								{
									GeoItemTools.showDetails(geoItem);
								}
								else if (cmdStr.equals(CMD_MAPS))
								{
									GeoPosItem navItem = GeoItemTools.toNavigationItem(geoItem);
									
									if (navItem != null)
										MapTools.showOnMap(context, navItem);
									else
										Dialogs.showNotAvailable(context);
								}
								else if (cmdStr.equals(CMD_NAVI))
								{
									GeoPosItem navItem = GeoItemTools.toNavigationItem(geoItem);
									
									if (navItem != null)
										MapTools.startNavigationTo(MainActivity.getInstance(), navItem);
									else
										Dialogs.showNotAvailable(context);
								}
								else if (cmdStr.equals(CMD_CUSTOM))
								{
								}
							}
							
						}
					}
				});
			}
			
			// Cancelling the dialog also clears the gate, so every way of closing it lets the next
			// push in.
			alertDlgBuilder.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				public void onCancel(DialogInterface dialog)
				{
					currentCmd = null;
				}
			});
			alertDlgBuilder.show();
		}
	}
	
	/**
	 * Returns the localized title. If the lookup gives null or echoes the key back, the string
	 * resource is used instead. Failures there are swallowed, so the result may still be the key
	 * or null.
	 */
	private String getTitle(Context context)
	{
		final String titleKey = "PUSH.ALERT.TITLE";
		String title = LCIDString.getString(titleKey);
		if ((title == null)||(titleKey.equals(title)))
		{
			try
			{
				title = context.getString(R.string.PUSH_ALERT_TITLE);
			}
			catch (Throwable exp)
			{
			}
		}
		return title;
	}
	
	private void notifyStatusBar(Context context, String title, String text)
	{
		
		Intent resultIntent = new Intent(context, MainActivity.class);
		resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		resultIntent.setAction(Intent.ACTION_MAIN);
		// Launches MainActivity as a launcher MAIN intent with request code 0. FLAG_UPDATE_CURRENT
		// reuses one PendingIntent for all pushes.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		// The message is never null from onPushReceive, but getTitle can return null, which skips
		// the notification.
		if ((title != null)&&(text != null))
		{
			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.ic_launcher).setContentTitle(title).setContentText(text).setContentIntent(pendingIntent).setAutoCancel(true)
					.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
			// Lollipop and later get the white icon variant.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
				notificationBuilder.setSmallIcon(R.drawable.ic_launcher_white);
			
			Notification notif = notificationBuilder.build();
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
				;
			
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// The fixed id 1 makes each new push replace the previous notification.
			notificationManager.notify(1, notif);
		}
		else
			Log.w(TAG + " notifyStatusBar", "title null or text null -> return");
	}
}
