/*
 * Writes a personalization string to a vehicle over Bluetooth and reports the outcome once the
 * vehicle answers. The two entry points build a plain or a PKI variant of the request, look up the
 * connected device for the VIN, and send it through that VIN's sender with two callbacks: one for
 * the low-level write and one for the vehicle's decoded reply. A failed write is reported at once;
 * otherwise the reply's result code decides between the shared success and failure helpers. Every
 * reported outcome also records an analytics event under the same event id, with state "1" for
 * success and "0" for failure.
 */
package com.quariria.key.business.personalization;

import com.quariria.ares.AnalyticsValue;
import com.quariria.key.ble.BleConnectManager;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.recv.BlePKIPersonalizedResponse;
import com.quariria.key.ble.bean.recv.BlePersonalizedResponse;
import com.quariria.key.ble.bean.send.BlePKIPersonalizedRequest;
import com.quariria.key.ble.bean.send.BlePersonalizedRequest;
import com.quariria.key.ble.logic.BleOnReceiveCallback;
import com.quariria.key.compat.stone.business.exception.VckException;
import com.quariria.key.components.dependence.analytics.helper.AnalyticsHelper;
import com.quariria.key.components.dependence.dkble.fastble.callback.BleWriteCallback;
import com.quariria.key.components.dependence.dkble.fastble.data.BleDevice;
import com.quariria.key.components.dependence.dkble.fastble.exception.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.protocol.BleDataSenderManager;

public class PersonalProfilesWriter {



    /**
     * Subclass and override to receive results; the default method does nothing, so an unmodified
     * instance ignores every outcome.
     */
    public static class Callback {
        /**
         * @param success   是否成功
         * @param exception 异常
         */
        public void onWritePersonalizationResult(boolean success, VckException exception) {
        }
    }

    /**
     * 向车辆设置个性化设置
     */
     static void writePersonalizationToBle(String vin, final String personalProfiles, final Callback callback) {
        // The profile is logged exactly as given; vin and profile are the only request fields set,
        // and the same vin keys the device lookup, the sender and the analytics events.
        LogUtils.d(PersonalProfilesWriter.class, "personalProfiles原数据 " + personalProfiles);
        BlePersonalizedRequest request = new BlePersonalizedRequest();
        request.setVin(vin);
        request.setProfile(personalProfiles);
        // The device is looked up by VIN at call time, and the same VIN selects the sender
        // instance used below.
        final BleDevice bleDevice = BleConnectManager.getInstance().getBleDevice(vin);

        BleDataSenderManager.getInstance()
                .get(vin)
                .send(bleDevice, request,
                        new BleWriteCallback() {
                            @Override
                            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                                // Only logs; the outcome comes from onWriteFailure, onReceive or
                                // onFail, not from this callback.
                                LogUtils.d(PersonalProfilesWriter.class, "sendPersonalized2Ble() send() onWriteSuccess() ");
                            }

                            @Override
                            public void onWriteFailure(BleException exception) {
                                LogUtils.e(PersonalProfilesWriter.class, "setPersonalProfile BlePersonalizedRequest : onWriteFailure");
                                // A null exception maps to code -1, which is both sent to
                                // analytics as "-1" and wrapped in the VckException given to the
                                // caller.
                                int errorCode = null == exception ? -1 : exception.getCode();
                                // Same event and fields as writePersonalizationFail, built here
                                // from the raw write-layer code rather than from a VckException.
                                AnalyticsHelper.getInstance()
                                        .addExecuteEvent("001998002",
                                                new AnalyticsValue().put("vehicle_id", vin)
                                                        .put("state", "0")
                                                        .put("error_code", String.valueOf(errorCode))
                                        );
                                callback.onWritePersonalizationResult(false, new VckException(errorCode));
                            }
                        },
                        new BleOnReceiveCallback<BlePersonalizedResponse>() {
                            @Override
                            public void onReceive(BlePersonalizedResponse data, BleWholeProtocol wholeProto) {
                                // 0 与 -13 视为成功；63 与 3 视为失败；其余结果不回调
                                if (data.getResult() != -13 && data.getResult() != 0) {
                                    // Worked case: result 63 goes to writePersonalizationFail with
                                    // code 9999, so analytics records error_code "9999" and the
                                    // caller sees success false.
                                    if (data.getResult() == 63 || data.getResult() == 3) {
                                        writePersonalizationFail(vin, callback, new VckException(9999, "写个性化设置失败"));
                                    }
                                } else {
                                    writePersonalizationSuccess(vin, callback);
                                }
                            }

                            @Override
                            public void onFail(com.quariria.key.components.dependence.error.BleException exception) {
                                // A reply-layer failure is wrapped in a VckException and passed to
                                // the shared failure helper, which records its error code and
                                // reports false.
                                writePersonalizationFail(vin, callback, new VckException(exception));
                            }
                        });
    }


    /**
     * 含有PKI编码
     * @param vin
     * @param personalProfiles
     * @param callback
     */
   static void writePKIPersonalizationToBle(String vin, final String personalProfiles, final Callback callback) {
       // Same flow as writePersonalizationToBle, differing only in the request and response types
       // sent and decoded and in not logging the incoming profile first.
       BlePKIPersonalizedRequest request = new BlePKIPersonalizedRequest();
       request.setVin(vin);
       request.setProfile(personalProfiles);
       final BleDevice bleDevice = BleConnectManager.getInstance().getBleDevice(vin);

       BleDataSenderManager.getInstance()
               .get(vin)
               .send(bleDevice, request,
                       new BleWriteCallback() {
                           @Override
                           public void onWriteSuccess(int current, int total, byte[] justWrite) {
                               LogUtils.d(PersonalProfilesWriter.class, "sendPersonalized2Ble() send() onWriteSuccess() ");
                           }

                           @Override
                           public void onWriteFailure(BleException exception) {
                               // The log text names the plain request, so searches for this
                               // message match both variants.
                               LogUtils.e(PersonalProfilesWriter.class, "setPersonalProfile BlePersonalizedRequest : onWriteFailure");
                               int errorCode = null == exception ? -1 : exception.getCode();
                               AnalyticsHelper.getInstance()
                                       .addExecuteEvent("001998002",
                                               new AnalyticsValue().put("vehicle_id", vin)
                                                       .put("state", "0")
                                                       .put("error_code", String.valueOf(errorCode))
                                       );
                               callback.onWritePersonalizationResult(false, new VckException(errorCode));
                           }
                       },
                       new BleOnReceiveCallback<BlePKIPersonalizedResponse>() {
                           @Override
                           public void onReceive(BlePKIPersonalizedResponse data, BleWholeProtocol wholeProto) {
                               // 0 与 -13 视为成功；63 与 3 视为失败；其余结果不回调
                               if (data.getResult() != -13 && data.getResult() != 0) {
                                   if (data.getResult() == 63 || data.getResult() == 3) {
                                       writePersonalizationFail(vin, callback, new VckException(9999, "写个性化设置失败"));
                                   }
                               } else {
                                   writePersonalizationSuccess(vin, callback);
                               }
                           }

                           @Override
                           public void onFail(com.quariria.key.components.dependence.error.BleException exception) {
                               writePersonalizationFail(vin, callback, new VckException(exception));
                           }
                       });
   }


    /**
     * Shared failure exit: records analytics with the exception's error code as a string, then
     * reports false with that same exception to the caller.
     */
    private static void writePersonalizationFail(String vin, Callback callback, VckException vckException) {
        AnalyticsHelper.getInstance()
                .addExecuteEvent("001998002",
                        new AnalyticsValue().put("vehicle_id", vin)
                                .put("state", "0")
                                .put("error_code", String.valueOf(vckException.getErrorCode()))
                );
        callback.onWritePersonalizationResult(false, vckException);
    }

    /**
     * Success records state "1" with no error_code field and passes a VckException with code 0
     * rather than null, so the callback's exception argument is non-null on every path.
     */
    private static void writePersonalizationSuccess(String vin, Callback callback) {
        AnalyticsHelper.getInstance().addExecuteEvent("001998002"
                , new AnalyticsValue().put("vehicle_id", vin)
                        .put("state", "1"));

        callback.onWritePersonalizationResult(true, new VckException(0));
    }
}
