/*
 * A single static mutable counter shared program-wide, plus a final LOCK object.
 */
package com.selvarel.util;

public final class CounterState {
    public static int counter;
    public static final Object LOCK = new Object();
}
