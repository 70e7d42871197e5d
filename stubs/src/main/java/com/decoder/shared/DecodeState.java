// Stand-in for the obfuscator's string-decoder state holder com.decoder.shared.DecodeState: only the static fields
// that the inlined decoders read and write (a lock and counters); it decodes nothing.
package com.decoder.shared;

public class DecodeState {
    public static Object lock = new Object();
    public static int position;
    public static int count;
    public static char current;
    public static char previous;
}
