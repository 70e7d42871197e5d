package com.quariria.key.compat.stone.callback;

/**
 * @des 控车命令回调
 *
 */
@Deprecated
public interface VckControlCmdCallback extends VckCallback {
}
