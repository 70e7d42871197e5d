// Stand-in for the obfuscator's string-decoder state holder com.stringcodec.support.DecodeState: only the static fields
// that the inlined decoders read and write (a lock and counters); it decodes nothing.
package com.stringcodec.support;

public class DecodeState {
    public static Object LOCK = new Object();
    public static int inputIndex;
    public static int count;
    public static char currentChar;
    public static char previousChar;
}
