/*
 * A single static int flag shared program-wide, plus a final LOCK object.
 */
package com.selvarel.util;

public final class FlagState {
    public static int flag;

    public static final Object LOCK = new Object();
}
