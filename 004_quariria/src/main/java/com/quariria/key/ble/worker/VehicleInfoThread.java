/*
 * A process-wide singleton HandlerThread that runs posted Runnables one at a time on its own
 * looper. Tasks posted before the looper is ready wait in a queue and are flushed in order once
 * the Handler exists.
 */
package com.quariria.key.ble.worker;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.ArrayDeque;
import java.util.Queue;

public final class VehicleInfoThread extends HandlerThread {
    private Handler handler;
    private Queue<Runnable> taskQueue = new ArrayDeque<>();

    static final class Holder {
        /**
         * The holder class is initialised on the first getInstance call, which creates and starts
         * the thread only then.
         */
        private static VehicleInfoThread instance = new VehicleInfoThread("vehicle_info_thread");
    }

    private VehicleInfoThread(String name) {
        super(name);
        // The thread is started in the constructor so that the singleton's looper comes up without
        // any extra call.
        start();
    }

    public static VehicleInfoThread getInstance() {
        return VehicleInfoThread.Holder.instance;
    }

    @Override
    protected final void onLooperPrepared() {

        super.onLooperPrepared();

        // This holds the same lock as post, so a post that races setup is either queued before the
        // flush or sees the handler, and order is kept.
        synchronized (taskQueue) {
            handler = new Handler(getLooper());

            // Run everything that was posted before the looper was ready
            while (!taskQueue.isEmpty()) {
                handler.post(taskQueue.poll());
            }
        }

    }


    /**
     * Safe to call from any thread; before the looper exists, runnables are held rather than
     * dropped.
     */
    public final void post(Runnable runnable) {

        synchronized (taskQueue) {
            if (handler != null) {

                handler.post(runnable);

            } else {

                taskQueue.add(runnable);

            }
        }

    }
}
