/*
 * Reads a device's RSSI repeatedly and passes each value to the listener of the connector
 * registered under the MAC address. startReading issues one read. The callback schedules message
 * 2306 five seconds after a success or three seconds after a failure, and handleMessage turns that
 * message into the next read. Reads therefore continue until stopReading.
 */
package com.quariria.key.ble.rssi;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.quariria.key.ble.BleConnector;
import com.quariria.key.ble.BleDeviceRegistry;
import com.quariria.key.business.bean.QuaririaBleDevice;
import com.quariria.key.components.dependence.bluetooth.client.BleManager;
import com.quariria.key.components.dependence.bluetooth.client.exception.BleException;
import com.quariria.key.components.dependence.bluetooth.client.callback.RssiCallback;
import com.quariria.key.components.dependence.bluetooth.client.task.BleTask;
import com.quariria.key.components.dependence.bluetooth.client.device.BleDevice;
import com.quariria.key.components.implementation.log.LogUtils;

public final class RssiReader implements Handler.Callback {

    /**
     * Handler(Callback) binds to the Looper of the thread constructing this reader, so that thread
     * needs one, and the delayed reads run on it.
     */
    private final Handler handler = new Handler(this);
    private String macAddress;
    private BleDevice target;

    public final void startReading(String macAddress, BleDevice bleDevice) {
        // A null device or empty address starts nothing and leaves the earlier target and address
        // in place.
        if (null == bleDevice || TextUtils.isEmpty(macAddress)) return;

        this.target = bleDevice;
        this.macAddress = macAddress;
        BleManager.getInstance().readRssi(this.target, rssiCallback);
    }

    public final void stopReading() {
        // Removing the pending message first breaks the polling loop; the device's current task,
        // if any, is then cancelled.
        handler.removeMessages(2306);
        if (null == target) return;
        BleTask bleTask = BleManager.getInstance().getTask(this.target);
        if (null != bleTask) {
            bleTask.cancel();
        }
    }

    private RssiCallback rssiCallback = new RssiCallback() {
        @Override
        public final void onRssiFailure(BleException exception) {
            handler.removeMessages(2306);
            handler.sendEmptyMessageDelayed(2306, 3000L);
            LogUtils.e("BleRssiReader", "读取rssi数据出错" + exception.toString());
        }

        @Override
        public final void onRssiRead(int rssi) {
            LogUtils.i("BleRssiReader", "now rssi is " + rssi);
            QuaririaBleDevice newBleDevice = new QuaririaBleDevice();
            newBleDevice.setBleName(null == target ? "" : target.getName());
            newBleDevice.setBleRssi(rssi);
            BleConnector bleConnector = (BleConnector) BleDeviceRegistry.getInstance().get(macAddress);
            bleConnector.getDeviceListener().onDeviceUpdated(newBleDevice);
            // Removing before sending keeps at most one pending read, so repeated callbacks do not
            // multiply the polling.
            handler.removeMessages(2306);
            handler.sendEmptyMessageDelayed(2306, 5000L);
        }
    };

    // A delayed message triggers the next RSSI read.
    @Override
    public final boolean handleMessage(Message msg) {
        if (msg.what == 2306) {
            startReading(macAddress, target);
        }
        return false;
    }

}
