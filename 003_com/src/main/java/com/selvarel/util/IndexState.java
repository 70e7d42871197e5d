/*
 * Static mutable index and limit shared program-wide, plus a final LOCK object.
 */
package com.selvarel.util;

public final class IndexState {
    public static int index;
    public static int limit;
    public static final Object LOCK = new Object();
}
