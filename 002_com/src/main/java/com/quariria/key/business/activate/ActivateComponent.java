/*
 * Runs the separate steps of activating a vehicle. They are an activation-state query, a
 * phone-number bind command written to the vehicle over BLE, a server request that turns the
 * vehicle's reply into a signature, a BLE write of that signature back to the vehicle, and a
 * server verification whose decrypted answer is stored as a digital key. Each step is asynchronous
 * and reports only through a method of the nested Callback, so the caller chains steps by starting
 * the next one from the previous result. Nothing here enforces that order or keeps state between
 * steps; vin selects the BLE device, the sender and the stored key.
 */
package com.quariria.key.business.activate;

import com.google.gson.Gson;
import com.quariria.key.ble.BleConnectManager;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.recv.BleBindActivateResponse;
import com.quariria.key.ble.bean.recv.BleBindVerifyResponse;
import com.quariria.key.ble.bean.send.BleBindActivateRequest;
import com.quariria.key.ble.bean.send.BleBindVerifyRequest;
import com.quariria.key.ble.logic.BleOnReceiveCallback;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.business.key.DigitalKeyManager;
import com.quariria.key.cache.AccountCache;
import com.quariria.key.compat.stone.business.blebusiness.utils.BizBaseChecker;
import com.quariria.key.components.dependence.dkble.fastble.callback.BleWriteCallback;
import com.quariria.key.components.dependence.dkble.fastble.exception.BleException;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.RequestCenter;
import com.quariria.key.components.implementation.http.request.ActAuthRequest;
import com.quariria.key.components.implementation.http.request.ActVerifyRequest;
import com.quariria.key.components.implementation.http.request.StateCheckRequest;
import com.quariria.key.components.implementation.http.response.ActAuthResponse;
import com.quariria.key.components.implementation.http.response.ActVerifyResponse;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.components.implementation.http.response.bean.StatusBean;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.protocol.BleDataSenderManager;
import com.quariria.key.security.DKTAHelper;
import com.quariria.key.security.Resolver;
import com.quariria.key.security.bean.ResponseConfig;
import com.quariria.key.tools.ByteTools;
import com.quariria.key.tools.NetTool;
import com.quariria.key.tools.StringUtils;
import com.quariria.key.util.DLog;
import org.bouncycastle.util.encoders.Hex;

public class ActivateComponent {

    private static final String TAG = "ActivateComponent";
    /**
     * Server status value meaning activated; any other status, such as 0 or 2, reports not
     * activated.
     */
    private static final int VCK_STATUS_IS_ACT = 0x01;//车辆状态已激活

    /**
     * 查询车辆的激活状态
     */
    void getActivateState(String vin, Callback callback) {
        // Validates the vin and that initialization has happened before any network or BLE use. A
        // non-null exception means a check failed; it is reported with result false and no further
        // work is done.
        QuaririaException curExpec = new BizBaseChecker().setVin(vin).setCheckInit(true).onCheck(InitBusiness.getAppContext());
        if (null != curExpec) {
            callback.onGetActivateStateResult(false, false, curExpec);
            return;
        }
        // Offline, activation is inferred from whether a master key for this vin is held locally.
        // result stays true even though no server was asked, so isActivated carries the answer.
        if (!NetTool.isNetOK(InitBusiness.getAppContext())) {//无网
            callback.onGetActivateStateResult(true, DigitalKeyManager.hasMasterKey(vin), new QuaririaException());
        } else {//有网
            StateCheckRequest stateCheckRequest = new StateCheckRequest(vin);
            RequestCenter.requestActState(stateCheckRequest, new DisposeDataListener<SimpleResponse>() {
                @Override
                public void onSuccess(SimpleResponse response) {
                    //蓝牙激活，在线查询激活状态
                    String resultJson = response.getClearJson();
                    DLog.d(TAG, "查询激活状态结果为:" + resultJson);
                    int status;
                    try {
                        // If the body is null or empty, fromJson returns null and getStatus
                        // throws. The catch turns that into the same local master-key fallback
                        // used when the network fails.
                        StatusBean statusResult = new Gson().fromJson(resultJson, StatusBean.class);
                        status = statusResult.getStatus();
                    } catch (Exception ex) {
                        DLog.d(TAG, "在线查询激活状态失败，走离线查询" + ex.getMessage());
                        callback.onGetActivateStateResult(true, DigitalKeyManager.hasMasterKey(vin), new QuaririaException(0));
                        return;
                    }
                    // A status of 1 reports activated and 0 reports not activated. On this path
                    // the exception carries code 0 rather than being null.
                    callback.onGetActivateStateResult(true, VCK_STATUS_IS_ACT == status, new QuaririaException(0));
                }

                @Override
                public void onFailure(OkHttpException error) {
                    // An HTTP failure is not surfaced as an error; it falls back to the local
                    // master-key check with result true.
                    LogUtils.d(TAG, "查询激活状态失败：" + error.getErrorMessage());
                    //蓝牙激活，在线查询激活状态失败，走离线查询
                    callback.onGetActivateStateResult(true, DigitalKeyManager.hasMasterKey(vin), new QuaririaException(0));
                }
            });
        }
    }

    /**
     * 发送手机号给车辆VCU绑定
     */
    void onWriteBindActivateCommand(String vin, final Callback callback) {
        BleBindActivateRequest vehicleBind = new BleBindActivateRequest();
        vehicleBind.setVin(vin);
        // The bind command carries the vin and the phone number read from the account cache after
        // init with the application context.
        String phone = AccountCache.getInstance().init(InitBusiness.getAppContext()).getPhoneNumber();
        vehicleBind.setPhone(phone);
        // The frame is sent through the per-vin sender to the BLE device held for that vin. The
        // outcome arrives in two places: the write callback reports transmission and the receive
        // callback reports the vehicle's reply.
        BleDataSenderManager.getInstance().get(vin).send(BleConnectManager.getInstance().getBleDevice(vin), vehicleBind, new BleWriteCallback() {

            // A successful write only logs; the step's result waits for the vehicle's
            // notification, so success is never reported from here.
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                //发送成功
                LogUtils.d(TAG, "writeBindActivateData suc:");
            }

            @Override
            public void onWriteFailure(BleException exception) {
                //发送失败
                LogUtils.d(TAG, "writeBindActivateData fail:" + exception.toString());
                // Transmission failure reports false with an empty string, the same shape as every
                // other failure of this step.
                callback.onWriteBindActivateResult(false, "");
            }
        }, new BleOnReceiveCallback<BleBindActivateResponse>() {

            @Override
            public void onReceive(BleBindActivateResponse data, BleWholeProtocol wholeProto) {
                LogUtils.d(TAG, "writeBindActivateData notify suc:" + ByteTools.hexBytes2String(data.getData()));
                // The reply counts as success only when its result code is 0 and it carries
                // non-empty bind data; that data is handed to the caller unchanged.
                if (StringUtils.isEmpty(data.getActiveBindResult()) || 0 != data.getResult()) {
                    callback.onWriteBindActivateResult(false, "");
                } else {
                    callback.onWriteBindActivateResult(true, data.getActiveBindResult());
                }
            }

            @Override
            public void onFail(com.quariria.key.components.dependence.error.BleException e) {
                //失败
                LogUtils.d(TAG, "writeBindActivateData notify fail:" + e.toString());
                // A receive-side BLE error is reported like a write failure, as false with an
                // empty string.
                callback.onWriteBindActivateResult(false, "");
            }
        });
    }

    /**
     * 发送vin 和 vcu和VCU生成的激活数据给服务器
     */
    void onGetVerifyInfo(String vin, String activateData, final Callback callback) {
        // Posts the vin with the given activation data. The answer's resData is ciphertext that
        // Resolver must decrypt before the signature can be read.
        final ActAuthRequest actAuthRequest = new ActAuthRequest(vin, activateData);
        RequestCenter.requestActAuth(actAuthRequest, new DisposeDataListener<ActAuthResponse>() {
            @Override
            public void onSuccess(ActAuthResponse responseObj) {
                //签名成功
                ActAuthResponse.DataBean data = responseObj.getData();
                // Each missing piece, from the data object through the ciphertext to the
                // signature, ends the step with result false, an empty string and code 3003.
                if (null == data) {
                    callback.onGetActivateVerifyDataResult(false, "", new QuaririaException(3003));
                    return;
                }
                String resDataCiphertext = data.getResData();
                if (StringUtils.isEmpty(resDataCiphertext)) {
                    LogUtils.d(TAG, "认证失败：resDataCiphertext is null");
                    callback.onGetActivateVerifyDataResult(false, "", new QuaririaException(3003));
                    return;
                }
                String signature;
                try {
                    // Decryption and JSON parsing share one try, so a decrypt error, malformed
                    // JSON or a null parse result all report code 3003.
                    String resData = Resolver.getInstance().decrypt(resDataCiphertext);
                    ActAuthResponse.DataBean.ResDataBean resDataBean = new Gson().fromJson(resData, ActAuthResponse.DataBean.ResDataBean.class);
                    signature = resDataBean.getSignature();
                } catch (Exception ex) {
                    LogUtils.d(TAG, "认证失败：" + ex.getMessage());
                    callback.onGetActivateVerifyDataResult(false, "", new QuaririaException(3003));
                    return;
                }
                if (StringUtils.isEmpty(signature)) {
                    LogUtils.d(TAG, "认证失败：signature is null");
                    callback.onGetActivateVerifyDataResult(false, "", new QuaririaException(3003));
                    return;
                }
                // Only this path passes a null exception, alongside result true and the signature.
                callback.onGetActivateVerifyDataResult(true, signature, null);
            }

            @Override
            public void onFailure(OkHttpException error) {
                //签名失败
                LogUtils.d(TAG, "认证失败：" + error.getErrorMessage());
                // Network or HTTP errors keep the OkHttp error code and message instead of 3003.
                callback.onGetActivateVerifyDataResult(false, "", new QuaririaException(error.getErrorCode(), error.getErrorMessage()));
            }
        });
    }

    /**
     * 发送VIN和验签的信息给VCU，VCU以此继续生成问题
     */
    static void onWriteBindVerityData(String vin, String signature, final Callback callback) {
        //向VCU发送签名数据
        BleBindVerifyRequest verifyRequest = new BleBindVerifyRequest();
        // Static and uses no instance state. It mirrors the bind command: it sends the server
        // signature with the vin and reports success only after the vehicle's reply arrives.
        verifyRequest.setSignature(signature);
        verifyRequest.setVin(vin);
        BleDataSenderManager.getInstance().get(vin).send(BleConnectManager.getInstance().getBleDevice(vin), verifyRequest, new BleWriteCallback() {

            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                LogUtils.d(TAG, "write  writeBindVerityData suc:");
            }

            @Override
            public void onWriteFailure(BleException exception) {
                LogUtils.d(TAG, "write VerityData fail:" + exception.toString());
                // Write failure reports false with an empty string; the write-success branch above
                // only logs.
                callback.onWriteBindVerifyResult(false, "");
            }
        }, new BleOnReceiveCallback<BleBindVerifyResponse>() {

            @Override
            public void onReceive(BleBindVerifyResponse data, BleWholeProtocol wholeProto) {
                LogUtils.d(TAG, "writeBindVerityData notify suc:" + ByteTools.hexBytes2String(data.getData()));
                // As with the bind reply, success needs a result code of 0 and non-empty result
                // data, and that data is passed to the caller unchanged.
                if (StringUtils.isEmpty(data.getResultData()) || 0 != data.getResult()) {
                    callback.onWriteBindVerifyResult(false, "");
                } else {
                    callback.onWriteBindVerifyResult(true, data.getResultData());
                }
            }

            @Override
            public void onFail(com.quariria.key.components.dependence.error.BleException e) {
                //失败
                LogUtils.d(TAG, "writeBindVerityData notify fail:" + e.toString());
                callback.onWriteBindVerifyResult(false, "");
            }
        });
    }


    /**
     * 发送VCU根据签名数据生成的验证数据
     */
    void onCheckVerifyResult(String vin, String data, final Callback callback) {
        //发送生成的验证数据
        ActVerifyRequest actAuthRequest = new ActVerifyRequest(vin, data,
                DKTAHelper.getInstance().getTaDeviceId(),
                DKTAHelper.getInstance().getTaUUID(),
                DKTAHelper.getInstance().getTeeUUID());

        // The request adds the TA device id, TA UUID and TEE UUID from DKTAHelper to the vin and
        // the given verification data.
        RequestCenter.requestActVerify(actAuthRequest, new DisposeDataListener<ActVerifyResponse>() {
            @Override
            public void onSuccess(ActVerifyResponse responseObj) {
                //验证通过
                ActVerifyResponse.DataBean data = responseObj.getData();
                // A missing data object or empty ciphertext ends the step with result false and
                // code 3003 before any decryption.
                if (null == data) {
                    LogUtils.d(TAG, "验证失败：" + "data is null");
                    callback.onCheckActivateVerifyResult(false, new QuaririaException(3003));
                    return;
                }
                String resDataCiphertext = data.getResData();
                if (StringUtils.isEmpty(resDataCiphertext)) {
                    LogUtils.d(TAG, "验证失败：" + "resDataCiphertext is null");
                    callback.onCheckActivateVerifyResult(false, new QuaririaException(3003));
                    return;
                }


                ResponseConfig response;
                try {
                    String resData = Resolver.getInstance().decrypt(resDataCiphertext);
                    ActVerifyResponse.DataBean.ResDataBean resDataBean = new Gson().fromJson(resData, ActVerifyResponse.DataBean.ResDataBean.class);
                    // The decrypted answer carries hex strings for the key info, encryption key
                    // and df. Each is hex-decoded to bytes and stored together with the vin and
                    // key id. A decrypt error, bad JSON, a null field or invalid hex throws inside
                    // the try and reports 3003.
                    response = DKTAHelper.getInstance().storeDigitalKey(resDataBean.getVin(), Hex.decode(resDataBean.getVckInfo()), Hex.decode(resDataBean.getEncKey()), Hex.decode(resDataBean.getDf()), resDataBean.getKeyId());
                } catch (Exception ex) {
                    LogUtils.d(TAG, "验证失败：" + ex.getMessage());
                    callback.onCheckActivateVerifyResult(false, new QuaririaException(3003));
                    return;
                }

                //激活完成后 立即写入本地数字钥匙管理中,只有当写入成功了之后才能返回
                if (!response.isSuccess()) {
                    // A non-success ResponseConfig from storage is told apart from the earlier
                    // failures by code 1026. Activation is reported complete only once the key is
                    // stored locally.
                    LogUtils.d(TAG, "存储正式钥匙失败！！！！");
                    callback.onCheckActivateVerifyResult(false, new QuaririaException(1026));
                    return;
                }

                callback.onCheckActivateVerifyResult(true, null);
            }

            @Override
            public void onFailure(OkHttpException error) {
                //验证失败
                LogUtils.d(TAG, "验证失败：" + error.getErrorMessage());
                // HTTP failure keeps code 3003 but passes the whole error's toString as the
                // message, unlike the authentication step, which keeps the server's code.
                callback.onCheckActivateVerifyResult(false, new QuaririaException(3003, error.toString()));
            }
        });
    }


    /**
     * 激活流程各步骤的结果回调
     */
    public static class Callback {
        /**
         * 获取激活状态后的回调
         *
         * @param result      是否请求成功（服务器接口请求）
         * @param isActivated result为true时，有效，true车辆已激活，false车辆未激活
         */
        public void onGetActivateStateResult(boolean result, boolean isActivated, QuaririaException exception) {

        }

        /**
         * 写入绑定激活指令后VCU返回的绑定状态回调
         *
         * @param result 是否写入成功
         * @param data   写入成功后通知状态成功后的返回结果
         */
        public void onWriteBindActivateResult(boolean result, String data) {

        }

        /**
         * 获取激活验证数据后的回调
         *
         * @param result    是否请求成功（服务器接口请求）
         * @param data      result为true时，此时有值，即激活验证数据
         * @param exception
         */
        public void onGetActivateVerifyDataResult(boolean result, String data, QuaririaException exception) {

        }

        /**
         * 发送激活验证数据给VCU后的回调
         *
         * @param result 是否写入成功
         * @param data   写入成功后通知状态成功后的返回结果
         */
        public void onWriteBindVerifyResult(boolean result, String data) {

        }

        /**
         * Reports the final step's result: true with a null exception once the key is stored,
         * otherwise false with a code. All Callback methods are empty defaults, so a subclass
         * overrides only the steps it drives.
         */
        public void onCheckActivateVerifyResult(boolean result, QuaririaException exception) {
            //激活结果
        }
    }


}
