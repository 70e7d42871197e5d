/*
 * Serializes BLE writes so only one is outstanding at a time. enqueue adds to a concurrent FIFO
 * and starts a write when idle. Each write's success or failure callback forwards to the caller's
 * callback, clears the sending flag and polls the next entry. reset drops the queued writes and
 * clears the flag.
 */
package com.quariria.key.ble.resend;

import com.quariria.key.components.dependence.dkble.fastble.BleManager;
import com.quariria.key.components.dependence.dkble.fastble.callback.BleWriteCallback;
import com.quariria.key.components.dependence.dkble.fastble.exception.BleException;
import com.quariria.key.components.dependence.dkble.fastble.data.BleDevice;
import com.quariria.key.components.implementation.log.LogUtils;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedDeque;

/**
 * 数据发送队列
 */
public final class BleSendQueue {
    private final Queue<PendingWrite> pendingQueue = new ConcurrentLinkedDeque<>();
    /**
     * True from the moment a write is handed to BleManager until its callback runs; while it is
     * true, enqueue only adds to the queue.
     */
    private boolean sending = false;

    public static final class PendingWrite {
        public BleDevice target;
        public String serviceUuid;
        public String characteristicUuid;
        public byte[] data;
        public BleWriteCallback callback;
    }

    /**
     * A write already in flight still completes through its callback and then polls an empty
     * queue.
     */
    public final void reset() {
        sending = false;
        pendingQueue.clear();
    }

    public final void enqueue(final BleDevice target, final String serviceUuid,
                              final String characteristicUuid, final byte[] bytes,
                              final BleWriteCallback callback) {
        final PendingWrite pending = new PendingWrite();
        pending.target = target;
        pending.serviceUuid = serviceUuid;
        pending.characteristicUuid = characteristicUuid;
        pending.data = bytes;
        pending.callback = callback;
        pendingQueue.add(pending);
        if (!sending) {
            sendNext();
        } else {
            LogUtils.i(this, "now has data is on sending state");
        }
    }

    /**
     * An empty queue leaves sending unchanged, so after the last completion it stays false and the
     * next enqueue writes immediately.
     */
    private void sendNext() {
        final PendingWrite pending = pendingQueue.poll();
        if (null != pending) {
            sending = true;
            BleManager.getInstance().write(pending.target,
                    pending.serviceUuid,
                    pending.characteristicUuid,
                    pending.data, false, new BleWriteCallback() {
                        @Override
                        public void onWriteSuccess(int target, int index, byte[] justWrite) {
                            // The caller's callback runs before the flag clears, so a write it
                            // enqueues from inside the callback is only queued and is then picked
                            // up by the sendNext below.
                            pending.callback.onWriteSuccess(target, index, justWrite);
                            sending = false;
                            if (!sending) {
                                sendNext();
                            } else {
                                LogUtils.i(BleSendQueue.this, "now has data is on sending state");
                            }
                        }

                        @Override
                        public void onWriteFailure(BleException failure) {
                            pending.callback.onWriteFailure(failure);
                            sending = false;
                            if (!sending) {
                                sendNext();
                            } else {
                                LogUtils.i(BleSendQueue.this, "now has data is on sending state");
                            }
                        }
                    });
        }

    }


}
