/*
 * Callback for key environment setup, reporting integer status codes and signalling readiness.
 */
package com.quariria.key.callback;

/**
 * 钥匙环境准备监听
 */
public interface KeyInstallListener {
    void onStatus(int installStatus);

    /**
     * 钥匙环境准备完成。
     */
    void onReady();
}
