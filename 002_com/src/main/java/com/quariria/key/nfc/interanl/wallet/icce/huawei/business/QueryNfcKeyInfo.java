/*
 * Fetches the server's NFC key record for a vehicle on this device and passes it to the callback,
 * on a background thread. The wallet can-add check and the device id lookup run first. A failure
 * there or in the server query is reported with that step's code and message. On success the
 * response has code 0, the message "query succeed" and the key info attached through setKeyInfo.
 */
package com.quariria.key.nfc.interanl.wallet.icce.huawei.business;

import com.quariria.key.nfc.callback.QuaririaNfcCallback;
import com.quariria.key.nfc.callback.response.NfcApiResponse;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.dk.bean.NfcKeyInfo;
import com.quariria.key.nfc.interanl.dk.business.QueryNfcKeyInfoFromServer;
import com.quariria.key.nfc.interanl.wallet.icce.huawei.business.subbusiness.CanAddPass;
import com.quariria.key.nfc.interanl.wallet.icce.huawei.business.subbusiness.QueryDeviceId;

public class QueryNfcKeyInfo {
    private Thread thread;
    private final String vin;
    private final String appId;
    private final String passType;


    public QueryNfcKeyInfo(String vin, String appId, String passType) {
        this.vin = vin;
        this.appId = appId;
        this.passType = passType;
    }

    public void query(QuaririaNfcCallback callback){
        // If the earlier thread is still alive, the call throws instead of starting a second
        // query.
        if (thread != null && thread.getState() != Thread.State.TERMINATED) {
            throw new IllegalStateException("Cannot execute task: the task is already running.");
        }
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // A failed can-add check ends the query before the device id or the server are
                // asked.
                Response<Object> canAddResponse = new CanAddPass(appId, passType).execute();
                if (!canAddResponse.isSuccess()){
                    //不能添加
                   callback.onResult(new NfcApiResponse(canAddResponse.getCode(), canAddResponse.getMessage()));
                   return;
                }

                Response<String> queryDeviceResponse = new QueryDeviceId(appId).execute();
                if (queryDeviceResponse.isSuccess()){
                    String deviceId = queryDeviceResponse.getResult();

                    // Key info is looked up by the vin together with the device id from the step
                    // above.
                    Response<NfcKeyInfo> canAddNFCResponse = new QueryNfcKeyInfoFromServer(vin, deviceId).execute();

                    if (!canAddNFCResponse.isSuccess()){
                        callback.onResult(new NfcApiResponse(canAddNFCResponse.isSuccess()?0: canAddNFCResponse.getCode(), canAddNFCResponse.isSuccess()?"success":canAddNFCResponse.getMessage()));
                        return;
                    }
                    NfcKeyInfo queryResult = canAddNFCResponse.getResult();
                    // The key info is returned whether or not it records a card. The enable and
                    // delete flows stop on hasNFCCard and noNFCCard instead.
                    NfcApiResponse response = new NfcApiResponse(0, "query succeed");
                    response.setKeyInfo(queryResult);
                    callback.onResult(response);
                }else {
                    callback.onResult(new NfcApiResponse(queryDeviceResponse.getCode(), queryDeviceResponse.getMessage()));
                }
            }
        });
        thread.start();
    }
}
