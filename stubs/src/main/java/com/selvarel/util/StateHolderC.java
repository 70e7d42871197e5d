// Stand-in for the obfuscator's string-decoder state holder com.selvarel.util.StateHolderC: only the static fields
// that the inlined decoders read and write (a lock and counters); it decodes nothing.
package com.selvarel.util;

public class StateHolderC {
    public static Object lock = new Object();
    public static int valueA;
    public static int valueB;
    public static int index;
    public static int length;
}
