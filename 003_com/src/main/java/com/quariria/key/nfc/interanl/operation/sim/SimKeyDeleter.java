/*
 * Deletes the SIM NFC key for a vehicle through a fixed chain of remote steps on one worker
 * thread. The steps are a SIM capability lookup by phone number, a key-state lookup by VIN and
 * card id, the delete request, then polling for the outcome and uploading it. Each step either
 * stops with one callback carrying its own code or hands its data to the next, so the callback
 * fires once per run.
 */
package com.quariria.key.nfc.interanl.operation.sim;

import com.quariria.key.nfc.callback.QuaririaNfcCallback;
import com.quariria.key.nfc.callback.response.NfcApiResponse;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.dk.bean.NfcKeyInfo;
import com.quariria.key.nfc.interanl.dk.bean.SimCardInfo;
import com.quariria.key.nfc.interanl.dk.command.KeyInfoQuery;
import com.quariria.key.nfc.interanl.dk.command.NfcResultUploader;
import com.quariria.key.nfc.interanl.sim.SimInfoQuery;
import com.quariria.key.nfc.interanl.sim.SimNfcKeyDeleter;
import com.quariria.key.nfc.interanl.sim.SimOperationPoller;
import com.quariria.key.nfc.interanl.params.ParamKeys;

import java.util.Map;

/**
 * <p>Title:SimKeyDeleter</p>
 * <p>Description: sim delete</p>
 */
public final class SimKeyDeleter {

    private final String mobileNo;
    private final String vin;
    /**
     * Last started worker; it blocks a second run on the same instance while alive.
     */
    private Thread deleteThread;

    public SimKeyDeleter(final Map<String, String> param) {
        mobileNo = param.get(ParamKeys.mobileNoKey);
        vin = param.get(ParamKeys.vinKey);
    }

    public void delete(final QuaririaNfcCallback callback) {
        if (deleteThread != null && deleteThread.getState() != Thread.State.TERMINATED) {
            throw new IllegalStateException("Cannot execute task: the task is already running.");
        }
        deleteThread = new Thread(new Runnable() {
            @Override
            public void run() {
                NfcApiResponse nfcResponse;

                //NFC能力查询
                SimInfoQuery infoQuery = new SimInfoQuery(mobileNo);
                Response<SimCardInfo> infoResponse = infoQuery.querySimInfo();
                SimCardInfo simCardInfo = infoResponse.getResult();
                // A failed SIM lookup stops here, before the card id is needed.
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
                // The card id from the SIM lookup is reused for the key query, the delete request,
                // the poll and the upload, so all four refer to the same card.
                KeyInfoQuery keyInfoQuery = new KeyInfoQuery(vin, iccId);
                Response<NfcKeyInfo> keyInfoResponse = keyInfoQuery.getKeyInfo();
                // Only the failure case reaches this branch, so the response carries the key
                // query's own code and message.
                if (!keyInfoResponse.isSuccess()) {
                    nfcResponse = new NfcApiResponse(keyInfoResponse.isSuccess() ? 0 : keyInfoResponse.getCode(), keyInfoResponse.isSuccess() ? "success" : keyInfoResponse.getMessage());
                    callback.onResult(nfcResponse);
                    return;
                }
                // With no key on the card there is nothing to delete; this is reported as 20008
                // and no request is sent.
                if (keyInfoResponse.getResult().noNFCCard()) {
                    nfcResponse = new NfcApiResponse(20008);
                    callback.onResult(nfcResponse);
                    return;
                }

                //发送删除请求
                SimNfcKeyDeleter deleter = new SimNfcKeyDeleter(vin, mobileNo, iccId);
                Response<Boolean> sendResponse = deleter.deleteKey();
                // A rejected delete request ends the run before any polling or upload.
                if (!sendResponse.isSuccess()) {
                    nfcResponse = new NfcApiResponse(sendResponse.getCode(), sendResponse.getMessage());
                    callback.onResult(nfcResponse);
                    return;
                }

                //轮询结果
                SimOperationPoller poller = new SimOperationPoller(vin, "2", iccId);
                // Operation type "2" marks a delete for the poller and matches the int 2 passed to
                // the uploader.
                Response<Boolean> pollResponse = poller.pollResult();
                // The upload runs before the failure check, so it happens for both outcomes. Its
                // status is 0 when the poll call succeeded and 1 otherwise, taken from isSuccess,
                // not from the Boolean result.
                new NfcResultUploader(vin,2,iccId,pollResponse.isSuccess() ? 0 : 1, "sim").upload();
                if (!pollResponse.isSuccess()) {
                    nfcResponse = new NfcApiResponse(pollResponse.getCode(), pollResponse.getMessage());
                    callback.onResult(nfcResponse);
                    return;
                }
                // A successful poll still carries its own Boolean: true gives code 0, and false
                // gives 20602 with the failure message.
                callback.onResult(new NfcApiResponse(pollResponse.getResult() ? 0 : 20602, pollResponse.getResult() ? "Sim NFC钥匙删除成功" : "Sim NFC钥匙删除失败"));

            }
        });
        deleteThread.start();
    }
}
