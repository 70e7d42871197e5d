/*
 * Thread that waits up to three seconds, or until wakeUp notifies its lock, then posts the
 * callback's onTimeout to the main handler. The callback fires in both cases, so it marks the end
 * of the wait rather than only a real timeout.
 */
package com.quariria.key.business;

import android.os.Handler;

import com.quariria.key.tools.MainHandler;

public final class DelayedTask extends Thread {
    private final Object lock = new Object();
    private TimeoutCallback callback;

    public final void setCallback(TimeoutCallback callback) {
        this.callback = callback;
    }

    public final void wakeUp() {
        // Only takes effect while run is already waiting; a wakeUp that comes earlier is lost, and
        // the full 3000 ms still pass.
        synchronized (this.lock) {
            this.lock.notifyAll();
        }

    }

    @Override
    public final void run() {
        super.run();
        synchronized (this.lock) {
            try {
                this.lock.wait(3000L);
            } catch (InterruptedException e) {
                // An interrupt also ends the wait early, and the callback is still posted.
                e.printStackTrace();
            }

            if (this.callback != null) {
                ((Handler) MainHandler.getInstance()).post(new Runnable() {
                    @Override
                    public final void run() {
                        DelayedTask.this.callback.onTimeout();
                    }
                });
            }

        }
    }

    public interface TimeoutCallback {
        void onTimeout();
    }
}
