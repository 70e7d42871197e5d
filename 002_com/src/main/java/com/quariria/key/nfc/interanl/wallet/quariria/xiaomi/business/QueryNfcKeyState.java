/*
 * Fetches a vehicle's NFC car key state on a background thread. It reads the wallet device id,
 * asks the DK server for the key info tied to that vehicle and device, and returns that info to
 * the callback on a code-0 response. A failure in either lookup is passed back with that step's
 * code and message, and no key info is attached.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business;

import com.quariria.key.nfc.callback.QuaririaNfcCallback;
import com.quariria.key.nfc.callback.response.NfcApiResponse;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.dk.bean.NfcKeyInfo;
import com.quariria.key.nfc.interanl.dk.business.QueryNfcKeyInfoFromServer;
import com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.subbusiness.QueryDeviceInfo;

public class QueryNfcKeyState {

    private Thread thread;
    private final String vin;
    private final String keyCardType;
    private final String productId;
    private final String spId;

    public QueryNfcKeyState(String vin,
                            String keyCardType,
                            String productId,
                            String spId) {
        this.vin = vin;
        this.keyCardType = keyCardType;
        this.productId = productId;
        this.spId = spId;
    }

    /**
     * 获取卡片状态
     * <p>
     * 1、获取设备信息；
     * 2、通过服务器查询NFC车钥匙信息；
     * 3、返回查询结果。
     *
     * @param callback 查询结果回调
     */
    public void query(final QuaririaNfcCallback callback) {
        // A query while the previous one is still running throws. After that thread terminates,
        // the instance can run again.
        if (thread != null && thread.getState() != Thread.State.TERMINATED) {
            throw new IllegalStateException("Cannot execute task: the task is already running.");
        }
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                /*1、获取设备信息*/
                Response<String> queryDeviceInfoResponse = new QueryDeviceInfo(keyCardType,
                        productId,
                        spId).execute();

                if (queryDeviceInfoResponse.isSuccess()) {
                    final String deviceId = queryDeviceInfoResponse.getResult();

                    Response<NfcKeyInfo> queryNfcKeyInfoResponse = new QueryNfcKeyInfoFromServer(vin,
                            deviceId).execute();
                    // Within this branch isSuccess is false, so the ternaries always forward the
                    // server's code and message.
                    if (!queryNfcKeyInfoResponse.isSuccess()) {
                        callback.onResult(new NfcApiResponse(
                                queryNfcKeyInfoResponse.isSuccess() ? 0 : queryNfcKeyInfoResponse.getCode(),
                                queryNfcKeyInfoResponse.isSuccess() ? "success" : queryNfcKeyInfoResponse.getMessage()));
                        return;
                    }

                    NfcKeyInfo nfcKeyInfo = queryNfcKeyInfoResponse.getResult();
                    NfcApiResponse result = new NfcApiResponse(0, "query succeed");
                    // The server's key info rides on the success response unchanged, and the
                    // caller decides what state it means.
                    result.setKeyInfo(nfcKeyInfo);
                    callback.onResult(result);
                } else {
                    // The device id lookup failed, so the DK server is not queried.
                    callback.onResult(new NfcApiResponse(queryDeviceInfoResponse.getCode(),
                            queryDeviceInfoResponse.getMessage()));
                }
            }
        });
        thread.start();
    }
}
