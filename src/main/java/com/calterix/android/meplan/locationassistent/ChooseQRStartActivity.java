package com.calterix.android.meplan.locationassistent;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import com.calterix.android.meplan.data.NamedGeoPoint;
import com.calterix.android.meplan.data.PosSource;
import com.calterix.android.meplan.data.XmlPos;

/**
 * Chooses the position from a QR code on site: a scanner app reads the code, whose text is the
 * position "(lat|lon|level)", and the result screen confirms it.
 */
public class ChooseQRStartActivity extends LocationAssistentBaseActivity {
	private static final int SCAN = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), SCAN);
		} catch (ActivityNotFoundException ex) {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != SCAN) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		if (resultCode != RESULT_OK || data == null) {
			finish();
			return;
		}
		try {
			String text = data.getStringExtra("SCAN_RESULT");
			XmlPos pos = new XmlPos(text);
			NamedGeoPoint result = new NamedGeoPoint(PosSource.QRCode, text, pos.Latitude, pos.Longitude, pos.Level);
			setResult(result);
			onShowResult(text, result);
		} catch (RuntimeException ex) {
			finish();
		}
	}
}
