/*
 * Adapts BleManager's notify callbacks to BlePairManager. Failure to switch notify on ends the
 * session with code 1. Success either finishes at once when state is already PAIRED or starts the
 * status read, and every changed value goes to onReceivePairStateData.
 */
package com.quariria.key.ble.pair;

import com.quariria.key.components.dependence.dkble.fastble.callback.BleNotifyCallback;
import com.quariria.key.components.dependence.dkble.fastble.data.BleDevice;
import com.quariria.key.components.dependence.dkble.fastble.exception.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.tools.ByteTools;

/**
 * Same handling as PairOpenListener; openNotifyOrIndicate gets both, so either path can advance
 * pairing.
 */
final class PairOpenCallback extends BleNotifyCallback {
    private BlePairManager manager;
    private BleDevice connection;

    PairOpenCallback(BlePairManager manager, BleDevice connection) {
        this.manager = manager;
        this.connection = connection;
    }

    @Override
    public final void onNotifyFailure(BleException exception) {
        LogUtils.i("BlePair", "open notify failure, " + exception.getDescription());
        // Code 1 reaches onPairFinished as the failure result.
        manager.onPairResult(1);
    }

    /**
     * 打开成功
     */
    @Override
    public final void onNotifySuccess() {
        // 如已配对成功，则直接走配对完成的流程
        if (manager.state == BlePairManager.PairState.PAIRED) {
            manager.onPairResult(0);
        } else {
            // The read result sets syncOpsSuccess, which a later PAIRED status byte needs before
            // it can finish the session.
            this.manager.readPairState(connection);
        }
    }

    @Override
    public final void onCharacteristicChanged(byte[] data) {
        LogUtils.i("BlePair", "enter onReceiveBleData, data is 0x" + ByteTools.hexBytes2String(data)
                + ", lastState is " + manager.state);
        // The whole array is passed on, but only its first byte decides the state.
        manager.onReceivePairStateData(data);
    }
}
