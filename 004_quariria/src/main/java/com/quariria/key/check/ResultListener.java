/*
 * Listener the check tasks notify, passing a failed check's nonzero result code to onError.
 */
package com.quariria.key.check;

public interface ResultListener {

    public void onDone();

    public void onError(int code);
}
