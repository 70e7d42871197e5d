/*
 * Callback interface the host app implements to receive SDK log lines, with one method per level.
 */
package com.quariria.key.compat.stone;

/**
 * 日志代理：SDK的每条日志按等级交给宿主应用.
 */
public interface VckLogProxy {

    void v(String tag, String msg);

    void d(String tag, String msg);

    void i(String tag, String msg);

    void w(String tag, String msg);

    void e(String tag, String msg);
}
