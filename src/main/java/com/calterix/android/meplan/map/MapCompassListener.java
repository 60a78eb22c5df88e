/*
 * Combines accelerometer and magnetometer readings into a compass heading, kept in
 * orientationInDegrees. Callers call enable to start receiving both sensors at UI rate and disable
 * to stop. Each accepted change of heading also asks the location provider to fire an update if
 * its last one is older than two seconds.
 */
package com.calterix.android.meplan.map;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.calterix.android.meplan.data.MathDegrees;
import com.calterix.android.meplan.data.MeplanLocationProvider;

public class MapCompassListener  implements SensorEventListener{

	
	/* compass memebers */
	public double orientationInDegrees;
	protected SensorManager mSensorManager;
	Sensor accelerometer;
	Sensor magnetometer;
	/**
	 * Latest copies of each sensor's values; both must be present before any heading is computed.
	 */
	float[] mGravity;
	float[] mGeomagnetic;
	private final Context context;
	
	public MapCompassListener(Context context) {
		super();
		
		this.context = context;
		
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);	
		
		accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		
		magnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
	}
	
	public void enable() {
		
		mSensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);

		mSensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_UI);		
	}
	
	public void disable() {
		
		mSensorManager.unregisterListener(this);

		mSensorManager.unregisterListener(this);
	}
		
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}


	public void onSensorChanged(SensorEvent event) {
		// Values are cloned so the stored reading stays fixed after the event has been handled.
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
			mGravity = event.values.clone();
		
		if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
			mGeomagnetic = event.values.clone();
		
		if (mGravity != null && mGeomagnetic != null) {
			float R[] = new float[9];
			float I[] = new float[9];
			boolean success = SensorManager.getRotationMatrix(R, I, mGravity, mGeomagnetic);
			// Azimuth is offset by 90 degrees. An azimuth of 0.5 rad is 28.65 degrees, so the
			// stored heading would be 118.65.
			double fOrientationInDegrees = 90;
			if (success) {
				float orientation[] = new float[3];
				SensorManager.getOrientation(R, orientation);
				
				fOrientationInDegrees += orientation[0] * 180.0f / Math.PI;
				
				double fDiffPos = MathDegrees.getPositiveAngleBetween(fOrientationInDegrees, orientationInDegrees);
				double fDiffNeg = MathDegrees.getNegativeAngleBetween(fOrientationInDegrees, orientationInDegrees);
				// Readings within 10 degrees of the stored heading in either direction are
				// dropped, which keeps small jitter from causing updates.
				if (fDiffPos < 10 || fDiffNeg < 10) {
					// Ignore because angle diff is in range
					return;
				}
				this.orientationInDegrees = fOrientationInDegrees;
				
				// Fires only if the provider's last update is more than 2000 ms old, which limits
				// how often heading changes trigger location events.
				if (System.currentTimeMillis() - MeplanLocationProvider.getLastUpdate() > 2000){
					MeplanLocationProvider.fireLocationChanged(context);
				}
				
	            
			}
		}
	}


	


	
}
