/*
 * Base success-or-failure callback; most Vck callbacks extend it unchanged.
 */
package com.quariria.key.compat.stone.callback;

import com.quariria.key.compat.stone.business.exception.VckException;

/**
 * @des 接口回调
 */
public interface VckCallback {

    void onSuccess();

    void onFailure(VckException exception);

}
