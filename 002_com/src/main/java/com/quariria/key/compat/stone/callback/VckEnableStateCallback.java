/*
 * Current enable state result: a boolean on success, a VckException on failure.
 */
package com.quariria.key.compat.stone.callback;

import com.quariria.key.compat.stone.business.exception.VckException;

/**
 * @des 获取当前启用状态回调方法
 *
 */
public interface VckEnableStateCallback {
    void onSuccess(boolean currentState);

    void onFailure(VckException exception);
}
