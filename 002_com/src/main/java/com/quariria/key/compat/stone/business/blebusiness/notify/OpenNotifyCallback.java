/*
 * Base result listener whose default method ignores the result; subclasses override it.
 */
package com.quariria.key.compat.stone.business.blebusiness.notify;

import com.quariria.key.exception.QuaririaException;

public class OpenNotifyCallback {

    public void onStartNotifyResult(boolean isSuc, QuaririaException dkException) {

    }
}
