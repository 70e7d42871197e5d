// Stand-in for the obfuscator's string-decoder state holder com.protect.strings.StringDecodeLock: only the static fields
// that the inlined decoders read and write (a lock and counters); it decodes nothing.
package com.protect.strings;

public class StringDecodeLock {
    public static Object lock = new Object();
    public static int index;
}
