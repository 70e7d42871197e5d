/*
 * Handles the pairing status read started after notify or indicate is on. Either outcome sets
 * syncOpsSuccess to true, the flag onReceivePairStateData checks before finishing with 0. A failed
 * read finishes only if state is already PAIRED, while a successful read feeds its bytes into the
 * state machine.
 */
package com.quariria.key.ble.pair;

import com.quariria.key.components.dependence.dkble.fastble.callback.BleReadCallback;
import com.quariria.key.components.dependence.dkble.fastble.exception.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.tools.ByteTools;

final class PairReadCallback extends BleReadCallback {
    private BlePairManager manager;

    PairReadCallback(BlePairManager manager) {
        this.manager = manager;
    }

    /**
     * 读取失败
     */
    @Override
    public final void onReadFailure(BleException exception) {
        LogUtils.i("BlePair", "enter onReadFailure now state is " + manager.state);
        // When state is not yet PAIRED, the session waits for a -127 status notification, which
        // now finishes at once because the flag is true.
        manager.syncOpsSuccess = true;
        // 配对成功、还在等配对结果同步，这里直接回调成功
        if (manager.state == BlePairManager.PairState.PAIRED) {
            manager.onPairResult(0);
        }
    }

    /**
     * 读取成功
     * @param data
     */
    @Override
    public final void onReadSuccess(byte[] data) {
        LogUtils.i("BlePair", "enter onReadSuccess, data is 0x" + ByteTools.hexBytes2String(data)
                + ", lastStateis " + manager.state);
        // Setting the flag before forwarding lets a read that returns -127 finish with 0 within
        // this same call.
        manager.syncOpsSuccess = true;
        manager.onReceivePairStateData(data);
        if (manager.state != BlePairManager.PairState.INIT) {
            BlePairManager.PairState lastState = manager.state;
            BlePairManager.PairState startState = BlePairManager.PairState.START;
        }
    }
}
