/*
 * Passes a certificate update result on to a KeyResultListener: success becomes onResult(true) and
 * an error becomes onResult(false, exception). For a shared key, success also resets the key's
 * offline usage counter to the configured maximum and saves it.
 */
package com.quariria.key.business.localkey;

import com.quariria.key.business.offline.OfflineUsageCache;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.exception.QuaririaException;

final class CertUpdateCallback implements QuaririaCallback {

    private KeyValidityChecker owner;

    private String keyId;

    private KeyResultListener listener;

    CertUpdateCallback(KeyValidityChecker owner, String keyId, KeyResultListener listener) {

        this.owner = owner;

        this.keyId = keyId;

        this.listener = listener;
    }

    @Override
    public final void onSuccess() {
        boolean isSharedKey = KeyValidityChecker.isSharedKey(keyId);

        LogUtils.d(this, "update local connect certs success:" + keyId + ", isSharedKey:" + isSharedKey);
        if (isSharedKey) {
            OfflineUsageCache.getInstance(keyId)
                    .setLeftTimes(SDKConfigManager.getOfflineUsageTime())
                    .save();
        }

        // A new exception object is passed even on success, so listeners get a non-null exception
        // in both outcomes and must rely on the boolean.
        listener.onResult(true, new QuaririaException());
    }

    @Override
    public final void onError(QuaririaException exception) {
        listener.onResult(false, exception);
    }
}
