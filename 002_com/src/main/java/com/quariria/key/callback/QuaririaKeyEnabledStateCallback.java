package com.quariria.key.callback;

import com.quariria.key.exception.QuaririaException;

/**
 * 获取车辆激活状态回调
 */
public interface QuaririaKeyEnabledStateCallback {
    /**
     * @param state 秥匙状态
     */
    void onSuccess(int state);

    /**
     * 错误
     *
     * @param e
     */
    void onError(QuaririaException e);

}
