/*
 * A single shared timer registry. Each TimeoutTask is posted as an empty Handler message whose
 * what equals its task id. When that message fires, the matching task's listener runs once and is
 * then cleared. Adding a task with an id already in use replaces it and restarts its countdown.
 */
package com.quariria.key.compat.stone.business.timer;

import android.os.Handler;
import android.os.Message;

import com.quariria.key.components.implementation.log.LogUtils;

import java.util.ArrayList;

public final class TimeoutScheduler {

  private static TimeoutScheduler instance = new TimeoutScheduler();

  public static TimeoutScheduler getInstance() {
    return instance;
  }

  private ArrayList<TimeoutTask> tasks = new ArrayList<>();

  private Handler handler;

  private TimeoutScheduler() {
    // Handler(Callback) binds to the looper of the thread that first loads this class.
    handler = new Handler(new Handler.Callback() {
      @Override
      public boolean handleMessage(Message msg) {
        // Iterating over a copy lets onExpire add or remove tasks without disturbing the loop.
        for (TimeoutTask task : new ArrayList<>(tasks)) {
          if (msg.what == task.getTaskId()) {

            if (null != task.getListener()) {
              task.getListener().onExpire();
            }

            task.setListener(null);

          }
        }
        return false;
      }
    });
  }

  public final void addTask(TimeoutTask task) {

    LogUtils.d(this, "加入业务计时器:" + task.getTaskId());

    removeById(task.getTaskId());
    tasks.add(task);
    handler.sendEmptyMessageDelayed(task.getTaskId(), task.getTimeoutMillis());
  }

  public final void removeTask(int taskId) {
    removeById(taskId);
  }

  private void removeById(int taskId) {
    handler.removeMessages(taskId);
    ArrayList<TimeoutTask> reserve = new ArrayList<>();

    for (TimeoutTask task : tasks) {
      if (task.getTaskId() != taskId) {
        reserve.add(task);
      }
    }

    tasks.clear();
    tasks.addAll(reserve);
  }

}
