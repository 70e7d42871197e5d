/*
 * Broadcasts a heartbeat through AliveServiceBroadcaster at once and then every 15 seconds on a
 * Timer background thread, until stop is called. Calling start again replaces the running
 * schedule.
 */
package com.quariria.key.alive;

import android.content.Context;

import com.quariria.key.business.AliveServiceBroadcaster;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public final class AliveTimer {
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Held weakly so the timer does not keep the context in memory; once it is collected, the
     * heartbeat is broadcast with a null context.
     */
    private WeakReference<Context> contextRef;

    public AliveTimer() {
    }

    public final void start(Context context) {
        contextRef = new WeakReference<>(context);
        // Cancels any earlier schedule before creating a new one, so repeated starts never leave
        // two heartbeat threads running.
        this.stop();
        this.timerTask = new TimerTask() {
            @Override
            public final void run() {
                AliveServiceBroadcaster.broadcastHeartbeat(AliveTimer.this.contextRef.get());

            }
        };
        this.timer = new Timer();
        this.timer.schedule(this.timerTask, 0L, 15000L);
    }

    public final void stop() {
        if (this.timer != null) {
            this.timer.cancel();
        }

        if (this.timerTask != null) {
            this.timerTask.cancel();
        }

        this.timerTask = null;
        this.timer = null;
    }
}
