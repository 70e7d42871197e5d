package com.quariria.key.compat.stone.callback;

/**
 * @des 蓝牙工具校准回调
 */
public interface VckBleCalibrateCallback extends VckCallback {
}
