package com.quariria.key.compat.stone.callback;

/**
 * @des 禁用虚拟钥匙回调
 */
public interface VckDisabledCallback extends VckCallback {

}
