/*
 * Callback that a TA install calls once, either when it finishes or with the error that stopped
 * it.
 */
package com.quariria.security.operator.callback;

import com.quariria.security.operator.exception.TAException;

public interface SecurityTAInstallCallback {
    /**
     * 安装结束
     */
    void onFinish();

    /**
     * 安装出错
     *
     * @param exception 出错原因
     */
    void onError(TAException exception);
}
