/*
 * Singleton registry of BleBizConnector objects built on BaseMultiton, whose generate supplies
 * each new connector. The dispatch methods walk the shared pool. Pairing broadcasts and
 * Bluetooth-off events go to every connector, while connection events go only to connectors whose
 * isMyDevice accepts the device.
 */
package com.quariria.key.ble;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.text.TextUtils;

import com.quariria.key.components.dependence.dkble.fastble.data.BleDevice;
import com.quariria.key.framework.BaseMultiton;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** 按VIN管理BleBizConnector多例对象，并向其分发蓝牙事件。 */
public class BleConnectManager extends BaseMultiton<BleBizConnector> {
  private BleConnectManager() {}

  private static volatile BleConnectManager instance;

  public static BleConnectManager getInstance() {
    if (instance == null) {
      synchronized (BleConnectManager.class) {
        if (instance == null) {
          instance = new BleConnectManager();
        }
      }
    }
    return instance;
  }

  /**
   * 同时分发配对广播给所有CD的多例类对象。
   */
  public void handoutPairBroadcast(
      BroadcastReceiver broadcastReceiver,
      BluetoothDevice bluetoothDevice,
      String action,
      Intent intent) {
    // Iterating a ConcurrentHashMap is weakly consistent, so connectors added or removed during
    // dispatch may or may not be reached, and no ConcurrentModificationException is thrown.
    ConcurrentHashMap<String, BleBizConnector> pool = getMultitonPool();
    for (Map.Entry<String, BleBizConnector> entry : pool.entrySet()) {
      BleBizConnector value = entry.getValue();
      if (value instanceof BleBizConnector) {
        value.onReceivePairBroadcast(broadcastReceiver, bluetoothDevice, action, intent);
      }
    }
  }

  /**
   * 同时分发蓝牙关闭事件给所有CD的多例类对象。
   */
  public void onBluetoothOff() {
    ConcurrentHashMap<String, BleBizConnector> pool = getMultitonPool();
    for (Map.Entry<String, BleBizConnector> entry : pool.entrySet()) {
      BleBizConnector value = entry.getValue();
      if (value instanceof BleBizConnector) {
        value.onBluetoothOff();
      }
    }
  }

  /**
   * 同时分发蓝牙连接广播给属于这台设备的CD的多例类对象。
   */
  public void onDeviceConnected(BluetoothDevice device) {
    ConcurrentHashMap<String, BleBizConnector> pool = getMultitonPool();
    for (Map.Entry<String, BleBizConnector> entry : pool.entrySet()) {
      BleBizConnector value = entry.getValue();
      if (value instanceof BleBizConnector) {
        if (((BleBizConnector) value).isMyDevice(device)) {
          value.onReceiveBleConnected(device);
        }
      }
    }
  }

  /**
   * Factory hook for BaseMultiton: each call returns a new BleBizConnector.
   */
  @Override
  protected BleBizConnector generate() {
    return new BleBizConnector();
  }

  public BleDevice getBleDevice(String authVin) {
    // A null or empty vin returns null before the pool is touched. Otherwise the result is
    // whatever that vin's connector reports as its connected device.
    if (TextUtils.isEmpty(authVin)) {
      return null;
    }

    BleBizConnector bleConnector = get(authVin);

    return bleConnector.getConnectDevice();
  }
}
