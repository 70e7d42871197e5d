/*
 * Runs on the looper passed in and turns message 1 into the install result. It calls onSuccess if
 * the owner now reports installed, and otherwise onError with a StatusException; other message
 * codes are ignored.
 */
package com.quariria.security.interpreter;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quariria.security.exception.StatusException;

/**
 * reports the result of the key import to the install callback
 */
final class KeyStoreTA$1 extends Handler {
    private KeyStoreTA owner;

    KeyStoreTA$1(KeyStoreTA keyStoreTA, Looper looper) {
        super(looper);
        owner = keyStoreTA;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 1) {

            if (owner.isInstalled()) {
                KeyStoreTA.access$1300(owner).onSuccess();
            } else {
                KeyStoreTA.access$1300(owner).onError(new StatusException((byte) 0));
            }
        }
    }

}
