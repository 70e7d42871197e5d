/*
 * Handles the vehicle's reply to the request that writes the server time, which is the last step
 * of a server-based calibration. Both outcomes are reported under one analytics event id, with a
 * state, an error code and a timestamp from AnalyticsReporter. The RtcCallback is then completed
 * with either a ready time or an error.
 */
package com.quariria.key.business.rtc;

import com.quariria.ares.AnalyticsValue;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.recv.BleSetRTCResponse;
import com.quariria.key.ble.resend.BleProtocolListener;
import com.quariria.key.components.dependence.analytics.reporter.AnalyticsReporter;
import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;

final class RtcSetListener implements BleProtocolListener {
    private RtcManager rtcManager;
    private String vin;

    RtcSetListener(RtcManager rtcManager, String vin) {
        this.rtcManager = rtcManager;
        this.vin = vin;
    }

    @Override
    public final void onFail(BleException exception) {
        LogUtils.i("RTCManager", "writeRtcTimeToBle  onFail() exception:" + exception);
        // On failure, the BLE error code becomes both the analytics error_code and the
        // QuaririaException code, and its description is kept.
        AnalyticsReporter.getInstance().reportWithTime("001014006",
                new AnalyticsValue().put("vehicle_id", vin)
                        .put("state", Integer.valueOf(0)).put("error_code", Integer.valueOf(exception.getCode()))
                        .put("time",
                                Long.valueOf(AnalyticsReporter.getInstance().currentTime())));
        this.rtcManager.callback.onRtcError(new QuaririaException(exception.getCode(), exception.getDescription()));
    }

    @Override
    public final void onReceive(Object data, BleWholeProtocol protocol) {
        BleSetRTCResponse bleSetRTCResponse = (BleSetRTCResponse) data;
        LogUtils.i("RTCManager", "writeRtcTimeToBle onReceive() data:" + bleSetRTCResponse + ",onReceivePack:" + protocol);
        // Any reply that arrives counts as success; the response's contents are only logged and
        // never checked.
        AnalyticsReporter.getInstance().reportWithTime("001014006",
                new AnalyticsValue().put("vehicle_id", this.vin)
                        .put("state", Integer.valueOf(1)).put("error_code", Integer.valueOf(0)).put("time",
                                Long.valueOf(AnalyticsReporter.getInstance().currentTime())));
        // The time passed on is the phone's clock when the reply arrives, not the server time
        // written to the vehicle.
        this.rtcManager.callback.onRtcTimeReady(this.vin, System.currentTimeMillis());
    }
}
