/*
 * Base keystore access built on a weak reference to a KeyStore, with alias checks and SHA-256
 * ECDSA signing and verifying. Certificate, private key and certificate public key lookups return
 * null here; both subclasses in this package override them. The alias-based sign and verify
 * methods call those lookups, so their results depend on the subclass. Failures are logged or
 * swallowed and come back as null or false rather than thrown.
 */
package com.quariria.security.operator.keystore;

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

public class QuaririaKeyBaseImpl implements QuaririaKey {

    private static final String TAG = QuaririaKeyBaseImpl.class.getSimpleName();
    /**
     * If the KeyStore is collected, every lookup and check below returns null or false.
     */
    private WeakReference<KeyStore> mKeystore;

    public QuaririaKeyBaseImpl(KeyStore keystore) {
        mKeystore = new WeakReference<>(keystore);
    }

    @Override
    public boolean hasAlias(String alias) {
        try {
            // False when the KeyStore is gone or containsAlias throws, so callers can use this as
            // their first guard.
            return mKeystore.get() != null && mKeystore.get().containsAlias(alias);
        } catch (KeyStoreException e) {
            logKeyException(e, false);
        }
        return false;
    }

    @Override
    public Certificate getCertificate(String alias) {
        // Returns null in this class; subclasses supply the real lookup.
        return null;
    }

    @Override
    public PrivateKey getPrivateKey(String alias) {
        return null;
    }

    @Override
    public PublicKey getPublicKeyByPrivateKey(String alias) {
        if (!hasAlias(alias)) {
            return null;
        }
        if (null == mKeystore.get()) {
            return null;
        }
        try {
            // Fetched with no protection parameter; only a private key entry qualifies, and its
            // public key comes from the certificate stored with it.
            KeyStore.Entry entry = mKeystore.get().getEntry(alias, null);
            if (null == entry) {
                return null;
            }
            if (!(entry instanceof KeyStore.PrivateKeyEntry)) {
                return null;
            }
            return ((KeyStore.PrivateKeyEntry) entry).getCertificate().getPublicKey();
        } catch (Exception e) {
            logKeyException(e, false);
        }
        return null;
    }

    @Override
    public PublicKey getPublicKeyByCert(String cerAlias) {
        return null;
    }

    @Override
    public byte[] signWithECDSA(String privateKeyAlias, byte[] bytes) {
        if (!hasAlias(privateKeyAlias)) {
            return null;
        }
        if (null == mKeystore.get()) {
            return null;
        }
        try {
            // Resolved through the overridable getPrivateKey, so with this class alone the key is
            // null; the key-based overload then catches the error and returns null.
            PrivateKey privateKey = getPrivateKey(privateKeyAlias);
            return signWithECDSA(privateKey, bytes);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return null;
    }

    @Override
    public boolean verifyWithECDSA(String cerAlia, byte[] bytes, byte[] sign) {
        if (!hasAlias(cerAlia)) {
            return false;
        }
        if (null == mKeystore.get()) {
            return false;
        }
        try {
            PublicKey publicKey = getPublicKeyByCert(cerAlia);
            // A public key that isn't EC fails this cast, and the exception is caught here, giving
            // false.
            return verifyWithECDSA((ECPublicKey) publicKey, bytes, sign);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return false;
    }

    @Override
    public boolean verifyWithECDSA(PublicKey publicKey, byte[] bytes, byte[] sign) {
        try {
            // The same algorithm as signWithECDSA, so a signature made there verifies here with
            // the matching public key.
            Signature verifySign = Signature.getInstance("SHA256WithECDSA");
            verifySign.initVerify(publicKey);
            verifySign.update(bytes);
            return verifySign.verify(sign);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return false;
    }

    @Override
    public byte[] signWithECDSA(PrivateKey privateKey, byte[] bytes) {
        try {
            Signature signature = Signature.getInstance("SHA256WithECDSA");
            signature.initSign(privateKey);
            signature.update(bytes);
            return signature.sign();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return null;
    }

    @Override
    public void logKeyException(Exception e, boolean showDetail) {
        if (null == e) {
            return;
        }

        String msg = e.getMessage();
        // An empty or null message falls back to toString, so the log line always names the
        // exception.
        if (TextUtils.isEmpty(msg)) {
            msg = e.toString();
        }

        Log.d(TAG, "catch an exception " + msg);

        // The stack trace is printed only on request; every caller here passes false.
        if (showDetail) {
            e.printStackTrace();
        }
    }

}
