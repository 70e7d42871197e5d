package com.quariria.key.ble.task;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Singleton looper thread; started in its constructor so the holder's instance is live on first
 * access.
 */
public final class VehicleInfoThread extends HandlerThread {

    static final class InstanceHolder {
        private static VehicleInfoThread instance = new VehicleInfoThread("vehicle_info_thread");
    }

    private VehicleInfoThread (String name) {
        super(name);
        start();
    }

    public static VehicleInfoThread getInstance() {
        return InstanceHolder.instance;
    }

    private Handler handler;
    // tasks posted before the looper is ready
    private Queue<Runnable> pendingTasks = new ArrayDeque<>();

    /**
     * Drains tasks queued before the looper existed, keeping their order ahead of later posts.
     */
    @Override
    protected final void onLooperPrepared() {
        super.onLooperPrepared();
        synchronized (pendingTasks) {
            handler = new Handler(getLooper());
            while (!pendingTasks.isEmpty()) {
                handler.post(pendingTasks.poll());
            }
        }
    }

    /**
     * The handler and queue are guarded by the queue's lock, so a post racing onLooperPrepared
     * cannot land in the queue after it was drained.
     */
    public final void postTask(Runnable runnable) {
        synchronized (pendingTasks) {
            if (handler != null) {
                handler.post(runnable);
            } else {
                pendingTasks.add(runnable);
            }
        }
    }
}
