/*
 * A single background HandlerThread, created and started lazily through a holder class, that runs
 * vehicle-info tasks in order. Runnables posted before its looper is ready are held in cacheQueue
 * and replayed once onLooperPrepared builds workHandler. Both sides lock cacheQueue, so no post
 * can land between the drain and the handler becoming visible.
 */
package com.quariria.key.ble.logic.runnable;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.ArrayDeque;
import java.util.Queue;

public class VehicleInfoHandler extends HandlerThread {

    private Queue<Runnable> cacheQueue = new ArrayDeque<>();
    private volatile Handler workHandler;

    private static class Holder {
        private static VehicleInfoHandler holder = new VehicleInfoHandler("vehicle_info_thread");
    }


    private VehicleInfoHandler(String name) {
        super(name);
        start();
    }


    public static VehicleInfoHandler getInstance() {
        return Holder.holder;
    }


    @Override
    protected void onLooperPrepared() {
        super.onLooperPrepared();
        synchronized (cacheQueue) {
            workHandler = new Handler(getLooper());
            while (!cacheQueue.isEmpty()){
                workHandler.post(cacheQueue.poll());
            }
        }
    }


    public void post(Runnable runnable){
        synchronized (cacheQueue) {
            if (workHandler != null){
                workHandler.post(runnable);
            }else {
                cacheQueue.add(runnable);
            }
        }
    }


    public void postDelayed(Runnable runnable, long delayMillis) {
        synchronized (cacheQueue) {
            if (workHandler != null){
                workHandler.postDelayed(runnable, delayMillis);
            }else {
                // Before the looper exists the delay cannot be scheduled, so a wrapper is cached
                // instead. It applies the full delay only when drained, so the delay counts from
                // looper start rather than from this call.
                cacheQueue.add(new Runnable() {
                    @Override
                    public void run() {
                        Handler handler = workHandler;
                        if (handler != null) {
                            handler.postDelayed(runnable, delayMillis);
                        }
                    }
                });
            }
        }
    }

    /**
     * After release, workHandler is null, so later posts only land in cacheQueue.
     */
    public void release() {
        if (workHandler != null) {
            if (workHandler.getLooper() != null) {
                workHandler.getLooper().quit();
            }
            workHandler.removeCallbacksAndMessages(null);
        }
        workHandler = null;
    }
}
