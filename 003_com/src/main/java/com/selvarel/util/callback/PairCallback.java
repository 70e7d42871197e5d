/*
 * Callback with one method that receives two ints and returns nothing.
 */
package com.selvarel.util.callback;

public interface PairCallback {
    void invoke(int first, int second);
}
