/*
 * Deletes an NFC key on a background thread by running a fixed chain of steps: a wallet
 * environment check, fetching the device id the wallet reports, checking key info, fetching pass
 * data, requesting a sign, deleting the key, updating the pass, and uploading the result. Each
 * step returns a Response, and the first failure ends the run by passing its code and message to
 * the callback. The device id returned in step 2 is used by every later server call in place of
 * the constructor's deviceId. Each path through the run ends with exactly one callback call, and
 * that call is made on the worker thread.
 */
package com.quariria.key.nfc.interanl.wallet.icce.huawei.business;

import android.os.Build;

import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.nfc.callback.QuaririaNfcCallback;
import com.quariria.key.nfc.callback.response.NfcApiResponse;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.dk.bean.NfcKeyInfo;
import com.quariria.key.nfc.interanl.dk.bean.PassDataBean;
import com.quariria.key.nfc.interanl.dk.bean.SignBean;
import com.quariria.key.nfc.interanl.dk.command.DeleteNfcKey;
import com.quariria.key.nfc.interanl.dk.command.KeyInfoQuery;
import com.quariria.key.nfc.interanl.dk.command.NfcResultUploader;
import com.quariria.key.nfc.interanl.dk.command.PassDataQuery;
import com.quariria.key.nfc.interanl.dk.command.SignRequest;
import com.quariria.key.nfc.interanl.wallet.icce.huawei.business.wallet.PassDeviceIdFetcher;
import com.quariria.key.nfc.interanl.wallet.icce.huawei.business.wallet.PassUpdater;
import com.quariria.key.nfc.interanl.wallet.icce.huawei.business.wallet.WalletEnvCheck;

public final class PassDeleteTask {

    private final String appId;
    private final String deviceId;
    private final String passId;

    /**
     * Holds the most recently started thread so that execute can refuse to overlap runs; once that
     * thread has terminated, the same task can be executed again.
     */
    private Thread worker;

    public PassDeleteTask(String appId, String deviceId, String passId) {
        this.appId = appId;
        this.deviceId = deviceId;
        this.passId = passId;
    }

    /**
     * Returns at once after starting the worker. It throws IllegalStateException while a previous
     * run is still alive, so callers must wait for the callback before calling it again.
     */
    public final void execute(final QuaririaNfcCallback callback) {
        if (worker != null && worker.getState() != Thread.State.TERMINATED) {
            throw new IllegalStateException("Cannot execute task: the task is already running.");
        }

        worker = new Thread(new Runnable() {
            @Override
            public final void run() {

                Response response;
                //1 环境检测
                response = new WalletEnvCheck(deviceId, passId).checkEnvironment();
                if (!response.isSuccess()) {
                    callback.onResult(new NfcApiResponse(response.getCode(), response.getMessage()));
                    return;
                }

                // 2 获取deviceId
                response = new PassDeviceIdFetcher(deviceId).getDeviceId();
                if (!response.isSuccess()) {
                    callback.onResult(new NfcApiResponse(response.getCode(), response.getMessage()));
                    return;
                }
                // From here on, this wallet-reported id is what identifies the device for the key
                // query, pass data, deletion and result upload.
                String actualDeviceId = (String) response.getResult();

                // 3 查询钥匙信息, 判断是否添加过NFC卡
                response = new KeyInfoQuery(appId, actualDeviceId).getKeyInfo();
                if (!response.isSuccess()) {
                    int code = response.isSuccess() ? 0 : response.getCode();
                    String message = response.isSuccess() ? "success" : response.getMessage();
                    callback.onResult(new NfcApiResponse(code, message));
                    return;
                }

                NfcKeyInfo keyInfo = (NfcKeyInfo) response.getResult();
                // When key info shows no NFC card, the run reports code 20008 and skips sign,
                // deletion and pass update, since there is no key to delete.
                if (keyInfo.noNFCCard()) {
                    callback.onResult(new NfcApiResponse(20008));
                    return;
                }

                // 4 请求passId
                response = new PassDataQuery(appId, actualDeviceId).getPassData();
                if (!response.isSuccess()) {
                    callback.onResult(new NfcApiResponse(response.getCode(), response.getMessage()));
                    return;
                }

                // The key id from the pass data is the id passed to both the sign request and the
                // pass update below.
                String requestPassId = ((PassDataBean) response.getResult()).getKeyId();
                LogUtils.i(this, "请求下来的passId是：" + requestPassId);

                // 5 请求sign
                response = new SignRequest(requestPassId).querySign();
                if (!response.isSuccess()) {
                    callback.onResult(new NfcApiResponse(response.getCode(), response.getMessage()));
                    return;
                }
                String sign = ((SignBean) response.getResult()).getSign();

                // 6 删除NFC卡
                response = new DeleteNfcKey(appId, actualDeviceId).deleteKey();
                if (!response.isSuccess()) {
                    callback.onResult(new NfcApiResponse(response.getCode(), response.getMessage()));
                    return;
                }

                // 7 更新pass
                response = new PassUpdater(passId, requestPassId, sign).updatePass();
                // The result code is 0 when the update succeeded and 1 otherwise. It is computed
                // before the upload, so the upload runs on both outcomes and its own response is
                // never checked.
                int resultCode = response.isSuccess() ? 0 : 1;
                // 8 上传结果
                new NfcResultUploader(appId, 2, actualDeviceId, resultCode, Build.BRAND).upload();

                // An update failure is reported only after the result has been uploaded, so the
                // server sees failed runs too.
                if (!response.isSuccess()) {
                    callback.onResult(new NfcApiResponse(response.getCode(), response.getMessage()));
                    return;
                }

                // 9 finish
                callback.onResult(new NfcApiResponse(0, "delete nfc key success"));

            }
        });

        worker.start();
    }
}
