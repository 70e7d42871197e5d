/*
 * Accepts the four NFC key operations and does nothing with them. No method reads its arguments or
 * calls the callback, so a caller waiting for a result never gets one.
 */
package com.quariria.key.nfc.interanl.wallet.other.noop;

import com.quariria.key.nfc.callback.QuaririaNfcCallback;
import com.quariria.key.nfc.interanl.NfcOperation;

import java.util.Map;

/**
 * 占位操作
 */
public final class NoOpNfcHandler extends NfcOperation {

    @Override
    public void canAddKey(Map<String, String> paramMap, QuaririaNfcCallback callback) {

    }

    @Override
    public void addKey(Map<String, String> paramMap, QuaririaNfcCallback callback) {

    }

    @Override
    public void deleteKey(Map<String, String> paramMap, QuaririaNfcCallback callback) {

    }

    @Override
    public void queryKeyState(Map<String, String> paramMap, QuaririaNfcCallback callback) {

    }
}
