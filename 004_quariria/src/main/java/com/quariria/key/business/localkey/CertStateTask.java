/*
 * A Runnable that starts an asynchronous certificate status query for one cert id. The listener it
 * creates fills result[0] and notifies lock, and the caller supplies and waits on both.
 */
package com.quariria.key.business.localkey;

import com.quariria.key.components.implementation.http.RequestCenter;
import com.quariria.key.security.cert.bean.CertInfo;

import java.util.ArrayList;

final class CertStateTask implements Runnable {

    final boolean[] result;

    final Object lock;

    private CertInfo key;

    CertStateTask(CertInfo key, boolean[] result, Object lock) {
        this.key = key;
        this.result = result;
        this.lock = lock;
    }

    @Override
    public final void run() {

        ArrayList<String> ids = new ArrayList<>();
        ids.add(key.certId);
        // The request takes a list of ids, so the single cert id is wrapped in one.
        RequestCenter.requestCertState(ids, new CertStateListener(this));
    }
}
