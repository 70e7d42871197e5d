/*
 * Has one method per log level, from verbose through fatal, each taking a tag and the message
 * text.
 */
package com.quariria.key.components.implementation.ares;

/**
 * 日志埋点接口：LogUtils把日志交给它上报.
 */
public interface DKDharmaLog {

    void v(String tag, String log);

    void d(String tag, String log);

    void i(String tag, String log);

    void w(String tag, String log);

    void e(String tag, String log);

    void f(String tag, String log);
}
