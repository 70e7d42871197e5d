/*
 * Wraps one GATT link for its caller. connectDevice builds a DKBluetooth that reports GATT events
 * back through update() as integer result codes. processResultModel maps each code to one of the
 * registered callbacks and posts that call to the main looper. Writes go through a
 * DKBleWriteWriter that is rebuilt on every write from the current gatt and the service and write
 * UUIDs, and the writer is told of completion when the write result arrives. writeData, setMtu and
 * openBleNotify all act on the gatt returned by connectDevice, so connectDevice must come first.
 * openBleNotify also depends on service discovery, which is reported as the connected callback.
 */
package com.quariria.key.compat.stone.business.blebusiness.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.quariria.key.compat.stone.business.blebusiness.bluetooth.callback.DKBleNotifyCallback;
import com.quariria.key.compat.stone.business.blebusiness.bluetooth.callback.DKBleReceiverCallback;
import com.quariria.key.compat.stone.business.blebusiness.bluetooth.callback.DKBleSetMtuCallback;
import com.quariria.key.compat.stone.business.blebusiness.bluetooth.callback.DKBleWriteCallback;
import com.quariria.key.compat.stone.business.blebusiness.bluetooth.callback.IBleManagerCallback;
import com.quariria.key.compat.stone.business.blebusiness.bluetooth.data.DKBleWriteWriter;
import com.quariria.key.compat.stone.business.blebusiness.bluetooth.model.DKBleDevice;
import com.quariria.key.compat.stone.business.blebusiness.bluetooth.model.DKBleResultModel;
import com.quariria.key.components.implementation.log.LogUtils;

import java.lang.ref.WeakReference;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;

public class DKBleManager implements Observer {

    private BluetoothGatt bluetoothGatt;

    /**
     * Holds the gatt from the latest connectDevice and is null before the first call. Closing the
     * link in DKBluetooth does not clear it, so it can refer to a gatt that has already been
     * closed.
     */
    public BluetoothGatt getBluetoothGatt() {
        return bluetoothGatt;
    }

    /**
     * The context is held weakly, so getContext returns null once it has been collected, and
     * connectDevice passes that null on to DKBluetooth.
     */
    private WeakReference<Context> weakContext;

    /**
     * setContext must run first, because weakContext stays null until it does and this call would
     * then throw.
     */
    public Context getContext() {
        return weakContext.get();
    }

    /**
     * Only the first context is kept; later calls are ignored even when they pass a different
     * context.
     */
    public void setContext(Context context) {
        if (weakContext == null) {
            weakContext = new WeakReference<>(context);
        }
    }

    /**
     * The current link object, replaced by each connectDevice call; disConnect acts only on this
     * one.
     */
    private DKBluetooth dkBluetooth;

    private IBleManagerCallback managerCallback;

    public void setManagerCallback(IBleManagerCallback managerCallback) {
        this.managerCallback = managerCallback;
    }

    private DKBleNotifyCallback notifyCallback;

    public void setNotifyCallback(DKBleNotifyCallback notifyCallback) {
        this.notifyCallback = notifyCallback;
    }

    private DKBleWriteCallback writeCallback;

    public void setWriteCallback(DKBleWriteCallback writeCallback) {
        this.writeCallback = writeCallback;
    }

    /**
     * This callback is set only by setMtu, because the Builder has no field for it.
     */
    private DKBleSetMtuCallback setMtuCallback;


    private DKBleReceiverCallback receiverCallback;

    public void setReceiverCallback(DKBleReceiverCallback receiverCallback) {
        this.receiverCallback = receiverCallback;
    }

    /**
     * The UUID strings are parsed with UUID.fromString when they are used, so a malformed string
     * throws IllegalArgumentException at that point rather than when it is set.
     */
    private String serviceUUID;

    public String getServiceUUID() {
        return serviceUUID;
    }

    public void setServiceUUID(String serviceUUID) {
        this.serviceUUID = serviceUUID;
    }

    private String writeUUID;

    public String getWriteUUID() {
        return writeUUID;
    }

    public void setWriteUUID(String writeUUID) {
        this.writeUUID = writeUUID;
    }

    private String notifyUUID;

    public String getNotifyUUID() {
        return notifyUUID;
    }

    public void setNotifyUUID(String notifyUUID) {
        this.notifyUUID = notifyUUID;
    }


    //初始化和连接设备
    public void connectDevice(DKBleDevice bleDevice) {
        // Each call builds a new DKBluetooth with this manager as its observer. disConnect() acts
        // only on the latest one, so a connection left from an earlier call is closed here first.
        if (null != dkBluetooth) {
            dkBluetooth.disConnectGatt();
            dkBluetooth.closeGatt();
        }
        // The constructor registers this manager as its observer, so every connection, notify,
        // write, receive and MTU result arrives through update().
        dkBluetooth = new DKBluetooth(getContext(), this);

        // The connection completes asynchronously. This gatt is the one used later by writeData,
        // setMtu and openBleNotify.
        bluetoothGatt = dkBluetooth.connectGatt(bleDevice);
    }

    /**
     * This is the standard Client Characteristic Configuration descriptor (0x2902). Writing it
     * asks the peer to start sending notifications or indications.
     */
    private static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";


    /**
     * Each call replaces dataWriter. The result codes 33 and 34 call sendFinish on whichever
     * writer the field holds when the result is handled.
     */
    public void writeData(byte[] sendBytes) {
        initDataWriter();
        dataWriter.writeDataToBle(sendBytes);
    }

    private DKBleWriteWriter dataWriter;

    private void initDataWriter() {
        // The writer is built from the field values at this moment, so any UUID or callback change
        // takes effect on the next write.
        dataWriter = new DKBleWriteWriter.Builder()
                .setBluetoothGatt(bluetoothGatt)
                .setServiceUUID(serviceUUID)
                .setWriteUUID(writeUUID)
                .setDataCallback(writeCallback)
                .build();
    }

    /**
     * This only requests a disconnect. DKBluetooth closes the gatt when the disconnected state
     * arrives and then reports code 3, or code 2 after its delay if it was still connecting.
     */
    public void disConnect() {
        if (null != dkBluetooth) {
            dkBluetooth.disConnectGatt();
        }
    }

    /**
     * This runs on the thread DKBluetooth notifies from, which is the GATT callback thread for
     * most codes and the main thread for code 2. Arguments of any other type are ignored.
     */
    @Override
    public void update(Observable o, Object arg) {
        if (arg instanceof DKBleResultModel) {
            processResultModel((DKBleResultModel) arg);
        }
    }

    /**
     * Each case posts its callback to the main looper, so listeners run on the UI thread whatever
     * thread the event came from. A null callback drops the event.
     */
    private void processResultModel(final DKBleResultModel model) {
        int result = model.getResultCode();
        switch (result) {
            // Code 1 comes from onServicesDiscovered without any check of its status, so
            // "connected" here means discovery has finished.
            case 1: { // 发现服务成功

                if (null != managerCallback) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            managerCallback.onConnected(DKBleConnectStatus.DK_BLE_STATE_CONNECTED);
                        }
                    });

                }
                break;
            }
            // Codes 17 and 18 come from any descriptor write, depending only on whether its status
            // was GATT_SUCCESS.
            case 17: { // 打开通知成功
                if (null != notifyCallback) {

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            notifyCallback.onNotifyResult(true);
                        }
                    });
                }
                break;
            }
            case 18: { // 打开通知失败
                if (null != notifyCallback) {

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            notifyCallback.onNotifyResult(false);
                        }
                    });
                }
                break;
            }
            // sendFinish sits inside the writeCallback null check, so without a write callback the
            // writer is never told the write ended. getData holds the characteristic value read
            // when the write callback fired.
            case 33: { // 写数据成功
                if (null != writeCallback) {

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            dataWriter.sendFinish();
                            writeCallback.onWriteResult(true, model.getData(), "");
                        }
                    });

                }
                break;
            }
            // This is the asynchronous failure case. A request the stack refuses up front is
            // handled inside DKBleWriteWriter, not here.
            case 34: { // 写数据失败
                if (null != writeCallback) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            dataWriter.sendFinish();
                            writeCallback.onWriteResult(false, model.getData(), "gatt callback write failed");
                        }
                    });

                }
                break;
            }
            // This is sent when the link drops after the connecting phase. DKBluetooth closes the
            // gatt right after notifying.
            case 3: { // 断开连接
                if (null != managerCallback) {

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            managerCallback.onConnected(DKBleConnectStatus.DK_BLE_STATE_DISCONNECTED);
                        }
                    });
                }
                break;
            }

            // The data is the characteristic value from onCharacteristicChanged, which arrives
            // only after openBleNotify has enabled notifications or indications.
            case 49: { // 收到数据
                if (null != receiverCallback) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            receiverCallback.onReceiveData(model.getData());
                        }
                    });
                }
                break;
            }
            // This arrives after the 133 retries run out or after a non-133 disconnect while
            // connecting. It is delivered about 2 s after the gatt was closed.
            case 2: { // 连接失败

                if (null != managerCallback) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            managerCallback.onConnected(DKBleConnectStatus.DK_BLE_STATE_FAILED);
                        }
                    });

                }
                break;
            }
            // The negotiated MTU is not passed on; only success or failure is reported.
            case 65: { // 设置MTU成功
                if (null != setMtuCallback) {

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            setMtuCallback.onSetMtuResult(true);
                        }
                    });
                }
                break;
            }
            case 66: { // 设置MTU失败
                if (null != setMtuCallback) {

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            setMtuCallback.onSetMtuResult(false);
                        }
                    });
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * This asks for a 200-byte MTU on the current gatt, which throws if connectDevice has not run.
     * Each call replaces the previous MTU callback.
     */
    public void setMtu(DKBleSetMtuCallback callback) {
        this.setMtuCallback = callback;
        bluetoothGatt.requestMtu(200);
    }

    /**
     * If the characteristic supports both types, notify is used. If it supports neither, nothing
     * is written and no callback fires.
     */
    public void openBleNotify() {
        BluetoothGattService service = bluetoothGatt.getService(UUID.fromString(serviceUUID));
        // getService returns null before service discovery or when the peer lacks that service,
        // and this path gives no callback.
        if (null == service) {
            LogUtils.e(this, "open notify service is null");
            return;
        }

        BluetoothGattCharacteristic bgChar = service.getCharacteristic(UUID.fromString(notifyUUID));

        if ((bgChar.getProperties() & (BluetoothGattCharacteristic.PROPERTY_NOTIFY)) > 0) {
            LogUtils.e(this, "通知类型 notify");


            // Enabling the characteristic locally routes incoming values to
            // onCharacteristicChanged, while the descriptor write below asks the peer to send
            // them.
            bluetoothGatt.setCharacteristicNotification(bgChar, true);
            // 设置通知
            BluetoothGattDescriptor mDescriptor = bgChar.getDescriptor(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG));
            mDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            // 写通知
            boolean isSuccess = bluetoothGatt.writeDescriptor(mDescriptor);
            // A false return means the request was not queued, so no onDescriptorWrite and no code
            // 18 will follow. The callback is therefore called directly on the caller's thread
            // instead of being posted.
            if (!isSuccess) {
                if (null != notifyCallback) {
                    notifyCallback.onNotifyResult(false);
                }
                LogUtils.i(this, "通知打开失败");
            }
        } else if ((bgChar.getProperties() & (BluetoothGattCharacteristic.PROPERTY_INDICATE)) > 0) {
            LogUtils.e(this, "通知类型 indicate");

            bluetoothGatt.setCharacteristicNotification(bgChar, true);
            // 设置通知
            BluetoothGattDescriptor mDescriptor = bgChar.getDescriptor(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG));

            // Indications differ from notifications in that the client acknowledges each one. The
            // flow after this is the same as for notify.
            mDescriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
            // 写通知
            boolean isSuccess = bluetoothGatt.writeDescriptor(mDescriptor);
            if (!isSuccess) {
                if (null != notifyCallback) {
                    notifyCallback.onNotifyResult(false);
                }
                LogUtils.i(this, "通知打开失败");
            }
        }
    }

    /**
     * Collects callbacks and UUID strings and hands them to a new manager through its setters.
     * Nothing is validated, and no MTU callback can be set here.
     */
    public static class Builder {

        private IBleManagerCallback callback;
        private DKBleNotifyCallback notifyCallback;
        private DKBleWriteCallback writeCallback;
        private DKBleReceiverCallback receiverCallback;
        private String serviceUUID;
        private String writeUUID;
        private String notifyUUID;

        public Builder setCallback(IBleManagerCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder setNotifyCallback(DKBleNotifyCallback notifyCallback) {
            this.notifyCallback = notifyCallback;
            return this;
        }

        public Builder setWriteCallback(DKBleWriteCallback writeCallback) {
            this.writeCallback = writeCallback;
            return this;
        }

        public Builder setReceiverCallback(DKBleReceiverCallback receiverCallback) {
            this.receiverCallback = receiverCallback;
            return this;
        }

        public Builder setServiceUUID(String uuid) {
            this.serviceUUID = uuid;
            return this;
        }

        public Builder setWriteUUID(String uuid) {
            this.writeUUID = uuid;
            return this;
        }


        public Builder setNotifyUUID(String uuid) {
            this.notifyUUID = uuid;
            return this;
        }

        /**
         * The new manager is not connected, and connectDevice must be called on it.
         */
        public DKBleManager create(Context context) {

            DKBleManager business = new DKBleManager();

            business.setContext(context);

            business.setManagerCallback(this.callback);
            business.setNotifyCallback(this.notifyCallback);
            business.setWriteCallback(this.writeCallback);
            business.setReceiverCallback(this.receiverCallback);

            business.setServiceUUID(this.serviceUUID);
            business.setWriteUUID(this.writeUUID);
            business.setNotifyUUID(this.notifyUUID);

            return business;
        }
    }
}
