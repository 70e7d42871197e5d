/*
 * Handles the server's answer to the RTC time request. The rtcTime field is taken from the
 * response's clear JSON and written to the vehicle as a BleSetRTCRequest, using the device that
 * calibrate stored on the manager. RtcWriteCallback and RtcSetListener carry the flow from there.
 * An empty body, an empty rtcTime or any exception while parsing or sending all end the
 * calibration with code 3003.
 */
package com.quariria.key.business.rtc;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.quariria.key.ble.bean.send.BleSetRTCRequest;
import com.quariria.key.ble.resend.BleDataSender;
import com.quariria.key.components.dependence.bluetooth.client.data.BleCommand;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.components.implementation.http.response.bean.RtcTimeBean;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.factory.BleDeviceFactory;
import com.quariria.key.tools.StringUtils;

final class RtcTimeDownloadListener implements DisposeDataListener {
    private String vin;
    private RtcManager rtcManager;

    RtcTimeDownloadListener(RtcManager rtcManager, String vin) {
        this.rtcManager = rtcManager;
        this.vin = vin;
    }

    @Override
    public final void onFailure(OkHttpException exception) {
        // The HTTP error code is passed on unchanged as the QuaririaException code.
        LogUtils.d("RTCManager", "Failed to download rtc time：" + exception);
        // The HTTP error code passes through unchanged as the QuaririaException code.
        this.rtcManager.callback.onRtcError(new QuaririaException(exception.getErrorCode()));
    }

    @Override
    public final void onSuccess(Object data) {
        SimpleResponse response = (SimpleResponse) data;
        RtcTimeDownloadListener listener = this;
        LogUtils.d("RTCManager", "requestRTCTime : onSuccess()");
        final String json;
        // An empty clear-JSON body stops here with code 3003, before any parsing.
        if (TextUtils.isEmpty(json = response.getClearJson())) {
            LogUtils.d("RTCManager", "Failed to download rtc time：res data is null");
            listener.rtcManager.callback.onRtcError(new QuaririaException(3003));
        } else {
            try {
                // Parsing runs inside the try block, so malformed JSON throws and ends in the
                // catch with 3003.
                final String rtcTime = new Gson().fromJson(json, RtcTimeBean.class).getRtcTime();
                LogUtils.d("RTCManager", "requestRTCTime : onSuccess() rtcTime:" + rtcTime);
                if (StringUtils.isEmpty(rtcTime)) {
                    LogUtils.d("RTCManager", "requestRTCTime:onSuccess rtcTime is null or empty...");
                    listener.rtcManager.callback.onRtcError(new QuaririaException(3003));
                } else {
                    // Write the server time to the vehicle
                    String vin = listener.vin;
                    // Reads the manager's field rather than a parameter; it holds the device that
                    // calibrate stored before the request was made.
                    BleCommand bleDevice = rtcManager.bleDevice;
                    BleSetRTCRequest setRTCRequest = new BleSetRTCRequest();
                    // The server's rtcTime string is handed over as it is, with no conversion
                    // here.
                    setRTCRequest.setRtcTime(rtcTime);
                    ((BleDataSender) BleDeviceFactory.getInstance().get(vin)).sendToDevice(bleDevice, setRTCRequest,
                            new RtcWriteCallback(rtcManager), new RtcSetListener(rtcManager, vin));
                }
            } catch (Exception e) {
                // The catch also covers the BLE send call above, so an exception there yields the
                // same 3003 code as an empty reply.
                listener.rtcManager.callback.onRtcError(new QuaririaException(3003));
            }
        }
    }
}
