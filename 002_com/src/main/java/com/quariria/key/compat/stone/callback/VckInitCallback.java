package com.quariria.key.compat.stone.callback;

/**
 * @des Vck实例化结果回调
 */

public interface VckInitCallback extends VckCallback {
}
