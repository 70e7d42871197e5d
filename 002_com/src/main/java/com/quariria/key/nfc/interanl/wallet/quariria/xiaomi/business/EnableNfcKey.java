/*
 * Adds a vehicle's NFC car key to this device on a background thread. The run signs in to the
 * wallet, checks that the terminal may add a key, gets the wallet device id and confirms with the
 * DK server that no NFC key exists yet. It then checks whether a card with an AID is already
 * present and requests a personalization token of type 2 when a card is present or type 1 when
 * none is. The token either runs key commands on the existing card or issues a new card. The
 * outcome goes to the DK server and then to the callback, and any failed step ends the run with
 * its own code and message.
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
import com.quariria.key.nfc.interanl.dk.business.NFCResultNotifyDKServer;
import com.quariria.key.nfc.interanl.dk.business.QueryNfcKeyInfoFromServer;
import com.quariria.key.nfc.interanl.dk.business.RequestPersonalizeFromServer;
import com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.subbusiness.ExecuteCommands;
import com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.subbusiness.IssueNfcCard;
import com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.subbusiness.LoginWallet;
import com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.subbusiness.QueryCanAddCard;
import com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.subbusiness.QueryCardInfo;
import com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.subbusiness.QueryDeviceInfo;
import com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.walletapi.result.QueryCardInfoResult;

public class EnableNfcKey {
    private Thread thread;
    private final String vin;
    private final String keyCardType;
    private final String productId;
    private final String spId;

    public EnableNfcKey(String vin,
                        String keyCardType,
                        String productId,
                        String spId) {
        this.vin = vin;
        this.keyCardType = keyCardType;
        this.productId = productId;
        this.spId = spId;
    }

    /**
     * NFC车钥匙启用，卡片根据实际情况判断
     * <p>
     * 1、登钱包；
     * 2、检查终端是否允许添加车钥匙；
     * 3、获取设备号、车钥匙查询；
     * 4、查询卡片信息，判断卡片是否存在；
     * 5、向服务器请求个人化token，卡片不存在则用token开卡，存在则用token开车钥匙；
     * 6、将开卡、开钥匙结果通知DK服务器；
     *
     * @param callback 业务结果回调
     */
    public void enableNFCKey(final QuaririaNfcCallback callback) {
        // Overlapping calls on one instance throw, while a terminated previous thread allows a new
        // run.
        if (thread != null && thread.getState() != Thread.State.TERMINATED) {
            throw new IllegalStateException("Cannot execute task: the task is already running.");
        }
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                /*1、登钱包*/
                Response<Object> loginWalletResponse = new LoginWallet(keyCardType, productId, spId).execute();

                // Login comes first, and a failure stops the run before any other wallet or server
                // call.
                if (!loginWalletResponse.isSuccess()) {
                    callback.onResult(new NfcApiResponse(loginWalletResponse.getCode(), loginWalletResponse.getMessage()));
                    return;
                }

                /*2、检查终端是否允许添加车钥匙*/
                Response<Object> queryCanAddResponse = new QueryCanAddCard(keyCardType, productId, spId).execute();

                // The raw code is checked here rather than isSuccess. Any value but 0 is passed
                // back unchanged and stops the run.
                if (queryCanAddResponse.getCode() != 0) {
                    callback.onResult(new NfcApiResponse(queryCanAddResponse.getCode(), queryCanAddResponse.getMessage()));
                    return;
                }

                /*3、获取设备号、车钥匙查询*/
                Response<String> queryDeviceInfoResponse = new QueryDeviceInfo(keyCardType,
                        productId,
                        spId).execute();

                if (queryDeviceInfoResponse.isSuccess()) {
                    final String deviceId = queryDeviceInfoResponse.getResult();

                    //向服务器查询是否可以添加
                    Response<NfcKeyInfo> queryNfcKeyInfoResponse = new QueryNfcKeyInfoFromServer(vin,
                            deviceId).execute();
                    // isSuccess is false in this branch, so the ternaries always pass on the
                    // server's code and message.
                    if (!queryNfcKeyInfoResponse.isSuccess()) {
                        callback.onResult(new NfcApiResponse(
                                queryNfcKeyInfoResponse.isSuccess() ? 0 : queryNfcKeyInfoResponse.getCode(),
                                queryNfcKeyInfoResponse.isSuccess() ? "success" : queryNfcKeyInfoResponse.getMessage()));
                        return;
                    }

                    NfcKeyInfo nfcKeyInfo = queryNfcKeyInfoResponse.getResult();

                    //如果有NFC车钥匙返回错误码
                    if (nfcKeyInfo.hasNFCCard()) {
                        // If an NFC key is already on record, the run ends with 20004 before the
                        // card is queried or a token is requested.
                        callback.onResult(new NfcApiResponse(20004));
                        return;
                    }

                    /*4、获取卡片相关信息*/
                    Response<QueryCardInfoResult.Data> queryCardInfoResponse = new QueryCardInfo(
                            keyCardType,
                            productId,
                            spId
                    ).execute();

                    boolean hasAID;
                    // Code 2003 means no card, and any code other than 2003 or 0 is reported and
                    // ends the run. With code 0, the card counts as present only when aid is
                    // non-empty, so code 0 with an empty aid gives hasAID false, the same as 2003.
                    if (queryCardInfoResponse.getCode() == 2003) {
                        hasAID = false;
                    } else if (queryCardInfoResponse.getCode() == 0) {
                        hasAID = !TextUtils.isEmpty(queryCardInfoResponse.getResult().aid);
                    } else {
                        callback.onResult(new NfcApiResponse(queryCardInfoResponse.getCode(), queryCardInfoResponse.getMessage()));
                        return;
                    }

                    /*5、向服务器请求个人化token*/
                    Response<PersonalizedKeyBean> personalizeTokenResponse = new RequestPersonalizeFromServer(vin,
                            null,
                            hasAID ? 2 : 1,
                            null,
                            deviceId).execute();

                    // The token was requested with type 2 when hasAID is true and type 1
                    // otherwise, and the same hasAID flag picks the wallet action below.
                    if (personalizeTokenResponse.isSuccess()) {
                        PersonalizedKeyBean personalizedKeyBean = personalizeTokenResponse.getResult();
                        String token = personalizedKeyBean.getToken();

                        /*6.1、卡片已经申请，表示添加车钥匙*/
                        if (hasAID) {
                            // When a card already exists, the token's commands run on it and no
                            // new card is issued.
                            LogUtils.i(this, "卡片已存在，执行车钥匙操作");
                            Response<Object> executeCommands = new ExecuteCommands(keyCardType,
                                    productId,
                                    spId,
                                    token).execute();

                            // The result is reported with action 1 and a value of 0 or 1 before
                            // the callback fires. The notification's own response is ignored.
                            new NFCResultNotifyDKServer(vin,
                                    1,
                                    deviceId,
                                    executeCommands.isSuccess() ? 0 : 1,
                                    Build.BRAND)
                                    .execute();

                            //返回添加结果
                            callback.onResult(new NfcApiResponse(
                                    executeCommands.isSuccess() ? 0 : executeCommands.getCode(),
                                    executeCommands.isSuccess() ? "enable nfc key success" : executeCommands.getMessage()));
                        } else {
                            /*6.2、卡片未申请，需要开卡*/
                            LogUtils.i(this, "卡片不存在，执行开卡操作");

                            // When there is no card yet, one is issued with the token.
                            Response<Object> issueNfcCard = new IssueNfcCard(keyCardType,
                                    productId,
                                    spId,
                                    token).execute();

                            // This sends the same notification as the key path, carrying the
                            // outcome of issuing the card.
                            new NFCResultNotifyDKServer(vin,
                                    1,
                                    deviceId,
                                    issueNfcCard.isSuccess() ? 0 : 1,
                                    Build.BRAND)
                                    .execute();

                            //返回添加结果
                            callback.onResult(new NfcApiResponse(
                                    issueNfcCard.isSuccess() ? 0 : issueNfcCard.getCode(),
                                    issueNfcCard.isSuccess() ? "enable nfc key success" : issueNfcCard.getMessage()));
                        }
                    } else {
                        // The token request failed, so neither ExecuteCommands nor IssueNfcCard
                        // runs.
                        callback.onResult(new NfcApiResponse(personalizeTokenResponse.getCode(),
                                personalizeTokenResponse.getMessage()));
                    }
                } else {
                    // The device id lookup failed after login and the add check, so the DK server
                    // is not contacted.
                    callback.onResult(new NfcApiResponse(queryDeviceInfoResponse.getCode(),
                            queryDeviceInfoResponse.getMessage()));
                }
            }
        });
        thread.start();

    }
}
