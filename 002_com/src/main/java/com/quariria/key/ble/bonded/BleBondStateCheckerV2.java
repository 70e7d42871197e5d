/*
 * Checks the pairing-status characteristic by reads alone and reports a single result through
 * BondStateCallback. openStatusRead issues the first read, and each read result goes to
 * checkBleResultData, which either reports or issues a second read. A read failure reports
 * BOND_UNDEFINED at once. Reporting goes through returnCheckResult, which lets only the first
 * result of an instance through.
 */
package com.quariria.key.ble.bonded;

import androidx.annotation.NonNull;

import com.quariria.key.components.dependence.dkble.fastble.BleManager;
import com.quariria.key.components.dependence.dkble.fastble.callback.BleReadCallback;
import com.quariria.key.components.dependence.dkble.fastble.data.BleDevice;
import com.quariria.key.components.dependence.dkble.fastble.exception.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Read-only variant with no notifications. It reads the characteristic and, if the first byte is
 * not 0x81, reads once more.
 */
public class BleBondStateCheckerV2 {
    /**
     * Shares its tag string with BleBondStateChecker, so both classes write under the same log
     * tag.
     */
    private static final String TAG = "BleBondStateChecker";

    private BleDevice bleDevice; // 蓝牙设备
    private String serviceUUID;
    private String characteristicUUID;

    private AtomicBoolean hasReturnResult; //查询bond状态是否返回结果 防止多次返回
    /**
     * Allows one extra read per instance; it is never reset, so a later non-0x81 result is
     * reported rather than read again.
     */
    private boolean retried;

    private BondStateCallback bondStateCallBack;

    private BondStateCallback getBondStateCallBack() {
        if (null == bondStateCallBack) {
            bondStateCallBack = new BondStateCallback();
        }
        return bondStateCallBack;
    }


    public BleBondStateCheckerV2(BleDevice bleDevice, @NonNull BondStateCallback bondStateCallback) {
        this.bleDevice = bleDevice;
        this.serviceUUID = SDKConfigManager.getBlePairStatusServiceUuid();
        this.characteristicUUID = SDKConfigManager.getBlePairStatusCharacteristicUuid();
        this.bondStateCallBack = bondStateCallback;
        this.hasReturnResult = new AtomicBoolean(false);
    }


    /**
     * 进行一次读取
     * 接收到的数据通过解析判断是否配对成功
     */
    private BleReadCallback readBondedStateCallback = new BleReadCallback() {
        @Override
        public void onReadSuccess(byte[] data) {
            // Only parsing follows; no flag is changed here, whatever the log text says.
            LogUtils.i(TAG, "通过read callback取得了配对状态，把通知或者读取的状态置为false");
            checkBleResultData(data);
        }

        @Override
        public void onReadFailure(BleException exception) {
            LogUtils.i(TAG, "读取配对状态失败 exception code is " + exception.getCode() + "，errorMsg is  " + exception.getDescription());
            // A failed read, first or second, reports BOND_UNDEFINED without using the extra read.
            returnCheckResult(BleBondState.BOND_UNDEFINED);
        }
    };


    /**
     * Ble返回的数据，判断是否配对状态
     */

    private void checkBleResultData(byte[] data) {
        // Null or empty data is reported at once as BOND_UNDEFINED, even on the first read.
        if (data == null || data.length == 0) {
            LogUtils.i(TAG, "收到配对状态特征值下发的数据，但是数据无效");
            returnCheckResult(BleBondState.BOND_UNDEFINED);
            return;
        }
        LogUtils.i(TAG, "高位配对状态数据为：" + data[0]);
        // Any first byte other than 0x81, including 0x11 and 0x00, issues one more read; after
        // that it is reported as BOND_UNDEFINED.
        if ((data[0]&0xFF)!=BleBondState.BOND_BONDED && !retried) {
            retried = true;
            LogUtils.i(TAG, "收到状态非0x81:" + (data[0] & 0xFF) + " 重试一次");
            BleManager.getInstance().read(
                    bleDevice,
                    serviceUUID,
                    characteristicUUID,
                    readBondedStateCallback);
            return;
        }
        // Reached on 0x81 from either read, or on any value after the extra read. For example,
        // 0x11 then 0x81 reports BOND_BONDED, and 0x81 on the first read reports without a second
        // read.
        returnCheckResult((data[0]&0xFF)==BleBondState.BOND_BONDED ? BleBondState.BOND_BONDED : BleBondState.BOND_UNDEFINED);
        return;
    }



    /**
     * 向外返回检测结果
     *
     * @param bondState 配对状态
     */
    private void returnCheckResult(int bondState) {
        // getAndSet lets only the first report reach the callback. The flag is never reset, so
        // calling openStatusRead again on the same instance cannot report a new state.
        if (!hasReturnResult.getAndSet(true)) {
            getBondStateCallBack().onBondStateResult(bondState);
        } else {
            LogUtils.i(TAG, "已经把结果回调到外面，不再重复回调");
        }
    }


    /**
     * 发起查询Read静默检测
     */
    public void openStatusRead() {
        LogUtils.d(TAG,"Read bond state checker: start read!");
        BleManager.getInstance().read(
                bleDevice,
                serviceUUID,
                characteristicUUID,
                readBondedStateCallback);
    }
}
