package com.quariria.security.ta;

import android.content.Context;
import android.util.Log;

import com.quariria.security.TaInfo;
import com.quariria.security.callback.OperationCallback;
import com.quariria.security.exception.ErrorCodeException;
import com.quariria.security.exception.StatusException;
import com.quariria.security.interpreter.KeyStoreTA;

/**
 * The Trusted app api.
 */
public class TrustedAppClient {

    private static TrustedAppClient instance;

    private TrustedApp impl;

    private TrustedAppClient() {

    }

    /**
     * Every call returns the same client, so a backend set up by install or checkInstalled is
     * kept for later sign, encrypt or verify.
     */
    public static synchronized TrustedAppClient getInstance() {
        if (instance == null) {
            instance = new TrustedAppClient();
        }
        return instance;
    }

    /**
     * install TA
     *
     * @param context  context
     * @param callback status callback
     */
    public final void install(Context context, OperationCallback callback) {
        // Errors can only be reported through the callback, so without one the call is just logged
        // and dropped.
        if (callback == null) {
            Log.e("SecurityTA", "You must set callback when installTA");
            return;
        }
        if (context == null) {
            callback.onError(new ErrorCodeException((byte) 0));
            return;
        }
        // The backend is created once per client and is reused by later calls.
        if (impl == null) {
            impl = new KeyStoreTA(context);
        }
        impl.install(callback);
    }

    /**
     * check is installed
     *
     * @param context context
     */
    public final boolean checkInstalled(Context context) {
        // A null context is passed through to the backend here, unlike install.
        if (impl == null) {
            impl = new KeyStoreTA(context);
        }
        return impl.isInstalled();
    }

    /**
     * get TA info
     *
     * @return info
     */
    public final TaInfo getInfo() {
        // Unlike the other operations, this has no null check and throws NullPointerException if
        // no backend was created.
        return impl.getInfo();
    }

    /**
     * sign
     *
     * @param alias key alias
     * @param token token
     * @param data  data
     * @return signature
     * @throws StatusException status exception
     */
    public final byte[] sign(String alias, byte[] token, byte[] data) throws StatusException {
        // A StatusException here means neither install nor checkInstalled has run yet.
        if (impl == null) {
            throw new StatusException();
        }
        return impl.sign(alias, token, data);
    }

    /**
     * encrypt
     *
     * @param alias key alias
     * @param token token
     * @param data  data
     * @return result
     * @throws StatusException status exception
     */
    public final byte[] encrypt(String alias, byte[] token, byte[] data) throws StatusException {
        if (impl == null) {
            throw new StatusException();
        }
        return impl.encrypt(alias, token, data);
    }

    /**
     * verify
     *
     * @param alias key alias
     * @param data  data to be verified
     * @return verify result
     * @throws StatusException status exception
     */
    public final boolean verify(String alias, byte[] data) throws StatusException {
        if (impl == null) {
            throw new StatusException();
        }
        return impl.verify(alias, data);
    }
}
