/*
 * Provides the KeyProvider operations over a weakly referenced KeyStore: alias checks, ECDSA
 * signing and verification with SHA-256, and exception logging. sign gets its key from
 * getPrivateKey2 and verifySignature gets its key from loadPublicKey. Both return null here, so
 * signing and alias-based verification only give results through subclasses that override them.
 * Once the store has been collected, containsAlias2 is false and every alias-based call returns
 * null or false. Failures are logged and turned into null or false rather than thrown.
 */
package com.quariria.security.interpreter;

import android.text.TextUtils;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.interfaces.ECPublicKey;

public class BaseKeyStore implements KeyProvider {
    private WeakReference<KeyStore> keyStoreRef;
    private static final String TAG = BaseKeyStore.class.getSimpleName();

    public BaseKeyStore(KeyStore keyStore){
        keyStoreRef = new WeakReference<>(keyStore);
    }

    @Override
    public final boolean containsAlias2(String alias) {
        // A KeyStoreException, thrown for example when the store was never loaded, is logged and
        // reported as false.
        try {
            if (keyStoreRef.get() == null) {
                return false;
            }
            return keyStoreRef.get().containsAlias(alias);
        } catch (KeyStoreException e) {
            handleException(e, false);
        }
        return false;
    }

    @Override
    public Certificate getCertificate2(String alias) {
        return null;
    }

    public PrivateKey getPrivateKey2(String alias) {
        return null;
    }

    @Override
    public PublicKey getPublicKey2(String alias) {
        if (containsAlias2(alias) && keyStoreRef.get() != null) {
            try {
                // Only a PrivateKeyEntry gives a result, taken from its certificate;
                // trusted-certificate entries return null.
                KeyStore.Entry entry = keyStoreRef.get().getEntry(alias, null);
                if (entry == null) {
                    return null;
                }
                if (!KeyStore.PrivateKeyEntry.class.isInstance(entry)) {
                    return null;
                }
                return ((KeyStore.PrivateKeyEntry) entry).getCertificate().getPublicKey();
            } catch (Exception e) {
                handleException(e, false);
            }
        }
        return null;
    }

    public PublicKey loadPublicKey(String alias) {
        return null;
    }

    @Override
    public final byte[] sign(String alias, byte[] data) {
        if (containsAlias2(alias) && keyStoreRef.get() != null) {
            try {
                // A null key from getPrivateKey2 makes signWithKey fail, which logs and returns
                // null.
                return signWithKey(getPrivateKey2(alias), data);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }
        return null;
    }

    @Override
    public final boolean verifySignature(String alias, byte[] data, byte[] signature) {
        if (containsAlias2(alias) && keyStoreRef.get() != null) {
            try {
                PublicKey publicKey = loadPublicKey(alias);
                // A key that is not an ECPublicKey throws ClassCastException here, and the result
                // is false. A null key passes the cast but fails inside verify, which also gives
                // false.
                return verify((ECPublicKey)publicKey, data, signature);

            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }
        return false;
    }

    @Override
    public final boolean verify(PublicKey publicKey, byte[] data, byte[] signature) {
        try {
            Signature ecdsaVerify = Signature.getInstance("SHA256WithECDSA");
            ecdsaVerify.initVerify(publicKey);
            ecdsaVerify.update(data);
            return ecdsaVerify.verify(signature);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return false;
    }


    private static byte[] signWithKey(PrivateKey privateKey, byte[] data) {
        try {
            Signature ecdsaSign = Signature.getInstance("SHA256WithECDSA");
            ecdsaSign.initSign(privateKey);
            ecdsaSign.update(data);
            byte[] signature = ecdsaSign.sign();
            return signature;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return null;
    }

    @Override
    public final void handleException(Exception e, boolean needThrow) {
        // Only logs at debug level, using toString when the message is empty. needThrow is not
        // read, so callers go on to their own fallback return.
        if (e == null) {
            return;
        }
        String msg = e.getMessage();
        if (TextUtils.isEmpty(msg)) {
            msg = e.toString();
        }
        Log.d(TAG, "catch an exception " + msg);
    }
}
