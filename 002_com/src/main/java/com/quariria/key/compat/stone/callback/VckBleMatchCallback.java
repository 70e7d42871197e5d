package com.quariria.key.compat.stone.callback;

/**
 * @des 蓝牙工具配对回调
 *
 */
@Deprecated
public interface VckBleMatchCallback extends VckCallback {

}
