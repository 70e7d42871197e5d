/*
 * Static mutable index, count and two chars shared program-wide, plus a final LOCK object.
 */
package com.selvarel.util;

public final class CharPairState {
    public static int index;
    public static int count;
    public static char first;
    public static char second;
    public static final Object LOCK = new Object();
}
