/*
 * Decides whether a scanned Bluetooth device belongs to a given VIN, and on a match remembers the
 * device address for that VIN if none is stored yet. The configured name type picks the test.
 * Types 2 and 4 compare the expected MAC with the device address. Other types compare the
 * advertised name with the configured prefix and the VIN. Both paths share lastLogTime, so match
 * details are logged at most once every five seconds.
 */
package com.quariria.key.ble.device;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import com.quariria.key.business.InitBusiness;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.tools.DKString;
import com.quariria.key.tools.SPHelper;

public final class BleDeviceHelper {

    /**
     * Time in milliseconds of the last logged match, shared by matchDevice and deviceName. Because
     * it starts at 0, the first match always logs.
     */
    private static long lastLogTime = 0;

    public static boolean matchDevice(String vin, String bleMac, BluetoothDevice bleDevice) {
        if (null == bleDevice || TextUtils.isEmpty(vin)) {
            LogUtils.e("BleDeviceHelper", "BleDevice or vin is null ！！！");
            return false;
        }
        boolean isMatch = false;
        boolean needMacMatch = SDKConfigManager.getBleNameType() == 2
                || SDKConfigManager.getBleNameType() == 4;
        // In MAC mode, a missing or malformed expected MAC rejects the device at once and does not
        // fall back to name matching.
        if (needMacMatch && !DKString.isMacAddress(bleMac)) {
            return false;
        }
        if (needMacMatch) {
            // debug log
            long currentTime = System.currentTimeMillis();
            isMatch = bleMac.equalsIgnoreCase(bleDevice.getAddress());
            if (isMatch && currentTime - lastLogTime > 5000) {
                lastLogTime = currentTime;
                LogUtils.i("BleDeviceHelper", "vin = " + vin,
                        "bleMac = " + bleMac,
                        "nameType = " + SDKConfigManager.getBleNameType(),
                        "preName = " + SDKConfigManager.getBlePeripheralPrefix(),
                        "deviceName = " + bleDevice.getName());
            }
        } else {
            isMatch = deviceName(vin, bleDevice, SDKConfigManager.getBlePeripheralPrefix());
        }
        if (isMatch) {
            // Fills only an empty slot, so once an address is stored for this VIN, later matches
            // never overwrite it.
            if (TextUtils.isEmpty(SPHelper.getIns(InitBusiness.getAppContext()).getMac(vin))) {
                SPHelper.getIns(InitBusiness.getAppContext()).setMac(vin,
                        bleDevice.getAddress());
            }

        }
        return isMatch;
    }

    private static boolean deviceName(String vin, BluetoothDevice bleDevice, String prename) {
        boolean rst = false;
        String deviceVinStr = bleDevice.getName();
        // Names of ten characters or fewer are rejected before the prefix is stripped.
        if (TextUtils.isEmpty(deviceVinStr) || deviceVinStr.length() <= 10) {
            LogUtils.i("BleDeviceHelper", "wrong ble name:" + bleDevice.getName());
        } else {
            String preStr = prename;
            String filter = vin.toUpperCase();
            // ruler is everything after the first prefix-length characters, and rst needs both the
            // prefix check and the containment check. Example: prefix "BLE_" and name
            // "BLE_45678901" give ruler "45678901", which matches when the upper-cased VIN
            // contains it; startsWith is case-sensitive.
            String ruler = bleDevice.getName().substring(preStr.length()).toUpperCase();
            // debug log
            long currentTime = System.currentTimeMillis();
            rst = bleDevice.getName().startsWith(preStr) && filter.contains(ruler);
            if (rst && currentTime - lastLogTime > 5000) {
                lastLogTime = currentTime;
                LogUtils.i("BleDeviceHelper", "vin = " + vin,
                        "bleMac = " + bleDevice.getName(),
                        "nameType = " + SDKConfigManager.getBleNameType(),
                        "preName = " + SDKConfigManager.getBlePeripheralPrefix(),
                        "deviceName = " + bleDevice.getName());
            }
        }
        return rst;
    }

}
