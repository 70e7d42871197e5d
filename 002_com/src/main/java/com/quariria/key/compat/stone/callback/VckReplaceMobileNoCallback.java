package com.quariria.key.compat.stone.callback;

/**
 * 替换手机号回调接口
 **/
public interface VckReplaceMobileNoCallback extends VckCallback {

}
