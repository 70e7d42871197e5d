/*
 * Opens an NFC key for a vehicle on the SIM behind a mobile number, using a worker thread and
 * blocking steps that each report and stop on failure. It checks the card's ability and then asks
 * the server for existing key info, stopping with 20004 if a key is already there. Next it asks
 * whether the SIM has been carded before and sends the open request with type 1 or 2. It then
 * queries the result with operation "1" and tells the server the outcome, and the callback finally
 * gets 0, 20601 or a passed-through error. The simCardId from the card lookup keys every later
 * call.
 */
package com.quariria.key.nfc.interanl.sim.business;

import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.nfc.callback.QuaririaNfcCallback;
import com.quariria.key.nfc.callback.response.NfcApiResponse;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.constants.NfcParamsKey;
import com.quariria.key.nfc.interanl.dk.bean.NfcKeyInfo;
import com.quariria.key.nfc.interanl.dk.bean.SimCardInfo;
import com.quariria.key.nfc.interanl.dk.business.NFCResultNotifyDKServer;
import com.quariria.key.nfc.interanl.dk.business.QueryNfcKeyInfoFromServer;
import com.quariria.key.nfc.interanl.sim.business.subbusiness.ExecuteEnableSimNfcKey;
import com.quariria.key.nfc.interanl.sim.business.subbusiness.QuerySimCardInfo;
import com.quariria.key.nfc.interanl.sim.business.subbusiness.QuerySimHasCard;
import com.quariria.key.nfc.interanl.sim.business.subbusiness.QuerySimNfcKeyOperationResult;

import java.util.Map;

/**
 * @Description: 开通手机卡钥匙
 * 外部信息  mobileNo    vin
 */
public class EnableSimNfcKey {
    /**
     * Read from params under KEY_MOBILE_NO and KEY_VIN; either is null when absent.
     */
    private final String mobileNo;
    private final String vin;
    private Thread thread;


    public EnableSimNfcKey(Map<String, String> params) {
        this.mobileNo = params.get(NfcParamsKey.KEY_MOBILE_NO);
        this.vin = params.get(NfcParamsKey.KEY_VIN);
    }


    public void enableNFCKey(final QuaririaNfcCallback callback) {
        // Refuses a second start on the same instance while its earlier worker thread has not
        // terminated.
        if (thread != null && thread.getState() != Thread.State.TERMINATED) {
            throw new IllegalStateException(
                    "Cannot execute task: the task is already running.");
        }
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Response<SimCardInfo> simCardInfoResponse = new QuerySimCardInfo(mobileNo).execute();
                SimCardInfo simCardInfo = simCardInfoResponse.getResult();
                if (simCardInfoResponse.getCode() != 0) {
                    callback.onResult(new NfcApiResponse(simCardInfoResponse.getCode(), simCardInfoResponse.getMessage()));
                    return;
                }
                // Only ability "1" goes on; a null or other value gives 20600 before the server is
                // asked anything.
                if (!"1".equals(simCardInfo.getAbility())) {
                    callback.onResult(new NfcApiResponse(20600,
                            "当前SIM卡不支持开通NFC钥匙"));
                    return;
                }
                String simCardId = simCardInfoResponse.getResult().getSimCardId();
                //调用后台接口查询NFC钥匙信息
                Response<NfcKeyInfo> canAddNFCResponse = new QueryNfcKeyInfoFromServer(vin, simCardId).execute();
                // A failed server lookup passes its own code and message to the caller.
                if (!canAddNFCResponse.isSuccess()) {
                    callback.onResult(new NfcApiResponse(canAddNFCResponse.isSuccess() ? 0 : canAddNFCResponse.getCode(),
                            canAddNFCResponse.isSuccess() ? "success" : canAddNFCResponse.getMessage()));
                    return;
                }
                NfcKeyInfo queryResult = canAddNFCResponse.getResult();
                // An existing key stops the flow with NFC_KEY_IS_EXIST (20004) before any request
                // goes to the card.
                if (queryResult.hasNFCCard()) {
                    callback.onResult(new NfcApiResponse(20004));
                    return;
                }
                //查询当前SIM卡是否已开过卡
                Response<String> querySimHasCardResponse = new QuerySimHasCard(mobileNo).execute();
                if (!querySimHasCardResponse.isSuccess()) {
                    callback.onResult(new NfcApiResponse(querySimHasCardResponse.getCode(), querySimHasCardResponse.getMessage()));
                    return;
                }
                // Only the exact string "1" counts as already carded; null or any other value
                // leads to open type 1, while "1" leads to type 2.
                boolean isDoorHadCard = "1".equals(querySimHasCardResponse.getResult());

                LogUtils.i(this, isDoorHadCard ? "当前设备已开过卡，增加车钥匙" : "执行开卡操作");

                //开卡类型：1- 未开过卡 2- 开过卡
                Response<Boolean> executeResult = new ExecuteEnableSimNfcKey(vin, mobileNo, isDoorHadCard ? 2 : 1, simCardId).execute();
                // A failed open request returns here, so neither the result query nor the server
                // notification happens.
                if (!executeResult.isSuccess()) {
                    callback.onResult(new NfcApiResponse(executeResult.getCode(), executeResult.getMessage()));
                    return;
                }

                //查询开卡结果
                Response<Boolean> queryEnableResult = new QuerySimNfcKeyOperationResult(vin, "1", simCardId).execute();

                //汇报开卡结果
                new NFCResultNotifyDKServer(vin, 1, simCardId, queryEnableResult.isSuccess() ? 0 : 1, "sim").execute();

                // The notification above runs before this check with operation type 1 and status 0
                // or 1, so the server hears of a failed query too; its own response is ignored.
                if (!queryEnableResult.isSuccess()) {
                    callback.onResult(new NfcApiResponse(queryEnableResult.getCode(), queryEnableResult.getMessage()));
                    return;
                }
                // A successful query can still carry false: result true gives 0 and the success
                // text, false gives 20601 and the failure text.
                callback.onResult(new NfcApiResponse(queryEnableResult.getResult() ? 0 : 20601,
                        queryEnableResult.getResult() ? "Sim NFC钥匙开通成功" : "Sim NFC钥匙开通失败"));

            }
        });
        thread.start();
    }

}
