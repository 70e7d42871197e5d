/*
 * Asks the connected vehicle for the slave modules' random data and turns it into SlaveDevice
 * objects. getMultiModuleRandom picks a PKI or a plain ciphertext request from the vehicle's key
 * policy. Both paths send the same payload through the vin's BleDataSender and parse the reply the
 * same way. A valid reply is cut into four 10-byte slices, and each slice becomes a SlaveDevice
 * added to the shared models list, which is then passed to CallBack.
 */
package com.quariria.key.multi.business.getter;

import android.text.TextUtils;

import com.quariria.key.ble.BleConnectionHolder;
import com.quariria.key.ble.BleEventDispatcher;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.recv.BleInnerCustomCiphertextResponse;
import com.quariria.key.ble.bean.recv.BlePKIInnerCustomCiphertextResponse;
import com.quariria.key.ble.bean.send.BleInnerCustomCiphertextRequest;
import com.quariria.key.ble.bean.send.BlePKIInnerCustomCiphertextRequest;
import com.quariria.key.ble.resend.BleDataSender;
import com.quariria.key.ble.resend.BleProtocolListener;
import com.quariria.key.business.VehicleConnector;
import com.quariria.key.business.bean.QuaririaVehicleProperty;
import com.quariria.key.business.vehicle.VehicleConnectionPool;
import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.components.dependence.ble.write.callback.BleWriteCallback;
import com.quariria.key.components.dependence.ble.write.error.WriteError;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.factory.BleDeviceFactory;
import com.quariria.key.multi.business.slave.model.SlaveDevice;
import com.quariria.key.tools.ByteTools;

import java.util.ArrayList;
import java.util.List;

public class MultiConnectInfoGetter {

    private static final String TAG = "MultiConnectInfoGetter";
    private String vin;
    /**
     * Never cleared, so every successful reply appends four more devices and the callback receives
     * the whole accumulated list.
     */
    private List<SlaveDevice> models = new ArrayList<>();
    private CallBack callBack;

    public interface CallBack {
        void onGetSlaveInfoReturn(boolean result, List<SlaveDevice> models);
    }

    public MultiConnectInfoGetter(final String vin, CallBack callBack) {
        this.vin = vin;
        this.callBack = callBack;
    }

    /**
     * The vin parameter picks the connector and sender, while the vin field stored by the
     * constructor is the one put into each SlaveDevice.
     */
    public void getMultiModuleRandom(final String vin) {
        byte[] slaveRandomRequestByte = new byte[]{0x11, 0x00};

        VehicleConnector vehicleConnector = (VehicleConnector) VehicleConnectionPool.getInstance()
                .get(vin);
        QuaririaVehicleProperty property = vehicleConnector.getVehicleProperty();
        // With no vehicle property the plain, non-PKI request is used.
        boolean isPKI = false;
        if (property != null) {
            // 2: PKI key policy
            isPKI = property.getVehicleSecureKeyPolicy() == 2;
        }

        if (isPKI) {
            multiPKIRandom(vin, slaveRandomRequestByte);
        } else {
            multiRandom(vin, slaveRandomRequestByte);
        }

    }

    /**
     * 请求从模块随机数
     */
    private void multiRandom(final String vin, final byte[] requestByte) {
        // When vin is empty, a null connection is passed to sendToService.
        BleInnerCustomCiphertextRequest request = new BleInnerCustomCiphertextRequest(vin,
                requestByte);
        ((BleDataSender) (BleDeviceFactory.getInstance().get(vin))).sendToService(
                TextUtils.isEmpty(vin) ? null
                        : ((BleConnectionHolder) (BleEventDispatcher.getInstance().get(vin))).getConnection(),
                request,
                new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        LogUtils.i(TAG,
                                "请求从模块随机数，向蓝牙写数据成功，数据为：" + ByteTools.hexBytes2String(
                                        justWrite));
                    }

                    @Override
                    public void onWriteFailure(WriteError exception) {
                        // A write failure reports false only when a callback was supplied; a
                        // successful write only logs, and the result arrives later in onReceive.
                        if (callBack != null) {
                            LogUtils.i(TAG, "请求从模块随机数，向蓝牙写数据失败");
                            callBack.onGetSlaveInfoReturn(false, models);
                        }
                    }
                },
                new BleProtocolListener<BleInnerCustomCiphertextResponse>() {
                    @Override
                    public void onReceive(BleInnerCustomCiphertextResponse response,
                            BleWholeProtocol protocol) {

                        byte[] data = response.getData();
                        byte[] slaveRandom = new byte[0];

                        // Reply layout read here: data[1] is the payload length and the payload
                        // starts at index 2. For example, data of length 42 with data[1] = 40
                        // passes both checks and copies bytes 2 through 41.
                        if (data != null && data.length >= 3) {
                            // data[1] is compared as a signed byte, so a length byte of 0x80 or
                            // more counts as below 40 and is rejected, leaving len between 40 and
                            // 127 in the else branch.
                            if (data[1] < 40) {
                                LogUtils.i(this, "获取多连接随机数长度小于40，该数据与规定长度不符合");
                            } else {
                                int len = (data[1] & 0xFF);
                                if (data.length - 2 < len) {
                                    LogUtils.e(this, "获取多连接随机数数据长度不足，有可能是非标准数据");
                                } else {
                                    slaveRandom = new byte[len];
                                    System.arraycopy(data, 2,
                                            slaveRandom, 0, slaveRandom.length);
                                }
                            }
                            // Any rejected reply leaves slaveRandom empty, and then the callback
                            // is not invoked at all, neither with true nor with false.
                            if (slaveRandom.length > 0) {
                                processMultiDevice(slaveRandom);
                                if (callBack != null) {
                                    callBack.onGetSlaveInfoReturn(true, models);
                                }
                            }
                        } else {
                            LogUtils.e(this, "获取多连接随机数长度小于3，有可能是非标准数据");
                        }
                    }

                    @Override
                    public void onFail(BleException exception) {
                        if (callBack != null) {
                            LogUtils.i(TAG,
                                    "获取从模块随机数失败，失败原因：" + exception.getDescription());
                            callBack.onGetSlaveInfoReturn(false, models);
                        }
                    }
                });
    }

    /**
     * 请求从模块随机数（PKI）
     */
    private void multiPKIRandom(final String vin, final byte[] requestByte) {
        BlePKIInnerCustomCiphertextRequest request = new BlePKIInnerCustomCiphertextRequest(vin,
                requestByte);
        ((BleDataSender) (BleDeviceFactory.getInstance().get(vin))).sendToService(
                TextUtils.isEmpty(vin) ? null
                        : ((BleConnectionHolder) (BleEventDispatcher.getInstance().get(vin))).getConnection(),
                request,
                new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        LogUtils.i(TAG,
                                "请求从模块随机数，向蓝牙写数据成功，数据为：" + ByteTools.hexBytes2String(
                                        justWrite));
                    }

                    @Override
                    public void onWriteFailure(WriteError exception) {
                        if (callBack != null) {
                            LogUtils.i(TAG, "请求从模块随机数，向蓝牙写数据失败");
                            callBack.onGetSlaveInfoReturn(false, models);
                        }
                    }
                },
                new BleProtocolListener<BlePKIInnerCustomCiphertextResponse>() {
                    @Override
                    public void onReceive(BlePKIInnerCustomCiphertextResponse response,
                            BleWholeProtocol protocol) {
                        byte[] data = response.getData();
                        byte[] slaveRandom = new byte[0];

                        // Parsing is identical to the non-PKI reply: the length byte is at index
                        // 1, the payload starts at index 2, and at least 40 bytes are needed.
                        if (data != null && data.length >= 3) {
                            if (data[1] < 40) {
                                LogUtils.i(this, "获取多连接随机数长度小于40，该数据与规定长度不符合");
                            } else {
                                int len = (data[1] & 0xFF);
                                if (data.length - 2 < len) {
                                    LogUtils.e(this, "获取多连接随机数数据长度不足，有可能是非标准数据");
                                } else {
                                    slaveRandom = new byte[len];
                                    System.arraycopy(data, 2,
                                            slaveRandom, 0, slaveRandom.length);
                                }
                            }
                            // As in the plain path, no callback fires when the reply is rejected.
                            if (slaveRandom.length > 0) {
                                processMultiDevice(slaveRandom);
                                if (callBack != null) {
                                    callBack.onGetSlaveInfoReturn(true, models);
                                }
                            }
                        } else {
                            LogUtils.e(this, "获取多连接随机数长度小于3，有可能是非标准数据");
                        }
                    }

                    @Override
                    public void onFail(BleException exception) {
                        if (callBack != null) {
                            LogUtils.i(TAG,
                                    "获取从模块随机数失败，失败原因：" + exception.getDescription());
                            callBack.onGetSlaveInfoReturn(false, models);
                        }
                    }
                });
    }


    /**
     * Callers only pass payloads of 40 or more bytes, so the length check always passes. Bytes
     * past index 39 are ignored, and a 40-byte payload yields devices from offsets 0, 10, 20 and
     * 30.
     */
    private void processMultiDevice(final byte[] slaveRandom) {
        if (models == null) {
            models = new ArrayList<>(4);
        }

        if (slaveRandom != null && slaveRandom.length >= 40) {
            models.add(createSlaveModel(slaveRandom, 0));
            models.add(createSlaveModel(slaveRandom, 10));
            models.add(createSlaveModel(slaveRandom, 20));
            models.add(createSlaveModel(slaveRandom, 30));
        }
    }

    /**
     * Copies exactly 10 bytes starting at start, so start plus 10 must not exceed the array
     * length, which holds for the offsets 0 to 30 used on a 40-byte or longer payload.
     */
    private SlaveDevice createSlaveModel(final byte[] slaveRandom, int start) {
        byte[] random = new byte[10];
        System.arraycopy(slaveRandom, start, random, 0, 10);
        SlaveDevice model = new SlaveDevice(this.vin, random);
        LogUtils.i(TAG, "model = " + model.toString());
        return model;
    }
}
