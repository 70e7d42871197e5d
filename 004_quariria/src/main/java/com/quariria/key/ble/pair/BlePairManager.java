/*
 * Drives one pairing session over BLE. open records the device address, registers a bond-state
 * broadcast receiver and asks BleManager to turn on notify or indicate for the pairing status
 * characteristic, passing a PairOpenCallback and a PairOpenListener that feed incoming bytes to
 * onReceivePairStateData. After the switch-on succeeds, readPairState reads the status through
 * PairReadCallback, which sets syncOpsSuccess and forwards the same kind of data. The first status
 * byte moves state from INIT through START, PAIRING and PAIRED to COMPLETE, and the listener hears
 * onPairStart, onPairPaired and finally onPairFinished. onPairResult and cancelPair both
 * unregister the receiver and clear the listener, so later calls find no listener to notify.
 */
package com.quariria.key.ble.pair;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.quariria.key.components.dependence.dkble.fastble.BleManager;
import com.quariria.key.components.dependence.dkble.fastble.data.BleDevice;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;

public final class BlePairManager {
    /**
     * 配对开始、成功与完成监听器
     */
    public interface PairListener {
        /**
         * 配对开始回调
         * @param pairCode
         */
        void onPairStart(String pairCode);

        /**
         * 配对成功回调
         */
        void onPairPaired();

        /**
         * 配对完成回调
         * @param errorCode 0 表示配对成功
         */
        void onPairFinished(int errorCode);
    }
    /**
     * 当前配对回调
     */
    PairListener listener;
    /**
     * 配对状态
     */
    volatile PairState state;

    /**
     * 同步标志位，打开通知时置为false；读取成功、失败后置为true，
     * 该值为true代表同步已完成
     */
    boolean syncOpsSuccess = false;
    /**
     * 配对码
     */
    String pairCode;

    /**
     * 上下文句柄
     */
    private final Context context;

    /**
     * 当前待配对链接
     */
    private BleDevice connection;
    /**
     * 连接的设备地址
     */
    private String deviceAddress = "";

    /**
     * 配对状态
     */
    enum PairState {
        /**
         * 未配对
         */
        INIT,
        /**
         * 配对开始
         */
        START,

        /**
         * 配对中
         */
        PAIRING,

        /**
         * 配对成功
         */
        PAIRED,

        /**
         * 配对完成
         */
        COMPLETE,
    }

    /**
     * The context is used to register and unregister bondReceiver, so it must stay valid for the
     * whole session.
     */
    public BlePairManager(Context ctx) {
        context = ctx;
    }

    /**
     * 状态机赋值
     * @param newState
     */
    final synchronized void setState(PairState newState) {
        // state is volatile, so the callback classes read the latest value without taking this
        // lock.
        state = newState;
    }

    /**
     * 开始
     * @param connection
     * @param pairCode
     * @param listener
     */
    public final void open(BleDevice connection, String pairCode, PairListener listener) {
        this.listener = listener;
        // The address filters bondReceiver's broadcasts, so connection and its device must not be
        // null.
        this.deviceAddress = connection.getDevice().getAddress();
        setState(PairState.INIT);
        LogUtils.i("BlePair", "enter openNotify");
        this.connection = connection;
        this.pairCode = pairCode;
        // Reset so that a PAIRED status arriving by notification before the status read returns
        // does not finish the session yet.
        this.syncOpsSuccess = false;
        this.state = PairState.INIT;

        LogUtils.i("BlePair", "enter registerBlePairReceiver");
        IntentFilter mFilter = new IntentFilter();
        // 监听配对状态变更广播
        mFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        // The high priority puts this receiver early among receivers of an ordered broadcast;
        // matching is by action only.
        mFilter.setPriority(1000);
        // Registered on every open; onPairResult and cancelPair undo it, and a second unregister
        // only logs.
        context.registerReceiver(bondReceiver, mFilter);

        // 打开notify开关
        BleManager
                .getInstance()
                .openNotifyOrIndicate(
                        this.connection,
                        SDKConfigManager.getBlePairStatusServiceUuid(),  // 服务UUID
                        SDKConfigManager.getBlePairStatusCharacteristicUuid(),    // 特征UUID
                        new PairOpenCallback(this, connection),
                        new PairOpenListener(this, connection)
                );
    }

    /**
     * 配对状态广播接收器
     */
    private final BroadcastReceiver bondReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null) return;
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            String action = intent.getAction();
            if (null == device || TextUtils.isEmpty(action)) return;
            // Broadcasts for another device are dropped, unless either address is empty: with
            // deviceAddress "AA" and a device address "BB" it returns, while an empty device
            // address lets it through.
            if (!TextUtils.isEmpty(device.getAddress()) && !TextUtils.isEmpty(deviceAddress)
                    && !device.getAddress().equals(deviceAddress)) return;

            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                // Bond states are only logged; the pairing state machine moves only on
                // characteristic data.
                switch (device.getBondState()) {
                    case BluetoothDevice.BOND_BONDING: // 正在配对
                        LogUtils.d("BlePair", "on receive BOND_BONDING, brand is " + Build.BRAND);
                        break;
                    case BluetoothDevice.BOND_BONDED: // 已配对
                        LogUtils.d("BlePair", "on receive BOND_BONDED");
                        break;
                    case BluetoothDevice.BOND_NONE: // 取消配对或未配对
                        LogUtils.d("BlePair", "on receive BOND_NONE, lastState is " + state);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Does nothing when no listener is set, for example after onPairResult has already run; it
     * never calls onPairFinished and sets state back to INIT.
     */
    public final void cancelPair() {
        LogUtils.i("BlePair", "enter cancelPair " + listener);
        if (listener != null) {
            unregisterBlePairReceiver();
            listener = null;
            state = PairState.INIT;
        }
    }

    /**
     * 解注册广播
     */
    private void unregisterBlePairReceiver() {
        LogUtils.i("BlePair", "enter unregisterBlePairReceiver");
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; catching it makes repeated calls harmless.
        try {
            context.unregisterReceiver(bondReceiver);
        } catch (Exception e) {
            LogUtils.i("BlePair", "unregisterBlePairReceiver exception " + e.getMessage());
        }
    }

    /**
     * 配对结果回调
     * @param errCode
     */
    final void onPairResult(int errCode) {
        LogUtils.i("BlePair", "enter onPairResult " + errCode);
        unregisterBlePairReceiver();
        // The local copy is used for the call, and the field is cleared afterwards, so a second
        // onPairResult reaches no listener.
        PairListener l = listener;
        if (l != null) {
            l.onPairFinished(errCode);
        }
        listener = null;
        // COMPLETE makes any later PAIRED status byte be ignored in onReceivePairStateData.
        this.state = PairState.COMPLETE;
    }

    /**
     * 读取配对状态
     * @param connection
     */
    final void readPairState(BleDevice connection) {
        LogUtils.i("BlePair", "enter readPairState");
        // The outcome arrives in PairReadCallback, which sets syncOpsSuccess and may finish the
        // session.
        BleManager.getInstance()
                .read(connection, "0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe1-0000-1000-8000-00805f9b34fb",
                        new PairReadCallback(this));
    }

    /**
     * 处理收到的配对状态数据，首字节为状态码
     * @param data
     */
    final void onReceivePairStateData(byte[] data) {
        LogUtils.i("BlePair", "enter onReceivePairStateData, isSyncOpsSuccess is " + syncOpsSuccess);
        // Only the first byte is used, so data must hold at least one byte.
        byte status = data[0];
        if (status == 0) {
            // Status 0 ends the session with error code 1032.
            onPairResult(1032);
            return;
        }
        // Status 16 or 17 only moves to START, with no listener callback.
        if (status == 16 || status == 17) {
            setState(PairState.START);
            return;
        }
        if (status == 32 || status == 33) {
            // onPairStart fires only when coming from INIT or START, so repeated 32 or 33 bytes
            // while PAIRING do not repeat it.
            if ((state == PairState.START || state == PairState.INIT) && listener != null) {
                listener.onPairStart(pairCode);
            }
            setState(PairState.PAIRING);
            return;
        }
        // Byte -127: ignored after COMPLETE; onPairPaired fires only from PAIRING; it finishes
        // with 0 only once the read has returned. If it arrives by notification before the read,
        // state stays PAIRED and onReadFailure or onReadSuccess finishes later.
        if (status == -127) {
            if (state == PairState.COMPLETE) {
                return;
            }
            if (state == PairState.PAIRING && listener != null) {
                listener.onPairPaired();
            }
            setState(PairState.PAIRED);
            if (syncOpsSuccess) {
                onPairResult(0);
            }
        }
        // Any other status byte changes nothing and only logs.
        LogUtils.i("BlePair", "exit onReceivePairStateData");
    }
}
