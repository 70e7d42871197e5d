// Stand-in for the obfuscator's string-decoder state holder com.cipher.runtime.CipherState: only the static fields
// that the inlined decoders read and write (a lock and counters); it decodes nothing.
package com.cipher.runtime;

public class CipherState {
    public static Object lock = new Object();
    public static int index;
    public static int rotation;
    public static char current;
}
