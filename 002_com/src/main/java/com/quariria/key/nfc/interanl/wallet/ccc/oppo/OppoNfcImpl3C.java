/*
 * An InternalNfcKey subclass whose four NFC key operations are all overridden with empty bodies.
 */
package com.quariria.key.nfc.interanl.wallet.ccc.oppo;

import com.quariria.key.nfc.callback.QuaririaNfcCallback;
import com.quariria.key.nfc.interanl.InternalNfcKey;

import java.util.Map;

public class OppoNfcImpl3C extends InternalNfcKey {

    /**
     * None of these methods reads param or calls businessCallback, so a caller waiting for a
     * result never gets one.
     */
    @Override
    public void canAddNfcKey(Map<String, String> param, QuaririaNfcCallback businessCallback) {
    }

    @Override
    public void enableNfcKey(Map<String, String> param, QuaririaNfcCallback businessCallback) {

    }

    @Override
    public void deleteNfcKey(Map<String, String> param, QuaririaNfcCallback businessCallback) {

    }

    @Override
    public void queryNfcKeyInfo(Map<String, String> param, QuaririaNfcCallback businessCallback) {
    }

}
