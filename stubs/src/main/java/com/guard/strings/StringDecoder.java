// Stand-in for the obfuscator's string-decoder state holder com.guard.strings.StringDecoder: the static
// fields the inlined decoder uses, and its preparing step without any decoding logic (data back unchanged).
package com.guard.strings;

public class StringDecoder {
    public static Object lock = new Object();
    public static int position;
    public static int offset;

    public static char[] prepare(long key, char[] data, int seed) {
        return data;
    }
}
