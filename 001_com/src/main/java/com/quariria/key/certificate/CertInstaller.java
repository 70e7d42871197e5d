/*
 * Stores downloaded certificate items one by one through DKTAHelper and reports a single result to
 * the callback.
 */
package com.quariria.key.certificate;

import androidx.annotation.NonNull;

import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.implementation.http.bean.CertItemBean;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.pki.bean.DigitalCert;
import com.quariria.key.security.DKTAHelper;
import com.quariria.key.security.bean.ResponseConfig;
import com.quariria.key.util.DLog;

import java.util.List;

public final class CertInstaller {

    public static void install(String vehicleId, @NonNull List<CertItemBean> certItemBeans, QuaririaCallback callback) {
        // Items are stored in list order and the loop stops at the first failure, reporting that
        // item's code and message; items stored before it are not undone here. An empty list
        // stores nothing and succeeds.
        boolean success = true;
        QuaririaException exception = new QuaririaException();
        for (CertItemBean item : certItemBeans) {
            DLog.d("CertInstaller", item);
            ResponseConfig result = DKTAHelper.getInstance().storeCertificate(vehicleId, DigitalCert.loadFrom(item));

            if (!result.isSuccess()) {
                success = false;
                exception = new QuaririaException(result.getErrorCode(), result.getErrorMsg());
                break;
            }
        }

        if (success) {
            callback.onSuccess();
        } else {
            callback.onError(exception);
        }
    }
}
