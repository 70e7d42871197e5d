/*
 * Sends a personalization profile for one vehicle, identified by its VIN, to the vehicle over BLE.
 * Each send method builds either a plain request or a PKI request, looks up the VIN's sender in
 * BleDeviceFactory, and looks up the VIN's connection in the dispatcher's connection map. It then
 * passes a write callback and a response listener to sendToDevice. Failures at the write stage are
 * reported to analytics and to the ResultCallback right here. Replies from the vehicle are judged
 * by PersonalizedListener or PkiPersonalizedListener, which report to the same ResultCallback, so
 * a caller may hear of a failure from either stage.
 */
package com.quariria.key.business.personalization;

import android.text.TextUtils;

import com.quariria.ares.AnalyticsValue;
import com.quariria.key.ble.BleBizConnector;
import com.quariria.key.ble.BleEventDispatcher;
import com.quariria.key.ble.bean.send.BlePKIPersonalizedRequest;
import com.quariria.key.ble.bean.send.BlePersonalizedRequest;
import com.quariria.key.ble.resend.BleDataSender;
import com.quariria.key.compat.stone.business.exception.BusinessException;
import com.quariria.key.components.dependence.analytics.reporter.AnalyticsReporter;
import com.quariria.key.components.dependence.bluetooth.client.callback.BleWriteCallback;
import com.quariria.key.components.dependence.bluetooth.client.exception.WriteError;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.connection.BleConnectionMap;
import com.quariria.key.factory.BleDeviceFactory;

public class PersonalizationManager2 {

    /**
     * 发送BlePersonalizedRequest命令到车端。
     *
     * @param vin VIN
     * @param profile 个性化设置
     * @param resultCallback 回调
     */
    static void sendPersonalizedProfile(final String vin, final String profile,
        final ResultCallback resultCallback) {
        // The raw profile string is logged before the request is built; the PKI variant below does
        // not log it.
        LogUtils.d(PersonalizationManager2.class, "personalProfiles原数据 " + profile);

        // 拼接命令传给车端
        BlePersonalizedRequest blePersonalizedRequest = new BlePersonalizedRequest();
        blePersonalizedRequest.setVin(vin);
        blePersonalizedRequest.setProfile(profile);
        // The dispatcher singleton doubles as the VIN-to-connector map. The connection is looked
        // up only for a non-empty VIN; an empty or null VIN passes a null connection to
        // sendToDevice.
        BleConnectionMap connectionMap = BleEventDispatcher.getInstance();
        ((BleDataSender) BleDeviceFactory.getInstance().get(vin))
            .sendToDevice(TextUtils.isEmpty(vin) ? null : ((BleBizConnector) connectionMap.get(vin)).getConnection(),
                    blePersonalizedRequest, new BleWriteCallback() {
                @Override
                public void onWriteSuccess(int current, int total, byte[] justWrite) {
                    LogUtils.d(PersonalizationManager2.class,
                        "sendPersonalized2Ble() send() onWriteSuccess() ");
                }

                @Override
                public void onWriteFailure(WriteError exception) {
                    LogUtils.e(PersonalizationManager2.class,
                        "setPersonalProfile BlePersonalizedRequest : onWriteFailure");

                    // A null WriteError maps to -1, so in that case both the analytics error_code
                    // and the BusinessException code are -1.
                    int errorCode = (exception == null) ? -1 : exception.getErrorCode();
                    // In this event, state "0" marks a failure; the listeners send state "1" for
                    // success under the same event id.
                    AnalyticsReporter.getInstance().report(
                        "001998002",
                        new AnalyticsValue().put("vehicle_id", vin)
                            .put("state", "0")
                            .put("error_code",
                                String.valueOf(errorCode)));

                    // The caller learns of the failed write here, and no reply from the vehicle is
                    // awaited for it.
                    resultCallback.onResult(false, new BusinessException(errorCode));
                }
            }, new PersonalizedListener(vin, resultCallback));
    }

    /**
     * Follows the same flow as sendPersonalizedProfile, but builds a BlePKIPersonalizedRequest and
     * hands the reply to PkiPersonalizedListener.
     */
    static void sendPkiPersonalizedProfile(final String vin, final String profile,
        final ResultCallback resultCallback) {

        BlePKIPersonalizedRequest blePKIPersonalizedRequest = new BlePKIPersonalizedRequest();
        blePKIPersonalizedRequest.setVin(vin);
        blePKIPersonalizedRequest.setProfile(profile);
        BleConnectionMap connectionMap = BleEventDispatcher.getInstance();
        ((BleDataSender) BleDeviceFactory.getInstance().get(vin))
            .sendToDevice(TextUtils.isEmpty(vin) ? null : ((BleBizConnector) connectionMap.get(vin)).getConnection(),
                    blePKIPersonalizedRequest, new BleWriteCallback() {
                @Override
                public void onWriteSuccess(int current, int total, byte[] justWrite) {
                    LogUtils.d(PersonalizationManager2.class,
                        "sendPersonalized2Ble() send() onWriteSuccess() ");
                }

                @Override
                public void onWriteFailure(WriteError exception) {
                    LogUtils.e(PersonalizationManager2.class,
                        "setPersonalProfile BlePersonalizedRequest : onWriteFailure");
                    // As in the plain variant, a null WriteError becomes -1.
                    int errorCode = (exception == null) ? -1 : exception.getErrorCode();
                    AnalyticsReporter.getInstance().report(
                        "001998002",
                        new AnalyticsValue().put("vehicle_id", vin)
                            .put("state", "0")
                            .put("error_code",
                                String.valueOf(errorCode)));

                    // Write failures for PKI requests give the caller the same code and result
                    // shape as plain requests.
                    resultCallback.onResult(false, new BusinessException(errorCode));
                }
            }, new PkiPersonalizedListener(vin, resultCallback));
    }

    /**
     * A concrete class whose onResult does nothing, so callers subclass it and override onResult.
     * The same instance is shared by the write callback and the response listener of one send.
     */
    public static class ResultCallback {

        /**
         * 个性化设置结果回调
         *
         * @param success true: 成功 false: 失败
         * @param exception 错误信息
         */
        public void onResult(boolean success, BusinessException exception) {

        }
    }
}
