/*
 * Removes a vehicle's NFC car key from this device on a background thread. The run looks up the
 * wallet device id, asks the DK server for the key info and a delete token, and reads the card's
 * key count. It then either removes just the key with wallet commands or deletes the whole card,
 * and reports the outcome to the DK server and then to the caller's callback. A failure at any
 * step ends the run early with that step's code and message, so each branch reaches the callback
 * once.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business;

import android.os.Build;

import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.nfc.callback.QuaririaNfcCallback;
import com.quariria.key.nfc.callback.response.NfcApiResponse;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.dk.bean.DeleteNfcKeyBean;
import com.quariria.key.nfc.interanl.dk.bean.NfcKeyInfo;
import com.quariria.key.nfc.interanl.dk.business.NFCResultNotifyDKServer;
import com.quariria.key.nfc.interanl.dk.business.QueryDeleteTokenFromServer;
import com.quariria.key.nfc.interanl.dk.business.QueryNfcKeyInfoFromServer;
import com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.subbusiness.DeleteNfcCard;
import com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.subbusiness.ExecuteCommands;
import com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.subbusiness.QueryCardInfo;
import com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.subbusiness.QueryDeviceInfo;
import com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.walletapi.result.QueryCardInfoResult;

public class DeleteNfcKey {
    /**
     * Holds the last worker thread, which is used only to refuse overlapping delete calls on the
     * same instance.
     */
    private Thread thread;
    private final String vin;
    private final String keyCardType;
    private final String productId;
    private final String spId;

    public DeleteNfcKey(String vin,
                        String keyCardType,
                        String productId,
                        String spId) {
        this.vin = vin;
        this.keyCardType = keyCardType;
        this.productId = productId;
        this.spId = spId;
    }

    /**
     * NFC车钥匙删除，卡片或者车钥匙根据车辆钥匙数量进行判断
     * <p>
     * 1、获取设备号、车钥匙查询，如果查询成功，则判断是否有NFC车钥匙；
     * 2、如果有NFC车钥匙且卡片内钥匙不多于一把时，则删除卡片；
     * 3、如果有NFC车钥匙且钥匙余多把时，则删除终端车钥匙；
     * 4、将删除结果通知DK服务器
     *
     * @param callback 业务回调
     */
    public void delete(QuaririaNfcCallback callback) {
        // A call while the previous delete is still running throws IllegalStateException. Once
        // that thread has terminated, the instance can be reused.
        if (thread != null && thread.getState() != Thread.State.TERMINATED) {
            throw new IllegalStateException("Cannot execute task: the task is already running.");
        }
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                /*1、获取设备号、车钥匙查询，如果查询成功，则判断是否有NFC车钥匙*/
                Response<String> queryDeviceInfoResponse = new QueryDeviceInfo(keyCardType,
                        productId,
                        spId).execute();

                if (queryDeviceInfoResponse.isSuccess()) {
                    // The device id is passed to both server requests and to the result
                    // notification.
                    String deviceId = queryDeviceInfoResponse.getResult();

                    //向服务器查询车钥匙信息
                    Response<NfcKeyInfo> queryNfcKeyInfoResponse = new QueryNfcKeyInfoFromServer(vin,
                            deviceId).execute();
                    // isSuccess is false inside this branch, so both ternaries always forward the
                    // server's own code and message.
                    if (!queryNfcKeyInfoResponse.isSuccess()) {
                        callback.onResult(new NfcApiResponse(
                                queryNfcKeyInfoResponse.isSuccess() ? 0 : queryNfcKeyInfoResponse.getCode(),
                                queryNfcKeyInfoResponse.isSuccess() ? "success" : queryNfcKeyInfoResponse.getMessage()));
                        return;
                    }

                    NfcKeyInfo nfcKeyInfo = queryNfcKeyInfoResponse.getResult();

                    //如果没有NFC车钥匙返回错误码
                    if (nfcKeyInfo.noNFCCard()) {
                        // If the server reports no NFC key, the run ends with 20008 before a token
                        // is requested or the card is touched.
                        callback.onResult(new NfcApiResponse(20008));
                        return;
                    }

                    Response<DeleteNfcKeyBean> queryDeleteTokenResponse = new QueryDeleteTokenFromServer(vin,
                            deviceId).execute();
                    if (queryDeleteTokenResponse.isSuccess()) {
                        // The token is handed to whichever wallet delete runs below.
                        String token = queryDeleteTokenResponse.getResult().getToken();

                        //获取卡片信息
                        Response<QueryCardInfoResult.Data> queryCardInfoResponse = new QueryCardInfo(
                                keyCardType,
                                productId,
                                spId
                        ).execute();

                        // The aid is read before the code check, so it stays null when the query
                        // returns no result, and the card-delete path receives it as is.
                        String aid = queryCardInfoResponse.getResult() != null ? queryCardInfoResponse.getResult().aid : null;
                        int keyItemCount = 0;
                        // Code 2003 is handled as a card with zero keys and falls through to
                        // deleting the card. Code 0 takes the count from the result, and any other
                        // code is reported and stops the run.
                        if (queryCardInfoResponse.getCode() == 2003) {
                            keyItemCount = 0;
                        } else if (queryCardInfoResponse.getCode() == 0) {
                            keyItemCount = queryCardInfoResponse.getResult().keyItemCount;
                        } else {
                            callback.onResult(new NfcApiResponse(queryCardInfoResponse.getCode(),
                                    queryCardInfoResponse.getMessage()));
                            return;
                        }

                        // Worked cases: with 3 keys on the card, ExecuteCommands removes only this
                        // key and keeps the card. With 1 key, 0 keys or code 2003, the run goes to
                        // DeleteNfcCard instead.
                        if (keyItemCount > 1) {
                            LogUtils.i(this, "删除钥匙");
                            Response<Object> executeCommands = new ExecuteCommands(keyCardType,
                                    productId,
                                    spId,
                                    token).execute();

                            // The DK server is told before the callback, with action 2 and a
                            // result of 0 on success or 1 on failure. Its own response is not
                            // checked, so it does not change what the caller sees.
                            new NFCResultNotifyDKServer(vin,
                                    2,
                                    deviceId,
                                    executeCommands.isSuccess() ? 0 : 1,
                                    Build.BRAND)
                                    .execute();

                            //返回删除结果
                            callback.onResult(new NfcApiResponse(
                                    executeCommands.isSuccess() ? 0 : executeCommands.getCode(),
                                    executeCommands.isSuccess() ? "delete nfc key success" : executeCommands.getMessage()));
                        } else {
                            LogUtils.i(this, "删除卡片");
                            Response<Object> deleteCard = new DeleteNfcCard(keyCardType,
                                    productId,
                                    spId,
                                    aid,
                                    token).execute();

                            // This sends the same notification as the key path, reporting the
                            // outcome of the card deletion.
                            new NFCResultNotifyDKServer(vin,
                                    2,
                                    deviceId,
                                    deleteCard.isSuccess() ? 0 : 1,
                                    Build.BRAND)
                                    .execute();

                            //返回删除结果
                            callback.onResult(new NfcApiResponse(
                                    deleteCard.isSuccess() ? 0 : deleteCard.getCode(),
                                    deleteCard.isSuccess() ? "delete nfc card success" : deleteCard.getMessage()));
                        }
                    } else {
                        // Without a delete token nothing on the card changes, and the server's
                        // code and message go straight to the caller.
                        callback.onResult(new NfcApiResponse(queryDeleteTokenResponse.getCode(),
                                queryDeleteTokenResponse.getMessage()));
                    }


                } else {
                    // The device id lookup failed, so neither server request is made.
                    callback.onResult(new NfcApiResponse(queryDeviceInfoResponse.getCode(),
                            queryDeviceInfoResponse.getMessage()));
                }
            }
        });
        thread.start();
    }

}
