/*
 * Runs the repository's NFC-reset request for one card number and reduces it to a Response with no
 * data: code 20000 on failure, otherwise the repository's own code with message "success".
 */
package com.quariria.key.nfc.interanl.dk.business;

import androidx.annotation.NonNull;

import com.quariria.key.nfc.interanl.call.Call;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.dk.DkRepository;
import com.quariria.key.nfc.interanl.dk.response.DkNfcResponse;

public class ReportLossNfcKeyFromServer implements Call<Object> {
    public String cardNo;

    public ReportLossNfcKeyFromServer(@NonNull String cardNo) {
        this.cardNo = cardNo;
    }

    @Override
    public Response<Object> execute() {
        return getResult(DkRepository.getInstance().requestNfcReset(cardNo));
    }

    private Response<Object> getResult(DkNfcResponse response) {
        if (!response.isSuccess()) {
            return new Response<>(20000);
        }

        // The code is passed through, so a success here need not be 0.
        return new Response<>(response.getCode(), "success", null);
    }
}
