/*
 * Removes the bond with one paired Bluetooth device and restarts the adapter, reporting success
 * when the restart sequence ends. removePairDevice checks Bluetooth, finds the bonded device whose
 * MAC matches, removes its bond by reflection, turns the adapter off and posts a delayed message.
 * The handler then turns the adapter back on and, 2 s later, calls the stored callback. The
 * callback and a weak context are kept in the singleton between the call and the handler messages,
 * so a new call replaces both.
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
import com.quariria.key.compat.stone.business.blebusiness.utils.BizBaseChecker;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.Set;

/**
 * 已配对列表操作实现
 */

public class PairedListBusiness {

    private PairedListBusiness() {

    }

    private static PairedListBusiness instance = new PairedListBusiness();

    public static PairedListBusiness getInstance() {
        return instance;
    }


    /**
     * These are the two steps of the restart, each posted with a 2000 ms delay, so onSuccess
     * arrives about 4 s after removePairDevice.
     */
    private static final int MSG_TO_ENABLE_BLE = 0x120;
    private static final int MSG_TO_CALLBACK = 0x121;

    /**
     * Held weakly so the singleton does not keep the caller's context alive. Once the context is
     * cleared, getBluetoothAdapter returns null and the enable step is skipped, but the callback
     * still fires.
     */
    private WeakReference<Context> contextHolder = new WeakReference<Context>(null);

    /**
     * 回调
     */
    private QuaririaCallback quaririaCallback;


    /**
     * 处理异步调用过程
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_TO_ENABLE_BLE) {
                if (null != getBluetoothAdapter()) {
                    getBluetoothAdapter().enable();
                }
                handler.sendEmptyMessageDelayed(MSG_TO_CALLBACK, 2000);
                return true;
            } else if (msg.what == MSG_TO_CALLBACK) {
                if (null != quaririaCallback) {
                    quaririaCallback.onSuccess();
                }
                return true;
            }
            return false;
        }
    });

    /**
     * 清除指定设备的配对记录并重启蓝牙
     */
    public void removePairDevice(Context context, String macAddr, QuaririaCallback quaririaCallback) {
        if (null == quaririaCallback) {
            throw new IllegalArgumentException("you must set callback");
        }
        // Bluetooth readiness is checked before the arguments, so a failed check reports its own
        // error even when the context or MAC is missing.
        QuaririaException baseCheckResult = new BizBaseChecker().setCheckBLE(true).onCheck(InitBusiness.getAppContext());
        if (null != baseCheckResult) {
            quaririaCallback.onError(baseCheckResult);
            return;
        }

        if (null == context || TextUtils.isEmpty(macAddr)) {
            LogUtils.d(PairedListBusiness.class, "清除配对记录失败，context == " + (context == null) + ", mac === " + macAddr);
            quaririaCallback.onError(new QuaririaException(3000, "重置蓝牙失败，参数错误"));
            return;
        }
        this.quaririaCallback = quaririaCallback;

        this.contextHolder = new WeakReference<Context>(context);

        BluetoothAdapter ba = getBluetoothAdapter();
        if (null != ba) {
            Set<BluetoothDevice> devices = ba.getBondedDevices();
            BluetoothDevice device = null;
            for (BluetoothDevice bd : devices) {
                // Both MACs are compared without colons and in upper case, so "aa:bb:cc:dd:ee:ff"
                // and "AABBCCDDEEFF" match.
                String remoteMac = bd.getAddress().replace(":", "").toUpperCase();
                String localMac = macAddr.replace(":", "").toUpperCase();
                if (!TextUtils.isEmpty(remoteMac) && remoteMac.equals(localMac)) {
                    device = bd;
                    break;
                }
            }
            // If no bonded device matches, the adapter is still restarted and success is still
            // reported.
            if (device != null) {
                removePair(device);
            }

            if (ba.isEnabled()) {
                ba.disable();
            }

            //延遲重新開啟藍芽
            handler.sendEmptyMessageDelayed(MSG_TO_ENABLE_BLE, 2000);

        } else {
            LogUtils.d(PairedListBusiness.class, "清除配对记录失败，BluetoothAdapter  == null ");
            // Only a missing adapter fails at this stage: 9999 is reported and no messages are
            // posted.
            quaririaCallback.onError(new QuaririaException(9999, "重置蓝牙失败，获取蓝牙适配器失败"));
        }
    }

    /**
     * 通过反射移除设备的配对
     */
    private void removePair(BluetoothDevice btDevice) {
        try {
            LogUtils.d(PairedListBusiness.class, "找到设备，开始清除配对");
            // removeBond is looked up by reflection. Any failure is logged and the restart
            // continues.
            Method removeBondMethod = btDevice.getClass().getMethod("removeBond");
            removeBondMethod.invoke(btDevice);
        } catch (Exception e) {
            LogUtils.e(PairedListBusiness.class, "清除配对记录失败，原因是：" + e.getMessage());
        }
    }

    private BluetoothAdapter getBluetoothAdapter() {
        if (null == contextHolder.get()) {
            return null;
        }

        Context context = contextHolder.get();
        BluetoothManager mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (null == mBluetoothManager) {
            return null;
        }
        return mBluetoothManager.getAdapter();
    }
}
