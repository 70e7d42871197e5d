/*
 * Static helpers that find the Bluetooth device matching a vin and MAC. One searches only devices
 * with a live GATT connection, and the other falls back to the system's bonded devices. Both use
 * BleDeviceHelper.matchDevice as the single match rule and return the first hit or null.
 */
package com.quariria.key.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.quariria.key.components.dependence.dkble.fastble.data.BleDevice;
import com.quariria.key.ble.device.BleDeviceHelper;

import java.util.List;
import java.util.Set;

class BleBizHelper {

  /**
   * is device system status bonded.
   *
   * @param bleDevice bluetoothDevice
   * @return when true return bonded
   */
  static boolean isDeviceBonded(BleDevice bleDevice) {
    // A null device counts as not bonded rather than throwing.
    return null != bleDevice && bleDevice.isBonded();
  }

  static BluetoothDevice getConnectedDevice(Context context, String vin, String bleMac) {
    BluetoothManager bluetoothManager =
        (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
    // No system Bluetooth service, or no GATT connections, gives null, the same as no match.
    if (null == bluetoothManager) {
      return null;
    }
    List<BluetoothDevice> deviceList =
        bluetoothManager.getConnectedDevices(BluetoothProfile.GATT);
    if (null == deviceList || deviceList.size() == 0) {
      return null;
    }
    for (BluetoothDevice device : deviceList) {
      if (BleDeviceHelper.matchDevice(vin, bleMac, device)) {
        return device;
      }
    }
    return null;
  }

  static BluetoothDevice getConnectedOrBondedDevice(Context context, String vin, String bleMac) {
    BluetoothDevice result = null;
    BluetoothManager bluetoothManager =
        (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
    if (null == bluetoothManager) {
      return result;
    }

    List<BluetoothDevice> deviceList = bluetoothManager.getConnectedDevices(BluetoothProfile.GATT);
    // The first connected match wins and stops the search.
    if (null != deviceList && deviceList.size() > 0) {
      for (BluetoothDevice device : deviceList) {
        if (BleDeviceHelper.matchDevice(vin, bleMac, device)) {
          result = device;
          break;
        }
      }
    }

    // Fall back to the system bonded devices when none is connected.
    if (result == null) {
      // The bonded set comes from the adapter and has no defined order, so when several bonded
      // devices match, which one is returned is not fixed.
      Set<BluetoothDevice> bondedDevices = bluetoothManager.getAdapter().getBondedDevices();
      if (null != bondedDevices && bondedDevices.size() != 0) {
        for (BluetoothDevice device : bondedDevices) {
          if (BleDeviceHelper.matchDevice(vin, bleMac, device)) {
            result = device;
            break;
          }
        }
      }
    }

    return result;
  }
}
