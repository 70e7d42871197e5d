/*
 * Sends the result of an NFC operation for a vehicle and device to the server through DkRepository
 * and returns the server's clear JSON as a plain string. A failed call, a missing server result or
 * an empty body each gives code 20000 with the same failure message. Otherwise code 0 carries the
 * raw JSON.
 */
package com.quariria.key.nfc.interanl.dk.business;

import android.text.TextUtils;

import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.nfc.interanl.call.Call;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.dk.DkRepository;
import com.quariria.key.nfc.interanl.dk.response.DkNfcResponse;

public class NFCResultNotifyDKServer implements Call<String> {
    private String vin;
    private int operationType;
    private String deviceId;
    private int status;
    private String brand;

    public NFCResultNotifyDKServer(String vin, int operationType,
                                   String deviceId, int status, String brand) {
        this.vin = vin;
        this.deviceId = deviceId;
        this.operationType = operationType;
        this.status = status;
        this.brand = brand;
    }

    @Override
    public Response<String> execute() {
        return getResult(DkRepository.getInstance()
                .NFCOperationResult(vin, operationType, deviceId, status, brand));
    }

    private Response<String> getResult(DkNfcResponse response) {
        // Both checks must pass before getClearJson is called, because a successful call may still
        // carry a null server result.
        if (response.isSuccess()
                && null != response.getServerResult()) {
            String resultJson = response.getServerResult().getClearJson();
            LogUtils.i(this, "NFC result  upload is " + resultJson);
            // TextUtils.isEmpty treats null and "" alike, so either counts as a failed upload.
            if (TextUtils.isEmpty(resultJson)) {
                return new Response<>(20000, "NFC结果上送失败", null);
            }

            return new Response<>(0, "NFC结果上送成功", resultJson);
        }

        return new Response<>(20000, "NFC结果上送失败", null);
    }
}
