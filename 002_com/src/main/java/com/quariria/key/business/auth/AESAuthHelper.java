/*
 * Runs a two-step BLE handshake with a vehicle and reports one outcome through a Callback.
 * writeAuth sends a BleAuthRequest for the VIN through that VIN's BleDataSenderManager sender. The
 * data in the auth reply becomes the payload of a BleSessionRequest, and the session reply ends in
 * onAESAuthSuccess. Failures at either step are turned into QuaririaException codes, and each
 * result is also logged as an analytics event. The callback and the RTC-retry flag are instance
 * state that persists across calls, so writeAuth must run first, and init resets the retry
 * allowance.
 */
package com.quariria.key.business.auth;

import com.quariria.ares.AnalyticsValue;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.recv.BleAuthResponse;
import com.quariria.key.ble.bean.recv.BleSessionResponse;
import com.quariria.key.ble.bean.send.BleAuthRequest;
import com.quariria.key.ble.bean.send.BleSessionRequest;
import com.quariria.key.ble.logic.BleOnReceiveCallback;
import com.quariria.key.components.dependence.analytics.helper.AnalyticsHelper;
import com.quariria.key.components.dependence.dkble.fastble.callback.BleWriteCallback;
import com.quariria.key.components.dependence.dkble.fastble.data.BleDevice;
import com.quariria.key.components.dependence.dkble.fastble.exception.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.protocol.BleDataSenderManager;
import com.quariria.key.tools.ByteTools;
import com.quariria.key.tools.DKString;

import java.util.Locale;

public class AESAuthHelper {

    private static final String TAG = "AESAuthHelper";
    /**
     * Set by writeAuth and read through getCallback by every later outcome path. A second
     * writeAuth on the same instance replaces it, so replies still pending from the first call
     * report to the newer callback.
     */
    private Callback callback;
    /**
     * Persists across writeAuth calls and is cleared only by init, so at most one RTC-classified
     * failure per init goes to onAESAuthFailureCauseOfRtc.
     */
    private boolean hasRetryCauseOfRtc = false;

    /**
     * Call before a fresh authentication sequence so that the first RTC-classified failure is
     * reported for a retry again rather than as a plain failure.
     */
    public void init() {
        hasRetryCauseOfRtc = false;
    }

    /**
     * Stores the callback before sending, because every asynchronous reply reaches it through
     * getCallback. A null callback throws IllegalArgumentException before anything is sent.
     */
    public void writeAuth(final BleDevice bleDevice, final String vin, final Callback callback) {
        LogUtils.i(TAG, "---------开始身份认证（writeAuth()）-------");
        if (null == callback) {
            throw new IllegalArgumentException("You must set callback");
        }
        this.callback = callback;
        final BleAuthRequest authRequest = new BleAuthRequest(vin);
        // When BleAuthRequest rejects the VIN, the failure is reported synchronously with code
        // 2017, no BLE write happens, and no analytics event is recorded.
        if (!authRequest.isValidRequest()) {
            callback.onAESAuthFailure(new QuaririaException(2017));
            return;
        }

        BleDataSenderManager.getInstance().get(vin).send(bleDevice, authRequest,
            new BleWriteCallback() {
                @Override
                public void onWriteSuccess(int current, int total, byte[] justWrite) {
                    LogUtils.d(TAG, String.format(Locale.getDefault(), "writerAuth共计%d包，第%d包写成功，数据为%s", total, current, ByteTools.hexBytes2String(justWrite)));
                }

                @Override
                public void onWriteFailure(BleException exception) {
                    LogUtils.d(TAG, "writerAuth onWriteFailure() :" + exception);
                    // A failed BLE write maps to 3002. Unlike onFail, this path records no auth
                    // analytics event.
                    onAesAuthFail(new QuaririaException(3002));
                }
            }, new BleOnReceiveCallback<BleAuthResponse>() {
                @Override
                public void onReceive(BleAuthResponse data, BleWholeProtocol wholeProto) {
                    LogUtils.i(TAG, "writeAuth onReceive:" + ByteTools.hexBytes2String(data.getData()));
                    // The auth reply's data is the session payload, so a null or empty reply is
                    // caught inside writeSession as 5002. The auth success event is recorded only
                    // after the session write has been started.
                    writeSession(bleDevice, vin, data.getData());
                    analyticsAuthResult(vin, 1, 0);
                }

                @Override
                public void onFail(com.quariria.key.components.dependence.error.BleException exception) {
                    LogUtils.e(TAG, "writeAuth onFail:" + exception);
                    // The failure event is recorded with the detail code on every branch,
                    // including the one that is reported for a retry.
                    analyticsAuthResult(vin, 0, exception.getCode());

                    // An RTC-related failure is reported once for a retry; a second one fails
                    if (isCauseOfRTC(exception)) {
                        if (!hasRetryCauseOfRtc) {
                            hasRetryCauseOfRtc = true;
                            onAesAuthRtcFail(vin);
                        } else {
                            onAesAuthFail(getRtcErrorException(exception));
                        }
                    } else if (exception.getDetail() != null && (Byte) exception.getDetail() == (byte) 0x1A) {
                        onAesAuthFail(new QuaririaException(5009));
                    } else {
                        onAesAuthFail(new QuaririaException(5002));
                    }
                }

            });


    }

    /**
     * Auth-step failures skip the session analytics that onAesSessionFail records.
     */
    private void onAesAuthFail(QuaririaException exception) {
        getCallback().onAESAuthFailure(exception);
    }

    private void onAesAuthRtcFail(String vin) {
        getCallback().onAESAuthFailureCauseOfRtc(vin);
    }

    /**
     * Uses the same event id as analyticsSessionResult. state is 1 with errCode 0 on success, or 0
     * with the BLE detail code on failure, and the time comes from getAuthUsedTime.
     */
    private void analyticsAuthResult(String vin, int state, int errCode) {
        AnalyticsHelper.getInstance()
            .addSessionExecuteEvent("001014008", new AnalyticsValue()
                .put("vehicle_id", vin)
                .put("state", state)
                .put("error_code", errCode)
                .put("time", AnalyticsHelper.getInstance().getAuthUsedTime())
                .put("msg", "Auth失败"));
    }

    /**
     * startSession runs before the payload check, so the session timer is started even when the
     * payload is rejected. Null or empty data fails with 5002 without any BLE write.
     */
    private void writeSession(final BleDevice bleDevice, final String vin, byte[] sessionData) {
        AnalyticsHelper.getInstance().startSession();
        LogUtils.d(TAG, "开始会话建立（write Session）");

        if (null == sessionData || sessionData.length == 0) {
            LogUtils.e(TAG, "会话建立失败，认证数据为空！");
            onAesSessionFail(vin, new QuaririaException(5002));
            return;
        }

        BleSessionRequest bleSessionRequest = new BleSessionRequest();
        bleSessionRequest.setVin(vin);
        bleSessionRequest.setData(sessionData);

        BleDataSenderManager.getInstance().get(vin).send(bleDevice, bleSessionRequest, new BleWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                LogUtils.d(TAG, String.format(Locale.getDefault(), "writerSession 共计%d包，第%d包写成功，数据为%s", total, current, ByteTools.hexBytes2String(justWrite)));
            }

            @Override
            public void onWriteFailure(BleException bleException) {
                LogUtils.d(TAG, "writeSession onWriteFailure(), bleException:" + bleException);
                onAesSessionFail(vin, new QuaririaException(3002));
            }
        }, new BleOnReceiveCallback<BleSessionResponse>() {
            @Override
            public void onReceive(BleSessionResponse data, BleWholeProtocol wholeProto) {
                LogUtils.d(TAG, "writeSession onReceive() data:" + data + ",onReceivePack:" + wholeProto);
                // The success event is recorded before the callback runs, so the event's time
                // reflects the reply rather than callback work.
                analyticsSessionResult(vin, 1, 0);
                getCallback().onAESAuthSuccess(vin);
            }

            @Override
            public void onFail(com.quariria.key.components.dependence.error.BleException bleException) {
                LogUtils.d(TAG, "writeSession onFail() bleException:" + bleException);
                // Unlike the auth step, a null exception is tolerated here and simply falls to
                // 5002. Detail byte 0x1A gives 5009.
                if (null != bleException && bleException.getDetail() != null && (Byte) bleException.getDetail() == (byte) 0x1A) {
                    onAesSessionFail(vin, new QuaririaException(5009));
                } else {
                    onAesSessionFail(vin, new QuaririaException(5002));
                }
            }
        });
    }

    /**
     * Every session-step failure, including the empty-payload case, goes through here, so each
     * records a failure event carrying the exception's error code before the callback.
     */
    private void onAesSessionFail(String vin, QuaririaException exception) {
        analyticsSessionResult(vin, 0, exception.getErrorCode());
        getCallback().onAESAuthFailure(exception);
    }

    /**
     * Same event id as the auth result but timed with getSessionUsedTime. It has no msg field.
     */
    private void analyticsSessionResult(String vin, int state, int errCode) {
        AnalyticsHelper.getInstance()
            .addSessionExecuteEvent("001014008", new AnalyticsValue()
                .put("vehicle_id", vin)
                .put("state", state)
                .put("error_code", errCode)
                .put("time", AnalyticsHelper.getInstance().getSessionUsedTime()));
    }

    /**
     * Throws IllegalArgumentException only if a reply arrives on an instance whose writeAuth never
     * stored a callback.
     */
    private Callback getCallback() {
        if (null == callback) {
            throw new IllegalArgumentException("You must set callback");
        }
        return callback;
    }

    /**
     * Returns false whenever the RTC calibrate type is 1, whatever the detail. Otherwise the
     * detail's toString is parsed with DKString.toInt, so a Byte detail of 67 becomes "67", then
     * 67, which gives true. Only 11, 67, 70, 96 and 97 qualify.
     */
    private boolean isCauseOfRTC(com.quariria.key.components.dependence.error.BleException e) {

        if (SDKConfigManager.getRtcCalibrateType() == 1) {
            LogUtils.e(TAG, "车端蓝牙测RTC时钟不准确，但是未设置RTC校验!!");
            return false;
        }

        if (null != e.getDetail()) {
            int detailErrCode = DKString.toInt(e.getDetail().toString());
            return (11 == detailErrCode || 67 == detailErrCode || 97 == detailErrCode || 96 == detailErrCode || 70 == detailErrCode);
        }

        return false;
    }

    /**
     * Maps an RTC-classified detail once the retry is used up: 11 or 67 give 2011, 97 gives 2002,
     * 96 gives 2012, and anything else, including 70 or a null detail, gives 5002.
     */
    private QuaririaException getRtcErrorException(com.quariria.key.components.dependence.error.BleException exception) {
        if (null != exception.getDetail()) {
            int detailErrCode = DKString.toInt(exception.getDetail().toString());
            if (11 == detailErrCode || 67 == detailErrCode) {
                return new QuaririaException(2011);
            } else if (97 == detailErrCode) {
                return new QuaririaException(2002);
            } else if (96 == detailErrCode) {
                return new QuaririaException(2012);
            }
        }
        return new QuaririaException(5002);
    }

    /**
     * Implemented by the caller of writeAuth. Every result of an auth attempt is delivered through
     * these three methods.
     */
    public interface Callback {

        void onAESAuthSuccess(String vin);

        void onAESAuthFailure(QuaririaException exception);

        /**
         * Carries only the VIN, not an exception. It is used for the first RTC-classified auth
         * failure after init.
         */
        void onAESAuthFailureCauseOfRtc(String vin);

    }
}
