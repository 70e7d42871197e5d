/*
 * Handles the BLE device's reply to the random-code request made when the calibrate type is 3. A
 * successful reply is passed on to the server step, and an unsuccessful reply or a BLE failure
 * ends the calibration with code 5114.
 */
package com.quariria.key.business.rtc;

import android.os.Handler;

import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.recv.BleGetRTCRandomResponse;
import com.quariria.key.ble.logic.BleOnReceiveCallback;
import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.tools.MainHandler;

final class RtcRandomListener implements BleOnReceiveCallback {
  /**
   * Package-visible because RtcRandomReceivedRunnable reads manager and vin.
   */
  final RtcManager manager;
  final String vin;

  RtcRandomListener(RtcManager manager, String vin) {
    this.manager = manager;
    this.vin = vin;
  }

  @Override
  public void onReceive(Object data, BleWholeProtocol onReceivePack) {
    // A successful reply is posted to the main handler, so requestRtcTime runs from that queue and
    // not inside this receive callback.
    BleGetRTCRandomResponse bleGetRTCTimeResponse = (BleGetRTCRandomResponse) data;
    LogUtils.i(
        "RTCManager",
        "getRtcRandom onReceive() data:" + bleGetRTCTimeResponse
            + ",onReceivePack:" + onReceivePack);
    //成功后，请求从服务器获取rtc时间
    if (bleGetRTCTimeResponse.isSuccess()) {
      ((Handler) MainHandler.getInstance()).post(new RtcRandomReceivedRunnable(this, bleGetRTCTimeResponse));
    } else {
      manager.callback.onFailure(new QuaririaException(5114));
    }
  }

  @Override
  public void onFail(BleException bleError) {
    LogUtils.i("RTCManager", "getRtcRandom  onFail() exception:" + bleError);
    manager.callback.onFailure(new QuaririaException(5114));
  }
}
