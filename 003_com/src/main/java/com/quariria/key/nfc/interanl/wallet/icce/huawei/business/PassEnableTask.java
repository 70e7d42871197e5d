/*
 * Enables an NFC key as a wallet pass. Every step runs on one worker thread, and each path that
 * finishes normally sends exactly one NfcApiResponse to the callback. The run checks the wallet
 * with CanAddPass, reads the wallet device ID, and asks the server for key info and pass data. It
 * then looks up the pass status, removes the pass for some statuses, and calls PassFetcher,
 * AppletRequester, KeyJsonQuery, PassInfoFetcher, PersonalizeRequester, PersonalizeKeyRequest and
 * DeviceIdReader in turn, each feeding the next. Once the applet step has been reached, a failure
 * calls deleteFailedPass before the error is reported.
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
import com.quariria.key.nfc.interanl.dk.command.KeyInfoQuery;
import com.quariria.key.nfc.interanl.dk.command.KeyJsonQuery;
import com.quariria.key.nfc.interanl.dk.command.NfcResultUploader;
import com.quariria.key.nfc.interanl.dk.command.PassDataQuery;
import com.quariria.key.nfc.interanl.dk.command.PersonalizeKeyRequest;
import com.quariria.key.nfc.interanl.dk.command.SignRequest;
import com.quariria.key.nfc.interanl.wallet.icce.huawei.business.repository.bean.WalletPersonalizeWrapper;
import com.quariria.key.nfc.interanl.wallet.icce.huawei.business.wallet.AppletRequester;
import com.quariria.key.nfc.interanl.wallet.icce.huawei.business.wallet.DeviceIdReader;
import com.quariria.key.nfc.interanl.wallet.icce.huawei.business.wallet.PassDeviceIdFetcher;
import com.quariria.key.nfc.interanl.wallet.icce.huawei.business.wallet.PassFetcher;
import com.quariria.key.nfc.interanl.wallet.icce.huawei.business.wallet.PassInfoFetcher;
import com.quariria.key.nfc.interanl.wallet.icce.huawei.business.wallet.PassStatusFetcher;
import com.quariria.key.nfc.interanl.wallet.icce.huawei.business.wallet.PassUpdater;
import com.quariria.key.nfc.interanl.wallet.icce.huawei.business.wallet.PersonalizeRequester;
import com.quariria.key.nfc.interanl.wallet.icce.huawei.business.subbusiness.CanAddPass;

public final class PassEnableTask {

    private final String deviceId;
    private final String appId;
    private final String passType;

    /**
     * Holds the last started thread; execute refuses to start another while this one has not
     * terminated.
     */
    private Thread worker;
    /**
     * Set from the server's pass data partway through the run and read later by deleteFailedPass.
     * Before that point it is null, or still holds the value from an earlier run.
     */
    private String passId;

    public PassEnableTask(String deviceId, String appId, String passType) {
        this.deviceId = deviceId;
        this.appId = appId;
        this.passType = passType;
    }


    /**
     * Returns at once and the callback is invoked from the worker thread. A second call while the
     * previous thread has not terminated throws IllegalStateException.
     */
    public void execute(QuaririaNfcCallback callback) {
        if (worker != null && worker.getState() != Thread.State.TERMINATED) {
            throw new IllegalStateException("Cannot execute task: the task is already running.");
        }
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                Response<Object> envResponse = new CanAddPass(appId, passType).execute();
                if (!envResponse.isSuccess()) {
                    NfcApiResponse response = new NfcApiResponse(envResponse.getCode(), envResponse.getMessage());
                    callback.onResult(response);
                    return;
                }

                Response<String> getDevice = new PassDeviceIdFetcher(appId).getDeviceId();
                if (!getDevice.isSuccess()) {
                    NfcApiResponse response = new NfcApiResponse(getDevice.getCode(), getDevice.getMessage());
                    callback.onResult(response);
                    return;
                }
                String device = getDevice.getResult();
                // deviceId comes from the caller and device from the wallet; both are sent with
                // the key info query.
                Response<NfcKeyInfo> keyInfo = new KeyInfoQuery(deviceId, device).getKeyInfo();
                if (!keyInfo.isSuccess()) {
                    NfcApiResponse response = new NfcApiResponse(keyInfo.isSuccess() ? 0 : keyInfo.getCode(), keyInfo.isSuccess() ? "success" : keyInfo.getMessage());
                    callback.onResult(response);
                    return;
                }
                NfcKeyInfo nfcKeyInfo = keyInfo.getResult();
                // If the key info reports an NFC card, the flow ends with code 20004 before any
                // wallet change.
                if (nfcKeyInfo.hasNFCCard()) {
                    callback.onResult(new NfcApiResponse(20004));
                    return;
                }


                Response<PassDataBean> passInfo = new PassDataQuery(deviceId, device).getPassData();
                if (!passInfo.isSuccess()) {
                    NfcApiResponse response = new NfcApiResponse(passInfo.getCode(), passInfo.getMessage());
                    callback.onResult(response);
                    return;
                }

                String passStr = passInfo.getResult().getPassStr();
                // This must be stored before any call to deleteFailedPass, which signs and updates
                // this pass ID.
                passId = passInfo.getResult().getKeyId();
                LogUtils.i(this, "请求下来的passId是：" + passId);

                Response<WalletPassStatus> status = new PassStatusFetcher(passType, passId).getPassStatus();
                if (status.isSuccess()) {
                    String passStatus = status.getResult().getStatus();
                    LogUtils.i(this, "pass status is " + passStatus);
                    // Status "2" ends with the same code 20004 as an existing NFC card, and the
                    // pass is left untouched.
                    if (passStatus.equals("2")) {
                        callback.onResult(new NfcApiResponse(20004));
                        return;
                    }

                    // For status "0", "1" or "5", the existing pass is removed first, and a
                    // removal failure code stops the flow; any other status goes straight on to
                    // PassFetcher.
                    if (passStatus.equals("0") || passStatus.equals("1") || passStatus.equals("5")) {
                        // This is the only place where the return value of deleteFailedPass is
                        // checked; later cleanups ignore it and report the failing step's own
                        // error.
                        int errorCode = deleteFailedPass();
                        if (errorCode != 0) {
                            callback.onResult(new NfcApiResponse(errorCode, "delete pass fail"));
                            return;
                        }
                    }

                    // A failure here is reported without cleanup.
                    Response<?> passBean = new PassFetcher(passStr).fetchPass();
                    if (!passBean.isSuccess()) {
                        NfcApiResponse response = new NfcApiResponse(passBean.getCode(), passBean.getMessage());
                        callback.onResult(response);
                        return;
                    }
                    Response<String> applet = new AppletRequester(passType, passId).requestApplet();
                    if (applet.isSuccess()) {

                        String hwPublicKeyStr = applet.getResult();
                        // The applet result is sent to the server, and the server's reply is
                        // passed into PassInfoFetcher.
                        Response<String> keyResponse = new KeyJsonQuery(hwPublicKeyStr).query();
                        if (keyResponse.isSuccess()) {

                            String privateKey = keyResponse.getResult();
                            Response<?> passInfoBean = new PassInfoFetcher(privateKey).fetchPassInfo();
                            if (!passInfoBean.isSuccess()) {
                                // From this step on, every failure removes the pass first and then
                                // reports the failing step's code and message.
                                deleteFailedPass();
                                NfcApiResponse response = new NfcApiResponse(passInfoBean.getCode(), passInfoBean.getMessage());
                                callback.onResult(response);
                                return;
                            }

                            //获取个性化信息
                            Response<WalletPersonalizeWrapper> personalizeResult = new PersonalizeRequester(passType, passId, AccountCache.getInstance().getSdkLoginToken()).requestPersonalize();
                            // The wallet personalization is requested with the SDK login token
                            // cached in AccountCache, and its success decides between upload and
                            // cleanup.
                            if (personalizeResult.isSuccess()) {
                                //上传个性化
                                WalletPersonalizeWrapper wrapper = personalizeResult.getResult();
                                String personalizeStr = new GsonBuilder().disableHtmlEscaping().create().toJson(wrapper);
                                // The serialized wrapper is sent as deviceInfo, with type 1 and
                                // the wallet device ID in the cardCert slot.
                                Response<PersonalizedKeyBean> bean = new PersonalizeKeyRequest(deviceId, passId, 1, personalizeStr, device).query();
                                if (bean.isSuccess()) {

                                    PersonalizedKeyBean personalBean = bean.getResult();
                                    String personalizeInfo = new Gson().toJson(personalBean.getPersonalizeInfo());
                                    // The outcome of this read is uploaded right after, as 0 for
                                    // success or 1 for failure together with Build.BRAND, before
                                    // the callback runs on either branch.
                                    Response<Object> response = new DeviceIdReader(personalizeInfo).readDeviceId();

                                    //上传结果
                                    new NfcResultUploader(deviceId, 1, device, response.isSuccess() ? 0 : 1, Build.BRAND).upload();
                                    if (response.isSuccess()) {
                                        //响应结果
                                        callback.onResult(new NfcApiResponse(0, "enable nfc key success"));
                                    } else {
                                        deleteFailedPass();
                                        callback.onResult(new NfcApiResponse(response.getCode(), response.getMessage()));
                                    }
                                } else {
                                    //销毁通行证
                                    deleteFailedPass();
                                    callback.onResult(new NfcApiResponse(bean.getCode(), bean.getMessage()));
                                }

                            } else {
                                //销毁通行证
                                deleteFailedPass();
                                NfcApiResponse response = new NfcApiResponse(personalizeResult.getCode(), personalizeResult.getMessage());
                                callback.onResult(response);
                            }

                        } else {
                            //销毁通行证
                            deleteFailedPass();
                            NfcApiResponse response = new NfcApiResponse(keyResponse.getCode(), keyResponse.getMessage());
                            callback.onResult(response);
                        }

                    } else {
                        //销毁通行证
                        deleteFailedPass();
                        NfcApiResponse response = new NfcApiResponse(applet.getCode(), applet.getMessage());
                        callback.onResult(response);
                    }


                } else {
                    // A failed status lookup is reported without cleanup, because no pass has been
                    // fetched yet in this run.
                    NfcApiResponse response = new NfcApiResponse(status.getCode(), status.getMessage());
                    callback.onResult(response);
                    return;
                }


            }

        });
        worker.start();
    }

    /**
     * Removes the pass named by passId in two steps: it first gets a signature from the server,
     * then passes it to PassUpdater. It returns 0 on success; otherwise it returns the code of the
     * failing step, which is 20000 from SignRequest or the update's own code. It must run after
     * passId has been set.
     */
    private int deleteFailedPass() {
        LogUtils.i(this, "enable key failure, now delete the pass");
        Response<SignBean> signResult;
        signResult = new SignRequest(passId).querySign();
        if (signResult.isSuccess()) {
            String sign = signResult.getResult().getSign();
            Response<Object> deleteResult = new PassUpdater(passType, passId, sign).updatePass();
            if (!deleteResult.isSuccess()) {
                LogUtils.i(this, "delete pass fail, error code is " + deleteResult.getCode());
                return deleteResult.getCode();
            }
            return 0;
        } else {
            LogUtils.i(this, "query sing pass data fail, error code is " + signResult.getCode());
            return signResult.getCode();
        }
    }


}
