/*
 * Polls the received signal strength of a connected BLE device in a loop driven by a Handler.
 * startRead asks BleManager for one RSSI reading; a successful reading is wrapped in a
 * QuaririaBleDevice and passed to the connection listener that BleConnectManager holds for the
 * vin, and the next read is queued 5000 ms later. A failed reading is retried after 3000 ms
 * instead. Each queued message calls startRead again with the stored vin and device. The loop runs
 * until stopRead clears the queue and the callback.
 */
package com.quariria.key.ble.addition;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.quariria.key.ble.BleConnectManager;
import com.quariria.key.business.bean.QuaririaBleDevice;
import com.quariria.key.components.dependence.dkble.fastble.BleManager;
import com.quariria.key.components.dependence.dkble.fastble.callback.BleRssiCallback;
import com.quariria.key.components.dependence.dkble.fastble.data.BleDevice;
import com.quariria.key.components.dependence.dkble.fastble.exception.BleException;
import com.quariria.key.components.implementation.log.LogUtils;

public class BleRssiReader {

    private static final String TAG = "BleRssiReader";

    private static final int MESSAGE_WHAT_READ_RSSI = 0x0902;

    /**
     * Kept so that the delayed message can repeat the read for the same vin and device.
     */
    private BleDevice  bleDevice;
    private String     vin;

    public void startRead(String vin, BleDevice bleDevice) {
        // An invalid pair stores nothing and queues nothing, so no polling starts.
        if (null == bleDevice || TextUtils.isEmpty(vin)) {
            return;
        }
        this.vin = vin;
        this.bleDevice = bleDevice;
        BleManager.getInstance().readRssi(bleDevice, bleRssiCallback);
    }

    public void stopRead() {
        // Pending messages are cleared first, so a read already queued cannot restart the loop
        // after stopping, even when no device was ever stored.
        handler.removeMessages(MESSAGE_WHAT_READ_RSSI);
        if (null == bleDevice) {
            return;
        }
        BleManager.getInstance().removeRssiCallback(bleDevice);
    }

    /**
     * Created without an explicit Looper, so it binds to the Looper of the thread that builds this
     * reader, and that thread must have one.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override public boolean handleMessage(Message msg) {
            if (msg.what == MESSAGE_WHAT_READ_RSSI) {
                startRead(vin, bleDevice);
            }
            // Returning false lets the Handler's own handleMessage run as well, and a plain
            // Handler does nothing there.
            return false;
        }
    });

    private BleRssiCallback bleRssiCallback = new BleRssiCallback() {
        @Override public void onRssiFailure(BleException exception) {
            // Removing before sending keeps at most one pending read, whichever callback fires.
            handler.removeMessages(MESSAGE_WHAT_READ_RSSI);
            handler.sendEmptyMessageDelayed(MESSAGE_WHAT_READ_RSSI, 3000L);
            LogUtils.e(TAG, "读取rssi数据出错" + exception.toString());
        }

        @Override public void onRssiSuccess(int rssi) {

            LogUtils.i(TAG, "now rssi is " + rssi);

            QuaririaBleDevice device = new QuaririaBleDevice();
            device.setBleName(getConnectedDeviceName());
            device.setBleRssi(rssi);

            // The listener is looked up again by the stored vin on every reading rather than being
            // cached.
            BleConnectManager.getInstance().get(vin).getBleConnectListener().onBleDeviceInfoUpdate(device);
            handler.removeMessages(MESSAGE_WHAT_READ_RSSI);
            handler.sendEmptyMessageDelayed(MESSAGE_WHAT_READ_RSSI, 5000L);
        }
    };


    private String getConnectedDeviceName() {
        // Gives an empty name when no device has been stored.
        return null == bleDevice ? "" : bleDevice.getName();
    }



}
