package com.quariria.key.security.callback;

/**
 * TA安装/卸载的结果回调.
 */
public interface TaExecuteCallback {

    void onSuccess();

    /**
     * @param errorCode 错误码，98xx来自TA安全组件
     */
    void onFailure(int errorCode);
}
