// Stand-in for a string-decoder state holder of the DexGuard runtime (com.jalvetro.dexguard.runtime):
// only the static fields the inlined decoders of this package use; it decodes nothing.
package com.jalvetro.dexguard.runtime;

public class DebugBlocker {
    public static Object CertificateChecker = new Object();
    public static int values;
    public static char valueOf;
    public static char About;
    public static int checkCertificate;
}
