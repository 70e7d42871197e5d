/*
 * Stores a list of certificate items for one vehicle through DKTAHelper, in list order, and
 * reports the outcome once to the callback. Each item is turned into a CertInfoBuilder and stored
 * under the vin, and the first failed store ends the loop.
 */
package com.quariria.key.cert.installer;

import androidx.annotation.NonNull;

import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.cert.model.CertInfoBuilder;
import com.quariria.key.components.implementation.http.bean.CertItemBean;
import com.quariria.key.crypto.DKTAHelper;
import com.quariria.key.crypto.result.Result;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.util.DLog;

import java.util.Iterator;
import java.util.List;

public final class CertInstaller {

    public static void installCertificates(String vin, @NonNull List<com.quariria.key.components.implementation.http.bean.CertItemBean> certItems, QuaririaCallback callback) {
        boolean installed = true;
        QuaririaException lastException = new QuaririaException();
        Iterator<com.quariria.key.components.implementation.http.bean.CertItemBean> iterator = certItems.iterator();

        while(iterator.hasNext()) {
            CertItemBean item = (CertItemBean)iterator.next();
            DLog.d("CertInstaller", item);

            // Items after a failure are never stored, so earlier items stay stored while the
            // callback reports the failing result's code and message.
            Result result = DKTAHelper.getInstance().storeCertificate(vin, CertInfoBuilder.fromCertItem(item));
            if (!result.isSuccess()) {
                installed = false;
                lastException = new QuaririaException(result.getCode(), result.getMessage());
                break;
            }
        }

        // An empty list skips the loop and reports success.
        if(installed) {
            callback.onSuccess();
        } else {
            callback.onError(lastException);
        }
    }
}
