/*
 * Calibrates a vehicle's real-time clock along a path chosen by
 * SDKConfigManager.getRtcCalibrateType(). Type 1 returns the phone's time at once. Type 3 first
 * asks the vehicle for a random value; RtcRandomListener and RtcRandomRunnable then pass that
 * value into requestRtcTime. Any other type requests the server time directly.
 * RtcTimeDownloadListener writes the server time to the vehicle, and RtcSetListener completes the
 * call. The callback and bleDevice fields are shared state that all these helpers read, so a
 * second calibrate call on the same instance replaces them for any calibration still in progress.
 */
package com.quariria.key.business.rtc;

import com.quariria.key.ble.bean.send.BleGetRTCRandomRequest;
import com.quariria.key.ble.resend.BleDataSender;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.components.dependence.analytics.reporter.AnalyticsReporter;
import com.quariria.key.components.dependence.bluetooth.client.data.BleCommand;
import com.quariria.key.components.implementation.http.RequestCenter;
import com.quariria.key.components.implementation.http.request.RTCRequest;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.factory.BleDeviceFactory;
import com.quariria.key.tools.NetTool;

public final class RtcManager {
    /**
     * Package-private so that the helper listeners and write callbacks can report through it. It
     * is assigned before any path is chosen.
     */
    RtcCallback callback;
    /**
     * Assigned only on the paths that reach the vehicle, and read later by RtcTimeDownloadListener
     * to write the time. It is not cleared between calls.
     */
    BleCommand bleDevice;

    public final void calibrate(String vin, BleCommand bleDevice, RtcCallback callback) {
        // A null callback is rejected up front, because every outcome, including errors, is
        // delivered through it.
        if (callback == null) {
            throw new IllegalArgumentException("You must " + "set callback");
        } else {
            this.callback = callback;
            // Type 1: the phone's current time is used without asking the server
            if (SDKConfigManager.getRtcCalibrateType() == 1) {
                // Type 1 works even with a null bleDevice: nothing is sent to the vehicle, and
                // startCalibration is not reported.
                callback.onRtcTimeReady(vin, System.currentTimeMillis());
            } else if (bleDevice == null) {
                // Types other than 1 need the device, since the time must be written to the
                // vehicle; without it the call ends with code 3000.
                callback.onRtcError(new QuaririaException(3000));
            } else {
                this.bleDevice = bleDevice;
                AnalyticsReporter.getInstance().startCalibration();
                // Type 3: fetch a random value from the vehicle first, then request the server time with it
                if (SDKConfigManager.getRtcCalibrateType() == 3) {
                    BleGetRTCRandomRequest getRtcRandomRequest = new BleGetRTCRandomRequest();
                    getRtcRandomRequest.setVin(vin);
                    ((BleDataSender) BleDeviceFactory.getInstance().get(vin)).sendToDevice(bleDevice, getRtcRandomRequest, new
                            RtcRandomWriteCallback(this), new RtcRandomListener(this, vin));
                } else {
                    // Without a vehicle random value, the server request carries empty random and
                    // time strings.
                    requestRtcTime(vin, "", "");
                }
            }
        }
    }

    /**
     * Called directly from calibrate and, for type 3, from RtcRandomRunnable. With no network it
     * ends with code 4000 and sends no request.
     */
    final void requestRtcTime(String vin, String random, String time) {
        if (!NetTool.isNetOK(InitBusiness.getContext())) {
            this.callback.onRtcError(new QuaririaException(4000));
        } else {
            RequestCenter.requestRTCTime(new RTCRequest(vin, random, time), new RtcTimeDownloadListener(this, vin));
        }
    }

    public interface RtcCallback {
        void onRtcTimeReady(String vin, long rtcTime);

        void onRtcError(QuaririaException exception);
    }
}
