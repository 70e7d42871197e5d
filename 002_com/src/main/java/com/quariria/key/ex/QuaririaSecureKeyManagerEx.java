/*
 * Public entry point for sending an internal command to the vehicle identified by vin. It hands
 * vin, bytes and listener straight to ExCommandBusiness while holding a class-level lock.
 */
package com.quariria.key.ex;

import com.quariria.key.ex.command.ExCommandBusiness;
import com.quariria.key.ex.command.listener.ExCommandListener;

/**
 * 与车辆进行通讯的部分协议入口。
 */
public class QuaririaSecureKeyManagerEx {

    /**
     * 发送内部指令
     */
    public static synchronized void sendCommand(String vin, byte[] data, ExCommandListener listener) {
        ExCommandBusiness.sendCommand(vin, data, listener);
    }

}
