/*
 * Turns the result of the virtual code HTTP request into one onResult call on the wrapped
 * callback. A failed request or a response with no data bean gives the default token "0000", and
 * otherwise the bean's code is passed on. Each of the three paths calls onResult once.
 */
package com.quariria.key.business.calibrate.multi;

import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.response.VirtualCodeResponse;
import com.quariria.key.components.implementation.log.LogUtils;

final class VirtualCodeListener implements DisposeDataListener {

    private VirtualCodeHelper.VirtualCodeCallback callback;

    VirtualCodeListener(VirtualCodeHelper.VirtualCodeCallback callback) {
        this.callback = callback;
    }

    /**
     * 请求失败回调事件处理
     */
    @Override
    public void onFailure(OkHttpException e) {
        LogUtils.d(VirtualCodeHelper.class, "getVirtualCode : onFailure writeMatchData2Ble token default value \"0000\" ");
        callback.onResult(VirtualCodeHelper.defaultToken);
    }

    /**
     * 请求成功回调事件处理
     */
    @Override
    public void onSuccess(Object responseObj) {
        // The response object is cast without a check, so it must be a VirtualCodeResponse.
        VirtualCodeResponse virtualCodeResponse = (VirtualCodeResponse) responseObj;
        VirtualCodeResponse.DataBean data = virtualCodeResponse.getData();

        if (null == data) {
            LogUtils.d(VirtualCodeHelper.class, "getVirtualCode : onSuccess null == data,writeMatchData2Ble token default value \"0000\" ");
            callback.onResult(VirtualCodeHelper.defaultToken);
            return;
        }

        // The code is passed on as returned; an empty or null code is not replaced by the default.
        String token = data.getCode();

        callback.onResult(token);
    }
}
