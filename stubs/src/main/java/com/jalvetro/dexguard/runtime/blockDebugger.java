// Stand-in for a string-decoder state holder of the DexGuard runtime (com.jalvetro.dexguard.runtime):
// only the static fields the inlined decoders of this package use; it decodes nothing.
package com.jalvetro.dexguard.runtime;

public class blockDebugger {
    public static Object values = new Object();
    public static int CertificateChecker;
    public static int valueOf;
}
