/*
 * Base callback for business events in which every method is empty, so callers subclass it and
 * override only the notice, event, connection, state, step or discovery hooks they need.
 */
package com.quariria.key.compat.stone.business.core.listener;

import com.quariria.key.business.bean.QuaririaBleDevice;
import com.quariria.key.components.dependence.dkble.fastble.data.BleDevice;

/**
 * 业务回调，各方法默认为空实现。
 */
public class BusinessListener {

  public void onNotice(String notice) {
  }

  public void onEvent(String eventName, String params) {
  }

  public void onConnected(BleDevice device, String vin) {

  }

  public void onStateChanged(int status) {
  }

  public void onStep(String commandName, int step) {
  }

  public void onDeviceFound(QuaririaBleDevice device) {
  }

}
