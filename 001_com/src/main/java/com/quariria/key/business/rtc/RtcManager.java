/*
 * Synchronizes a vehicle's real-time clock according to the configured calibration type. Type 1
 * reports the phone's time at once. Other types request an RTC value from the server and write it
 * to the vehicle over BLE. Type 3 first fetches a random value and a vehicle timestamp from the
 * vehicle and sends them along with that server request. syncRtcTime stores the callback and the
 * BLE connection in instance fields. fetchRtcTime and every asynchronous listener read those
 * fields later, so a new call before an earlier one finishes redirects the earlier results.
 * Outcomes reach the caller only through RtcCallback, carrying numeric error codes on failure.
 */
package com.quariria.key.business.rtc;

import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.quariria.ares.AnalyticsValue;
import com.quariria.key.ble.transport.BleRequestSender;
import com.quariria.key.ble.transport.BleResponseListener;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.recv.BleGetRTCRandomResponse;
import com.quariria.key.ble.bean.recv.BleSetRTCResponse;
import com.quariria.key.ble.bean.send.BleGetRTCRandomRequest;
import com.quariria.key.ble.bean.send.BleSetRTCRequest;
import com.quariria.key.business.AppContextHolder;
import com.quariria.key.components.dependence.analytics.report.AnalyticsReporter;
import com.quariria.key.components.dependence.ble.fastble.exception.BleException;
import com.quariria.key.components.dependence.ble.fastble.callback.BleWriteCallback;
import com.quariria.key.components.dependence.ble.fastble.data.BleDevice;
import com.quariria.key.components.dependence.ble.error.BleFailure;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.RequestCenter;
import com.quariria.key.components.implementation.http.request.RTCRequest;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.components.implementation.http.response.bean.RtcTimeBean;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.registry.BleSenderRegistry;
import com.quariria.key.tools.ByteTools;
import com.quariria.key.tools.MainHandler;
import com.quariria.key.tools.NetTool;
import com.quariria.key.tools.StringUtils;

public final class RtcManager {

    private static final String TAG = "RTCManager";

    /**
     * Receives the result of syncRtcTime: the vehicle id with a millisecond timestamp on success,
     * or a QuaririaException carrying an error code.
     */
    public interface RtcCallback {

        /**
         * rtcTime is always System.currentTimeMillis() at the moment of reporting, not the
         * server's RTC string.
         */
        void onRtcSynced(String vin, long rtcTime);

        void onError(QuaririaException exception);
    }

    /**
     * Set by syncRtcTime only after the local-time and null-connection checks pass. fetchRtcTime
     * reads it later when writing the server time to the vehicle.
     */
    BleDevice bleConnection;

    /**
     * Replaced on every syncRtcTime call, and all listeners report through this field rather than
     * through the argument.
     */
    RtcCallback callback;

    /**
     * 立即同步rtc
     */
    public final void syncRtcTime(final String vin,
            BleDevice connection,
            RtcCallback rtcCallback) {
        // A null callback throws instead of reporting an error, because there is no other channel
        // to report through.
        if (rtcCallback == null) {
            throw new IllegalArgumentException("You must set callback");
        }
        callback = rtcCallback;
        //本地时间策略，直接回调当前时间，不发送给车机
        if (SDKConfigManager.getRtcCalibrateType() == 1) {
            callback.onRtcSynced(vin, System.currentTimeMillis());
            return;
        }
        // Every server-based path needs a connection to write the time, so a missing one fails
        // early with 3000.
        if (connection == null) {
            callback.onError(new QuaririaException(3000));
            return;
        }
        bleConnection = connection;

        // Starts the timer whose elapsed value is attached to the 001014006 analytics events once
        // the vehicle write finishes.
        AnalyticsReporter.getInstance().markStartTime();
        //先从车机获取随机数，再请求服务器时间
        if (SDKConfigManager.getRtcCalibrateType() == 3) {
            BleGetRTCRandomRequest getRtcRandomRequest = new BleGetRTCRandomRequest();
            getRtcRandomRequest.setVin(vin);
            ((BleRequestSender) BleSenderRegistry.getInstance().get(vin)).sendRequest(
                    connection,
                    getRtcRandomRequest,
                    new BleWriteCallback() {
                        @Override
                        public void onWriteSuccess(int attr, int result, byte[] exposeJustWrite) {
                            LogUtils.i(TAG,
                                    "getRtcRandom onWriteSuccess() justWrite:" + ByteTools.hexBytes2String(
                                            exposeJustWrite));
                        }

                        @Override
                        public void onWriteFailure(BleException exception) {
                            LogUtils.i(TAG,"getRtcRandom onWriteFailure() exception:" + exception);

                            // A failed BLE write of the random request is reported as 3002.
                            callback.onError(new QuaririaException(3002));
                        }
                    }, new BleResponseListener() {
                        @Override
                        public void onReceive(Object response, BleWholeProtocol wholeCmd) {
                            BleGetRTCRandomResponse bleGetRTCRandomResponse =
                                    (BleGetRTCRandomResponse) response;
                            LogUtils.i(TAG,"getRtcRandom onReceive() data:" + bleGetRTCRandomResponse + ",onReceivePack:" + wholeCmd);
                            // On success, the server request starts from a Runnable posted to the
                            // MainHandler instance's Handler rather than from inside the BLE
                            // listener.
                            if (bleGetRTCRandomResponse.isSuccess()) {
                                ((Handler) MainHandler.getInstance()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Forwards the vehicle's random value and timestamp into
                                        // the RTC request.
                                        fetchRtcTime(vin, bleGetRTCRandomResponse.getRandom(),
                                                bleGetRTCRandomResponse.getTime());
                                    }
                                });
                            } else {
                                // An unsuccessful response and a transport failure both report
                                // 5114.
                                callback.onError(new QuaririaException(5114));
                            }
                        }

                        @Override
                        public void onFail(BleFailure target) {
                            LogUtils.i(TAG,"getRtcRandom  onFail() exception:" + target);
                            callback.onError(new QuaririaException(5114));
                        }
                    });
        } else {
            // With no vehicle random step, empty strings are sent for both the random value and
            // the vehicle timestamp.
            fetchRtcTime(vin, "","");
        }
    }

    /**
     * Package-private second stage. It relies on syncRtcTime having already set callback, and
     * bleConnection for the final write.
     */
    final void fetchRtcTime(final String vin, String randomHex, String carTimestampHex) {
        // Without a network, the callback gets 4000 and no HTTP request is made.
        if (!NetTool.isNetOK(AppContextHolder.getContext())) {
            callback.onError(new QuaririaException(4000));
            return;
        }

        RequestCenter.requestRTCTime(new RTCRequest(vin, randomHex, carTimestampHex), new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                SimpleResponse response = (SimpleResponse) responseObj;
                LogUtils.d(TAG, "requestRTCTime : onSuccess()");
                String rtcTime = response.getClearJson();
                // An empty response body ends the flow with 3003.
                if (TextUtils.isEmpty(rtcTime)) {
                    LogUtils.d(TAG, "Failed to download rtc time：res data is null");
                    callback.onError(new QuaririaException(3003));
                    return;
                }
                try {
                    Gson gson = new Gson();
                    // Malformed JSON, or a body that parses to null, throws inside this try and is
                    // caught below as 3003.
                    rtcTime = gson.fromJson(rtcTime, RtcTimeBean.class).getRtcTime();
                    LogUtils.d(TAG,
                            "requestRTCTime : onSuccess() rtcTime:" + rtcTime);
                    // A body that parses but has no rtcTime value is also reported as 3003.
                    if (StringUtils.isEmpty(rtcTime)) {
                        LogUtils.d(TAG,
                                "requestRTCTime:onSuccess rtcTime is null or empty...");
                        callback.onError(new QuaririaException(3003));
                        return;
                    }

                    //写到车机
                    BleSetRTCRequest setRTCRequest = new BleSetRTCRequest();
                    // The server's string is passed to the vehicle unchanged.
                    setRTCRequest.setRtcTime(rtcTime);

                    ((BleRequestSender) BleSenderRegistry.getInstance().get(vin)).sendRequest(bleConnection, setRTCRequest,
                            new BleWriteCallback() {
                                @Override
                                public void onWriteSuccess(int attr, int result, byte[] exposeJustWrite) {
                                    LogUtils.i(TAG,"writeRtcTimeToBle onWriteSuccess() justWrite:" + ByteTools.hexBytes2String(
                                            exposeJustWrite));
                                }

                                @Override
                                public void onWriteFailure(BleException exception) {
                                    LogUtils.i(TAG,"writeRtcTimeToBle onWriteFailure() exception:" + exception);
                                    callback.onError(new QuaririaException(3002));
                                }
                            }, new BleResponseListener() {
                                @Override
                                public void onReceive(Object target, BleWholeProtocol wholeCmd) {
                                    BleSetRTCResponse bleSetRTCResponse = (BleSetRTCResponse) target;
                                    LogUtils.i(TAG,"writeRtcTimeToBle onReceive() data:" + bleSetRTCResponse + ",onReceivePack:" + wholeCmd);
                                    // Reports a success event with state 1, error code 0 and the
                                    // time elapsed since markStartTime, before notifying the
                                    // caller. The response itself is only logged.
                                    AnalyticsReporter.getInstance().report(
                                            "001014006", new AnalyticsValue().put("vehicle_id",
                                                    vin).put("state", 1).put("error_code", 0).put("time",
                                                    AnalyticsReporter.getInstance().getElapsedTime()));
                                    callback.onRtcSynced(vin, System.currentTimeMillis());

                                }

                                @Override
                                public void onFail(BleFailure target) {
                                    // Reports state 0 with the BLE failure's own error code, then
                                    // passes that code and its message through to the caller.
                                    LogUtils.i(TAG,"writeRtcTimeToBle  onFail() exception:" + target);
                                    //统计RTC写入车机失败
                                    AnalyticsReporter.getInstance().report(
                                            "001014006",
                                            new AnalyticsValue().put("vehicle_id", vin).put("state", 0).put("error_code",
                                                    target.getErrorCode()).put("time",
                                                    AnalyticsReporter.getInstance().getElapsedTime()));
                                    callback.onError(new QuaririaException(target.getErrorCode(), target.getErrorMessage()));
                                }
                            });
                } catch (Exception e) {
                    callback.onError(new QuaririaException(3003));
                    return;
                }
            }

            @Override
            public void onFailure(OkHttpException exception) {
                LogUtils.d(TAG, "Failed to download rtc time：" + exception);
                // HTTP failures pass the OkHttpException error code through unchanged.
                callback.onError(new QuaririaException(exception.getErrorCode()));
            }
        });
    }
}
