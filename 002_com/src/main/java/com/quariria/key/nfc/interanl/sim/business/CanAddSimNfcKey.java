/*
 * Decides on a background thread whether the SIM behind a mobile number can take an NFC key. It
 * fetches the card info and passes any lookup error code and message through. Otherwise it reports
 * 0 when ability is "1" and 20600 for any other value.
 */
package com.quariria.key.nfc.interanl.sim.business;

import com.google.gson.Gson;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.nfc.callback.QuaririaNfcCallback;
import com.quariria.key.nfc.callback.response.NfcApiResponse;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.constants.NfcParamsKey;
import com.quariria.key.nfc.interanl.dk.bean.SimCardInfo;
import com.quariria.key.nfc.interanl.sim.business.subbusiness.QuerySimCardInfo;

import java.util.Map;

/**
 * @Description: 判断手机卡的服务的可用性
 */

public class CanAddSimNfcKey {
    /**
     * Read once from params under KEY_MOBILE_NO; a missing entry leaves it null and it is handed
     * to QuerySimCardInfo as is.
     */
    private final String mobileNo;
    private Thread thread;

    public CanAddSimNfcKey(Map<String, String> params) {
        this.mobileNo = params.get(NfcParamsKey.KEY_MOBILE_NO);
    }

    public void queryCanAddCard(final QuaririaNfcCallback callback) {
        // Refuses a second start on the same instance until the earlier worker thread has
        // terminated.
        if (thread != null && thread.getState() != Thread.State.TERMINATED) {
            throw new IllegalStateException(
                    "Cannot execute task: the task is already running.");
        }
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                //1.查卡信息
                Response<SimCardInfo> querySimCardResponse = new QuerySimCardInfo(mobileNo).execute();
                LogUtils.i(this, "CanAddSimNFCKey 查询结果：" + new Gson().toJson(querySimCardResponse));
                SimCardInfo simCardInfo = querySimCardResponse.getResult();
                // Any nonzero lookup code ends the check before the card info is used.
                if (querySimCardResponse.getCode() != 0) {
                    callback.onResult(new NfcApiResponse(querySimCardResponse.getCode(), querySimCardResponse.getMessage()));
                    return;
                }
                // Putting the literal first makes a null ability count as unsupported instead of
                // throwing.
                if (!"1".equals(simCardInfo.getAbility())) {
                    callback.onResult(new NfcApiResponse(20600,
                            "当前SIM卡不支持开通NFC钥匙"));
                    return;
                }
                callback.onResult(new NfcApiResponse(0, "当前SIM卡支持开通NFC钥匙"));
            }
        });
        thread.start();
    }
}
