/*
 * Enable result callback; success carries a session id, failure a VckException.
 */
package com.quariria.key.compat.stone.callback;

import com.quariria.key.compat.stone.business.exception.VckException;

/**
 * @des 启用虚拟钥匙回调方法
 */
public interface VckEnableCallback {
    void onSuccess(String sessionId);

    void onFailure(VckException exception);
}
