/*
 * Chainable holder of an id, a delay and a timeout callback for TimerScheduler. The id doubles as
 * the Handler message code, so scheduling a second task with the same id replaces the first. The
 * delay stays 0 until withDefaultDelay sets it, and with 0 the task fires at once.
 */
package com.quariria.key.compat.stone.business.timer;

public final class TimerTask2 {

    private int taskId;

    public final int getTaskId() {
        return this.taskId;
    }

    public final TimerTask2 setTaskId(int taskId) {
        this.taskId = taskId;
        return this;
    }

    private long delayMillis;

    public final long getDelayMillis() {
        return this.delayMillis;
    }

    public final TimerTask2 withDefaultDelay() {
        this.delayMillis = 30000L;//30s
        return this;
    }

    private TimeoutCallback callback;

    public final TimeoutCallback getCallback() {
        return this.callback;
    }

    public final TimerTask2 setCallback(TimeoutCallback callback) {
        this.callback = callback;
        return this;
    }

    public interface TimeoutCallback {
        void onTimeout();
    }
}
