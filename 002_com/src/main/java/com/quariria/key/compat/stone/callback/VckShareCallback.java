/*
 * Share result: the shared VirtualkeyBean on success, or a VckException on failure.
 */
package com.quariria.key.compat.stone.callback;

import com.quariria.key.compat.stone.business.bean.VirtualkeyBean;
import com.quariria.key.compat.stone.business.exception.VckException;

/**
 * @des 分享虚拟钥匙回调
 *
 */
public interface VckShareCallback {
    void onSuccess(VirtualkeyBean key);

    void onFailure(VckException exception);
}
