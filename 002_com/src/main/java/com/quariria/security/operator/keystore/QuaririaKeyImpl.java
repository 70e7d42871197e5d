/*
 * Keystore lookups that use KeyStore.getCertificate and getKey directly, not typed entries. A
 * certificate is found for any alias the store maps to one, including one stored with a private
 * key. A private key is returned only when the key under the alias really is private. Each lookup
 * first checks the alias with the inherited hasAlias and returns null on any failure.
 */
package com.quariria.security.operator.keystore;

import java.lang.ref.WeakReference;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;

public class QuaririaKeyImpl extends QuaririaKeyBaseImpl {

    /**
     * A separate reference to the same KeyStore, because the base class field is private.
     */
    private WeakReference<KeyStore> mKeystore;

    public QuaririaKeyImpl(KeyStore keystore) {
        super(keystore);
        mKeystore = new WeakReference<>(keystore);
    }

    @Override
    public Certificate getCertificate(String alias) {
        if (!hasAlias(alias)) {
            return null;
        }
        try {
            return null != mKeystore.get() ? mKeystore.get().getCertificate(alias) : null;
        } catch (KeyStoreException e) {
            logKeyException(e, false);
        }
        return null;
    }

    @Override
    public PrivateKey getPrivateKey(String alias) {
        if (!hasAlias(alias)) {
            return null;
        }
        if (null == mKeystore.get()) {
            return null;
        }
        try {
            // Fetched with no password; a secret key under the alias is not a PrivateKey and gives
            // null.
            Key key = mKeystore.get().getKey(alias, null);
            if (null == key) {
                return null;
            }
            if (!(key instanceof PrivateKey)) {
                return null;
            }
            return (PrivateKey) key;
        } catch (Exception e) {
            logKeyException(e, false);
        }
        return null;
    }

    @Override
    public PublicKey getPublicKeyByPrivateKey(String privateKeyAlias) {
        // Delegates to the base lookup through the private key entry's certificate.
        return super.getPublicKeyByPrivateKey(privateKeyAlias);
    }

    @Override
    public PublicKey getPublicKeyByCert(String cerAlias) {
        if (!hasAlias(cerAlias)) {
            return null;
        }
        if (null == mKeystore.get()) {
            return null;
        }
        try {
            // Works for any alias with a certificate, so a key pair alias also yields its public
            // key here.
            Certificate certificate = mKeystore.get().getCertificate(cerAlias);
            if (null == certificate) {
                return null;
            }
            return certificate.getPublicKey();
        } catch (Exception e) {
            logKeyException(e, false);
        }
        return null;
    }

}
