package com.quariria.key.compat.stone.callback;

/**
 * 继承 ResultCallback 的回调接口
 *
 */

public interface ExtendedCallback extends ResultCallback {

}
