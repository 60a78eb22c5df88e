package com.calterix.android.meplan.general;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.calterix.android.meplan.R;
import com.calterix.android.meplan.data.LCIDString;

import java.util.Locale;

public class Dialogs
{
	public static void showNotAvailable(Context context)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			       public void onClick(DialogInterface dialog, int id) {
			       }
		});

		builder.setTitle("INFO");
		builder.setMessage("Action not available!");

		AlertDialog alert = builder.create();
		alert.show();
	}

	public static void showInternetConnectionError(Context context)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			       public void onClick(DialogInterface dialog, int id) {
			       }
		});

		String key = "INTERNETCONNECTIONERROR.TITLE";
		String title = LCIDString.getString(key);
		// LCIDString gives back null or the key itself when it has no text for the key, so both
		// count as "not translated".
		if (title == null || title.equals(key))
		{
			// no translation found. Try german or ask the Android plattform
			Locale defLocale = Locale.getDefault();
			String lang = defLocale.getLanguage();
			// A German system language gets the built-in German text; every other language falls
			// back to the app's string resource.
			if (lang.equalsIgnoreCase("DE"))
			{
				title = "Keine Internetverbindung";
			}
			else
			{
				try
				{
					title = context.getString(R.string.INTERNETCONNECTIONERROR_TITLE);
				}
				catch (Throwable thr)
				{
					// no Android translation found
				}
			}
		}
		// Last resort: a null or empty title (also an empty translation) shows the raw key, so the
		// dialog never has a blank title.
		if (title == null || title.length() == 0)
		{
			// no valid title found. Take the string key as a fall back
			title = key;
		}

		key = "INTERNETCONNECTIONERROR.MESSAGE";
		String message = LCIDString.getString(key);
		// Same lookup chain as for the title.
		if (message == null || message.equals(key))
		{
			// no translation found. Try german or ask the Android plattform
			Locale defLocale = Locale.getDefault();
			String lang = defLocale.getLanguage();
			if (lang.equalsIgnoreCase("DE"))
			{
				message = "Sie sind gegenwärtig nicht mit dem Internet verbunden. Das kann zu Einschränkungen bei der Benutzung führen.";
			}
			else
			{
				try
				{
					message = context.getString(R.string.INTERNETCONNECTIONERROR_MESSAGE);
				}
				catch (Throwable thr)
				{
					// no Android translation found
				}
			}
		}
		if (message == null || message.length() == 0)
		{
			// no valid message found. Take the string key as a fall back
			message = key;
		}

		builder.setTitle(title);
		builder.setMessage(message);

		AlertDialog alert = builder.create();
		alert.show();
	}
}
