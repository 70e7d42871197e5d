/*
 * Turns the result of updating a vehicle's connect certificates into CertCheckListener.onUpdated
 * calls for one vin. On success, a shared key also has its offline usage counter reset to the
 * configured limit before the listener is told.
 */
package com.quariria.key.business.digitalkey;

import com.quariria.key.business.vehicle.OfflineUsageCounter;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.exception.QuaririaException;

final class CertUpdateCallback
        implements QuaririaCallback {
    private String vin;
    private CertCheckListener listener;
    private KeyValidityChecker checker;

    CertUpdateCallback(KeyValidityChecker checker, String str, CertCheckListener listener) {
        this.checker = checker;
        this.vin = str;
        this.listener = listener;
    }

    @Override
    public final void onSuccess() {
        boolean isTempVin;
        isTempVin = KeyValidityChecker.isSharedKey(this.vin);
        LogUtils.d(this, "update local connect certs success:" + this.vin + ", isSharedKey:" + isTempVin);
        if (isTempVin) {
            // Refilling the counter matters because KeyValidityChecker.getKeyStatus returns 1 for
            // a shared key once this count reaches zero.
            OfflineUsageCounter.create(this.vin).setCount(SDKConfigManager.getOfflineUsageTime()).save();
        }
        // Even on success a new QuaririaException is passed, so listeners always receive a
        // non-null exception object.
        this.listener.onUpdated(true, new QuaririaException());
    }

    @Override
    public final void onError(QuaririaException quaririaException) {
        this.listener.onUpdated(false, quaririaException);
    }
}
