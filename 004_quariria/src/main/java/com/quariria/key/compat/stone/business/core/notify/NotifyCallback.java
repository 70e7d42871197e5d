/*
 * Does the same job as IndicateCallback for notifications. The outcome reaches the ResultCallback
 * as 0 or 4009, and each changed characteristic value is forwarded with the vin to its receiver in
 * BleDataReceiverManager.
 */
package com.quariria.key.compat.stone.business.core.notify;

import com.quariria.key.components.dependence.dkble.fastble.callback.BleNotifyCallback;
import com.quariria.key.components.dependence.dkble.fastble.exception.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.protocol.BleDataReceiverManager;

public final class NotifyCallback extends BleNotifyCallback {

  private ResultCallback callback;
  private String vin;

  NotifyCallback(ResultCallback callback) {
    this.callback = callback;
  }

  /**
   * NotifyOpener calls this before every registration so that incoming packets route to the
   * current vin.
   */
  public void setVin(String vin) {
    this.vin = vin;
  }

  @Override
  public void onNotifySuccess() {
    LogUtils.d("NotifyCallback", "onNotifySuccess");
    (null == callback ? new ResultCallback() : callback)
        .onResult(true, new QuaririaException(0));
  }

  @Override
  public void onNotifyFailure(BleException exception) {
    // The exception detail goes only to the log, and the callback always receives 4009.
    LogUtils.d("NotifyCallback", "onNotifyFailure, " + exception.toString());
    (null == callback ? new ResultCallback() : callback)
        .onResult(false, new QuaririaException(4009));
  }

  @Override
  public void onCharacteristicChanged(byte[] value) {
    BleDataReceiverManager.getInstance().get(vin).onReceivePack(value, vin);
  }

}
