/*
 * Accepts a cloud configuration JSON string and only writes it to the debug log. Nothing is
 * parsed, stored or applied.
 */
package com.quariria.key.sdk;

import com.quariria.key.components.implementation.log.LogUtils;

/**
 * 静态配置类，当前为空项。
 */
public class SDKStaticConfiguration {
    /**
     * 接收最新的云端配置，当前仅记录日志。
     */
    public static void receiveLatestConfiguration(String jsonConfiguration) {
        LogUtils.d(SDKStaticConfiguration.class, "接收到最新的云端配置信息内容：", jsonConfiguration);
    }
}
