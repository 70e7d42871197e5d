/*
 * Passes the JVM's http proxy host and port to the native library, but only when asked to.
 */
package com.quariria.ares.natives;

/**
 * 应用系统 proxy 配置
 */
public class SystemProxyHelper {

    public static void applySystemProxy(boolean pApply) {
        if (pApply) {
            String host = System.getProperty("http.proxyHost");
            String port = System.getProperty("http.proxyPort");
            // Both system properties must be present; if either is missing, no proxy is sent to
            // the native library.
            if (host != null && port != null) {
                AresNative.native_set_proxy(host, port);
            }
        }
    }
}
