/*
 * Answers Bluetooth capability questions for an Android device: whether the SDK level is high
 * enough, whether the LE hardware feature exists, and whether the adapter is enabled, and it also
 * hands out the LE scanner. isBleEnable and getBluetoothLeScanner both go through
 * getBluetoothAdapter, which reads the adapter from the BluetoothManager system service and
 * returns null when that service is absent. A null adapter then becomes false or null for the
 * caller.
 */
package com.quariria.key.tools;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.quariria.key.util.DLog;

public class BleTool {


    /**
     * SDK版本是否支持蓝牙功能
     */
    public static boolean isBleSDKSupport() {
        // Only API level 23 (Android 6.0) and above count as supported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return true;
        }
        return false;
    }

    /**
     * 手机设备是否支持蓝牙4.0
     */
    public static boolean isBleSupport(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * 蓝牙是否可用
     */
    public static boolean isBleEnable(Context context) {
        // A null context is logged and reported as not enabled, so it never reaches
        // getSystemService.
        if (context == null) {
            DLog.e("", "Context is null ！！！");
            return false;
        }

        BluetoothAdapter adapter = getBluetoothAdapter(context);
        if (adapter != null) {
            if (adapter.isEnabled()) {
                return true;
            }
        }

        return false;
    }

    /**
     * 蓝牙是否不可用
     */
    public static boolean isBleNotEnable(Context context) {
        // Also true for a null context or a missing adapter, not just for a switched-off adapter.
        if (!isBleEnable(context)) {
            return true;
        }
        return false;
    }

    /**
     * Returns null when the Bluetooth system service is missing; getAdapter itself returns null on
     * devices without Bluetooth.
     */
    private static BluetoothAdapter getBluetoothAdapter(Context context) {

        BluetoothManager bluetoothManager =
                (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null) {
            DLog.e("", "BluetoothManager is null ！！！");
            return null;
        }
        return bluetoothManager.getAdapter();

    }

    /**
     * The platform returns a null scanner while Bluetooth is off, so callers get null in that case
     * as well as when there is no adapter.
     */
    public static BluetoothLeScanner getBluetoothLeScanner(Context context) {
        BluetoothAdapter adapter = getBluetoothAdapter(context);
        if (adapter == null) {
            return null;
        }
        return adapter.getBluetoothLeScanner();
    }


}
