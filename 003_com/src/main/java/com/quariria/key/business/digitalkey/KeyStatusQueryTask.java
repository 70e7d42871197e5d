/*
 * Runnable run on the thread that DigitalKeyManager.queryKeyStatus starts. It sends the key-status
 * request for its vin and passes itself to KeyStatusQueryListener. The listener then fills the
 * shared response and notifies the shared lock.
 */
package com.quariria.key.business.digitalkey;

import com.quariria.key.components.implementation.http.RequestCenter;
import com.quariria.key.components.implementation.http.request.KeyStateRequest;
import com.quariria.key.components.implementation.http.response.bean.KeyStatusResponse;

final class KeyStatusQueryTask implements Runnable {
    private String vin;
    /**
     * Package-private and final so the listener can read them directly. Both objects are the same
     * ones the waiting caller holds.
     */
    final KeyStatusResponse response;
    final Object lock;

    KeyStatusQueryTask(String vin, KeyStatusResponse response, Object lock) {
        this.vin = vin;
        this.response = response;
        this.lock = lock;
    }

    @Override
    public void run() {
        RequestCenter.requestKeyStatus(new KeyStateRequest(vin), new KeyStatusQueryListener(this));
    }
}
