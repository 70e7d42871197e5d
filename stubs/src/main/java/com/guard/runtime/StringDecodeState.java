// Stand-in for the obfuscator's string-decoder state holder com.guard.runtime.StringDecodeState: only the static fields
// that the inlined decoders read and write (a lock and counters); it decodes nothing.
package com.guard.runtime;

public class StringDecodeState {
    public static Object lock = new Object();
    public static int index;
}
