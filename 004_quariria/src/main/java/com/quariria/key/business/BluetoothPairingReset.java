/*
 * Resets the bond with one Bluetooth device, then turns the adapter off and back on, and reports
 * the outcome through a QuaririaCallback. resetPairing checks its input, stores the callback and a
 * weak reference to the context on the shared singleton, and removes the bond of the matching
 * bonded device. It then disables the adapter and posts message 288. About 2 s later the handler
 * enables the adapter and posts 289, and after another 2 s 289 calls onSuccess on the stored
 * callback. A second call before 289 arrives replaces the stored callback and context.
 */
package com.quariria.key.business;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.compat.stone.business.core.check.PrecheckBuilder;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;

import java.lang.ref.WeakReference;
import java.util.Set;

public class BluetoothPairingReset {

    /**
     * Eagerly created singleton, so every caller shares the same pendingCallback and contextRef.
     */
    private static BluetoothPairingReset instance = new BluetoothPairingReset();

    private BluetoothPairingReset() {}

    public static BluetoothPairingReset getInstance() {
        return instance;
    }
    /**
     * Returns before the reset finishes; success is reported later from the handler, errors are
     * reported at once. A null callback throws instead of being reported.
     */
    public final void resetPairing(Context context,String deviceId,QuaririaCallback pendingCallback) {
        if (null == pendingCallback){
            throw new IllegalArgumentException("you must set callback");
        }
        // The precheck uses the SDK's app context, not the context argument; if it fails, the
        // adapter is never touched.
        QuaririaException ex = new PrecheckBuilder().withBle().check(InitBusiness.getAppContext());
        if (ex != null) {
            pendingCallback.onError(ex);
            return;
        }
        if (null == context || TextUtils.isEmpty(deviceId)){
            LogUtils.d(BluetoothPairingReset.class,"清除配对记录失败，context == "+(null == context)+", mac === "+deviceId);
            pendingCallback.onError(new QuaririaException(3000,"重置蓝牙失败，参数错误"));
            return;
        }
        // Both fields must be set before getAdapter, which reads contextRef, and before the
        // handler, which reads pendingCallback.
        this.pendingCallback = pendingCallback;
        contextRef = new WeakReference<>(context);
        BluetoothAdapter btAdapter = getAdapter();
        if (btAdapter != null) {
            Set<BluetoothDevice> bondedDevices = btAdapter.getBondedDevices();
            BluetoothDevice targetDevice = null;
            for (BluetoothDevice device : bondedDevices) {
                // Both sides are normalised to upper case without colons, so "aa:bb:cc:dd:ee:ff"
                // and "AABBCCDDEEFF" both become "AABBCCDDEEFF" and match.
                String mac = device.getAddress().replace(":","").toUpperCase();
                deviceId = deviceId.replace(":","").toUpperCase();
                if (!TextUtils.isEmpty(mac) && mac.equals(deviceId)) {
                    targetDevice = device;
                    break;
                }
            }
            // When no bonded device matches, the adapter is still toggled and success is still
            // reported.
            if(targetDevice != null) {
                try {
                    LogUtils.d(BluetoothPairingReset.class,"找到设备，开始清除配对");
                    // removeBond is called by reflection; any exception is only logged and the
                    // adapter toggle still runs.
                    targetDevice.getClass().getMethod("removeBond", (Class[]) null).invoke(targetDevice, (Object[]) null);
                } catch (Exception e) {
                    LogUtils.e(BluetoothPairingReset.class,"清除配对记录失败，原因是："+e.getMessage());
                }
            }
            if (btAdapter.isEnabled()){
                btAdapter.disable();
            }

            // re-enable the adapter after 2 seconds
            handler.sendEmptyMessageDelayed(288, 2000);
            // Returns without calling the callback; the handler messages finish the request.
            return;
        }
        // Reached only when getAdapter gave null: the context was null or no BluetoothManager was
        // returned.
        LogUtils.d(BluetoothPairingReset.class, "清除配对记录失败，BluetoothAdapter  == null " );
        pendingCallback.onError(new QuaririaException(9999, "重置蓝牙失败，获取蓝牙适配器失败"));
    }


    /**
     * A weak reference, so the singleton does not keep the caller's context alive; once it is
     * collected, getAdapter returns null.
     */
    private WeakReference<Context> contextRef = new WeakReference<Context>(null);
    private QuaririaCallback pendingCallback;
    /**
     * Handler(Callback) binds to the Looper of the thread that creates the singleton, so the
     * delayed messages run on that thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            if (msg.what == 288) {
                if (null != getAdapter()){
                    getAdapter().enable();
                }
                // onSuccess is scheduled 2 s after enable is requested and runs even if the
                // adapter could not be resolved; it does not wait for the adapter's actual state.
                handler.sendEmptyMessageDelayed(289, 2000);
                return true;
            } else if (msg.what == 289) {
                if (null != pendingCallback) {
                    pendingCallback.onSuccess();
                }
                return true;
            }
            // Any other message code is left unhandled.
            return false;
        }
    });
    /**
     * Looks up the adapter again on each call through the current context.
     */
    private BluetoothAdapter getAdapter() {
        if (null == contextRef.get()) {
            return null;
        }
        BluetoothManager bm = (BluetoothManager) contextRef.get().getSystemService(Context.BLUETOOTH_SERVICE);
        if (bm == null) {
            return  null;
        }
        return bm.getAdapter();
    }
}
