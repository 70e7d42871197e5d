package com.quariria.key.compat.stone.business.ble.notify;

import com.quariria.key.exception.QuaririaException;

/**
 * 蓝牙NOTIFY/IDICATE通道使能回调
 */
public class OpenCallback {

    /**
     * 通道是否使能成功
     * @param success 是否成功：成功则使能Notify与INDICATE通道
     * @param e 失败的具体信息
     */
    public void onResult(boolean success, QuaririaException e) {

    }
}
