/*
 * Adds the vehicle's NFC key to the wallet as a pass on a background thread. Once the pass is in
 * the wallet, it relays registration and personalization data between the wallet and the key
 * server. The steps are: can-add check, device id, server key info (stopping if a card already
 * exists), pass data, pass status (removing an existing pass first for some statuses), add pass,
 * register request, server verification, register confirm, personalize request, server
 * personalization, personalize confirm, and a result notification. Failures before the add only
 * report the step's code, while failures after it go through processFailureAfterAddPass, which
 * deletes the pass first. The pass id is held in a field so deletePass can reach it from both
 * places.
 */
package com.quariria.key.nfc.interanl.wallet.icce.huawei.business;

import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.huawei.wallet.hmspass.service.WalletPassStatus;
import com.quariria.key.cache.AccountCache;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.nfc.callback.QuaririaNfcCallback;
import com.quariria.key.nfc.callback.response.NfcApiResponse;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.dk.bean.NfcKeyInfo;
import com.quariria.key.nfc.interanl.dk.bean.PassDataBean;
import com.quariria.key.nfc.interanl.dk.bean.PersonalizedKeyBean;
import com.quariria.key.nfc.interanl.dk.bean.SignBean;
import com.quariria.key.nfc.interanl.dk.business.NFCResultNotifyDKServer;
import com.quariria.key.nfc.interanl.dk.business.QueryNfcKeyInfoFromServer;
import com.quariria.key.nfc.interanl.dk.business.RequestPassData;
import com.quariria.key.nfc.interanl.dk.business.RequestPersonalizeFromServer;
import com.quariria.key.nfc.interanl.dk.business.RequestSignPassData;
import com.quariria.key.nfc.interanl.dk.business.VerifyRegisterResult;
import com.quariria.key.nfc.interanl.wallet.icce.huawei.business.repository.bean.WalletPersonalizeWrapper;
import com.quariria.key.nfc.interanl.wallet.icce.huawei.business.subbusiness.AddPass;
import com.quariria.key.nfc.interanl.wallet.icce.huawei.business.subbusiness.CanAddPass;
import com.quariria.key.nfc.interanl.wallet.icce.huawei.business.subbusiness.ConfirmPersonalize;
import com.quariria.key.nfc.interanl.wallet.icce.huawei.business.subbusiness.ConfirmRegister;
import com.quariria.key.nfc.interanl.wallet.icce.huawei.business.subbusiness.DeletePass;
import com.quariria.key.nfc.interanl.wallet.icce.huawei.business.subbusiness.QueryDeviceId;
import com.quariria.key.nfc.interanl.wallet.icce.huawei.business.subbusiness.QueryPassStatus;
import com.quariria.key.nfc.interanl.wallet.icce.huawei.business.subbusiness.RequestPersonalize;
import com.quariria.key.nfc.interanl.wallet.icce.huawei.business.subbusiness.RequestRegister;

public class EnableNfcKey {
    private final String vin;
    private final String appId;
    private final String passType;
    private Thread thread;
    /**
     * Set from the pass data on each run and read by deletePass. deletePass is only called after
     * this field has been set in the same run.
     */
    private String passId;


    public EnableNfcKey(String vin, String appId, String passType) {
        this.vin = vin;
        this.appId = appId;
        this.passType = passType;
    }

    public void start(QuaririaNfcCallback callback){
        // If the earlier thread is still alive, the call throws instead of starting a second
        // enable.
        if (thread != null && thread.getState() != Thread.State.TERMINATED) {
            throw new IllegalStateException("Cannot execute task: the task is already running.");
        }
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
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
                    Response<NfcKeyInfo> canAddNFCServerResponse = new QueryNfcKeyInfoFromServer(vin, deviceId).execute();
                    if (!canAddNFCServerResponse.isSuccess()){

                        callback.onResult(new NfcApiResponse(canAddNFCServerResponse.isSuccess()?0: canAddNFCServerResponse.getCode(), canAddNFCServerResponse.isSuccess()?"success":canAddNFCServerResponse.getMessage()));
                        return;
                    }
                    NfcKeyInfo queryResult = canAddNFCServerResponse.getResult();
                    // A card already recorded for this vehicle and device ends the run with code
                    // 20004. The same code is reported below for pass status "2".
                    if (queryResult.hasNFCCard()){
                        //have nfc card already
                        // return failure
                        callback.onResult(new NfcApiResponse(20004));
                        return;
                    }

                    Response<PassDataBean> passDataResponse = new RequestPassData(vin, deviceId).execute();
                    if (passDataResponse.isSuccess()){
                        // The pass data carries both the pass body to add and its key id. The key
                        // id is used as the pass id in every later wallet call and in deletePass.
                        String passData = passDataResponse.getResult().getPassStr();
                        passId = passDataResponse.getResult().getKeyId();
                        LogUtils.i(this, "请求下来的passId是：" + passId);

                        Response<WalletPassStatus> passStatusResponse = new QueryPassStatus(passType, passId).execute();
                        if (passStatusResponse.isSuccess()){
                            String passStatus = passStatusResponse.getResult().getStatus();
                            LogUtils.i(this, "pass status is " + passStatus);
                            // Status is compared as a string. "2" stops the run with 20004. "0",
                            // "1" and "5" cause the existing pass to be deleted first, and the run
                            // goes on only if that delete returns 0. Any other status goes
                            // straight to adding the pass. For example, "5" leads to deletePass
                            // and then AddPass.
                            if (passStatus.equals("2")){
                                callback.onResult(new NfcApiResponse(20004));
                                return;
                            }else if (passStatus.equals("0") || passStatus.equals("1") || passStatus.equals("5")){
                                //先删除这个卡后再重新添加
                                int result = deletePass();
                                // Nothing has been added yet, so there is nothing to roll back.
                                // The delete's own code is reported with a fixed message.
                                if (result != 0) {
                                    callback.onResult(new NfcApiResponse(result, "delete pass fail"));
                                    return;
                                }
                            }

                        }else {
                            callback.onResult(new NfcApiResponse(passStatusResponse.getCode(), passStatusResponse.getMessage()));
                            return;
                        }

                        //add pass
                        Response<Object> addPassResponse = new AddPass(passData).execute();
                        // From here on the pass is in the wallet, so every later failure goes
                        // through processFailureAfterAddPass to remove it again.
                        if (addPassResponse.isSuccess()){
                            //register

                            Response<String> requestRegisterResponse = new RequestRegister(passType, passId).execute();

                            if (requestRegisterResponse.isSuccess()){
                                //验签
                                String requestRegisterSrc = requestRegisterResponse.getResult();
                                // The wallet's register string is sent unchanged to the server for
                                // verification. The server's reply becomes the body of the
                                // wallet's register confirmation.
                                Response<String> verifyRegisterResponse = new VerifyRegisterResult(requestRegisterSrc).execute();
                                if (verifyRegisterResponse.isSuccess()){
                                    String confirmBody = verifyRegisterResponse.getResult();
                                    Response<Object> confirmRegisterResponse = new ConfirmRegister(confirmBody).execute();
                                    if (confirmRegisterResponse.isSuccess()){
                                        // Personalization is requested from the wallet with the
                                        // SDK login token cached in AccountCache.
                                        Response<WalletPersonalizeWrapper> requestPersonalizeResponse = new RequestPersonalize(passType, passId, AccountCache.getInstance().getSdkLoginToken()).execute();
                                        if (requestPersonalizeResponse.isSuccess()){
                                            //上报server
                                            WalletPersonalizeWrapper wrapper = requestPersonalizeResponse.getResult();
                                            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                                            String wrapperJson = gson.toJson(wrapper);
                                            // The serialized wrapper is sent with the vin, the
                                            // pass id, the value 1 and the device id.
                                            Response<PersonalizedKeyBean> requestPersonalizeBeanResponse = new RequestPersonalizeFromServer(vin, passId, 1, wrapperJson, deviceId).execute();
                                            if (requestPersonalizeBeanResponse.isSuccess()){
                                                PersonalizedKeyBean personalizeData = requestPersonalizeBeanResponse.getResult();
                                                // Only the personalize info from the server's answer
                                                // is serialized back to JSON for the wallet. A
                                                // default Gson is used here, so HTML escaping does
                                                // apply.
                                                Response<Object> result = new ConfirmPersonalize(new Gson().toJson(personalizeData.getPersonalizeInfo())).execute();
                                                //上报结果
                                                new NFCResultNotifyDKServer(vin, 1, deviceId, result.isSuccess() ? 0 : 1,
                                                        Build.BRAND).execute();
                                                // The server has already been notified of the
                                                // outcome, with 0 on success and 1 otherwise, before
                                                // the callback is called either way. The
                                                // notification's own response is not checked.
                                                if (result.isSuccess()){
                                                    //成功
                                                    callback.onResult(new NfcApiResponse(0, "enable nfc key success"));
                                                }else {
                                                    // The pass is removed again before the confirm
                                                    // step's code and message are reported.
                                                    processFailureAfterAddPass(callback, result.getCode(), result.getMessage());
                                                }
                                            }else {
                                                //删除pass
                                                processFailureAfterAddPass(callback, requestPersonalizeBeanResponse.getCode(), requestPersonalizeBeanResponse.getMessage());
                                            }
                                        }else {
                                            //删除pass
                                            processFailureAfterAddPass(callback, requestPersonalizeResponse.getCode(), requestPersonalizeResponse.getMessage());
                                        }
                                    }else {
                                        //删除pass
                                        processFailureAfterAddPass(callback, confirmRegisterResponse.getCode(), confirmRegisterResponse.getMessage());
                                    }
                                }else {
                                    //删除pass
                                    processFailureAfterAddPass(callback, verifyRegisterResponse.getCode(), verifyRegisterResponse.getMessage());
                                }
                            }else {
                                //删除pass
                                processFailureAfterAddPass(callback, requestRegisterResponse.getCode(), requestRegisterResponse.getMessage());
                            }
                        }else {
                            // A failed add leaves nothing to roll back, so only the add's code and
                            // message are reported.
                            callback.onResult(new NfcApiResponse(addPassResponse.getCode(), addPassResponse.getMessage()));
                            return;
                        }
                    }else {
                        callback.onResult(new NfcApiResponse(passDataResponse.getCode(), passDataResponse.getMessage()));
                        return;
                    }
                }else {
                    callback.onResult(new NfcApiResponse(deviceResponse.getCode(), deviceResponse.getMessage()));
                    return;
                }
            }
        });
        thread.start();
    }

    /**
     * Removes the current passId from the wallet by first requesting a server signature for it,
     * then issuing the delete with that signature. It returns 0 when both steps succeed, otherwise
     * the code of the step that failed. If signing fails, no delete is attempted and the signing
     * code is returned.
     */
    private int deletePass() {
        LogUtils.i(this, "enable key failure, now delete the pass");
        Response<SignBean> signBeanResponse = new RequestSignPassData(passId).execute();
        SignBean signBean;
        if (signBeanResponse.isSuccess()) {
            signBean = signBeanResponse.getResult();
            String sign = signBean.getSign();
            Response<Object> deletePassResponse = new DeletePass(passType, passId, sign).execute();
            if (!deletePassResponse.isSuccess()) {
                LogUtils.i(this, "delete pass fail, error code is " + deletePassResponse.getCode());
                return deletePassResponse.getCode();
            }
            return 0;
        } else {
            LogUtils.i(this, "query sing pass data fail, error code is " + signBeanResponse.getCode());
            return signBeanResponse.getCode();
        }
    }

    /**
     * Removes the added pass and then reports the failed step's errorCode and errorMsg. The code
     * returned by deletePass is not passed on, so the callback carries the original error even if
     * the removal also fails.
     */
    private void processFailureAfterAddPass(QuaririaNfcCallback callback, int errorCode, String errorMsg) {
        deletePass();
        callback.onResult(new NfcApiResponse(errorCode, errorMsg));
    }
}
