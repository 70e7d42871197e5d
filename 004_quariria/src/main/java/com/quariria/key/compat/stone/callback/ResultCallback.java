/*
 * Two outcomes: onSuccess carries no data, onError carries a VckException.
 */
package com.quariria.key.compat.stone.callback;

import com.quariria.key.compat.stone.business.exception.VckException;

/**
 * 回调接口
 *
 */

public interface ResultCallback {

    void onSuccess();

    void onError(VckException e);

}
