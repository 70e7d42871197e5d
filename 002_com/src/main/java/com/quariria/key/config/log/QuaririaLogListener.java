package com.quariria.key.config.log;

import com.quariria.key.compat.stone.VckLogProxy;

/**
 * 日志监听：宿主应用通过QuaririaSecureKeyManager.setLogListener接收SDK日志.
 */
public interface QuaririaLogListener extends VckLogProxy {
}
