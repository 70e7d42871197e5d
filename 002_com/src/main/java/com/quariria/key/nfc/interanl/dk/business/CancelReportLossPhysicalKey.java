/*
 * Runs the repository's cancel-NFC-reset request for one card number and reduces it to a Response:
 * code 20000 with no data on failure, otherwise code 0 with message "success" and null data.
 */
package com.quariria.key.nfc.interanl.dk.business;

import androidx.annotation.NonNull;

import com.quariria.key.nfc.interanl.call.Call;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.dk.DkRepository;
import com.quariria.key.nfc.interanl.dk.response.DkNfcResponse;

public class CancelReportLossPhysicalKey implements Call<Object> {
    public String cardNo;

    public CancelReportLossPhysicalKey(@NonNull String cardNo) {
        this.cardNo = cardNo;
    }

    @Override
    public Response<Object> execute() {
        return getResult(DkRepository.getInstance().requestCancelNfcReset(cardNo));
    }

    private Response<Object> getResult(DkNfcResponse response) {
        // The repository's own code is dropped here, whereas ReportLossNfcKeyFromServer passes it
        // through.
        if (!response.isSuccess()) {
            return new Response<>(20000);
        }
        return new Response<>(0, "success", null);
    }
}
