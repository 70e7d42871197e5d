/*
 * Adds the user's NFC car key to the wallet on a background thread. It runs the basic card and
 * issue card requests, gets the dssn from card status, and checks via key info that no key exists
 * yet. A card-info lookup then decides whether a card must be opened first. The personalize
 * command produces a token that goes either to the card-opening request or to the request that
 * adds a key to an existing card, and the outcome is uploaded and passed to the callback. Any
 * failing step ends the run with its code and message.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business;

import android.os.Build;
import android.text.TextUtils;

import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.nfc.callback.QuaririaNfcCallback;
import com.quariria.key.nfc.callback.response.NfcApiResponse;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.dk.bean.NfcKeyInfo;
import com.quariria.key.nfc.interanl.dk.bean.PersonalizedKeyBean;
import com.quariria.key.nfc.interanl.dk.command.KeyInfoQuery;
import com.quariria.key.nfc.interanl.dk.command.NfcResultUploader;
import com.quariria.key.nfc.interanl.dk.command.PersonalizeKeyRequest;
import com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.request.BasicCardRequest;
import com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.request.CardStatusRequest;
import com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.request.IssueCardRequest;
import com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.request.TokenCardRequest;
import com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.request.TokenRequest2;
import com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.request.CardInfoRequest;
import com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.walletapi.result.QueryCardInfoResult;

public final class EnableNfcKeyTask {
    private final String appId;
    private final String deviceId;
    private final String secretKey;
    private final String userId;
    private Thread worker;

    public EnableNfcKeyTask(String userId, String appId, String secretKey, String deviceId) {
        this.userId = userId;
        this.appId = appId;
        this.secretKey = secretKey;
        this.deviceId = deviceId;
    }

    /**
     * Throws IllegalStateException while the previous worker is alive, as the other tasks do.
     * Results arrive on the worker thread, once on each path that returns normally.
     */
    public final void enableNfcKey(final QuaririaNfcCallback callback) {
        if (worker != null && worker.getState()
                != Thread.State.TERMINATED) {
            throw new IllegalStateException(
                    "Cannot execute task: the task is already running."
            );
        }

        worker = new Thread(new Runnable() {
            @Override
            public void run() {

                // The basic card and issue card requests must both succeed before any key lookup;
                // either failure ends the run with that request's code and message.
                BasicCardRequest basicCardRequest = new BasicCardRequest(appId, secretKey, deviceId);
                Response basicCardResponse = basicCardRequest.send();
                if (!basicCardResponse.isSuccess()) {
                    callback.onResult(new NfcApiResponse(basicCardResponse.getCode(), basicCardResponse.getMessage()));
                    return;
                }

                IssueCardRequest bindCardRequest = new IssueCardRequest(appId, secretKey, deviceId);
                Response bindCardResult = bindCardRequest.send();
                // Success here is judged by code 0 rather than by isSuccess().
                if (bindCardResult.getCode() != 0) {
                    callback.onResult(new NfcApiResponse(bindCardResult.getCode(), bindCardResult.getMessage()));
                    return;
                }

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
                // An existing key ends the run with 20004, so a second key is not issued for the
                // same dssn.
                if (nfcKeyInfo.hasNFCCard()) {
                    callback.onResult(new NfcApiResponse(20004));
                    return;
                }

                CardInfoRequest queryCardInfoRequest = new CardInfoRequest(appId, secretKey, deviceId);
                Response cardInfoResponse = queryCardInfoRequest.send();
                // isFirstAddKey stays true when the card lookup answers 2003 or returns an empty
                // aid; only a non-empty aid marks the card as existing. For example, aid "" keeps
                // it true, which gives key type 1 and card opening, while any non-empty aid gives
                // type 2.
                boolean isFirstAddKey = true;
                if (cardInfoResponse.getCode() == 2003) {
                    // code 2003: treated as no card present yet
                } else if (cardInfoResponse.getCode() != 0) {
                    callback.onResult(new NfcApiResponse(cardInfoResponse.getCode(), cardInfoResponse.getMessage()));
                    return;
                } else if (!TextUtils.isEmpty(((QueryCardInfoResult.Data) cardInfoResponse.getResult()).aid)) {
                    isFirstAddKey = false;
                }

                // The third argument is 1 for a first key and 2 when the card already exists.
                PersonalizeKeyRequest personalizeKeyRequest = new PersonalizeKeyRequest(userId, null, isFirstAddKey ? 1 : 2, null, dssn);
                Response personalizeKeyResponse = personalizeKeyRequest.query();
                if (personalizeKeyResponse.isSuccess()) {
                    String token = ((PersonalizedKeyBean) personalizeKeyResponse.getResult()).getToken();
                    // Without a card, the token goes to TokenRequest2, which the log marks as
                    // opening the card; otherwise TokenCardRequest adds the key to the existing
                    // card.
                    if (isFirstAddKey) {
                        Response tokenResponse;
                        LogUtils.i(this, "卡片不存在，执行开卡操作");
                        TokenRequest2 tokenRequest2 = new TokenRequest2(appId, secretKey, deviceId, token);
                        tokenResponse = tokenRequest2.send();
                        // Uploads operation 1 with the dssn and 0 for success or 1 for failure,
                        // before answering the callback; both branches upload the same values.
                        new NfcResultUploader(userId, 1, dssn, tokenResponse.isSuccess() ? 0 : 1, Build.BRAND).upload();
                        callback.onResult(new NfcApiResponse(tokenResponse.isSuccess() ? 0 : tokenResponse.getCode(), tokenResponse.isSuccess() ? "enable nfc key success" : tokenResponse.getMessage()));
                        return;
                    }
                    LogUtils.i(this, "卡片已存在，执行车钥匙操作");
                    TokenCardRequest tokenCardRequest = new TokenCardRequest(appId, secretKey, deviceId, token);
                    Response tokenCardResponse = tokenCardRequest.send();
                    new NfcResultUploader(userId, 1, dssn, tokenCardResponse.isSuccess() ? 0 : 1, Build.BRAND).upload();
                    callback.onResult(new NfcApiResponse(tokenCardResponse.isSuccess() ? 0 : tokenCardResponse.getCode(), tokenCardResponse.isSuccess() ? "enable nfc key success" : tokenCardResponse.getMessage()));
                    return;
                }
                // Reached only when personalization fails; its code and message pass through
                // unchanged.
                callback.onResult(new NfcApiResponse(personalizeKeyResponse.getCode(), personalizeKeyResponse.getMessage()));
                return;
            }
        });
        worker.start();
    }

}
