package com.quariria.key.callback;

import java.util.Map;

/**
 * Unlike the other callbacks, failures arrive as a plain Exception rather than QuaririaException.
 */
public interface QuaririaRequestCallback {
    /**
     * 成功，回调回来的数据并没有进行处理
     *
     * @param headers 数据请求的header
     * @param body    请求返回的数据
     */
    void onSuccess(Map<String, String> headers, String body);

    /**
     * 失败
     *
     * @param e
     */
    void onError(Exception e);
}
