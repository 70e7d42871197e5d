/*
 * Mutable description of one timeout: an id used as the message code, a delay, and the listener to
 * run when it expires. Setters return this for chaining.
 */
package com.quariria.key.compat.stone.business.timer;

public final class TimeoutTask {

  private int taskId;

  private long timeoutMillis;

  private ExpireListener listener;

  public final int getTaskId() {
    return taskId;
  }

  public final TimeoutTask setTaskId(int taskId) {
    this.taskId = taskId;
    return this;
  }

  public final long getTimeoutMillis() {
    return timeoutMillis;
  }

  /**
   * 30 * 1000 gives 30000 ms. Without this call the timeout stays 0.
   */
  public final TimeoutTask setDefaultTimeout() {
    timeoutMillis = 30 * 1000;
    return this;
  }

  public final ExpireListener getListener() {
    return listener;
  }

  public final TimeoutTask setListener(ExpireListener listener) {
    this.listener = listener;
    return this;
  }

  public interface ExpireListener {
    void onExpire();
  }

}
