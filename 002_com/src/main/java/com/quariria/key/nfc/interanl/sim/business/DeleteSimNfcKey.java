/*
 * Removes a vehicle's SIM NFC key on a worker thread through a chain of blocking steps, each of
 * which reports and stops on failure. The steps are: check that the SIM card supports keys, ask
 * the server whether a key exists for this VIN and card, trigger the deletion, query the operation
 * result, tell the server the outcome, then answer the callback. The simCardId found in the first
 * step keys every later call. Outcomes are a passed-through error, 20600 for an unsupported card,
 * 20008 when there is no key, 0 for a confirmed deletion and 20602 when the result reports it did
 * not delete.
 */
package com.quariria.key.nfc.interanl.sim.business;

import com.quariria.key.nfc.callback.QuaririaNfcCallback;
import com.quariria.key.nfc.callback.response.NfcApiResponse;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.constants.NfcParamsKey;
import com.quariria.key.nfc.interanl.dk.bean.NfcKeyInfo;
import com.quariria.key.nfc.interanl.dk.bean.SimCardInfo;
import com.quariria.key.nfc.interanl.dk.business.NFCResultNotifyDKServer;
import com.quariria.key.nfc.interanl.dk.business.QueryNfcKeyInfoFromServer;
import com.quariria.key.nfc.interanl.sim.business.subbusiness.ExecuteDeleteSimNfcKey;
import com.quariria.key.nfc.interanl.sim.business.subbusiness.QuerySimCardInfo;
import com.quariria.key.nfc.interanl.sim.business.subbusiness.QuerySimNfcKeyOperationResult;

import java.util.Map;

/**
 * @Description: 删除手机卡钥匙
 * 外部输入:callback mobileNo vin
 *
 */

public class DeleteSimNfcKey {
    /**
     * Both inputs come from params under KEY_MOBILE_NO and KEY_VIN and are null when absent.
     */
    private final String mobileNo;
    private final String vin;
    private Thread thread;

    public DeleteSimNfcKey(Map<String, String> params) {
        this.mobileNo = params.get(NfcParamsKey.KEY_MOBILE_NO);
        this.vin = params.get(NfcParamsKey.KEY_VIN);

    }

    public void delete(final QuaririaNfcCallback callback) {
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
                // The deletion needs the same ability "1" as enabling, so an unsupported card
                // stops with 20600 before any server call.
                if (!"1".equals(simCardInfo.getAbility())) {
                    callback.onResult(new NfcApiResponse(20600,
                            "当前SIM卡不支持开通NFC钥匙"));
                    return;
                }
                // This id from the card lookup ties together the server query, the delete request,
                // the result query and the notification.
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
                // With no key on the server there is nothing to delete, which is reported as
                // NOW_DEVICE_NOT_ENABLE_NFC_KEY (20008).
                if (queryResult.noNFCCard()) {
                    callback.onResult(new NfcApiResponse(20008));
                    return;
                }

                // A failed delete request returns before any result query or server notification.
                Response<Boolean> deleteSimNfcKeyResult = new ExecuteDeleteSimNfcKey(vin, mobileNo, simCardId).execute();
                //case-->删除未触发的场景
                if (!deleteSimNfcKeyResult.isSuccess()) {
                    callback.onResult(new NfcApiResponse(deleteSimNfcKeyResult.getCode(), deleteSimNfcKeyResult.getMessage()));
                    return;
                }
                //查询删除结果
                Response<Boolean> querySimNfcKeyOperateResult = new QuerySimNfcKeyOperationResult(vin, "2", simCardId).execute();
                //汇报删除结果
                new NFCResultNotifyDKServer(vin, 2, simCardId, querySimNfcKeyOperateResult.isSuccess() ? 0 : 1, "sim").execute();
                // The notification above runs before this check, so the server also hears of a
                // failed result query, as status 1. Its operation type 2 matches the "2" given to
                // the query, and its own response is ignored.
                if (!querySimNfcKeyOperateResult.isSuccess()) {
                    callback.onResult(new NfcApiResponse(querySimNfcKeyOperateResult.getCode(), querySimNfcKeyOperateResult.getMessage()));
                    return;
                }
                // A successful query can still carry false: result true gives code 0 and the
                // success text, false gives 20602 and the failure text.
                callback.onResult(new NfcApiResponse(querySimNfcKeyOperateResult.getResult() ? 0 : 20602,
                        querySimNfcKeyOperateResult.getResult() ? "Sim NFC钥匙删除成功" : "Sim NFC钥匙删除失败"));

            }
        });
        thread.start();
    }

}
