/*
 * Watches the BLE write that carries the server time to the device; like RtcRandomWriteCallback,
 * it logs each sent chunk and fails with code 3002 on a write error.
 */
package com.quariria.key.business.rtc;

import com.quariria.key.components.dependence.dkble.fastble.callback.BleWriteCallback;
import com.quariria.key.components.dependence.dkble.fastble.exception.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.tools.ByteTools;

final class RtcTimeWriteCallback extends BleWriteCallback {

  private RtcManager manager;

  RtcTimeWriteCallback(RtcManager manager) {
    this.manager = manager;
  }

  @Override
  public void onWriteSuccess(int current, int total, byte[] justWrite) {
    // Only logs; the calibration finishes in RtcWriteListener once the device answers the write.
    LogUtils.i("RTCManager",
        "writeRtcTimeToBle onWriteSuccess() justWrite:" + ByteTools.hexBytes2String(justWrite));
  }

  @Override
  public void onWriteFailure(BleException exception) {
    LogUtils.i("RTCManager","writeRtcTimeToBle onWriteFailure() exception:" + exception);
    manager.callback.onFailure(new QuaririaException(3002));
  }
}
