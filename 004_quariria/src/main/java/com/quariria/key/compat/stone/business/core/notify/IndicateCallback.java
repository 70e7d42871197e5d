/*
 * Adapts the BLE library's indicate callback. Success or failure of the subscription becomes a
 * ResultCallback call with code 0 or 4009. Each incoming indication is passed, with the vin, to
 * the receiver that BleDataReceiverManager keeps for that vin.
 */
package com.quariria.key.compat.stone.business.core.notify;

import com.quariria.key.components.dependence.dkble.fastble.callback.BleIndicateCallback;
import com.quariria.key.components.dependence.dkble.fastble.exception.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.protocol.BleDataReceiverManager;

public final class IndicateCallback extends BleIndicateCallback {

  private ResultCallback callback;
  private String vin;

  IndicateCallback(ResultCallback callback) {
    this.callback = callback;
  }

  final void setVin(String vin) {
    this.vin = vin;
  }

  @Override
  public void onIndicateSuccess() {
    // A null callback is swapped for a new ResultCallback whose onResult does nothing, so the
    // result is dropped instead of failing.
    LogUtils.d("IndicateCallback", "onIndicateSuccess");
    (null == callback ? new ResultCallback() : callback)
        .onResult(true, new QuaririaException(0));
  }

  @Override
  public void onIndicateFailure(BleException exception) {
    LogUtils.d("IndicateCallback", "onIndicateFailure:" + exception.toString());
    (null == callback ? new ResultCallback() : callback)
        .onResult(false, new QuaririaException(4009));
  }

  @Override
  public void onCharacteristicChanged(byte[] value) {
    // setVin must run before data arrives, because the vin selects the receiver.
    BleDataReceiverManager.getInstance().get(vin).onReceivePack(value, vin);
  }
}
