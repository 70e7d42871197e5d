/*
 * Ends the calibration on the device's answer to the time write. Either way it reports analytics
 * event 001014006 with the vin, a state of 1 or 0, an error code and the time elapsed since
 * markStepC, then calls the manager's callback.
 */
package com.quariria.key.business.rtc;

import com.quariria.ares.AnalyticsValue;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.recv.BleSetRTCResponse;
import com.quariria.key.ble.logic.BleOnReceiveCallback;
import com.quariria.key.components.dependence.analytics.AnalyticsReporter;
import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;

final class RtcWriteListener implements BleOnReceiveCallback {
  private RtcManager manager;
  private String vin;

  RtcWriteListener(RtcManager manager,String vin) {
    this.manager = manager;
    this.vin = vin;
  }

  @Override
  public void onReceive(Object data, BleWholeProtocol onReceivePack) {
    // Any reply that arrives here is treated as success: the response is only logged, state 1 is
    // reported, and onSuccess receives the phone's current time.
    BleSetRTCResponse setRTCTimeResponse = (BleSetRTCResponse) data;
    LogUtils.i(
        "RTCManager",
        "writeRtcTimeToBle onReceive() data:" + setRTCTimeResponse + ",onReceivePack:"
            + onReceivePack);

      AnalyticsReporter.getInstance().reportEvent("001014006",
                new AnalyticsValue()
                        .put("vehicle_id",vin)
                        .put("state",1)
                        .put("error_code",0)
                        .put("time",AnalyticsReporter.getInstance().elapsedSinceStepC())
      );
    manager.callback.onSuccess(vin,System.currentTimeMillis());
  }

  @Override
  public void onFail(BleException bleError) {
    LogUtils.i("RTCManager", "writeRtcTimeToBle  onFail() exception:" + bleError);

      AnalyticsReporter.getInstance().reportEvent("001014006",
              new AnalyticsValue()
                      .put("vehicle_id",vin)
                      .put("state",0)
                      .put("error_code",bleError.getCode())
                      .put("time",AnalyticsReporter.getInstance().elapsedSinceStepC())
      );

    // Unlike the other failure paths, this one passes the BLE error's own code and message to the
    // caller.
    manager.callback.onFailure(new QuaririaException(bleError.getCode(),bleError.getMessage()));
  }
}
