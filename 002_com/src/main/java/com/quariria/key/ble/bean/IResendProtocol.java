package com.quariria.key.ble.bean;

/**
 * <p>Title:需要重发的协议，通过 BleResendManager 管理重发 </p>
 */
public interface IResendProtocol {
    /**
     * Returns the BleResendManager that handles resends for this protocol.
     */
    BleResendManager getResendManager();
}
