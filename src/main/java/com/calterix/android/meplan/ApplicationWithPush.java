/*
 * Application subclass that sets up push from the saved settings when the process starts.
 */
package com.calterix.android.meplan;

import android.app.Application;

public class ApplicationWithPush extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        MainActivity.initPushFromSettings(getApplicationContext());
    }
}
