package com.quariria.key.compat.stone.callback;

/**
 * @des 设置车辆个性化设置回调方法
 *
 */
public interface VckSetPersonalProfileCallback extends VckCallback {
}
