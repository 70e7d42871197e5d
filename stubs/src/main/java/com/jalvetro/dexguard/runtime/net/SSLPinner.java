// Stand-in for the DexGuard runtime's SSL pinner (com.jalvetro.dexguard.runtime.net): holds the TLS
// socket factory that checks server chains with the given PublicKeyTrustManager.
package com.jalvetro.dexguard.runtime.net;

import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class SSLPinner {
    private final PublicKeyTrustManager trustManager;
    private SSLSocketFactory socketFactory;

    public SSLPinner(PublicKeyTrustManager trustManager) {
        this.trustManager = trustManager;
    }

    synchronized SSLSocketFactory getSocketFactory() throws GeneralSecurityException {
        if (socketFactory == null) {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[]{trustManager}, null);
            socketFactory = context.getSocketFactory();
        }
        return socketFactory;
    }
}
