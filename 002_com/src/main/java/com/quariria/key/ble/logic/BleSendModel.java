/*
 * Carries one outgoing request through its life. It holds the target device or service, the
 * prepared frames, the callbacks, the expected reply class and message id, and a numeric state.
 * The states are ordered integers, so updateState stamps the reply time for RECEIVE_ING,
 * RECEIVE_OVER and SEND_FAIL. canDestory turns true once 60 s have passed since construction or
 * since the last such stamp.
 */
package com.quariria.key.ble.logic;

import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.components.dependence.dkble.fastble.callback.BleWriteCallback;
import com.quariria.key.components.dependence.dkble.fastble.data.BleDevice;
import com.quariria.key.multi.business.core.BleService;
import com.quariria.key.tools.ByteTools;
import com.quariria.key.tools.DKDate;

import java.util.ArrayList;

public class BleSendModel {
    /**
     * Filled by BleDataSender.preSend and written in order; hasSend marks frames whose write has
     * succeeded.
     */
    ArrayList<SendItem> sendItems = new ArrayList<>();

    BleDevice device;
    BleService bleService;
    IBaseProtocol proto;
    BleWriteCallback writeCallback;
    BleOnReceiveCallback receiver;
    Class<? extends IBaseProtocol> clsReceive;
    byte receiveMsgId = 0;

    private int state = BleSendModel.SEND_STATES.PRE_SEND;

    private long sendTime = System.currentTimeMillis();

    private long receiveAnswerTime = System.currentTimeMillis();
    private final long liveTime = 60 * 1000;

    boolean isUdpMsgOrAnswer = false;

    /**
     * 加入队列时间
     */
    long getSendTime() {
        return sendTime;
    }

    int getState() {
        return state;
    }

    void updateState(int state) {
        this.state = state;

        // Any state from RECEIVE_ING upward restarts the 60 s life. For a model created at t=0
        // that gets a RECEIVE_ING reply at 50 s, canDestory turns true only after 110 s.
        if (this.state >= SEND_STATES.RECEIVE_ING) {
            receiveAnswerTime = System.currentTimeMillis();
        }
    }

    boolean canDestory() {
        long nowTime = System.currentTimeMillis();

        return nowTime - receiveAnswerTime > liveTime;
    }

    static class SEND_STATES {
        static final int PRE_SEND      = 0;
        static final int SENDING       = 10;
        static final int RECEIVE_ING   = 30;
        static final int RECEIVE_OVER  = 40;
        static final int SEND_FAIL     = 50;
    }

    /**
     * One frame: the protocol object it was built from and the exact bytes written.
     */
    static class SendItem {
        BleWholeProtocol wholeProto;

        byte[] data;
        boolean hasSend = false;

        SendItem(BleWholeProtocol wholeProto, byte[] data) {
            this.wholeProto = wholeProto;
            this.data = data;
        }
    }

    /**
     * Multi-line text for logs. A missing device, protocol or reply class is shown as unknown.
     */
    public String getDescription() {
        return "BleSendModel = " +
                "\n发往设备:" + (null == device ? "unknown" : device.getName()) +
                "\n发送消息类:" + (null == proto ? "unknown" : proto.getClass().getSimpleName()) +
                "\n接受消息类:" + (null == clsReceive ? "unknown" : clsReceive.getSimpleName()) +
                "\n接收消息的通道ID:" + ByteTools.hexBytes2String(new byte[]{receiveMsgId}) +
                "\n消息发送状态:" + getState() +
                "\n加入队列时间:" + DKDate.formatTime("yyyy-MM-dd HH:mm:ss", getSendTime()) +
                "\n要发送包的个数:" + (null == sendItems ? 0 : sendItems.size());
    }
}
