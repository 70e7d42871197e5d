// Stand-in for a string-decoder state holder of the DexGuard runtime (com.jalvetro.dexguard.runtime):
// only the static fields the inlined decoders of this package use; it decodes nothing.
package com.jalvetro.dexguard.runtime;

public class CertificateChecker {
    public static Object valueOf = new Object();
    public static int checkCertificate;
    public static int CertificateChecker;
}
