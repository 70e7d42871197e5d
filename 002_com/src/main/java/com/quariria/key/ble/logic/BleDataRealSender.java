/*
 * Serializes BLE writes so that only one is in flight at a time. Each send call queues a request,
 * and the next one is written only after BleManager reports success or failure for the current
 * one. The caller's own callback runs before the busy flag is cleared and the queue is drained
 * further. reset drops all pending requests and clears the flag.
 */
package com.quariria.key.ble.logic;

import com.quariria.key.components.dependence.dkble.fastble.BleManager;
import com.quariria.key.components.dependence.dkble.fastble.callback.BleWriteCallback;
import com.quariria.key.components.dependence.dkble.fastble.data.BleDevice;
import com.quariria.key.components.dependence.dkble.fastble.exception.BleException;
import com.quariria.key.components.implementation.log.LogUtils;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedDeque;

public class BleDataRealSender {

    private final Queue<RealSendModel> sendQueue = new ConcurrentLinkedDeque<>();
    /**
     * True from the moment realSend polls a request until that write's success or failure callback
     * runs; while true, new requests only wait in the queue.
     */
    private boolean isSendingState = false;

    public BleDataRealSender() {

    }

    public void reset() {
        isSendingState = false;
        sendQueue.clear();
    }

    public void send(BleDevice bleDevice, String uuid_service, String uuid_write, byte[] data, BleWriteCallback callback) {
        RealSendModel model = new RealSendModel();
        model.bleDevice = bleDevice;
        model.uuid_service = uuid_service;
        model.uuid_write = uuid_write;
        model.data = data;
        model.callback = callback;

        // The request is queued before the busy check, so a call made during a write is not lost;
        // processSendFinish picks it up afterwards.
        sendQueue.add(model);

        internalSend();
    }

    private void internalSend() {
        if (!isSendingState) {
            realSend();
        } else {
            LogUtils.i(this, "now has data is on sending state");
        }
    }

    private void processSendFinish() {
        isSendingState = false;
        internalSend();
    }

    private void realSend() {
        // On an empty queue poll returns null, nothing is written and the flag stays false, which
        // ends the chain of processSendFinish calls.
        final RealSendModel sendModel = sendQueue.poll();

        if (null != sendModel) {
            isSendingState = true;
            BleManager.getInstance().write(sendModel.bleDevice, sendModel.uuid_service, sendModel.uuid_write,
                    sendModel.data, false, new BleWriteCallback() {

                        @Override
                        public void onWriteSuccess(int current, int total, byte[] justWrite) {
                            // The caller's callback finishes before processSendFinish starts the
                            // next queued write, so callbacks arrive in queue order.
                            sendModel.callback.onWriteSuccess(current, total, justWrite);
                            processSendFinish();
                        }

                        @Override
                        public void onWriteFailure(BleException exception) {
                            sendModel.callback.onWriteFailure(exception);
                            processSendFinish();
                        }
                    });
        }
    }


    public static class RealSendModel {
        public BleDevice bleDevice;
        public String uuid_service;
        public String uuid_write;
        public byte[] data;
        public BleWriteCallback callback;
    }
}
