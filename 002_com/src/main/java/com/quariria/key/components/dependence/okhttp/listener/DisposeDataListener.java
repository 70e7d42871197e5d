/*
 * Callback pair for a request: onSuccess receives the typed response, onFailure an
 * OkHttpException.
 */
package com.quariria.key.components.dependence.okhttp.listener;

import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;

public interface DisposeDataListener<T> {

    /**
     * 请求成功时处理
     */
    void onSuccess(T responseObj);

    /**
     * 请求失败时处理
     */
    void onFailure(OkHttpException reasonObj);
}
