/*
 * Watches the BLE write of the random-code request: a successful write only logs the bytes sent,
 * while a failed write ends the calibration with code 3002.
 */
package com.quariria.key.business.rtc;

import com.quariria.key.components.dependence.dkble.fastble.callback.BleWriteCallback;
import com.quariria.key.components.dependence.dkble.fastble.exception.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.tools.ByteTools;

final class RtcRandomWriteCallback extends BleWriteCallback {
  private RtcManager manager;

  RtcRandomWriteCallback(RtcManager manager) {
    this.manager = manager;
  }

  @Override
  public void onWriteSuccess(int current, int total, byte[] justWrite) {
    // Success here only means the bytes were written; the flow continues when RtcRandomListener
    // gets the device's reply.
    LogUtils.i("RTCManager",
        "getRtcRandom onWriteSuccess() justWrite:" + ByteTools.hexBytes2String(justWrite));
  }

  @Override
  public void onWriteFailure(BleException exception) {
    LogUtils.i("RTCManager", "getRtcRandom onWriteFailure() exception:" + exception);
    manager.callback.onFailure(new QuaririaException(3002));
  }
}
