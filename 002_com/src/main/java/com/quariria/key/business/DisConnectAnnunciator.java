package com.quariria.key.business;

import com.quariria.key.tools.MainHandler;

/**
 * Disconnect annunciator
 *
 */
public class DisConnectAnnunciator extends Thread {
  private final Object mutex = new Object();
  private DisConnectCallBack disConnectCallBack;
  private boolean released;

  public interface DisConnectCallBack {
    void onDisConnectResult();
  }

  public void setDisConnectCallBack(DisConnectCallBack disConnectCallBack) {
    this.disConnectCallBack = disConnectCallBack;
  }

  /**
   * Wakes a waiting run() early. A call made before run() begins waiting is remembered, so run()
   * then does not wait.
   */
  public void release() {
    synchronized (mutex) {
      released = true;
      mutex.notifyAll();
    }
  }

  @Override
  public void run() {
    super.run();
    synchronized (mutex) {
      try {
        // Waits at most 3000 ms. The callback is posted whether woken, timed out or interrupted.
        if (!released) {
          mutex.wait(3000);
        }
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      if (disConnectCallBack != null) {
        MainHandler.getInstance().post(new Runnable() {
          @Override
          public void run() {
            disConnectCallBack.onDisConnectResult();
          }
        });
      }
    }
  }
}
