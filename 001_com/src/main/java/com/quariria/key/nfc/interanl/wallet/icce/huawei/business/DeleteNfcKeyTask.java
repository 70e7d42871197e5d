/*
 * Runs the chain of wallet and server calls that removes an NFC key on one background thread, and
 * reports the outcome through a single callback. Each step builds a request object and checks
 * isSuccess. On failure it passes that step's code and message to the callback and stops, so later
 * steps only use data from steps that succeeded. The pass device id from the wallet feeds the
 * key-info, pass-data and server delete calls, and the pass id and signature feed the final wallet
 * delete. The worker field lets an instance run one chain at a time, and a finished thread may be
 * replaced.
 */
package com.quariria.key.nfc.interanl.wallet.icce.huawei.business;

import android.os.Build;

import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.nfc.callback.QuaririaNfcCallback;
import com.quariria.key.nfc.callback.response.NfcApiResponse;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.dk.command.DeleteNfcKey;
import com.quariria.key.nfc.interanl.dk.command.KeyInfoQuery;
import com.quariria.key.nfc.interanl.dk.command.NfcResultUploader;
import com.quariria.key.nfc.interanl.dk.command.PassDataQuery;
import com.quariria.key.nfc.interanl.dk.command.SignRequest;
import com.quariria.key.nfc.interanl.dk.bean.NfcKeyInfo;
import com.quariria.key.nfc.interanl.dk.bean.PassDataBean;
import com.quariria.key.nfc.interanl.dk.bean.SignBean;
import com.quariria.key.nfc.interanl.wallet.icce.huawei.business.request.AddPassRequest;
import com.quariria.key.nfc.interanl.wallet.icce.huawei.business.request.QueryPassDeviceIdRequest;
import com.quariria.key.nfc.interanl.wallet.icce.huawei.business.request.DeletePassRequest;

public final class DeleteNfcKeyTask {
    private final String accountId;
    private final String cardNo;
    private final String deviceToken;
    /**
     * Holds the last started thread; deleteKey reads its state to decide whether a new chain may
     * begin.
     */
    private Thread worker;

    public DeleteNfcKeyTask(String accountId, String cardNo, String deviceToken) {
        this.accountId = accountId;
        this.cardNo = cardNo;
        this.deviceToken = deviceToken;
    }

    /**
     * Returns at once after starting the thread. On each path that completes, the callback is
     * invoked once, on the worker thread, before run returns.
     */
    public final void deleteKey(final QuaririaNfcCallback callback) {
        // A null worker means this instance never started; TERMINATED means the previous chain
        // finished. Any other state goes to the exception branch.
        if (worker == null || worker.getState() == Thread.State.TERMINATED) {
            worker
                    = new Thread(
                    new Runnable() {
                        @Override
                        public void run() {
                            // deviceToken is passed as the appId argument of AddPassRequest; a
                            // failure here, including the low-wallet-version result, ends the
                            // chain.
                            Response<Object> response =
                                    new AddPassRequest(cardNo, deviceToken).execute();
                            if (!response.isSuccess()) {
                                callback.onResult(
                                        new NfcApiResponse(response.getCode(), response.getMessage()));
                                return;
                            }

                            // The pass device id returned here becomes deviceId for every server
                            // call below.
                            Response<String> response1 = new QueryPassDeviceIdRequest(cardNo).execute();
                            if (!response1.isSuccess()) {
                                callback.onResult(
                                        new NfcApiResponse(response1.getCode(), response1.getMessage()));
                                return;
                            }
                            String deviceId = response1.getResult();

                            Response response2 =
                                    new KeyInfoQuery(accountId, deviceId).getKeyInfo();
                            if (!response2.isSuccess()) {
                                callback.onResult(
                                        new NfcApiResponse(
                                                response2.isSuccess() ? 0 : response2.getCode(),
                                                response2.isSuccess() ? "success" : response2.getMessage()));
                                return;
                            }

                            // The untyped result is cast to NfcKeyInfo; when noNFCCard is true the
                            // chain ends with code 20008, built without a message argument.
                            NfcKeyInfo nfcKeyInfo = (NfcKeyInfo) response2.getResult();
                            if (nfcKeyInfo.noNFCCard()) {
                                callback.onResult(new NfcApiResponse(20008));
                                return;
                            }

                            Response response6 =
                                    new PassDataQuery(accountId, deviceId).getPassData();
                            if (!response6.isSuccess()) {
                                callback.onResult(
                                        new NfcApiResponse(response6.getCode(), response6.getMessage()));
                                return;
                            }

                            // The key id of the pass data is used as the pass id for both the sign
                            // request and the wallet delete.
                            String passId = ((PassDataBean) response6.getResult()).getKeyId();
                            LogUtils.i(this, "请求下来的passId是：" + passId);
                            Response response7 = new SignRequest(passId).querySign();

                            if (!response7.isSuccess()) {
                                callback.onResult(
                                        new NfcApiResponse(response7.getCode(), response7.getMessage()));
                                return;
                            }

                            // The signature is kept for the wallet delete, which runs only after
                            // the server-side delete has succeeded.
                            String signature = ((SignBean) response7.getResult()).getSign();
                            Response response5 =
                                    new DeleteNfcKey(accountId, deviceId).deleteKey();
                            if (!response5.isSuccess()) {
                                callback.onResult(
                                        new NfcApiResponse(response5.getCode(), response5.getMessage()));
                                return;
                            }

                            // The wallet delete result is uploaded before the callback fires, with
                            // 2 as the second argument, 0 or 1 for success or failure, and the
                            // device brand; the upload's own result is not checked.
                            Response<Object> response3 = new DeletePassRequest(deviceToken, passId, signature).execute();
                            new NfcResultUploader(accountId, 2, deviceId,
                                    response3.isSuccess() ? 0 : 1,
                                    Build.BRAND)
                                    .upload();
                            if (response3.isSuccess()) {
                                callback.onResult(new NfcApiResponse(0, "delete nfc key success"));
                            } else {
                                callback.onResult(
                                        new NfcApiResponse(response3.getCode(), response3.getMessage()));
                            }
                        }
                    });
            worker.start();
        } else {
            // A call made while a chain is still running is rejected rather than queued.
            throw new IllegalStateException("Cannot execute task: the task is already running.");
        }
    }
}
