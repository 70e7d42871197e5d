/*
 * Reports once whether the pairing-status characteristic says the link is bonded, using the
 * service and characteristic UUIDs from SDKConfigManager. startCheckBondStatus opens notify or
 * indicate on that characteristic, and when it opens one read is issued. That read's bytes, and
 * later notified or indicated bytes, all go through checkBleResultData. Pushed data is dropped
 * until the first read succeeds, so a read result and a notification are not parsed at the same
 * time. Every outcome passes through returnCheckResult, which lets only the first result of an
 * instance reach the callback.
 */
package com.quariria.key.ble.bonded;

import androidx.annotation.NonNull;

import com.quariria.key.components.dependence.dkble.fastble.BleManager;
import com.quariria.key.components.dependence.dkble.fastble.callback.BleIndicateCallback;
import com.quariria.key.components.dependence.dkble.fastble.callback.BleNotifyCallback;
import com.quariria.key.components.dependence.dkble.fastble.callback.BleReadCallback;
import com.quariria.key.components.dependence.dkble.fastble.data.BleDevice;
import com.quariria.key.components.dependence.dkble.fastble.exception.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.tools.ByteTools;

import java.util.concurrent.atomic.AtomicBoolean;

public class BleBondStateChecker {
    private static final String TAG = "BleBondStateChecker";

    private BleDevice bleDevice; // 蓝牙设备
    private String serviceUUID;
    private String characteristicUUID;

    //是否正在打开通知或读取，此时不处理特征值下发的数据
    private AtomicBoolean isNotifyOrReading;
    private AtomicBoolean hasReturnResult; //查询bond状态是否返回结果 防止多次返回

    private BondStateCallback bondStateCallBack;

    /**
     * Falls back to a BondStateCallback whose onBondStateResult does nothing when no callback is
     * held, so reporting never dereferences null.
     */
    private BondStateCallback getBondStateCallBack() {
        if (null == bondStateCallBack) {
            bondStateCallBack = new BondStateCallback();
        }
        return bondStateCallBack;
    }

    private boolean canReceiveCharacteristicData() {
        return !isNotifyOrReading.get();
    }

    private void setIsNotifyOrReading(boolean isOpen) {
        isNotifyOrReading.set(isOpen);
    }

    public BleBondStateChecker(BleDevice bleDevice, @NonNull BondStateCallback bondStateCallback) {
        this.bleDevice = bleDevice;
        this.serviceUUID = SDKConfigManager.getBlePairStatusServiceUuid();
        this.characteristicUUID = SDKConfigManager.getBlePairStatusCharacteristicUuid();
        this.bondStateCallBack = bondStateCallback;
        this.hasReturnResult = new AtomicBoolean(false);
        // The flag starts true, so characteristic data that arrives before the first successful
        // read is ignored; only onReadSuccess clears it.
        this.isNotifyOrReading = new AtomicBoolean(true);
    }

    /**
     * 通过通知方式接收数据
     * 接收到的数据通过解析判断是否配对成功
     */
    private BleNotifyCallback notifyCallback = new BleNotifyCallback() {
        @Override
        public void onNotifySuccess() {
            onReceiveNotifyOrIndicateResult(true);
        }

        @Override
        public void onNotifyFailure(BleException exception) {
            LogUtils.i(TAG, "onNotifyFailure exception code is " + exception.getCode() + "，errorMsg is  " + exception.getDescription());
            onReceiveNotifyOrIndicateResult(false);
        }

        @Override
        public void onCharacteristicChanged(byte[] data) {
            LogUtils.i(TAG, "notify characteristic changed取得了配对状态");
            onReceiveData(data);
        }
    };

    /**
     * 通过指示方式接收数据
     * 接收到的数据通过解析判断是否配对成功
     */
    private BleIndicateCallback indicateCallback = new BleIndicateCallback() {
        @Override
        public void onIndicateSuccess() {
            onReceiveNotifyOrIndicateResult(true);
        }

        @Override
        public void onIndicateFailure(BleException exception) {
            onReceiveNotifyOrIndicateResult(false);
        }

        @Override
        public void onCharacteristicChanged(byte[] data) {
            LogUtils.i(TAG, "通过indicate characteristic changed取得了配对状态");
            onReceiveData(data);
        }
    };

    /**
     * 进行一次读取
     * 接收到的数据通过解析判断是否配对成功
     */
    private BleReadCallback readBondedStateCallback = new BleReadCallback() {
        @Override
        public void onReadSuccess(byte[] data) {
            LogUtils.i(TAG, "通过read callback取得了配对状态，把通知或者读取的状态置为false");
            // Clearing the flag here is the point from which notified or indicated data is parsed
            // as well.
            setIsNotifyOrReading(false);
            checkBleResultData(data);
        }

        @Override
        public void onReadFailure(BleException exception) {
            LogUtils.i(TAG, "读取配对状态失败 exception code is " + exception.getCode() + "，errorMsg is  " + exception.getDescription());
            // A failed read ends the check as BOND_UNDEFINED with no further read.
            returnCheckResult(BleBondState.BOND_UNDEFINED);
        }
    };

    /**
     * notify/indicate下发特征值数据时回调此方法
     * 正在打开通知或读取时忽略数据
     */
    private void onReceiveData(byte[] data) {
        if (canReceiveCharacteristicData()) {
            checkBleResultData(data);
        } else {
            String dataSrc = "";
            if (data != null) {
                dataSrc = ByteTools.hexBytes2String(data);
            }
            LogUtils.i(TAG, "收到特征值下发的数据，数据为: " + dataSrc + "， 但是此时正在读取特征值，为了避免ble并发，此信号不作处理");
        }
    }


    /**
     * Ble返回的数据，判断是否配对状态
     */
    private void checkBleResultData(byte[] data) {

        if (data == null || data.length == 0) {
            LogUtils.i(TAG, "收到配对状态特征值下发的数据，但是数据无效");
            returnCheckResult(BleBondState.BOND_UNDEFINED);
            return;
        }

        // The high nibble is masked after the shift, so a negative byte still gives 0 to 15; for
        // example 0x81 gives 8 and 0x11 gives 1.
        int firstByte = (data[0] >> 4) & 0xF;
        LogUtils.i(TAG, "高位配对状态数据为：" + firstByte);
        if (firstByte == 1 || firstByte == 2) {
            // Only the exact value 0x11 starts another read, and each 0x11 read result starts one
            // more. Other values with high nibble 1 or 2, such as 0x10 or 0x21, return without
            // reporting and wait for later data.
            if (data[0] == 0x11) {
                LogUtils.i(TAG, "收到状态0x11, read的状态是:" + (data[0] & 0xFF) + " 重试一次");
                BleManager.getInstance().read(
                        bleDevice,
                        serviceUUID,
                        characteristicUUID,
                        readBondedStateCallback);
            } else {
                LogUtils.i(TAG, "当前状态是" + (firstByte == 1 ? "未配对" : "配对中") + "状态，此状态不需要向外抛，等待其他状态回来；" +
                        "如果配对失败蓝牙会断开连接，虽然收不到该状态也不影响业务流程");
            }

            return;
        }

        // The unsigned value is compared with BOND_BONDED (129, or 0x81); any other byte, for
        // example 0x00 or 0x31, is reported as BOND_UNDEFINED.
        int b = data[0] & 0xFF;


        LogUtils.i(TAG, "配对状态数据为：" + ((data[0] >> 4) & 0xF) + (data[0] & 0xF));
        if (b == BleBondState.BOND_BONDED) {
            returnCheckResult(BleBondState.BOND_BONDED);
            return;
        }

        returnCheckResult(BleBondState.BOND_UNDEFINED);
    }


    /**
     * Shared by the notify and indicate callbacks: a success from either starts the read, and a
     * failure from either ends the check without reading.
     */
    private void onReceiveNotifyOrIndicateResult(boolean isSuccess) {
        if (isSuccess) {
            LogUtils.i(TAG, "配对状态特征值打开通知成功，开始读取特征值检测配对状态");
            BleManager.getInstance().read(
                    bleDevice,
                    serviceUUID,
                    characteristicUUID,
                    readBondedStateCallback);
        } else {
            LogUtils.i(TAG, "配对状态特征值打开通知失败");
            returnCheckResult(BleBondState.BOND_UNDEFINED);
        }
    }

    /**
     * 向外返回检测结果
     *
     * @param bondState 配对状态
     */
    private void returnCheckResult(int bondState) {
        // getAndSet makes the first report win even if callbacks race. The flag is never reset, so
        // a second check needs a new instance.
        if (!hasReturnResult.getAndSet(true)) {
            getBondStateCallBack().onBondStateResult(bondState);
        } else {
            LogUtils.i(TAG, "已经把结果回调到外面，不再重复回调");
        }
    }

    /**
     * 打开状态通知
     */
    private void openStatusNotify() {
        setIsNotifyOrReading(true);
        BleManager.getInstance().openNotifyOrIndicate(
                bleDevice,
                serviceUUID,
                characteristicUUID,
                notifyCallback,
                indicateCallback);
    }



    public void closeStatusNotify() {
        // Setting the flag before stopping means any data still delivered afterwards is ignored.
        setIsNotifyOrReading(true);
        LogUtils.i(this, "特征值服务关闭通知");
        BleManager.getInstance().stopNotifyOrIndicate(
                bleDevice,
                serviceUUID,
                characteristicUUID);
    }

    /**
     * The result arrives later through the callback, not from this call.
     */
    public void startCheckBondStatus() {
        LogUtils.i(TAG, "通过特征值读取配对状态 ---start---");
        openStatusNotify();
    }
}
