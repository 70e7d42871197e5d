// Stand-in for the obfuscator's string-decoder state holder com.guard.cipher.CipherState: only the static fields
// that the inlined decoders read and write (a lock and counters); it decodes nothing.
package com.guard.cipher;

public class CipherState {
    public static Object LOCK = new Object();
    public static int index;
    public static int first;
    public static int second;
    public static int firstRow;
    public static int firstCol;
    public static int secondRow;
    public static int secondCol;
}
