/*
 * Reads certificates and private keys from a KeyStore directly by alias, through a weak reference
 * so the store is not kept alive. Once the store has been collected, or the alias is absent, every
 * lookup returns null. Lookup exceptions go to handleException, which only logs, and the method
 * then returns null.
 */
package com.quariria.security.interpreter;

import java.lang.ref.WeakReference;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;

/**
 * key store view that reads keys and certificates directly by alias
 */
public final class AliasKeyStore extends BaseKeyStore {
    private WeakReference<KeyStore> keyStoreRef;

    public AliasKeyStore(KeyStore keyStore) {
        super(keyStore);
        keyStoreRef = new WeakReference<>(keyStore);
    }

    @Override
    public final Certificate getCertificate2(String alias) {
        try {
            if (!containsAlias2(alias) || keyStoreRef.get() == null) {
                return null;
            }
            return keyStoreRef.get().getCertificate(alias);
        } catch (KeyStoreException e) {
            handleException(e, false);
        }
        return null;
    }

    @Override
    public final PrivateKey getPrivateKey2(String alias) {
        if (containsAlias2(alias) && keyStoreRef.get() != null) {
            try {
                // The key is requested with a null password. A key that is not a PrivateKey, such
                // as a secret key, yields null.
                Key key = keyStoreRef.get().getKey(alias, null);
                if (key == null) {
                    return null;
                }
                if (key instanceof PrivateKey) {
                    return (PrivateKey) key;
                }
                return null;
            } catch (Exception e) {
                handleException(e, false);
            }
        }
        return null;
    }

    /**
     * Reads the key from a PrivateKeyEntry's certificate through BaseKeyStore, unlike
     * loadPublicKey.
     */
    @Override
    public final PublicKey getPublicKey2(String alias) {
        return super.getPublicKey2(alias);
    }

    /**
     * Used by the inherited verifySignature. The public key comes from the certificate stored
     * under the alias, or is null when there is no certificate.
     */
    @Override
    public final PublicKey loadPublicKey(String alias) {
        if (containsAlias2(alias) && keyStoreRef.get() != null) {
            try {
                Certificate certificate = keyStoreRef.get().getCertificate(alias);
                if (certificate == null) {
                    return null;
                }
                return certificate.getPublicKey();
            } catch (Exception e) {
                handleException(e, false);
            }
        }
        return null;
    }
}
