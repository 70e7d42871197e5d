package com.quariria.key.compat.stone.callback;

/**
 * @des 登录并获取sessionToken
 */
public interface VckLoginSessionCallback extends VckCallback {
}
