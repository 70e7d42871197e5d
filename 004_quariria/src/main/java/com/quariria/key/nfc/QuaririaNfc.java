/*
 * Routes each of the four key operations (check, add, delete, query) to one of two handlers picked
 * by the map's keyType entry. A map whose keyType is exactly "1" goes to the direct handler, and
 * anything else goes to the device-specific handler from the factory. Both handlers are created in
 * the constructor and kept for the object's lifetime, so repeated calls share them. Each method
 * returns right after handing over, and results arrive through the callback.
 */
package com.quariria.key.nfc;

import androidx.annotation.Keep;

import com.quariria.key.nfc.callback.QuaririaNfcCallback;
import com.quariria.key.nfc.factory.NfcProviderFactory;
import com.quariria.key.nfc.interanl.NfcHandler;
import com.quariria.key.nfc.interanl.constants.KeyParams;
import com.quariria.key.nfc.interanl.direct.DirectNfcHandler;

import java.util.Map;

/**
 * NFC功能对外提供
 */
public class QuaririaNfc {

    /**
     * Chosen by device brand and config, and used for every request that is not keyType "1".
     */
    private final NfcHandler hardwareHandler;
    /**
     * Built for every instance whatever the device, so keyType "1" requests do not depend on the
     * device's NFC support.
     */
    private final NfcHandler simulatedHandler;

    @Keep
    public QuaririaNfc() {
        // The hardware handler is picked once, when this object is built, so later changes to the
        // config or the device state need a new QuaririaNfc.
        hardwareHandler = new NfcProviderFactory().createHandler();
        simulatedHandler = new DirectNfcHandler();
    }

    @Keep
    public void canAddKey(Map<String, String> paramMap, QuaririaNfcCallback callback) {
        // For example, keyType "1" goes to the direct handler, while "2", a missing keyType or a
        // null map goes to the hardware handler, which gets the map as passed, including null.
        if (paramMap != null && "1".equals(paramMap.get(KeyParams.keyType))) {
            simulatedHandler.canAddKey(paramMap, callback);
        } else {
            hardwareHandler.canAddKey(paramMap, callback);
        }
    }

    @Keep
    public void addKey(Map<String, String> paramMap, QuaririaNfcCallback callback) {
        if (paramMap != null && "1".equals(paramMap.get(KeyParams.keyType))) {
            simulatedHandler.addKey(paramMap, callback);
        } else {
            hardwareHandler.addKey(paramMap,callback);
        }
    }

    @Keep
    public void deleteKey(Map<String, String> params, QuaririaNfcCallback callback) {
        if (params != null && "1".equals(params.get(KeyParams.keyType))) {
            simulatedHandler.deleteKey(params, callback);
        } else {
            hardwareHandler.deleteKey(params, callback);
        }
    }

    @Keep
    public void getKeyInfo(Map<String, String> params, QuaririaNfcCallback callback) {
        if (params != null && "1".equals(params.get(KeyParams.keyType))) {
            simulatedHandler.getKeyInfo(params, callback);
        } else {
            hardwareHandler.getKeyInfo(params, callback);
        }
    }


}
