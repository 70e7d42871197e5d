/*
 * Clears the local Bluetooth pairing record for one device and then power-cycles the adapter
 * before reporting back. A single shared instance holds the caller's callback, a weak reference to
 * the caller's context and one main-thread-agnostic Handler. unpair validates its input, finds the
 * bonded device whose address matches, calls removeBond on it through reflection and disables the
 * adapter. It then starts a two-step Handler chain: message 288 re-enables the adapter, and
 * message 289 two seconds later calls onSuccess.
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
import com.quariria.key.compat.stone.business.precheck.PrerequisiteChecker;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.Set;

/**
 * <p>BluetoothBondManager</p>
 * Description:清除本地蓝牙配对记录
 */
public class BluetoothBondManager {

    /**
     * Weak, so the manager does not keep the caller's context alive; if it is collected,
     * getAdapter returns null and later steps skip the adapter.
     */
    private WeakReference<Context>                 contextRef;
    /**
     * Replaced on every unpair call, so a chain still waiting on its messages reports to whichever
     * callback was set last.
     */
    private QuaririaCallback                         callback;
    private Handler                                handler;
    private static BluetoothBondManager instance = new BluetoothBondManager();

    private BluetoothBondManager() {
        contextRef = new WeakReference<Context>(null);
        // Message 288 arrives about 2 s after unpair and message 289 about 2 s after that, so
        // onSuccess fires roughly 4 s after the call.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 288) {

                    // start ble
                    if (null != getAdapter()) {
                        getAdapter().enable();
                    }

                    handler.sendEmptyMessageDelayed(289, 2000);
                    return true;
                } else if (msg.what == 289) {

                    // completed
                    if (null != callback) {
                        // Reached even when no bonded device matched or removeBond threw, because
                        // neither case stops the message chain.
                        callback.onSuccess();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * get instance
     *
     * @return BluetoothBondManager instance
     */
    public static BluetoothBondManager getInstance() {
        return instance;
    }

    /**
     * 清除蓝牙配对记录
     *
     * @param context  context
     * @param mac      蓝牙设备的mac地址
     * @param callback 结果回调
     */
    public final void unpair(Context context, String mac, QuaririaCallback callback) {
        // Checked first, because every later outcome, including prerequisite failures, is reported
        // through this callback.
        if (callback == null) {
            throw new IllegalArgumentException("you must set callback");
        }

        // check prerequisite
        QuaririaException exception = new PrerequisiteChecker().requireBle().check(InitBusiness.getAppContext());
        if (exception != null) {
            callback.onError(exception);
            return;
        }

        if (context == null || TextUtils.isEmpty(mac)) {
            LogUtils.d(BluetoothBondManager.class, "" + (context == null) + ", mac === " + mac);
            callback.onError(new QuaririaException(3000, ""));
            return;
        }

        // Stored only after all argument checks pass, so a rejected call leaves the previous
        // callback and context in place.
        this.callback = callback;
        this.contextRef = new WeakReference<Context>(context);

        BluetoothAdapter adapter = getAdapter();
        if (adapter == null) {
            LogUtils.d(BluetoothBondManager.class, "");
            callback.onError(new QuaririaException(9999, ""));
            return;
        }

        Set<BluetoothDevice> bondedDevices = adapter.getBondedDevices();
        BluetoothDevice targetDevice = null;
        for (BluetoothDevice device : bondedDevices) {
            String address = device.getAddress().replace(":", "").toUpperCase();
            // Both sides lose colons and are upper-cased, e.g. "aa:bb:cc:dd:ee:ff" and
            // "AA:BB:CC:DD:EE:FF" both become "AABBCCDDEEFF" and match.
            mac = mac.replace(":", "").toUpperCase();
            if (!TextUtils.isEmpty(address) && address.equals(mac)) {
                targetDevice = device;
                break;
            }
        }
        if (targetDevice != null) {
            try {
                LogUtils.d(BluetoothBondManager.class, "找到设备，开始清除配对");
                // removeBond is looked up by name at run time; any lookup or invocation error is
                // only logged and the flow continues.
                Method m = targetDevice.getClass().getMethod("removeBond", (Class[]) null);
                m.invoke(targetDevice, (Object[]) null);
            } catch (Exception e) {
                LogUtils.e(BluetoothBondManager.class, "清除配对记录失败，原因是：" + e.getMessage());
            }
        }
        if (adapter.isEnabled())
            adapter.disable();
        // The disable call and this delayed 288 message run whether or not a device was found.
        handler.sendEmptyMessageDelayed(288, 2000);
    }

    /**
     * Resolves the adapter each time through the context held in contextRef.
     */
    private BluetoothAdapter getAdapter() {
        if (null == contextRef.get()) {
            return null;
        }
        BluetoothManager bluetoothManager = (BluetoothManager) contextRef.get().getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null) {
            return null;
        }
        return bluetoothManager.getAdapter();
    }
}
