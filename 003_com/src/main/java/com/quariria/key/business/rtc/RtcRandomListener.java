/*
 * Handles the vehicle's reply to the random-value request sent for calibration type 3. A
 * successful reply is posted to MainHandler as an RtcRandomRunnable, which continues with the
 * server time request. A send failure or an unsuccessful reply both end the calibration with code
 * 5114.
 */
package com.quariria.key.business.rtc;

import android.os.Handler;

import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.recv.BleGetRTCRandomResponse;
import com.quariria.key.ble.resend.BleProtocolListener;
import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.tools.MainHandler;

final class RtcRandomListener implements BleProtocolListener {
    /**
     * Package-private, like vin, so that RtcRandomRunnable can reach the manager and the VIN.
     */
    final RtcManager rtcManager;
    final String vin;

    RtcRandomListener(RtcManager rtcManager, String vin) {
        this.rtcManager = rtcManager;
        this.vin = vin;
    }

    @Override
    public final void onFail(BleException exception) {
        LogUtils.i("RTCManager", "getRtcRandom  onFail() exception:" + exception);
        this.rtcManager.callback.onRtcError(new QuaririaException(5114));
    }

    @Override
    public final void onReceive(Object data, BleWholeProtocol protocol) {
        BleGetRTCRandomResponse getRtcRandomResponse = (BleGetRTCRandomResponse) data;
        LogUtils.i("RTCManager", "getRtcRandom onReceive() data:" + getRtcRandomResponse + ",onReceivePack:" + protocol);
        // Posting runs requestRtcTime on MainHandler's thread instead of the thread that delivers
        // the BLE data.
        if (getRtcRandomResponse.isSuccess()) {
            ((Handler) MainHandler.getInstance()).post(new RtcRandomRunnable(this, getRtcRandomResponse));
        } else {
            // Uses the same code as onFail, so the caller cannot tell a rejected reply from a
            // transport failure.
            this.rtcManager.callback.onRtcError(new QuaririaException(5114));
        }
    }
}
