// Stand-in for a helper of the DexGuard runtime's PublicKeyTrustManager (com.jalvetro.dexguard.runtime.net):
// the platform trust manager for a key store, the chain to check, and the match of a certificate's
// public key (SHA-256 of its encoded key, 32 bytes held as 4 longs) against the expected keys.
package com.jalvetro.dexguard.runtime.net;

import java.nio.ByteBuffer;
import java.nio.LongBuffer;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class values {

    private values() {
    }

    static X509TrustManager checkCertificate(KeyStore keyStore) {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init(keyStore);
            for (TrustManager trustManager : factory.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager) {
                    return (X509TrustManager) trustManager;
                }
            }
            throw new IllegalStateException("no X509TrustManager");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static X509Certificate[] valueOf(X509Certificate[] chain) {
        return chain == null ? null : chain.clone();
    }

    static boolean About(X509Certificate certificate, LongBuffer[] expectedKeys) throws GeneralSecurityException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(certificate.getPublicKey().getEncoded());
        LongBuffer actual = ByteBuffer.wrap(digest).asLongBuffer();
        for (LongBuffer expected : expectedKeys) {
            boolean same = true;
            for (int i = 0; i < 4; i++) {
                if (expected.get(i) != actual.get(i)) {
                    same = false;
                    break;
                }
            }
            if (same) {
                return true;
            }
        }
        return false;
    }
}
