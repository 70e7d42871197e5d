package com.quariria.key.compat.stone.callback;

/**
 * @des 更换手机回调接口
 *
 */
@Deprecated
public interface VckReplaceDeviceCallback extends VckCallback {

}
