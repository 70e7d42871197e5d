/*
 * Asks DkRepository to enable a SIM NFC key for the given vehicle, number, device and operation
 * type, and reports success as a Boolean without reading the response body.
 */
package com.quariria.key.nfc.interanl.sim.business.subbusiness;

import com.quariria.key.nfc.interanl.call.Call;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.dk.DkRepository;
import com.quariria.key.nfc.interanl.dk.response.DkNfcResponse;

/**
 * 无主卡开卡.
 *
 */
public class ExecuteEnableSimNfcKey implements Call<Boolean> {

    private final String vin;
    private final String mobileNo;
    private final String deviceId;
    private final int keyOperationType;

    /**
     * Mind the argument order: keyOperationType comes third and deviceId last, unlike the field
     * order.
     */
    public ExecuteEnableSimNfcKey(String vin, String mobileNo, int keyOperationType, String deviceId) {
        this.vin = vin;
        this.mobileNo = mobileNo;
        this.deviceId = deviceId;
        this.keyOperationType = keyOperationType;
    }

    @Override
    public Response<Boolean> execute() {
        DkNfcResponse nfcResponse = DkRepository.getInstance().enableSimNFCKey(vin, mobileNo,
                keyOperationType, deviceId);
        return getResult(nfcResponse);
    }

    private Response<Boolean> getResult(DkNfcResponse nfcResponse) {

        // The code is 0 or 20000 and the Boolean mirrors isSuccess, while the message text is the
        // same in both cases.
        return new Response<>(nfcResponse.isSuccess() ? 0 : 20000,
                "服务端下发个性化数据异常", nfcResponse.isSuccess());
    }

}
