/*
 * Answers each of the four wallet key requests with the same fixed code 20113, sent through the
 * inherited getMainResultCallback wrapper. The map argument is never read, so the reply does not
 * depend on what the caller passes.
 */
package com.quariria.key.nfc.interanl.wallet.other;

import com.quariria.key.nfc.callback.QuaririaNfcCallback;
import com.quariria.key.nfc.callback.response.NfcApiResponse;
import com.quariria.key.nfc.interanl.InternalNfcKey;

import java.util.Map;

public class OtherNfcKeyImpl extends InternalNfcKey {
    /**
     * Returns at once without any check. The four methods are identical, so adding, enabling,
     * deleting and querying all produce the same response.
     */
    public void canAddNfcKey(Map<String, String> map, QuaririaNfcCallback quaririaNfcCallback) {
        getMainResultCallback(quaririaNfcCallback).onResult(new NfcApiResponse(20113));
    }

    public void enableNfcKey(Map<String, String> map, QuaririaNfcCallback quaririaNfcCallback) {
        getMainResultCallback(quaririaNfcCallback).onResult(new NfcApiResponse(20113));
    }

    public void deleteNfcKey(Map<String, String> map, QuaririaNfcCallback quaririaNfcCallback) {
        getMainResultCallback(quaririaNfcCallback).onResult(new NfcApiResponse(20113));
    }

    public void queryNfcKeyInfo(Map<String, String> map, QuaririaNfcCallback quaririaNfcCallback) {
        getMainResultCallback(quaririaNfcCallback).onResult(new NfcApiResponse(20113));
    }
}
