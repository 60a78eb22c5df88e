/*
 * Runs a named background thread that asks the app to reload fair data at a fixed interval. The
 * thread first waits two minutes. After that, each cycle sleeps REFRESH_INTERVAL_MILLIS (15 × 60 ×
 * 1000 = 900000 ms, that is 15 minutes) and then broadcasts ACTION_UPDATE_FAIR_DATA through
 * MainActivity. stop() only sets a flag that the loop reads at the top of each cycle.
 */
package com.calterix.android.meplan.data;

import android.util.Log;

import com.calterix.android.meplan.MainActivity;

public class FairDataUpdater {

    /**
     * volatile so that a stop() called on another thread is seen by the loop thread.
     */
    private volatile boolean isStopped = false;
    private Thread threadLoop;

    public void run() {
        threadLoop = new Thread(
                new Runnable() {
                    public void run() {
                        runUpdate();
                    }
                }
            );
        threadLoop.setName("FairDataUpdater");

        threadLoop.start();
    }

    protected void runUpdate() {
        try {
            // Initial two-minute delay; an interrupt here just ends the wait early.
            Thread.sleep(2 * 60 * 1000);
        } catch (InterruptedException e) {
        }

        while(true) {
            // The flag is read before the sleep, so a stop() during a sleep still lets that
            // cycle's broadcast go out.
            if (isStopped) {
                break;
            }

            try {
                Thread.sleep(Consts.REFRESH_INTERVAL_MILLIS);

                BroadcastEvents.fireEvent(MainActivity.getInstance(), BroadcastEvents.ACTION_UPDATE_FAIR_DATA);

                Log.i("FairDataUpdater", "runUpdate");

            } catch (Exception e) {
            }
        }
    }

    public void stop() {
        isStopped = true;
    }

    public boolean isStopped() {
        return isStopped;
    }
}
