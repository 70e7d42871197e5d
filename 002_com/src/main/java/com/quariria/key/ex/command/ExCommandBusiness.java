/*
 * Builds a new ExCommandSender for each call and starts it, so each request keeps its own vin,
 * data and listener.
 */
package com.quariria.key.ex.command;

import com.quariria.key.ex.command.listener.ExCommandListener;

/**
 * 负责与车端通信的部分内部协议。
 */
public class ExCommandBusiness {

    /**
     * 发送内部指令
     */
    public static synchronized void sendCommand(String vin, byte[] data, ExCommandListener listener) {
        new ExCommandSender()
                .setVin(vin)
                .setData(data)
                .setListener(listener)
                .start();
    }

}
