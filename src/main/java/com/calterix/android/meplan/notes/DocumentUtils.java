package com.calterix.android.meplan.notes;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * File paths of pictures picked from the gallery.
 */
class DocumentUtils {
	static boolean isGooglePhotosUri(Uri uri) {
		return "com.google.android.apps.photos.content".equals(uri.getAuthority());
	}

	/** The picture's file path: Google Photos carries it as the last path segment. */
	static String getPath(Context context, Uri uri) {
		if (isGooglePhotosUri(uri))
			return uri.getLastPathSegment();
		try (Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null)) {
			if (cursor != null && cursor.moveToFirst())
				return cursor.getString(0);
		}
		return null;
	}
}
