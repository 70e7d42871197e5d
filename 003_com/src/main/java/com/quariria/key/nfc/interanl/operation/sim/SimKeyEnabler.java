/*
 * Opens a SIM NFC key for a vehicle by chaining remote steps on a worker thread. The steps are a
 * SIM capability lookup, a key-state lookup for the VIN and card, a check whether this number
 * already had a card opened, the personalization request, then polling and uploading the outcome.
 * Every failing step reports its own code and stops, so one result is reported per run. The flow
 * mirrors SimKeyDeleter but rejects an existing key instead of requiring one.
 */
package com.quariria.key.nfc.interanl.operation.sim;

import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.nfc.callback.QuaririaNfcCallback;
import com.quariria.key.nfc.callback.response.NfcApiResponse;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.dk.bean.NfcKeyInfo;
import com.quariria.key.nfc.interanl.dk.bean.SimCardInfo;
import com.quariria.key.nfc.interanl.dk.command.KeyInfoQuery;
import com.quariria.key.nfc.interanl.dk.command.NfcResultUploader;
import com.quariria.key.nfc.interanl.sim.PersonalizationSender;
import com.quariria.key.nfc.interanl.sim.SimHasCardQuery;
import com.quariria.key.nfc.interanl.sim.SimInfoQuery;
import com.quariria.key.nfc.interanl.sim.SimOperationPoller;
import com.quariria.key.nfc.interanl.params.ParamKeys;

import java.util.Map;

/**
 * <p>Title:SimKeyEnabler</p>
 * <p>Description: Sim卡开通功能</p>
 */

public final class SimKeyEnabler {

    private final String mobileNo;
    private final String vin;
    /**
     * Last started worker; a second enable on the same instance throws while it is alive.
     */
    private Thread enableThread;

    public SimKeyEnabler(final Map<String, String> param) {
        mobileNo = param.get(ParamKeys.mobileNoKey);
        vin = param.get(ParamKeys.vinKey);
    }

    public void enable(final QuaririaNfcCallback callback) {
        if (enableThread != null && enableThread.getState() != Thread.State.TERMINATED) {
            throw new IllegalStateException("Cannot execute task: the task is already running.");
        }
        enableThread = new Thread(new Runnable() {
            @Override
            public void run() {

                NfcApiResponse nfcResponse;

                //NFC能力查询
                SimInfoQuery infoQuery = new SimInfoQuery(mobileNo);
                Response<SimCardInfo> infoResponse = infoQuery.querySimInfo();
                SimCardInfo simCardInfo = infoResponse.getResult();
                // Stops on a failed SIM lookup, so simCardInfo is relied on only when the code is
                // 0.
                if (infoResponse.getCode() != 0) {
                    nfcResponse = new NfcApiResponse(infoResponse.getCode(), infoResponse.getMessage());
                    callback.onResult(nfcResponse);
                    return;
                }
                if (!"1".equals(simCardInfo.getAbility())) {
                    nfcResponse = new NfcApiResponse(20600, "当前SIM卡不支持开通NFC钥匙");
                    callback.onResult(nfcResponse);
                    return;
                }

                //查询钥匙状态
                String iccId = infoResponse.getResult().getSimCardId();
                // The card id ties the key query, the request, the poll and the upload to the same
                // SIM.
                KeyInfoQuery keyInfoQuery = new KeyInfoQuery(vin, iccId);
                Response<NfcKeyInfo> keyInfoResponse = keyInfoQuery.getKeyInfo();
                if (!keyInfoResponse.isSuccess()) {
                    nfcResponse = new NfcApiResponse(keyInfoResponse.isSuccess() ? 0 : keyInfoResponse.getCode(), keyInfoResponse.isSuccess() ? "success" : keyInfoResponse.getMessage());
                    callback.onResult(nfcResponse);
                    return;
                }
                // A key already present for this VIN and card is reported as 20004, and nothing is
                // sent.
                if (keyInfoResponse.getResult().hasNFCCard()) {
                    nfcResponse = new NfcApiResponse(20004);
                    callback.onResult(nfcResponse);
                    return;
                }

                //是否已开过卡
                SimHasCardQuery hasCardQuery = new SimHasCardQuery(mobileNo);
                // This query is keyed by phone number only, separately from the per-VIN key check
                // above.
                Response<String> hasCardResponse = hasCardQuery.queryHasCard();
                if (!hasCardResponse.isSuccess()) {
                    nfcResponse = new NfcApiResponse(hasCardResponse.getCode(), hasCardResponse.getMessage());
                    callback.onResult(nfcResponse);
                    return;
                }
                // Only the exact result "1" counts as an existing card. Null or any other value
                // selects the first-time path with type 1.
                boolean hasNFCCard = "1".equals(hasCardResponse.getResult());
                LogUtils.i(this, hasNFCCard ? "当前设备已开过卡，增加车钥匙" : "执行开卡操作");

                //发送开通请求（已开过卡为2，否则为1）
                PersonalizationSender sender = new PersonalizationSender(vin, mobileNo, hasNFCCard ? 2 : 1, iccId);
                Response<Boolean> sendResponse = sender.sendPersonalization();
                // A rejected personalization request ends the run before polling.
                if (!sendResponse.isSuccess()) {
                    nfcResponse = new NfcApiResponse(sendResponse.getCode(), sendResponse.getMessage());
                    callback.onResult(nfcResponse);
                    return;
                }

                //轮询结果
                SimOperationPoller poller = new SimOperationPoller(vin, "1", iccId);
                // Operation type "1" marks an enable and matches the int 1 given to the uploader.
                Response<Boolean> pollResponse = poller.pollResult();
                // Uploaded before the failure check, so both outcomes are reported. The status is
                // 0 when the poll call succeeded and 1 otherwise, independent of the Boolean
                // result.
                new NfcResultUploader(vin, 1,iccId,pollResponse.isSuccess() ? 0 : 1, "sim").upload();
                if (!pollResponse.isSuccess()) {
                    nfcResponse = new NfcApiResponse(pollResponse.getCode(), pollResponse.getMessage());
                    callback.onResult(nfcResponse);
                    return;
                }
                // A true result gives code 0 with the success text; false gives 20601.
                callback.onResult(new NfcApiResponse(pollResponse.getResult() ? 0 : 20601, pollResponse.getResult() ? "Sim NFC钥匙开通成功" : "Sim NFC钥匙开通失败"));

            }
        });
        enableThread.start();
    }
}
