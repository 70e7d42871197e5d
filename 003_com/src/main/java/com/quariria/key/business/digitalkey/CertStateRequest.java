/*
 * Runnable that wraps the certificate's serial number in a one-element list and sends it to
 * RequestCenter.requestCertState. A CertStateListener writes the answer into the result array and
 * notifies the lock that the caller also holds.
 */
package com.quariria.key.business.digitalkey;

import com.quariria.key.components.implementation.http.RequestCenter;
import com.quariria.key.model.cert.TaInfo;

import java.util.ArrayList;

final class CertStateRequest
        implements Runnable {
    private TaInfo certInfo;
    final boolean[] result;
    final Object lock;

    CertStateRequest(TaInfo certInfo, boolean[] result, Object lock) {
        this.certInfo = certInfo;
        this.result = result;
        this.lock = lock;
    }

    @Override
    public final void run() {
        ArrayList list;
        (list = new ArrayList()).add(this.certInfo.serialNumber);
        RequestCenter.requestCertState(list, new CertStateListener(this));
    }
}
