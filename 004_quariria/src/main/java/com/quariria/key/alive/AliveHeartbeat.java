/*
 * Sends a heartbeat to VehicleAliveNotifier at once and then every 15 seconds on a Timer thread,
 * holding the Context only weakly; calling start again replaces the running timer, and stop
 * cancels it.
 */
package com.quariria.key.alive;

import android.content.Context;

import com.quariria.key.business.VehicleAliveNotifier;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public final class AliveHeartbeat {

    private Timer timer;
    private TimerTask timerTask;
    private WeakReference<Context> contextRef;

    public final void start(Context context) {
        this.contextRef = new WeakReference<>(context);
        // Cancels any earlier timer so only one heartbeat runs. The task can pass null once the
        // Context has been collected.
        stop();
        timerTask = new TimerTask() {
            @Override
            public final void run() {
                VehicleAliveNotifier.onHeartBeat(AliveHeartbeat.this.contextRef.get());
            }
        };
        timer = new Timer();
        timer.schedule(this.timerTask, 0L, 15000L);
    }

    public final void stop() {
        if (timer != null) {
            timer.cancel();
        }

        if (timerTask != null) {
            timerTask.cancel();
        }

        timerTask = null;
        timer = null;
    }
}
