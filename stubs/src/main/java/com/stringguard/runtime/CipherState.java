// Stand-in for the obfuscator's string-decoder state holder com.stringguard.runtime.CipherState: only the static fields
// that the inlined decoders read and write (a lock and counters); it decodes nothing.
package com.stringguard.runtime;

public class CipherState {
    public static Object lock = new Object();
    public static int index;
}
