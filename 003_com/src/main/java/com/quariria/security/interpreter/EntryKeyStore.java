/*
 * Reads keys and certificates through KeyStore entries chosen by type. Certificates and the public
 * keys used for verification come only from TrustedCertificateEntry, and private keys only from
 * PrivateKeyEntry. With the inherited sign and verifySignature, signing therefore works on
 * private-key aliases and alias-based verification works on trusted-certificate aliases. It keeps
 * its own weak reference to the same store, and once that store has been collected, lookups return
 * null.
 */
package com.quariria.security.interpreter;

import java.lang.ref.WeakReference;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;

/**
 * entry key store. support TrustedCertificateEntry and PrivateKeyEntry
 *
 */
public final class EntryKeyStore extends BaseKeyStore {
    private WeakReference<KeyStore> keyStoreRef2;

    public EntryKeyStore(KeyStore keyStore) {
        super(keyStore);
        keyStoreRef2 = new WeakReference<>(keyStore);
    }

    @Override
    public final Certificate getCertificate2(String alias) {
        if (containsAlias2(alias) && keyStoreRef2.get() != null) {
            try {
                // Entries are read with a null protection parameter. An alias that holds another
                // entry type yields null.
                KeyStore.Entry entry = keyStoreRef2.get().getEntry(alias, null);
                if (entry == null) {
                    return null;
                }
                if (!KeyStore.TrustedCertificateEntry.class.isInstance(entry)) {
                    return null;
                }
                return ((KeyStore.TrustedCertificateEntry) entry).getTrustedCertificate();
            } catch (Exception e) {
                handleException(e, false);
            }
        }
        return null;
    }

    @Override
    public final PrivateKey getPrivateKey2(String alias) {
        if (containsAlias2(alias) && keyStoreRef2.get() != null) {
            try {
                KeyStore.Entry entry = keyStoreRef2.get().getEntry(alias, null);
                if (entry == null) {
                    return null;
                }
                if (!KeyStore.PrivateKeyEntry.class.isInstance(entry)) {
                    return null;
                }
                return ((KeyStore.PrivateKeyEntry) entry).getPrivateKey();
            } catch (Exception e) {
                handleException(e, false);
            }
        }
        return null;
    }

    /**
     * This method still reads the PrivateKeyEntry's certificate through the base class. The same
     * alias can therefore give a public key here but none from loadPublicKey.
     */
    @Override
    public final PublicKey getPublicKey2(String alias) {
        return super.getPublicKey2(alias);
    }

    /**
     * Feeds the inherited verifySignature, which needs an EC key taken from the trusted
     * certificate.
     */
    @Override
    public final PublicKey loadPublicKey(String alias) {
        if (containsAlias2(alias) && keyStoreRef2.get() != null) {
            try {
                KeyStore.Entry entry = keyStoreRef2.get().getEntry(alias, null);
                if (entry == null) {
                    return null;
                }
                if (!KeyStore.TrustedCertificateEntry.class.isInstance(entry)) {
                    return null;
                }
                return ((KeyStore.TrustedCertificateEntry) entry).getTrustedCertificate().getPublicKey();
            } catch (Exception e) {
                handleException(e, false);
            }
        }
        return null;
    }
}
