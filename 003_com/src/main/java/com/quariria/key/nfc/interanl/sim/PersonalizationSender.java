/*
 * Sends one SIM personalization request for a key, card, type and payload through DkNfcRequester
 * and wraps its success as a Boolean Response.
 */
package com.quariria.key.nfc.interanl.sim;

import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.dk.DkNfcRequester;
import com.quariria.key.nfc.interanl.dk.response.DkNfcResponse;

public final class PersonalizationSender {

    private final String keyId;
    private final String cardNo;
    private final String payload;
    private final int type;

    public PersonalizationSender(final String keyId, final String cardNo, final int type, final String payload) {
        this.keyId = keyId;
        this.cardNo = cardNo;
        this.payload = payload;
        this.type = type;
    }

    public final Response<Boolean> sendPersonalization() {
        DkNfcResponse response = DkNfcRequester.getInstance().getPersonalizeForSim(keyId, cardNo, type, payload);
        // The code is 0 on success and 20000 otherwise, but the same message text is attached in
        // both cases, so only the code or the Boolean tells them apart.
        return new Response<>(response.isSuccess() ? 0 : 20000, "服务端下发个性化数据异常", response.isSuccess());
    }

}
