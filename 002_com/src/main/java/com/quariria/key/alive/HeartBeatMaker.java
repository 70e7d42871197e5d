/*
 * Sends a heartbeat to VehicleAliveNotifier on a background Timer thread, first immediately and
 * then every 15 seconds, until onDestroy cancels it.
 */
package com.quariria.key.alive;

import android.content.Context;

import com.quariria.key.business.VehicleAliveNotifier;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class HeartBeatMaker {

    /**
     * Held weakly so the timer does not keep the context alive; once the context is collected, the
     * heartbeat receives null.
     */
    private WeakReference<Context> contextHolder;

    private TimerTask heartBeatTask;
    private Timer heartBeatTimer;

    public void onCreate(Context context) {
        contextHolder = new WeakReference<>(context);
        // Cancels any timer left by an earlier onCreate, so repeated calls never run two
        // heartbeats at once.
        onDestroy();
        heartBeatTask = new TimerTask() {
            @Override
            public void run() {
                VehicleAliveNotifier.onHeartBeat(contextHolder.get());
            }
        };
        heartBeatTimer = new Timer();
        heartBeatTimer.schedule(heartBeatTask, 0, 15 * 1000L);
    }

    public void onDestroy() {
        if (null != heartBeatTimer) {
            heartBeatTimer.cancel();
        }

        if (null != heartBeatTask) {
            heartBeatTask.cancel();
        }
        heartBeatTask = null;
        heartBeatTimer = null;
    }
}
