/*
 * onFailure delivers a VckException; onComplete takes no argument.
 */
package com.quariria.key.compat.stone.callback;

import com.quariria.key.compat.stone.business.exception.VckException;

/**
 * 异常回调接口
 *
 */

public interface FailureCallback {

    void onFailure(VckException e);

    void onComplete();

}
