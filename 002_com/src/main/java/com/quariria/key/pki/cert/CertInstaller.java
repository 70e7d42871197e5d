/*
 * Stores each certificate from a server-supplied list for one VIN through DKTAHelper, in list
 * order, and stops at the first store that fails. It then reports a single result through the
 * callback: success, or the failing store's error.
 */
package com.quariria.key.pki.cert;

import androidx.annotation.NonNull;

import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.implementation.http.bean.CertItemBean;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.pki.bean.DigitalCert;
import com.quariria.key.security.DKTAHelper;
import com.quariria.key.security.bean.ResponseConfig;
import com.quariria.key.util.DLog;

import java.util.List;

/**
 * <p>The Class CertInstaller.</p>
 *
 */
public class CertInstaller {
    private static final String TAG = "CertInstaller";

    /**
     * <p> Install certificate.</p>
     *
     * @param certItems : The certificate entity list
     */
    public void installCert(String vin, @NonNull List<CertItemBean> certItems, QuaririaCallback quaririaCallback) {

        boolean installRet = true;
        // This default exception is used only if the loop fails, and it is always replaced by one
        // carrying the failing response's code and message.
        QuaririaException quaririaException = new QuaririaException();

        for (CertItemBean item : certItems) {

            DLog.d(TAG, item);
            ResponseConfig responseConfig = DKTAHelper.getInstance().storeCertificate(vin,
                    DigitalCert.loadFrom(item));

            if (!responseConfig.isSuccess()) {
                installRet = false;
                quaririaException = new QuaririaException(responseConfig.getErrorCode(),
                        responseConfig.getErrorMsg());
                // Certificates after the first failure are not attempted, while the ones stored
                // before it stay stored. An empty list reaches onSuccess without any store call.
                break;
            }
        }

        if (installRet) {
            quaririaCallback.onSuccess();
        } else {
            quaririaCallback.onError(quaririaException);
        }
    }
}
