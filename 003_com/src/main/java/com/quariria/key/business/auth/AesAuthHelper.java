/*
 * Performs two-step AES authentication with a vehicle over BLE. It writes an auth request, writes
 * the vehicle's reply data back as a session request, and reports the outcome to the AuthCallback.
 * Each instance holds the callback and a one-shot retry flag, so writeAuth must get a non-null
 * callback, and reset must run before another retry is allowed. Analytics are reported under one
 * event id for each stage: auth attempts use the auth time, and session results use the start
 * time.
 */
package com.quariria.key.business.auth;

import com.quariria.ares.AnalyticsValue;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.recv.BleAuthResponse;
import com.quariria.key.ble.bean.recv.BleSessionResponse;
import com.quariria.key.ble.bean.send.BleAuthRequest;
import com.quariria.key.ble.bean.send.BleSessionRequest;
import com.quariria.key.ble.resend.BleDataSender;
import com.quariria.key.ble.resend.BleProtocolListener;
import com.quariria.key.components.dependence.ble.core.bluetooth.BleCommand;
import com.quariria.key.components.dependence.ble.core.callback.BleWriteCallback;
import com.quariria.key.components.dependence.ble.core.exception.WriteError;
import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.components.dependence.statistics.analytics.AnalyticsReporter;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.factory.BleDeviceFactory;
import com.quariria.key.tools.ByteTools;
import com.quariria.key.tools.DKString;

import java.util.Locale;

/**
 * 身份认证。
 * 使用AES算法进行的身份认证。
 *  步骤：
 * <ol>
 *     <li>1、发送身份认证请求 {@link #writeAuth(BleCommand, String, AuthCallback)}。</li>
 *     <li>2、收到车辆返回的认证数据后，将其写入会话请求，建立会话。</li>
 * </ol>
 */
public final class AesAuthHelper {
    static final String TAG = "AESAuthHelper";

    /**
     * Set after the first retryable auth failure. A second retryable failure before reset()
     * becomes a final failure instead of another onRetry2.
     */
    boolean authStarted = false;
    /**
     * Shared by all BLE reply handlers of this instance. Each later writeAuth call replaces it, so
     * replies from an earlier attempt reach the newest callback.
     */
    AuthCallback callback;

    /**
     * 复位初始状态
     */
    public void reset() {
        // Only the retry flag is cleared; the stored callback is kept.
        authStarted = false;
    }

    /**
     * 身份认证
     * @param bleCommand 蓝牙控制器
     * @param vin vin码
     * @param authCallback 回调
     */
    public void writeAuth(final BleCommand bleCommand, final String vin,
                          AuthCallback authCallback) {
        LogUtils.i(TAG, "---------开始身份认证（writeAuth()）-------");
        // Checked up front because every asynchronous path below ends in a callback method.
        if (null == authCallback) {
            throw new IllegalArgumentException("You must set callback");
        }
        callback = authCallback;
        BleAuthRequest bleAuthRequest = new BleAuthRequest(vin);
        // An invalid request is never sent; failure 2017 goes straight to the given callback, with
        // no analytics report.
        if (!bleAuthRequest.isValidRequest()) {
            authCallback.onAuthFailure(new QuaririaException(2017));
            return;
        }

        ((BleDataSender) BleDeviceFactory.getInstance().get(vin))
                .sendToDevice(bleCommand, bleAuthRequest, new BleWriteCallback() {

                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        LogUtils.d(TAG, String.format(Locale.getDefault(),
                                "writerAuth共计%d包，第%d包写成功，数据为%s", total, current, ByteTools.hexBytes2String(justWrite)));
                    }

                    @Override
                    public void onWriteFailure(WriteError bleException) {
                        // A failed BLE write of the auth request is reported as 3002, with no
                        // analytics report and no retry.
                        LogUtils.d(TAG, "writerAuth onWriteFailure() :" + bleException);
                        if (callback == null) {
                            throw new IllegalArgumentException("You must set callback");
                        }
                        callback.onAuthFailure(new QuaririaException(3002));
                    }
                }, new BleProtocolListener() {

                    @Override
                    public void onReceive(Object data, BleWholeProtocol packet) {
                        // The cast assumes the sender decoded the auth reply into a
                        // BleAuthResponse.
                        BleAuthResponse bleAuthResponse = (BleAuthResponse)data;
                        LogUtils.i(TAG, "writeAuth onReceive:" + ByteTools.hexBytes2String(bleAuthResponse.getData()));

                        // write session
                        AnalyticsReporter.getInstance();
                        LogUtils.d(TAG, "开始会话建立（write Session）");

                        byte[] sessionData = bleAuthResponse.getData();
                        // The vehicle's auth reply data becomes the session request payload. A
                        // null or empty payload ends authentication with 5002 instead of sending
                        // the session.
                        if (sessionData != null && sessionData.length != 0) {

                            BleSessionRequest bleSessionRequest = new BleSessionRequest();
                            bleSessionRequest.setVin(vin);
                            bleSessionRequest.setData(sessionData);

                            ((BleDataSender) BleDeviceFactory.getInstance().get(vin))
                                    .sendToDevice(bleCommand, bleSessionRequest, new BleWriteCallback() {
                                        @Override
                                        public void onWriteSuccess(int current, int total, byte[] justWrite) {
                                            LogUtils.d(TAG, String.format(Locale.getDefault(), "writerSession 共计%d包，第%d包写成功，数据为%s",
                                                    total, current, ByteTools.hexBytes2String(justWrite)));
                                        }

                                        @Override
                                        public void onWriteFailure(WriteError bleException) {
                                            LogUtils.d(TAG, "writeSession onWriteFailure(), bleException:" + bleException);
                                            // Session write failures go through notifyFailure, so
                                            // unlike auth write failures they are also reported to
                                            // analytics.
                                            notifyFailure(vin, new QuaririaException(3002));
                                        }
                                    }, new BleProtocolListener() {
                                        @Override
                                        public void onReceive(Object data, BleWholeProtocol packet) {
                                            BleSessionResponse bleSessionResponse = (BleSessionResponse) data;
                                            LogUtils.d(TAG, "writeSession onReceive() data:" + bleSessionResponse + ",onReceivePack:" + packet);

                                            // A session reply counts as success whatever its
                                            // content. It is recorded as state 1 with error 0
                                            // before the callback runs.
                                            reportAnalytics(vin, 1, 0);

                                            if (callback == null) {
                                                throw new IllegalArgumentException("You must set callback");
                                            }
                                            callback.onAuthSuccess2(vin);
                                        }

                                        @Override
                                        public void onFail(BleException bleException) {
                                            LogUtils.d(TAG, "writeSession onFail() bleException:" + bleException);

                                            // Detail byte 0x1A from the vehicle maps to 5009, and
                                            // any other session failure maps to 5002. The cast
                                            // assumes the detail is a Byte when present.
                                            if (bleException != null && bleException.getDetail() != null
                                                    && ((Byte) bleException.getDetail()).byteValue() == 0x1A) {

                                                notifyFailure(vin, new QuaririaException(5009));
                                                return;
                                            }

                                            notifyFailure(vin, new QuaririaException(5002));
                                        }
                                    });

                        } else {
                            LogUtils.e(TAG, "会话建立失败，认证数据为空！");

                            notifyFailure(vin, new QuaririaException(5002));
                        }

                        // Runs once the auth reply arrives, whether or not the session request was
                        // sent, because it records the auth step itself rather than the session.
                        reportAuthResult(vin, 1, 0);
                    }

                    @Override
                    public void onFail(BleException bleException) {
                        LogUtils.e(TAG, "writeAuth onFail:" + bleException);
                        // Assumes a non-null exception, whose code is recorded as the auth error
                        // before the retry decision.
                        reportAuthResult(vin, 0, bleException.getCode());

                        boolean retry = false;
                        // When the RTC calibrate type is 1, retry is never attempted whatever the
                        // vehicle error, and the failure falls through to the 0x1A check below.
                        if(SDKConfigManager.getRtcCalibrateType() == 1) {
                            LogUtils.e(TAG, "车端蓝牙测RTC时钟不准确，但是未设置RTC校验!!");
                            retry = false;
                        } else if (null != bleException.getDetail()) {
                            final int errorCode = DKString.toInt(bleException.getDetail().toString());
                            // Vehicle codes 0x0B, 0x43, 0x61, 0x60 and 0x46 are retryable; any
                            // other code, or a null detail, leaves retry false.
                            switch (errorCode) {
                                case 0x0B:
                                case 0x43:
                                case 0x61:
                                case 0x60:
                                case 0x46:
                                    retry = true;
                                    break;
                                default:
                                    // only auth again for these vehicle error codes
                                    retry = false;
                                    break;
                            }
                        }

                        if (retry) {
                            // Only the first retryable failure since reset() asks the callback to
                            // retry. The flag then stays set, so the next retryable failure is
                            // final.
                            if (!authStarted) {
                                authStarted = true;

                                if (callback == null) {
                                    throw new IllegalArgumentException("You must set callback");
                                }
                                callback.onRetry2(vin);
                            } else {
                                // On a repeated retryable failure the vehicle code maps to a final
                                // error: 0x0B and 0x43 give 2011, 0x61 gives 2002, 0x60 gives
                                // 2012, and anything else, including 0x46, gives 5002.
                                QuaririaException quaririaException;
                                if (null != bleException.getDetail()) {
                                    int errorCode = DKString.toInt(bleException.getDetail().toString());
                                    switch (errorCode) {
                                        case 0x0B:
                                        case 0x43:
                                            quaririaException = new QuaririaException(2011);
                                            break;
                                        case 0x61:
                                            quaririaException = new QuaririaException(2002);
                                            break;
                                        case 0x60:
                                            quaririaException = new QuaririaException(2012);
                                            break;
                                        default:
                                            quaririaException = new QuaririaException(5002);
                                            break;
                                    }
                                } else {
                                    quaririaException = new QuaririaException(5002);
                                }

                                if (callback == null) {
                                    throw new IllegalArgumentException("You must set callback");
                                }
                                callback.onAuthFailure(quaririaException);
                            }
                            // Retryable codes end here, so the 0x1A check below only sees
                            // non-retryable failures.
                            return;
                        }

                        // Non-retryable failures give 5009 for detail byte 0x1A and 5002
                        // otherwise. For example, with RTC calibrate type 1, a 0x43 detail lands
                        // here and gives 5002.
                        if (bleException.getDetail() != null
                                && ((Byte) bleException.getDetail()).byteValue() == 0x1A) {

                            if (callback == null) {
                                throw new IllegalArgumentException("You must set callback");
                            }
                            callback.onAuthFailure(new QuaririaException(5009));
                        } else {
                            if (callback == null) {
                                throw new IllegalArgumentException("You must set callback");
                            }
                            callback.onAuthFailure(new QuaririaException(5002));
                        }
                    }
                });
    }

    /**
     * Reports the failure to analytics with the start time before notifying the callback; the
     * session stage uses it.
     */
    final void notifyFailure(String vin, QuaririaException e) {
        reportAnalytics(vin, 0, e.getErrorCode());

        if (callback == null) {
            throw new IllegalArgumentException("You must set callback");
        }
        callback.onAuthFailure(e);
    }

    /**
     * 认证回调
     */
    public interface AuthCallback {
        /**
         * Receives the VIN once the session reply arrives.
         */
        void onAuthSuccess2(String vin);
        void onAuthFailure(QuaririaException exception);
        /**
         * Called at most once per reset cycle, when the vehicle reports a retryable auth error.
         */
        void onRetry2(String vin);
    }

    /**
     * Uses the reporter's start time, while reportAuthResult uses the auth time and adds a
     * message; both use event id 001014008.
     */
    static void reportAnalytics(String vin, int result, int errorCode) {
        AnalyticsReporter.getInstance().report("001014008",
                new AnalyticsValue().put("vehicle_id", vin)
                .put("state", result)
                .put("error_code", errorCode)
                .put("time", AnalyticsReporter.getInstance().getStartTime()));
    }

    static void reportAuthResult(String vin, int result, int errorCode) {
        AnalyticsReporter.getInstance().report("001014008",
                new AnalyticsValue().put("vehicle_id", vin)
                .put("state", result)
                .put("error_code", errorCode)
                .put("time", AnalyticsReporter.getInstance().getAuthTime())
                .put("msg", "Auth失败"));
    }
}
