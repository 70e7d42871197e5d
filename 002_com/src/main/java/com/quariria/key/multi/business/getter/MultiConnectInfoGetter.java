/*
 * Asks the connected vehicle for slave-module information and parses the reply into four
 * SlaveDevice entries. getMultiModuleRandom picks the PKI or non-PKI ciphertext request from the
 * vehicle's property and sends the same two-byte type through the BleDataSenderManager for vin.
 * Both reply handlers run the same checks. Byte 1 is a declared length of at least 40 that must
 * fit after the two header bytes, and the bytes after the header go to processMultiDevice. Results
 * reach CallBack together with the shared models list, which grows with each successful reply.
 */
package com.quariria.key.multi.business.getter;

import com.quariria.key.ble.BleConnectManager;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.recv.BleInnerCustomCiphertextResponse;
import com.quariria.key.ble.bean.recv.BlePKIInnerCustomCiphertextResponse;
import com.quariria.key.ble.bean.send.BleInnerCustomCiphertextRequest;
import com.quariria.key.ble.bean.send.BlePKIInnerCustomCiphertextRequest;
import com.quariria.key.ble.logic.BleOnReceiveCallback;
import com.quariria.key.business.connect.ConnectTool;
import com.quariria.key.business.connect.VehicleConnectManager;
import com.quariria.key.components.dependence.dkble.fastble.callback.BleWriteCallback;
import com.quariria.key.components.dependence.dkble.fastble.exception.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.multi.business.slave.model.SlaveDevice;
import com.quariria.key.protocol.BleDataSenderManager;
import com.quariria.key.tools.ByteTools;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link #getMultiModuleRandom(String)}
 * 用于获取从模块的随机数（PKI或非PKI），随机数包括了要搜索的从模块所需的信息
 * <p>
 * {@link #processMultiDevice(byte[])}将收到的搜索从模块的信息存储为{@link #models}集合。
 * <p>
 * {@link #createSlaveModel(byte[], int)}动态的构建{@link #models}集合中的内容。
 * <p>
 * 不能重复使用实例，否则会导致{@link #models}中重复添加数据
 */

public class MultiConnectInfoGetter {
    private static final String TAG = "MultiConnectInfoGetter";
    /**
     * The stored vin is passed into every SlaveDevice, while the request methods use their own vin
     * parameter.
     */
    private String vin;
    private CallBack callBack;
    /**
     * Grows across calls and is handed to the callback by reference, so the caller sees the same
     * list in every report, including failures.
     */
    private List<SlaveDevice> models = new ArrayList<>();

    public MultiConnectInfoGetter(String vin, CallBack callBack) {
        this.vin = vin;
        this.callBack = callBack;
    }

    public void getMultiModuleRandom(String vin) {
        // Both the PKI and non-PKI requests send these type bytes; only the request and response
        // classes differ between the two paths.
        byte[] type = new byte[]{0x11, 0x00};
        // Looks up the connection for vin; PKI vehicles take the BlePKI request path.
        if (ConnectTool.isPKI(VehicleConnectManager.getInstance().get(vin).getVehicleProperty())) {
            multiPKIRandom(vin, type);
        } else {
            multiRandom(vin, type);
        }
    }

    private void multiRandom(String vin, byte[] type) {
        BleInnerCustomCiphertextRequest request = new BleInnerCustomCiphertextRequest(vin, type);
        // The write callback reports send failures, and the receive callback handles either the
        // vehicle's reply or a receive failure.
        BleDataSenderManager.getInstance().get(vin).send(BleConnectManager.getInstance().getBleDevice(vin),
                request, new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        LogUtils.i(TAG, "\u8bf7\u6c42\u4ece\u6a21\u5757\u968f\u673a\u6570\uff0c\u5411\u84dd\u7259\u5199\u6570\u636e\u6210\u529f\uff0c\u6570\u636e\u4e3a\uff1a" + ByteTools.hexBytes2String(justWrite));
                    }

                    @Override
                    public void onWriteFailure(BleException e) {
                        if (callBack != null) {
                            LogUtils.i(TAG, "\u8bf7\u6c42\u4ece\u6a21\u5757\u968f\u673a\u6570\uff0c\u5411\u84dd\u7259\u5199\u6570\u636e\u5931\u8d25");
                            // A failed write reports false with whatever models already holds,
                            // which may include entries from an earlier call.
                            callBack.onGetSlaveInfoReturn(false, models);
                        }
                    }
                }, new BleOnReceiveCallback<BleInnerCustomCiphertextResponse>() {
                    @Override
                    public void onReceive(BleInnerCustomCiphertextResponse response, BleWholeProtocol wholeProtocol) {
                        byte[] data = response.getData();
                        byte[] realData = new byte[0];
                        //类型和长度占两字节
                        if (null == data || data.length < 3) {
                            LogUtils.e(this, "\u83b7\u53d6\u591a\u8fde\u63a5\u968f\u673a\u6570\u957f\u5ea6\u5c0f\u4e8e3\uff0c\u6709\u53ef\u80fd\u662f\u975e\u6807\u51c6\u6570\u636e");
                        } else {
                            // The comparison uses the signed byte, so only declared lengths from
                            // 40 to 127 pass here. The mask below then reads that same byte as
                            // unsigned.
                            if (data[1] < 40) {
                                LogUtils.i(this, "\u83b7\u53d6\u591a\u8fde\u63a5\u968f\u673a\u6570\u957f\u5ea6\u5c0f\u4e8e40\uff0c\u8be5\u6570\u636e\u4e0e\u89c4\u5b9a\u957f\u5ea6\u4e0d\u7b26\u5408");
                            } else {
                                // Example: 42 bytes of data with data[1] = 40 give size 40, which
                                // fits in 42 - 2 = 40, so bytes 2 to 41 are copied. With 41 bytes
                                // the same size exceeds 39 and is rejected.
                                int size = data[1] & 0xFF;
                                if (size > data.length - 2) {
                                    LogUtils.e(this, "multi connect random data is shorter than its declared length");
                                } else {
                                    realData = new byte[size];
                                    System.arraycopy(data, 2, realData, 0, realData.length);
                                }
                            }
                            // Only a non-empty payload is parsed and reported as success; a
                            // rejected reply ends here without any callback.
                            if (realData.length > 0) {
                                processMultiDevice(realData);
                                if (callBack != null) {
                                    callBack.onGetSlaveInfoReturn(true, models);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFail(com.quariria.key.components.dependence.error.BleException e) {
                        if (callBack != null) {
                            LogUtils.i(TAG, "\u83b7\u53d6\u4ece\u6a21\u5757\u968f\u673a\u6570\u5931\u8d25\uff0c\u5931\u8d25\u539f\u56e0\uff1a" + e.getDescription());
                            // A receive failure also reports false with the current models.
                            callBack.onGetSlaveInfoReturn(false, models);
                        }
                    }
                });
    }

    /**
     * Same flow and checks as multiRandom, using the PKI request and response types.
     */
    private void multiPKIRandom(String vin, byte[] type) {
        BlePKIInnerCustomCiphertextRequest request = new BlePKIInnerCustomCiphertextRequest(vin, type);
        BleDataSenderManager.getInstance().get(vin).send(BleConnectManager.getInstance().getBleDevice(vin),
                request, new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        LogUtils.i(TAG, "\u8bf7\u6c42\u4ece\u6a21\u5757\u968f\u673a\u6570\uff0c\u5411\u84dd\u7259\u5199\u6570\u636e\u6210\u529f\uff0c\u6570\u636e\u4e3a\uff1a" + ByteTools.hexBytes2String(justWrite));
                    }

                    @Override
                    public void onWriteFailure(BleException e) {
                        if (callBack != null) {
                            LogUtils.i(TAG, "\u8bf7\u6c42\u4ece\u6a21\u5757\u968f\u673a\u6570\uff0c\u5411\u84dd\u7259\u5199\u6570\u636e\u5931\u8d25");
                            callBack.onGetSlaveInfoReturn(false, models);
                        }
                    }
                }, new BleOnReceiveCallback<BlePKIInnerCustomCiphertextResponse>() {
                    @Override
                    public void onReceive(BlePKIInnerCustomCiphertextResponse response, BleWholeProtocol wholeProtocol) {
                        byte[] data = response.getData();
                        byte[] realData = new byte[0];
                        //类型和长度占两字节
                        if (null == data || data.length < 3) {
                            LogUtils.e(this, "\u83b7\u53d6\u591a\u8fde\u63a5\u968f\u673a\u6570\u957f\u5ea6\u5c0f\u4e8e3\uff0c\u6709\u53ef\u80fd\u662f\u975e\u6807\u51c6\u6570\u636e");
                        } else {
                            if (data[1] < 40) {
                                LogUtils.i(this, "\u83b7\u53d6\u591a\u8fde\u63a5\u968f\u673a\u6570\u957f\u5ea6\u5c0f\u4e8e40\uff0c\u8be5\u6570\u636e\u4e0e\u89c4\u5b9a\u957f\u5ea6\u4e0d\u7b26\u5408");
                            } else {
                                int size = data[1] & 0xFF;
                                if (size > data.length - 2) {
                                    LogUtils.e(this, "multi connect random data is shorter than its declared length");
                                } else {
                                    realData = new byte[size];
                                    System.arraycopy(data, 2, realData, 0, realData.length);
                                }
                            }
                            if (realData.length > 0) {
                                processMultiDevice(realData);
                                if (callBack != null) {
                                    callBack.onGetSlaveInfoReturn(true, models);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFail(com.quariria.key.components.dependence.error.BleException e) {
                        if (callBack != null) {
                            LogUtils.i(TAG, "\u83b7\u53d6\u4ece\u6a21\u5757\u968f\u673a\u6570\u5931\u8d25\uff0c\u5931\u8d25\u539f\u56e0\uff1a" + e.getDescription());
                            callBack.onGetSlaveInfoReturn(false, models);
                        }
                    }
                });
    }

    private void processMultiDevice(byte[] realData) {
        if (null == models) {
            models = new ArrayList<>(4);
        }

        // Fewer than 40 bytes cannot hold four 10-byte slots, so nothing is added; bytes past 40
        // are ignored.
        if (null == realData || realData.length < 40) {
            return;
        }

        // 每个从模块占10字节
        int index = 0;
        // Slots start at offsets 0, 10, 20 and 30. Four entries are appended per call without
        // clearing earlier ones, so a second successful reply leaves eight entries.
        models.add(createSlaveModel(realData, index));
        index += 10;

        models.add(createSlaveModel(realData, index));
        index += 10;

        models.add(createSlaveModel(realData, index));
        index += 10;

        models.add(createSlaveModel(realData, index));
    }

    private SlaveDevice createSlaveModel(byte[] realData, int index) {
        byte[] data = new byte[10];
        // Copies exactly ten bytes starting at index; the 40-byte check keeps all four offsets
        // used within realData.
        System.arraycopy(realData, index, data, 0, data.length);
        // Every slave is tagged with the vin given to the constructor.
        SlaveDevice model = new SlaveDevice(vin, data);
        LogUtils.i(TAG, "model = " + model.toString());
        return model;
    }

    /**
     * Called with false on a write or receive failure and with true after a parsed reply; devices
     * is the shared models list, not a copy.
     */
    public interface CallBack {
        void onGetSlaveInfoReturn(boolean isSuccess,
                                  List<SlaveDevice> devices);
    }
}
