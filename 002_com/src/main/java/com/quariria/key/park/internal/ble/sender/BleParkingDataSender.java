/*
 * Sends BLE requests for one vehicle (keyed by connectVin) one at a time, holding any that arrive
 * while a request is outstanding in a FIFO queue. send either dispatches straight away, setting
 * isSendingState, or queues the request when the flag is already set. realSend wraps the caller's
 * callbacks so that the first write or receive callback for a request calls handleSendResult,
 * which then sends the next queued request or clears the flag. The caller's own callback runs
 * after that hand-off, and reset drops every waiting request and clears the flag.
 */
package com.quariria.key.park.internal.ble.sender;

import com.quariria.key.ble.BleConnectManager;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.logic.BleOnReceiveCallback;
import com.quariria.key.components.dependence.dkble.fastble.callback.BleWriteCallback;
import com.quariria.key.components.dependence.dkble.fastble.data.BleDevice;
import com.quariria.key.components.dependence.dkble.fastble.exception.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.protocol.BleDataSenderManager;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 发送数据处理，增加等待队列
 */
public class BleParkingDataSender {
    private static final String TAG = "BleParkingDataSender";

    /**
     * Volatile so that isOnSendingState, which reads without locking, sees the latest value; it
     * stays true from a dispatch until a hand-off finds the queue empty.
     */
    private volatile boolean isSendingState;

    /**
     * Holds requests waiting for the slot, in arrival order; a ConcurrentLinkedQueue so that reset
     * can clear it without taking the lock.
     */
    private final Queue<ParkingSendModel<?>> sendQueue;

    /**
     * Key used to find both the data sender in BleDataSenderManager and the connection in
     * BleConnectManager.
     */
    private final String connectVin;

    public BleParkingDataSender(final String connectVin) {
        this.connectVin = connectVin;
        setSendingState(false);
        sendQueue = new ConcurrentLinkedQueue<>();
    }

    public void reset() {
        sendQueue.clear();
        setSendingState(false);
    }

    private boolean isOnSendingState() {
        return isSendingState;
    }

    private synchronized void setSendingState(boolean sendingState) {
        isSendingState = sendingState;
    }

    /**
     * Synchronized together with handleSendResult, so a flag check and its enqueue cannot
     * interleave with a hand-off. Example: while idle, call A is sent at once; call B arrives
     * before A's first callback and is queued, giving a logged length of 1.
     */
    public synchronized <T> void send(IBaseProtocol request,
                                      BleWriteCallback writeCallback,
                                      BleOnReceiveCallback<T> receiveCallback) {
        final ParkingSendModel<T> model = new ParkingSendModel<>();
        model.setRequest(request);
        model.setWriteCallback(writeCallback);
        model.setReceiveCallback(receiveCallback);

        if (!isOnSendingState()) {
            setSendingState(true);
            realSend(model);
        } else {
            sendQueue.add(model);
            LogUtils.i(TAG, "now is on sending state, wait for next interval, now queue length is " +
                    sendQueue.size());
        }
    }

    /**
     * Called once per request, from the first of its write and receive callbacks. It passes the slot to the next queued model,
     * or clears the sending state when the queue is empty.
     */
    private synchronized void handleSendResult() {
        ParkingSendModel<?> sendModel = sendQueue.poll();
        if (sendModel != null) {
            realSend(sendModel);
        } else {
            setSendingState(false);
        }

    }

    private <T> void realSend(final ParkingSendModel<T> sendModel) {
        // Up to four wrapped callbacks can fire for one request, such as a write success followed
        // by onReceive, and a multi-packet write can report onWriteSuccess once per packet. This
        // flag lets only the first of them pass the slot on, so each request triggers exactly one
        // hand-off.
        final AtomicBoolean handedOn = new AtomicBoolean(false);
        BleDataSenderManager.getInstance().get(connectVin).send(getConnectDevice(),
                sendModel.getRequest(),
                new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        // For a three-packet write, the call with current 1 and total 3 hands on
                        // and the later packets skip it; the hand-off runs before the caller's
                        // callback.
                        if (handedOn.compareAndSet(false, true)) handleSendResult();
                        sendModel.getWriteCallback().onWriteSuccess(current, total, justWrite);
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        if (handedOn.compareAndSet(false, true)) handleSendResult();
                        sendModel.getWriteCallback().onWriteFailure(exception);
                    }
                }, new BleOnReceiveCallback<T>() {
                    @Override
                    public void onReceive(T data, BleWholeProtocol wholeProto) {
                        if (handedOn.compareAndSet(false, true)) handleSendResult();
                        sendModel.getReceiveCallback().onReceive(data, wholeProto);
                    }

                    @Override
                    public void onFail(com.quariria.key.components.dependence.error.BleException e) {
                        if (handedOn.compareAndSet(false, true)) handleSendResult();
                        sendModel.getReceiveCallback().onFail(e);
                    }
                });
    }

    /**
     * Gives null when BleConnectManager has no entry for connectVin; that null is passed on to the
     * data sender unchanged.
     */
    private BleDevice getConnectDevice() {
        BleDevice result = null;
        if (BleConnectManager.getInstance().get(connectVin) != null) {
            result = BleConnectManager.getInstance().get(connectVin).getConnectDevice();
        }
        return result;
    }

    @SuppressWarnings("unused")
    public static class ParkingSendModel<T> {

        private IBaseProtocol request;
        private BleWriteCallback writeCallback;
        private BleOnReceiveCallback<T> receiveCallback;

        public IBaseProtocol getRequest() {
            return request;
        }

        public void setRequest(IBaseProtocol request) {
            this.request = request;
        }

        public BleWriteCallback getWriteCallback() {
            return writeCallback;
        }

        public void setWriteCallback(BleWriteCallback writeCallback) {
            this.writeCallback = writeCallback;
        }

        public BleOnReceiveCallback<T> getReceiveCallback() {
            return receiveCallback;
        }

        public void setReceiveCallback(BleOnReceiveCallback<T> receiveCallback) {
            this.receiveCallback = receiveCallback;
        }
    }
}
