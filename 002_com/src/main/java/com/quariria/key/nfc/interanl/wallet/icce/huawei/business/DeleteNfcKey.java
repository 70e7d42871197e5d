/*
 * Removes the vehicle's NFC key pass from the wallet on a background thread. The steps run in a
 * fixed order: a wallet can-add check, a device id lookup, the server key-info query, a pass data
 * request, signing the pass id, a delete-token query, the wallet delete, and a server notification
 * of the outcome. Each step runs only if the one before it succeeded. The first failure ends the
 * run and reports that step's code and message. Each path through run ends in one callback call,
 * and each instance allows one run at a time.
 */
package com.quariria.key.nfc.interanl.wallet.icce.huawei.business;

import android.os.Build;

import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.nfc.callback.QuaririaNfcCallback;
import com.quariria.key.nfc.callback.response.NfcApiResponse;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.dk.bean.DeleteNfcKeyBean;
import com.quariria.key.nfc.interanl.dk.bean.NfcKeyInfo;
import com.quariria.key.nfc.interanl.dk.bean.PassDataBean;
import com.quariria.key.nfc.interanl.dk.bean.SignBean;
import com.quariria.key.nfc.interanl.dk.business.NFCResultNotifyDKServer;
import com.quariria.key.nfc.interanl.dk.business.QueryDeleteTokenFromServer;
import com.quariria.key.nfc.interanl.dk.business.QueryNfcKeyInfoFromServer;
import com.quariria.key.nfc.interanl.dk.business.RequestPassData;
import com.quariria.key.nfc.interanl.dk.business.RequestSignPassData;
import com.quariria.key.nfc.interanl.wallet.icce.huawei.business.subbusiness.CanAddPass;
import com.quariria.key.nfc.interanl.wallet.icce.huawei.business.subbusiness.DeletePass;
import com.quariria.key.nfc.interanl.wallet.icce.huawei.business.subbusiness.QueryDeviceId;

public class DeleteNfcKey {
    private Thread thread;
    private final String vin;
    private final String appId;
    private final String passType;

    public DeleteNfcKey(String vin, String appId, String passType) {
        this.vin = vin;
        this.appId = appId;
        this.passType = passType;
    }

    public void delete(QuaririaNfcCallback callback){
        // If the earlier thread is still alive, the call throws instead of starting a second
        // delete.
        if (thread != null && thread.getState() != Thread.State.TERMINATED) {
            throw new IllegalStateException("Cannot execute task: the task is already running.");
        }

        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The wallet's can-add check also gates deletion here. If it fails, nothing else
                // is attempted.
                Response<Object> canAddResponse = new CanAddPass(appId, passType).execute();
                if (!canAddResponse.isSuccess()) {
                    callback.onResult(new NfcApiResponse(canAddResponse.getCode(), canAddResponse.getMessage()));
                    return;
                }
                Response<String> deviceResponse = new QueryDeviceId(appId).execute();
                if (deviceResponse.isSuccess()){
                    String deviceId = deviceResponse.getResult();

                    // Key info is looked up by the vin together with the device id from the step
                    // above.
                    Response<NfcKeyInfo> canAddNFCResponse = new QueryNfcKeyInfoFromServer(vin, deviceId).execute();
                    if (!canAddNFCResponse.isSuccess()){

                        callback.onResult(new NfcApiResponse(canAddNFCResponse.isSuccess()?0:canAddNFCResponse.getCode(), canAddNFCResponse.isSuccess()?"success":canAddNFCResponse.getMessage()));
                        return;
                    }
                    NfcKeyInfo queryResult = canAddNFCResponse.getResult();
                    // When the server reports no NFC card for this vehicle and device, the run
                    // ends with code 20008 before any pass data is requested.
                    if (queryResult.noNFCCard()){
                        //no nfc card
                        // return failure
                        callback.onResult(new NfcApiResponse(20008));
                        return;
                    }

                    Response<PassDataBean> passDataResponse = new RequestPassData(vin, deviceId).execute();
                    if (passDataResponse.isSuccess()){
                        // Only the key id is taken from the pass data. It serves as the pass id
                        // that is signed and then deleted.
                        String passId = passDataResponse.getResult().getKeyId();
                        LogUtils.i(this, "请求下来的passId是：" + passId);

                        Response<SignBean> signBeanResponse = new RequestSignPassData(passId).execute();
                        if (signBeanResponse.isSuccess()) {
                            String sign = signBeanResponse.getResult().getSign();
                            // The delete-token query must succeed before the wallet delete is
                            // attempted. On failure, its code and message are reported.
                            Response<DeleteNfcKeyBean> queryDeleteTokenResponse = new QueryDeleteTokenFromServer(vin, deviceId).execute();
                            if (!queryDeleteTokenResponse.isSuccess()){
                                callback.onResult(new NfcApiResponse(queryDeleteTokenResponse.getCode(), queryDeleteTokenResponse.getMessage()));
                                return;
                            }else {
                                // The wallet delete needs the pass type, the pass id and the
                                // server's signature of that id.
                                Response<Object> deletePassResponse = new DeletePass(passType, passId, sign).execute();
                                //上报删除结果
                                new NFCResultNotifyDKServer(vin, 2, deviceId, deletePassResponse.isSuccess() ? 0 : 1,
                                        Build.BRAND).execute();
                                // The server has already been notified at this point, with 0 for a
                                // successful delete and 1 otherwise, so it is told even when the
                                // callback then reports a failure. The notification's own response
                                // is not checked.
                                if (!deletePassResponse.isSuccess()) {
                                    callback.onResult(new NfcApiResponse(deletePassResponse.getCode(),  deletePassResponse.getMessage()));
                                    return;
                                }
                                // Code 0 is reported only after both the wallet delete and the
                                // notification call have returned.
                                callback.onResult(new NfcApiResponse(0, "delete nfc key success"));
                            }
                        } else {
                            callback.onResult(new NfcApiResponse(signBeanResponse.getCode(), signBeanResponse.getMessage()));
                            return;
                        }
                    }else {
                        callback.onResult(new NfcApiResponse(passDataResponse.getCode(), passDataResponse.getMessage()));
                        return;
                    }
                }else {
                    callback.onResult(new NfcApiResponse(deviceResponse.getCode(),  deviceResponse.getMessage()));
                    return;
                }
            }
        });
        thread.start();
    }
}
