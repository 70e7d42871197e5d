/*
 * Singleton that runs one-shot timeouts keyed by integer id. schedule replaces any task with the
 * same id, keeps the task in a list and posts an empty Handler message whose what is the id,
 * delayed by the task's delay. When the message arrives, every listed task with that id fires its
 * callback once and then has it cleared. The Handler is bound to the looper of the thread that
 * first loads this class.
 */
package com.quariria.key.compat.stone.business.timer;

import android.os.Handler;
import android.os.Message;

import com.quariria.key.components.implementation.log.LogUtils;

import java.util.ArrayList;

public final class TimerScheduler {

    private static TimerScheduler instance = new TimerScheduler();

    private ArrayList<TimerTask2> tasks = new ArrayList<>();

    public static TimerScheduler getInstance() {
        return instance;
    }

    private TimerScheduler() {
    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            for (TimerTask2 task : tasks) {
                if (msg.what == task.getTaskId()) {
                    if (null != task.getCallback()) {
                        task.getCallback().onTimeout();
                    }
                    // Nulling the callback makes a fired task inert, although it stays in the list
                    // until the same id is scheduled again or cancelled.
                    task.setCallback(null);
                }
            }
            return false;
        }
    });

    public final void schedule(TimerTask2 task) {
        LogUtils.d(this, "加入业务计时器:" + task.getTaskId());
        // Removing first cancels an earlier pending message for this id, so a reschedule restarts
        // the delay instead of firing twice.
        removeTask(task.getTaskId());
        tasks.add(task);
        handler.sendEmptyMessageDelayed(task.getTaskId(), task.getDelayMillis());
    }

    public final void cancel(int taskId) {
        removeTask(taskId);
    }

    private void removeTask(int taskId) {
        handler.removeMessages(taskId);

        // The list is rebuilt rather than edited during iteration, which would throw
        // ConcurrentModificationException.
        ArrayList<TimerTask2> tempTasks = new ArrayList<>();
        for (TimerTask2 task : tasks) {
            if (task.getTaskId() != taskId) {
                tempTasks.add(task);
            }
        }

        tasks.clear();
        tasks.addAll(tempTasks);
    }
}
