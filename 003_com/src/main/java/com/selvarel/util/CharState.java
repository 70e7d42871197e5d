/*
 * Static mutable index and char value shared program-wide, plus a final LOCK object.
 */
package com.selvarel.util;

public final class CharState {
    public static int index;
    public static char value;
    public static final Object LOCK = new Object();
}
