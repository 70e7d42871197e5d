package com.quariria.key.ble.resend;

import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.components.dependence.error.BleException;

/**
 * 返回结构体
 */
public interface BleProtocolListener<T> {
    /**
     * 成功之后返回的数据
     * @param response
     */
    void onReceive(T sendProtocol, BleWholeProtocol response);

    /**
     * 返回错误
     * @param exception
     */
    void onFail(BleException exception);
}
