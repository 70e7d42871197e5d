/*
 * Answers every NFC key operation at once with code 20113 through wrapCallback. It reads nothing
 * from paramMap and starts no work. All four operations give the same code, so a caller cannot
 * tell from the code which operation was refused. checkEnvironment is inherited unchanged.
 */
package com.quariria.key.nfc.interanl.wallet.unsupported;

import com.quariria.key.nfc.callback.QuaririaNfcCallback;
import com.quariria.key.nfc.callback.response.NfcApiResponse;
import com.quariria.key.nfc.interanl.NfcOperation;

import java.util.Map;

public final class UnsupportedNfcHandler extends NfcOperation {

    @Override
    public void canAddKey(Map<String, String> paramMap, QuaririaNfcCallback callback) {
        wrapCallback(callback).onResult(new NfcApiResponse(20113));
    }

    @Override
    public void addKey(Map<String, String> paramMap, QuaririaNfcCallback callback) {
        wrapCallback(callback).onResult(new NfcApiResponse(20113));
    }

    @Override
    public void deleteKey(Map<String, String> paramMap, QuaririaNfcCallback callback) {
        wrapCallback(callback).onResult(new NfcApiResponse(20113));

    }

    @Override
    public void queryKeyState(Map<String, String> paramMap, QuaririaNfcCallback callback) {
        wrapCallback(callback).onResult(new NfcApiResponse(20113));
    }
}
