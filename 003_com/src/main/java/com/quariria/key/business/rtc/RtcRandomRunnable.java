/*
 * Runs on MainHandler's thread and forwards the vehicle's random value and time, along with the
 * listener's VIN, to requestRtcTime, which continues type 3 calibration with the server request.
 */
package com.quariria.key.business.rtc;

import com.quariria.key.ble.bean.recv.BleGetRTCRandomResponse;

final class RtcRandomRunnable implements Runnable {
    private RtcRandomListener listener;
    private BleGetRTCRandomResponse response;

    RtcRandomRunnable(RtcRandomListener listener, BleGetRTCRandomResponse response) {
        this.listener = listener;
        this.response = response;
    }

    @Override
    public final void run() {
        this.listener.rtcManager.requestRtcTime(listener.vin, response.getRandom(), response.getTime());
    }
}
