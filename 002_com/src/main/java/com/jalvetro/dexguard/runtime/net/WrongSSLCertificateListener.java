package com.jalvetro.dexguard.runtime.net;

public interface WrongSSLCertificateListener {
    // Called when a wrong SSL certificate is encountered.
    void onWrongCertificate();
}
