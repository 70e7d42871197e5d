/*
 * Reads a pairing-status characteristic from a BLE device and reports a single state to a
 * BondStateCallback. The service and characteristic UUIDs come from SDKConfigManager at
 * construction, and startRead issues the read through BleManager with the shared readCallback. A
 * first value other than 0x81 is read once more, and every outcome passes through deliverResult,
 * which lets only the first result through.
 */
package com.quariria.key.ble.bond;

import androidx.annotation.NonNull;

import com.quariria.key.components.dependence.dkble.fastble.BleManager;
import com.quariria.key.components.dependence.dkble.fastble.callback.BleReadCallback;
import com.quariria.key.components.dependence.dkble.fastble.exception.BleException;
import com.quariria.key.components.dependence.dkble.fastble.data.BleDevice;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;

import java.util.concurrent.atomic.AtomicBoolean;

public final class BondStateChecker {
    private static final String TAG = "BleBondStateChecker";

    private String serviceUuid;
    private String characteristicUuid;

    private BondStateCallback callback;
    private BleDevice bleClient;
    /**
     * getAndSet is atomic, so even racing success and failure callbacks deliver exactly once; it
     * is never cleared, so a second startRead on the same checker produces no callback.
     */
    private AtomicBoolean resultDelivered;
    /**
     * Allows one extra read per checker and is never reset.
     */
    private boolean retried;

    public BondStateChecker(BleDevice bleClient, @NonNull BondStateCallback callback) {
        this.bleClient = bleClient;
        this.serviceUuid = SDKConfigManager.getBlePairStatusServiceUuid();
        this.characteristicUuid = SDKConfigManager.getBlePairStatusCharacteristicUuid();
        this.callback = callback;
        this.resultDelivered = new AtomicBoolean(false);
    }

    /**
     * 开始读取配对状态
     */

    public final void startRead() {
        LogUtils.d(TAG, "Read bond state checker: start read!");
        BleManager.getInstance().read(bleClient, serviceUuid,
                characteristicUuid, readCallback);
    }


    private BleReadCallback readCallback = new BleReadCallback() {
        @Override
        public void onReadSuccess(byte[] data) {
            LogUtils.i(TAG, "通过read callback取得了配对状态，把通知或者读取的状态置为false");
            if (data == null || data.length == 0) {
                LogUtils.i(TAG, "收到配对状态特征值下发的数据，但是数据无效");
                deliverResult(0);
                return;
            }
            LogUtils.i(TAG, "高位配对状态数据为：" + data[0]);

            // Masking makes the byte unsigned: raw byte -127 becomes 129, which equals 0x81 and
            // can be compared.
            int bondState = data[0] & 0xff;
            // Any state other than 0x81 triggers one more read with the same callback; after that
            // it is reported as 0, the undefined state.
            if (bondState != 0x81 && !retried) {
                retried = true;
                LogUtils.i(TAG, "收到状态非0x81:" + bondState + " 重试一次");
                BleManager.getInstance().read(bleClient, serviceUuid,
                        characteristicUuid, readCallback);
                return;
            }
            // Example: the first read gives 0x01 and a retry follows; a second 0x01 then reports
            // 0, while a second 0x81 reports 0x81.
            deliverResult(bondState == 0x81 ? 0x81 : 0);
        }

        @Override
        public void onReadFailure(BleException exception) {
            LogUtils.i(TAG, "读取配对状态失败 exception code is " + exception.getCode() + "，errorMsg is  " + exception.getDescription());
            // Any read failure, including the retry read, reports 0.
            deliverResult(0);
        }
    };

    private void deliverResult(int state) {
        if (!resultDelivered.getAndSet(true)) {
            if (callback == null) {
                // Falls back to an empty listener so deliverResult never calls through null.
                callback = new BondStateCallback();
            }
            callback.onBondState(state);
        } else {
            LogUtils.i(TAG, "已经把结果回调到外面，不再重复回调");
        }
    }
}
