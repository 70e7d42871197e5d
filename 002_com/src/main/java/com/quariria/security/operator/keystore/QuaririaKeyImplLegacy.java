package com.quariria.security.operator.keystore;

import java.lang.ref.WeakReference;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;

/**
 * Keystore lookups that fetch typed entries with getEntry and accept only the matching entry type.
 * Certificates and certificate public keys come only from trusted certificate entries, and private
 * keys only from private key entries. Any other entry type, a missing alias or an exception gives
 * null.
 */
public class QuaririaKeyImplLegacy extends QuaririaKeyBaseImpl {

    /**
     * A separate reference to the same KeyStore, because the base class field is private.
     */
    private WeakReference<KeyStore> mKeystore;

    public QuaririaKeyImplLegacy(KeyStore keystore) {
        super(keystore);
        mKeystore = new WeakReference<>(keystore);
    }

    @Override
    public Certificate getCertificate(String alias) {
        if (!hasAlias(alias)) {
            return null;
        }
        if (null == mKeystore.get()) {
            return null;
        }
        try {
            KeyStore.Entry entry = mKeystore.get().getEntry(alias, null);
            if (null == entry) {
                return null;
            }
            // Only trusted certificate entries qualify. A certificate stored with a private key
            // yields null here, unlike in QuaririaKeyImpl.
            if (!(entry instanceof KeyStore.TrustedCertificateEntry)) {
                return null;
            }
            return ((KeyStore.TrustedCertificateEntry) entry).getTrustedCertificate();
        } catch (Exception e) {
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
            // Fetched with no protection parameter; entries of any other type, such as secret key
            // entries, give null.
            KeyStore.Entry entry = mKeystore.get().getEntry(alias, null);
            if (null == entry) {
                return null;
            }
            if (!(entry instanceof KeyStore.PrivateKeyEntry)) {
                return null;
            }
            return ((KeyStore.PrivateKeyEntry) entry).getPrivateKey();
        } catch (Exception e) {
            logKeyException(e, false);
        }

        return null;
    }

    @Override
    public PublicKey getPublicKeyByPrivateKey(String privateKeyAlias) {
        // For a key pair alias this is the way to its public key, since getPublicKeyByCert here
        // rejects private key entries.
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
            KeyStore.Entry entry = mKeystore.get().getEntry(cerAlias, null);
            if (null == entry) {
                return null;
            }
            // Same rule as getCertificate: only trusted certificate entries give a key, so
            // verifying by alias works only for imported certificates.
            if (!(entry instanceof KeyStore.TrustedCertificateEntry)) {
                return null;
            }
            return ((KeyStore.TrustedCertificateEntry)entry).getTrustedCertificate().getPublicKey();
        } catch (Exception e) {
            logKeyException(e, false);
        }
        return null;
    }

}
