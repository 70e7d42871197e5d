/*
 * Static mutable offset and length shared program-wide, plus a final LOCK object.
 */
package com.selvarel.util;

public final class OffsetState {
    public static int offset;
    public static int length;

    public static final Object LOCK = new Object();
}
