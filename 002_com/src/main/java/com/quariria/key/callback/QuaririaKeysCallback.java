package com.quariria.key.callback;

import com.quariria.key.business.bean.QuaririaSecureKey;
import com.quariria.key.exception.QuaririaException;

import java.util.List;

/**
 * 获取秥匙列表回调
 */
public interface QuaririaKeysCallback {
    /**
     * 成功回调
     *
     * @param list          秥匙列表
     * @param isKeyInActive 是否含有未激活的
     */
    void onSuccess(List<QuaririaSecureKey> list, boolean isKeyInActive);

    /**
     * 失败回调
     *
     * @param e 错误信息
     */
    void onError(QuaririaException e);
}
