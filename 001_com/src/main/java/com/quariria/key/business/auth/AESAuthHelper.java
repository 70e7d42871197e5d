/*
 * Runs a two-step BLE authentication for one vehicle. writeAuth sends an auth request through the
 * sender registered for the VIN. When the vehicle replies with non-empty data, that data is sent
 * back as a session request, and a session reply ends in onSessionSuccess. Write failures and BLE
 * failure statuses are mapped to numeric error codes and reported through the stored AuthCallback,
 * with analytics events tracked along the way. The authPassed flag survives across writeAuth calls
 * until reset. The callback field is replaced by each writeAuth call, so overlapping flows on one
 * instance report to whichever callback was set last.
 */
package com.quariria.key.business.auth;

import com.quariria.ares.AnalyticsValue;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.recv.BleAuthResponse;
import com.quariria.key.ble.bean.recv.BleSessionResponse;
import com.quariria.key.ble.bean.send.BleAuthRequest;
import com.quariria.key.ble.bean.send.BleSessionRequest;
import com.quariria.key.ble.transfer.BleRequestSender;
import com.quariria.key.ble.transfer.BleResponseListener;
import com.quariria.key.components.dependence.analytics.report.AnalyticsReporter;
import com.quariria.key.components.dependence.ble.core.callback.BleWriteCallback;
import com.quariria.key.components.dependence.ble.core.device.BleConnection;
import com.quariria.key.components.dependence.ble.core.error.BleWriteError;
import com.quariria.key.components.dependence.ble.response.BleFailure;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.registry.BleSenderRegistry;
import com.quariria.key.tools.ByteTools;
import com.quariria.key.tools.DKString;

import java.util.Locale;

public final class AESAuthHelper {
    private static final String TAG = "AESAuthHelper";

    /**
     * Set on the first RTC-type auth failure after construction or reset. While it is true, later
     * failures of that type go to onFailure instead of onAuthSuccess; only reset clears it.
     */
    boolean authPassed = false;
    /**
     * Callback of the latest writeAuth call; every asynchronous listener below reads this field
     * rather than the method argument.
     */
    AuthCallback callback;

    public AESAuthHelper() {
    }


    /**
     * Clears authPassed so the next RTC-type auth failure is again reported through onAuthSuccess;
     * writeAuth never clears the flag itself.
     */
    public void reset() {
        authPassed = false;
    }

    /**
     * Precondition: authCallback must be non-null, or IllegalArgumentException is thrown before
     * anything is stored or sent. Results arrive later through the write callbacks and response
     * listeners, never as a return value.
     */
    public void writeAuth(final BleConnection connection, final String vin,
                          AuthCallback authCallback) {
        LogUtils.i(TAG, "---------开始身份认证（writeAuth()）-------");
        if (authCallback == null) {
            throw new IllegalArgumentException("You must set callback");
        }
        callback = authCallback;
        BleAuthRequest bleAuthRequest = new BleAuthRequest(vin);
        // An invalid request fails synchronously with code 2017 and nothing is written to the
        // connection; no analytics event is tracked for it.
        if (!bleAuthRequest.isValidRequest()) {
            authCallback.onFailure(new QuaririaException(2017));
            return;
        }
        // The sender registered for this VIN in the shared registry is used; the unchecked cast is
        // why the warning is suppressed.
        @SuppressWarnings("unchecked")
        BleRequestSender bleRequestSender = (BleRequestSender) BleSenderRegistry.getInstance().get
                (vin);
        bleRequestSender.send(connection, bleAuthRequest, new
                BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        LogUtils.d(TAG, String.format(Locale.getDefault(),
                                "writerAuth共计%d包，第%d包写成功，数据为%s", total, current,
                                ByteTools.hexBytes2String(justWrite)));
                    }

                    @Override
                    public void onWriteFailure(BleWriteError exception) {
                        LogUtils.d(TAG, "writerAuth onWriteFailure() :" + exception);
                        if (callback == null) {
                            throw new IllegalArgumentException("You must set callback");
                        }
                        callback.onFailure(new QuaririaException(3002));
                    }
                }, new BleResponseListener() {
                    @Override
                    public void onFail(BleFailure failure) {
                        LogUtils.e(TAG, "writeAuth onFail:" + failure);
                        // The failure event is tracked before the status is classified, with state
                        // 0, the BLE failure's own error code and the auth cost time.
                        AnalyticsReporter.getInstance().track("001014008",
                                new AnalyticsValue()
                                        .put("vehicle_id", vin)
                                        .put("state", 0)
                                        .put("error_code", failure.getErrorCode())
                                        .put("time", AnalyticsReporter.getInstance()
                                                .getAuthCostTime())
                                        .put("msg", "Auth失败")
                        );
                        boolean needCalibrateRtc;
                        // When the configured RTC calibrate type is 1, the RTC branch is never
                        // taken and every failure goes to the status 26 check below.
                        if (SDKConfigManager.getRtcCalibrateType() == 1) {
                            LogUtils.e(TAG, "车端蓝牙测RTC时钟不准确，但是未设置RTC校验!!");
                            needCalibrateRtc = false;
                        } else {
                            needCalibrateRtc = isNeedCalibrateRtc(failure);
                        }
                        // The RTC branch covers statuses 0x0b, 0x43, 0x60, 0x61 and 0x46. A repeat
                        // before reset is mapped by getException, so for example 0x61 then yields
                        // 2002 and 0x46 yields 5002.
                        if (needCalibrateRtc) {
                            // only the first failure of this kind is handed to onAuthSuccess
                            if (!authPassed) {
                                authPassed = true;
                                if (callback == null) {
                                    throw new IllegalArgumentException("You must set callback");
                                }
                                callback.onAuthSuccess(vin);
                            } else {
                                if (callback == null) {
                                    throw new IllegalArgumentException("You must set callback");
                                }
                                callback.onFailure(getException(failure));
                            }
                        } else {
                            // Outside the RTC branch, a status of 26 maps to 5009, and any other
                            // status, or none, maps to 5002.
                            if (null != failure.getStatus()
                                    && 26 == (byte) failure.getStatus()) {
                                if (callback == null) {
                                    throw new IllegalArgumentException
                                            ("You must set callback");
                                }
                                callback.onFailure(new QuaririaException(5009));
                            } else {
                                if (callback == null) {
                                    throw new IllegalArgumentException
                                            ("You must set callback");
                                }
                                callback.onFailure(new QuaririaException(5002));
                            }
                        }
                    }

                    @Override
                    public void onReceive(Object response, BleWholeProtocol onReceivePack) {
                        // The response is cast to BleAuthResponse; its data becomes the session
                        // request payload unchanged.
                        BleAuthResponse data = (BleAuthResponse) response;
                        LogUtils.i(TAG, "writeAuth onReceive:" + ByteTools.hexBytes2String(data.getData()));
                        byte[] authResponse = data.getData();
                        AnalyticsReporter.getInstance();
                        LogUtils.d(TAG, "开始会话建立（write Session）");
                        // Null or empty auth data cannot seed a session request, so the flow fails
                        // with 5002 through failAuth and no session request is sent.
                        if (null == authResponse || authResponse.length == 0) {
                            LogUtils.e(TAG, "会话建立失败，认证数据为空！");
                            failAuth(vin, new QuaririaException(5002));
                            AnalyticsReporter.getInstance().track("001014008",
                                    new AnalyticsValue()
                                            .put("vehicle_id", vin)
                                            .put("state", 1)
                                            .put("error_code", 0)
                                            .put("time", AnalyticsReporter.getInstance()
                                                    .getAuthCostTime())
                                            .put("msg", "Auth失败"));
                            return;
                        }

                        // The session request carries the VIN and the raw auth reply bytes. It
                        // goes out on the same connection through the sender registered for the
                        // VIN.
                        BleSessionRequest sessionRequest = new BleSessionRequest();
                        sessionRequest.setVin(vin);
                        sessionRequest.setData(authResponse);
                        @SuppressWarnings("unchecked")
                        BleRequestSender sessionSender = (BleRequestSender) BleSenderRegistry
                                .getInstance().get(vin);
                        sessionSender.send(connection, sessionRequest,
                                new BleWriteCallback() {
                                    @Override
                                    public void onWriteSuccess(int current, int total,
                                                               byte[] justWrite) {
                                        LogUtils.d(TAG, String.format(Locale.getDefault(),
                                                "writerSession 共计%d包，第%d包写成功，数据为%s", total, current,
                                                ByteTools.hexBytes2String(justWrite)));
                                    }

                                    @Override
                                    public void onWriteFailure(BleWriteError exception) {
                                        LogUtils.d(TAG, "writeSession onWriteFailure(), " +
                                                "bleException:" + exception);
                                        failAuth(vin, new QuaririaException(3002));
                                    }
                                }, new BleResponseListener() {
                                    @Override
                                    public void onFail(final BleFailure bleException) {
                                        LogUtils.d(TAG, "writeSession onFail() bleException:" +
                                                bleException);
                                        // A missing failure object or status maps to 5002, and a
                                        // status of 26 maps to 5009, matching the auth stage but
                                        // with an explicit null check on the failure itself.
                                        if (null == bleException
                                                || null == bleException.getStatus()) {
                                            failAuth(vin, new QuaririaException(5002));
                                            return;
                                        }
                                        if (26 == (byte) bleException.getStatus()) {
                                            failAuth(vin, new QuaririaException(5009));
                                        } else {
                                            failAuth(vin, new QuaririaException(5002));
                                        }
                                    }

                                    @Override
                                    public void onReceive(Object response,
                                                          BleWholeProtocol onReceivePack) {
                                        BleSessionResponse data = (BleSessionResponse) response;
                                        LogUtils.d(TAG, "writeSession onReceive() data:" +
                                                data + ",onReceivePack:" + onReceivePack);
                                        reportEvent(vin, 1, 0);
                                        if (callback == null) {
                                            throw new IllegalArgumentException
                                                    ("You must set callback");
                                        }
                                        callback.onSessionSuccess(vin);
                                    }
                                });
                        AnalyticsReporter.getInstance().track("001014008",
                                new AnalyticsValue()
                                        .put("vehicle_id", vin)
                                        .put("state", 1)
                                        .put("error_code", 0)
                                        .put("time", AnalyticsReporter.getInstance()
                                                .getAuthCostTime())
                                        .put("msg", "Auth失败"));
                    }
                });
    }

    /**
     * Maps the status of a repeated RTC-type failure to an error code: 0x0b or 0x43 give 2011,
     * 0x61 gives 2002, 0x60 gives 2012, and anything else, including a missing status, gives 5002.
     * The status's string form is converted with DKString.toInt before comparing, so a status of
     * 67 matches 0x43.
     */
    private QuaririaException getException(BleFailure bleFailure) {
        if (null != bleFailure.getStatus()) {
            int result = DKString.toInt(bleFailure.getStatus().toString());
            if (0x0b == result || 0x43 == result) {
                return new QuaririaException(2011);
            } else if (0x61 == result) {
                return new QuaririaException(2002);
            } else if (0x60 == result) {
                return new QuaririaException(2012);
            } else {
                return new QuaririaException(5002);
            }
        }
        return new QuaririaException(5002);
    }

    /**
     * True only when the status converts to 0x0b, 0x43, 0x60, 0x61 or 0x46, which are the four
     * getException codes plus 0x46. It is false for any other value and when there is no status.
     */
    private boolean isNeedCalibrateRtc(BleFailure bleFailure) {
        if (null != bleFailure.getStatus()) {
            int errorCode = DKString.toInt(
                    bleFailure.getStatus().toString());
            return (0x0b == errorCode || 0x43 == errorCode ||
                    0x61 == errorCode || 0x60 == errorCode ||
                    0x46 == errorCode);
        }
        return false;
    }

    /**
     * Common failure exit: it tracks a state-0 event with the exception's error code first, then
     * calls onFailure, or throws IllegalArgumentException if no callback is set.
     */
    final void failAuth(String vin, QuaririaException exception) {
        reportEvent(vin, 0, exception.getErrorCode());
        if (callback == null) {
            throw new IllegalArgumentException("You must set callback");
        }
        callback.onFailure(exception);
    }

    /**
     * Tracks the auth analytics event with the given state and error code. Unlike the inline
     * events, it uses elapsed time rather than auth cost time and adds no msg field.
     */
    static void reportEvent(String vin, int state, int errorCode) {
        AnalyticsReporter.getInstance().track("001014008", new AnalyticsValue()
                .put("vehicle_id", vin)
                .put("state", state)
                .put("error_code", errorCode)
                .put("time", AnalyticsReporter.getInstance().getElapsedTime())
        );
    }

    /**
     * Receives the results of writeAuth. onAuthSuccess is called only on the RTC path, for a
     * failed auth reply. A successful auth reply leads straight into the session step, whose reply
     * triggers onSessionSuccess.
     */
    public interface AuthCallback {
        void onSessionSuccess(String vin);

        void onFailure(QuaririaException quaririaException);

        void onAuthSuccess(String vin);
    }
}
