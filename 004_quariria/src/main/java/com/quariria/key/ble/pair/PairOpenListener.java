/*
 * Adapts BleManager's indicate callbacks to BlePairManager in the same way as the notify side. A
 * failed switch-on finishes with code 1. Success finishes with 0 if state is PAIRED or otherwise
 * starts the status read. Each changed value is passed to onReceivePairStateData, so whichever
 * switch-on reports first drives the state.
 */
package com.quariria.key.ble.pair;

import com.quariria.key.components.dependence.dkble.fastble.callback.BleIndicateCallback;
import com.quariria.key.components.dependence.dkble.fastble.data.BleDevice;
import com.quariria.key.components.dependence.dkble.fastble.exception.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.tools.ByteTools;

/**
 * Receives notify events for the pairing characteristic and forwards them to the manager; mirrors
 * PairOpenCallback, and both are passed to openNotifyOrIndicate.
 */
final class PairOpenListener extends BleIndicateCallback {
    private BlePairManager manager;
    private BleDevice connection;

    PairOpenListener(BlePairManager manager, BleDevice connection) {
        this.manager = manager;
        this.connection = connection;
    }

    @Override
    public final void onIndicateFailure(BleException exception) {
        LogUtils.i("BlePair", "open notify failure, " + exception.getDescription());
        // If both failure paths fire, the second call finds the listener already cleared and only
        // unregisters again.
        manager.onPairResult(1);
    }

    /**
     * 打开成功
     */
    @Override
    public final void onIndicateSuccess() {
        // 如已配对成功，则直接走配对完成的流程
        if (manager.state == BlePairManager.PairState.PAIRED) {
            manager.onPairResult(0);
        } else {
            // The read runs through PairReadCallback, whose result allows a PAIRED status to
            // finish the session.
            this.manager.readPairState(connection);
        }
    }

    @Override
    public final void onCharacteristicChanged(byte[] data) {
        LogUtils.i("BlePair", "enter onReceiveBleData, data is 0x" + ByteTools.hexBytes2String(data)
                + ", lastState is " + manager.state);
        // The data goes through the same handler as notifications, so state guards there keep
        // duplicate bytes from repeating callbacks.
        manager.onReceivePairStateData(data);
    }
}
