/*
 * Calibrates a vehicle clock over one of three paths picked by
 * SDKConfigManager.getRtcCalibrateType(): type 1 reports the phone time at once, type 3 first
 * reads a random code and time from the BLE device, and any other type goes straight to the
 * server. The server time is then written to the device, and the device's reply ends the flow. The
 * package's listeners read callback and channel only when they fire, so results of a flow still
 * running go to whichever callback the latest calibrate call set.
 */
package com.quariria.key.business.rtc;

import android.content.Context;

import com.quariria.key.ble.bean.send.BleGetRTCRandomRequest;
import com.quariria.key.ble.bean.send.BleSetRTCRequest;
import com.quariria.key.ble.logic.BleDataSender;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.components.dependence.analytics.AnalyticsReporter;
import com.quariria.key.components.dependence.dkble.fastble.data.BleDevice;
import com.quariria.key.components.implementation.http.RequestCenter;
import com.quariria.key.components.implementation.http.request.RTCRequest;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.registry.BleSenderRegistry;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.tools.NetTool;

public final class RtcManager {

  public interface RtcCallback {
    /**
     * on get rtc error
     *
     * @param exception error result
     */
    void onFailure(QuaririaException exception);

    /**
     * on get rtc succeed
     *
     * @param vin vin
     * @param rtc rtc
     */
    void onSuccess(String vin, long rtc);
  }

  /**
   * Set by calibrate and read later by each listener class; requestRtcTime relies on it already
   * being set.
   */
  RtcCallback callback;
  /**
   * Device passed to calibrate; RtcTimeListener writes the server time to it.
   */
  BleDevice channel;

  public final void calibrate(String vin, BleDevice bleDevice, RtcCallback callback) {

    if (callback == null) {
      throw new IllegalArgumentException("You must set callback");
    }

    this.callback = callback;
    int type = SDKConfigManager.getRtcCalibrateType();
    if (type == 1) {
      //不需要校准
      callback.onSuccess(vin, System.currentTimeMillis());
      return;
    }

    if (bleDevice == null) {
      callback.onFailure(new QuaririaException(3000));
      return;
    }
    this.channel = bleDevice;
    // Starts the timer whose elapsed value RtcWriteListener reports; the type 1 path and the
    // null-device path never start it.
    AnalyticsReporter.getInstance().markStepC();
    if(SDKConfigManager.getRtcCalibrateType() == 3) {
      //从蓝牙读取随机数
      BleGetRTCRandomRequest request = new BleGetRTCRandomRequest();
      request.setVin(vin);
      ((BleDataSender) BleSenderRegistry.getInstance().get(vin))
              .send(bleDevice, request, new RtcRandomWriteCallback(this),
                      new RtcRandomListener(this, vin));
    }else{
      //直接从服务器获取时间
      requestRtcTime(vin, "", "");
    }
  }

  /**
   * Without network it fails with code 4000 before any request; randomCode and bleTime are empty
   * strings on the server-only path.
   */
  final void requestRtcTime(String vin,String randomCode,String bleTime) {
    Context context = InitBusiness.getAppContext();
    if (!NetTool.isNetOK(context)) {
      callback.onFailure(new QuaririaException(4000));
      return;
    }

    RTCRequest rtcRequest = new RTCRequest(vin,randomCode,bleTime);
    RequestCenter.requestRTCTime(rtcRequest, new RtcTimeListener(this, vin));
  }

  final void writeRtcTimeToBle(String rtcTime, String vin, BleDevice bleDevice) {
    BleSetRTCRequest request = new BleSetRTCRequest();
    request.setRtcTime(rtcTime);
    ((BleDataSender) BleSenderRegistry.getInstance().get(vin))
            .send(bleDevice, request, new RtcTimeWriteCallback(this),
                    new RtcWriteListener(this, vin));
  }
}
