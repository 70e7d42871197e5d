package com.quariria.key.compat.stone.callback;

/**
 * @des 虚拟钥匙废除回调
 *
 */
public interface VckRevokeCallback extends VckCallback {

}
