/*
 * Removes the user's NFC car key from the wallet on a background thread. The card status request
 * yields the dssn, and the key-info query confirms that a key exists. The DeleteNfcKey command
 * then returns a token, and a card-info lookup decides whether to delete only this key item or the
 * whole card by aid. The outcome goes to the result uploader and then to the callback, and any
 * failing step ends the run with its own code and message.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business;

import android.os.Build;

import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.nfc.callback.QuaririaNfcCallback;
import com.quariria.key.nfc.callback.response.NfcApiResponse;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.dk.bean.DeleteNfcKeyBean;
import com.quariria.key.nfc.interanl.dk.bean.NfcKeyInfo;
import com.quariria.key.nfc.interanl.dk.command.DeleteNfcKey;
import com.quariria.key.nfc.interanl.dk.command.KeyInfoQuery;
import com.quariria.key.nfc.interanl.dk.command.NfcResultUploader;
import com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.request.AidTokenCardRequest;
import com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.request.CardInfoRequest;
import com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.request.CardStatusRequest;
import com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.request.TokenCardRequest;
import com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.walletapi.result.QueryCardInfoResult;

public final class DeleteNfcKeyTask {
    private final String appId;
    private final String deviceId;
    private final String secretKey;
    private final String userId;
    private Thread worker;

    public DeleteNfcKeyTask(String userId, String appId, String secretKey, String deviceId) {
        this.userId = userId;
        this.appId = appId;
        this.secretKey = secretKey;
        this.deviceId = deviceId;
    }

    /**
     * Refuses to start while an earlier run's worker is alive. The callback is called on the
     * worker thread, once on each path that returns normally.
     */
    public final void deleteNfcKey(final QuaririaNfcCallback callback) {
        if (worker != null && worker.getState()
                != Thread.State.TERMINATED) {
            throw new IllegalStateException(
                    "Cannot execute task: the task is already running."
            );
        }

        worker = new Thread(new Runnable() {
            @Override
            public void run() {

                CardStatusRequest cardStatusRequest = new CardStatusRequest(appId, secretKey, deviceId);
                Response cardStatusResponse = cardStatusRequest.send();
                if (!cardStatusResponse.isSuccess()) {
                    callback.onResult(new NfcApiResponse(cardStatusResponse.getCode(), cardStatusResponse.getMessage()));
                    return;
                }
                //获取dssn
                String dssn = (String) cardStatusResponse.getResult();

                KeyInfoQuery keyInfoQuery = new KeyInfoQuery(userId, dssn);
                Response keyInfoResponse = keyInfoQuery.getKeyInfo();
                if (!keyInfoResponse.isSuccess()) {
                    callback.onResult(new NfcApiResponse(keyInfoResponse.isSuccess() ? 0 : keyInfoResponse.getCode(), keyInfoResponse.isSuccess() ? "success" : keyInfoResponse.getMessage()));
                    return;
                }

                NfcKeyInfo nfcKeyInfo = (NfcKeyInfo) keyInfoResponse.getResult();
                // With nothing to delete, the run answers code 20008 without contacting the wallet
                // further.
                if (nfcKeyInfo.noNFCCard()) {
                    callback.onResult(new NfcApiResponse(20008));
                    return;
                }

                DeleteNfcKey personalizeKeyRequest = new DeleteNfcKey(userId, dssn);
                Response deleteKeyResponse = personalizeKeyRequest.deleteKey();
                if (deleteKeyResponse.isSuccess()) {
                    // This token authorises the wallet-side removal in both branches below.
                    String token = ((DeleteNfcKeyBean) deleteKeyResponse.getResult()).getToken();

                    Response tokenResponse;
                    CardInfoRequest queryCardInfoRequest = new CardInfoRequest(appId, secretKey, deviceId);
                    Response response = queryCardInfoRequest.send();
                    // aid is read whenever a result object is present, whatever the code, and
                    // stays null otherwise; it is used only when the whole card is removed.
                    String aid = response.getResult() != null ? ((QueryCardInfoResult.Data) response.getResult()).aid : null;
                    int keyItemCount = 0;
                    // Code 2003 leaves keyItemCount at 0, so the flow falls through to removing
                    // the whole card; any other nonzero code stops the run here.
                    if (response.getCode() == 2003) {
                        // code 2003: no key items counted, the card itself is removed
                    } else if (response.getCode() != 0) {
                        callback.onResult(new NfcApiResponse(response.getCode(), response.getMessage()));
                        return;
                    } else {
                        keyItemCount = ((QueryCardInfoResult.Data) response.getResult()).keyItemCount;
                    }

                    // With more than one key item, only this key is removed and the card stays.
                    // For example, keyItemCount 2 takes this branch, while 1 or 0 falls through to
                    // the card deletion.
                    if (keyItemCount > 1) {
                        LogUtils.i(this, "删除钥匙");
                        TokenCardRequest request = new TokenCardRequest(appId, secretKey, deviceId, token);
                        tokenResponse = request.send();
                        // Uploads operation 2 with the dssn and 0 for success or 1 for failure,
                        // before the callback is answered.
                        new NfcResultUploader(userId, 2, dssn, tokenResponse.isSuccess() ? 0 : 1, Build.BRAND).upload();
                        callback.onResult(new NfcApiResponse(tokenResponse.isSuccess() ? 0 : tokenResponse.getCode(), tokenResponse.isSuccess() ? "delete nfc key success" : tokenResponse.getMessage()));
                        return;
                    }
                    LogUtils.i(this, "删除卡片");
                    // For the last key item, or when none was counted, the card itself is removed,
                    // identified by aid and authorised by the token.
                    AidTokenCardRequest aidTokenCardRequest = new AidTokenCardRequest(appId, secretKey, deviceId, aid, token);
                    Response cardResponse = aidTokenCardRequest.send();
                    new NfcResultUploader(userId, 2, dssn, cardResponse.isSuccess() ? 0 : 1, Build.BRAND).upload();
                    callback.onResult(new NfcApiResponse(cardResponse.isSuccess() ? 0 : cardResponse.getCode(), cardResponse.isSuccess() ? "delete nfc card success" : cardResponse.getMessage()));
                    return;
                }
                // Reached only when the delete command itself failed; its code and message pass
                // through unchanged.
                callback.onResult(new NfcApiResponse(deleteKeyResponse.getCode(), deleteKeyResponse.getMessage()));
            }
        });
        worker.start();
    }

}
