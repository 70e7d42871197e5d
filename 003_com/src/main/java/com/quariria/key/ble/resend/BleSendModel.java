/*
 * Describes one outgoing request: the target device and service, the protocol to send, the class
 * its reply should be parsed into, the listener, and the packets it is split into. Other classes
 * in the package fill these fields directly. setSendStatus records progress and restarts the
 * timeout clock for statuses of 30 or more, and isTimedOut measures against that clock. describe
 * builds a multi-line summary for logs.
 */
package com.quariria.key.ble.resend;

import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.components.dependence.dkble.fastble.callback.BleWriteCallback;
import com.quariria.key.components.dependence.dkble.fastble.data.BleDevice;
import com.quariria.key.multi.business.core.BleService;
import com.quariria.key.tools.ByteTools;
import com.quariria.key.tools.DKDate;

import java.util.ArrayList;

/**
 * 待发送的蓝牙消息结构
 */
public final class BleSendModel {
    BleDevice device;
    BleService service;
    IBaseProtocol sendProtocol;
    Class<? extends IBaseProtocol> receiveProtocolClass;
    BleProtocolListener callback;
    ArrayList<Packet> packets = new ArrayList<>();
    BleWriteCallback resultHandler;
    byte key = 0x00;
    // 消息发送状态
    private int sendStatus = 0;
    /**
     * enqueueTime is fixed at construction and is only shown by describe, while recvTime moves
     * forward on later status changes.
     */
    private long enqueueTime = System.currentTimeMillis();
    private long recvTime = System.currentTimeMillis();
    boolean completed = false;

    final int getSendStatus() {
        return sendStatus;
    }

    /**
     * 需要发送的状态
     */
    final void setSendStatus(int status) {
        this.sendStatus = status;
        // BleSession sets 30 or 40 once a reply matches this request, so a matched request gets a
        // fresh 60 s window.
        if (sendStatus >= 30) {
            recvTime = System.currentTimeMillis();
        }
    }

    /**
     * Returns true once more than 60 000 ms have passed since construction or since the last
     * status of 30 or higher. For example, status 40 set at t and checked at t + 60 001 ms gives
     * true.
     */
    final boolean isTimedOut(){
        if (System.currentTimeMillis() - recvTime > 60 * 1000) {
            return true;
        }
        return false;
    }

    /**
     * One frame to write: the protocol it belongs to, its bytes, and a flag that marks it as
     * written.
     */
    static final class Packet {
        BleWholeProtocol protocol;
        byte[] data;
        boolean sent = false;

        Packet(BleWholeProtocol b, byte[] d) {
            this.protocol = b;
            this.data = d;
        }
    }

    public final String describe() {
        final StringBuilder content = new StringBuilder();
        content.append("BleSendModel = ").append("\n");
        content.append("发往设备:").append(device == null ? "unknown" : device.getName()).append("\n");
        content.append("发送消息类:").append(sendProtocol == null ? "unknown" : sendProtocol.getClass().getSimpleName()).append("\n");
        content.append("接受消息类:").append(receiveProtocolClass == null ? "unknown" : receiveProtocolClass.getSimpleName()).append("\n");
        // The channel key is shown as one hex byte.
        content.append("接收消息的通道ID:").append(ByteTools.hexBytes2String(new byte[]{key})).append("\n");
        content.append("消息发送状态:").append(sendStatus).append("\n");
        content.append("加入队列时间:").append(DKDate.formatTime("yyyy-MM-dd HH:mm:ss", enqueueTime)).append("\n");
        content.append("要发送包的个数:").append(packets == null ? 0 : packets.size());

        return content.toString();
    }
}
