/*
 * Keeps one app-wide pair of broadcast receivers. One handles Bluetooth adapter on/off changes and
 * is registered on the application context from InitBusiness. The other handles bond-state changes
 * and pairing requests and is registered on the context held by BleManager. Each receiver carries
 * its own registered or enabled flag, which every register and unregister call checks first, so a
 * receiver is not registered twice or unregistered while not registered.
 */
package com.quariria.key.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.IntentFilter;

import com.quariria.key.ble.receiver.DeviceReceiver;
import com.quariria.key.ble.receiver.BleSwitchReceiver;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.components.dependence.dkble.fastble.BleManager;
import com.quariria.key.components.implementation.log.LogUtils;

public class BleBroadcastReceiverManager {

  private BleBroadcastReceiverManager() {

  }

  private static final String TAG = "BleBroadcastReceiverManager";

  /**
   * volatile makes the double-checked locking in getSingleton publish a fully built instance.
   */
  private static volatile BleBroadcastReceiverManager singleton;

  public static BleBroadcastReceiverManager getSingleton() {
    if (singleton == null) {
      synchronized (BleBroadcastReceiverManager.class) {
        if (singleton == null) {
          singleton = new BleBroadcastReceiverManager();
        }
      }
    }
    return singleton;
  }

  private BleSwitchReceiver bleSwitchReceiver = new BleSwitchReceiver();
  private DeviceReceiver blePairReceiver = new DeviceReceiver();

  public void registerBleSwitchReceiver() {
    if (null == bleSwitchReceiver) {
      bleSwitchReceiver = new BleSwitchReceiver();
    }
    if (bleSwitchReceiver.isRegistered()) {
      return;
    }
    IntentFilter intentFilter =
        new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
    // Priority only changes the delivery order of ordered broadcasts; 1000 places this receiver
    // ahead of default-priority ones.
    intentFilter.setPriority(1000);
    LogUtils.d(TAG, "registerBleSwitchReceiver");
    try {
      // Without an app context the method returns before setting the flag, so a later call can try
      // again.
      Context context = InitBusiness.getAppContext();
      if (null == context) {
        return;
      }
      bleSwitchReceiver.setRegistered(true);
      context.getApplicationContext().registerReceiver(bleSwitchReceiver, intentFilter);
    } catch (Exception ex) {
      LogUtils.e(TAG, "catch error when register BleSwitchReceiver : " + ex.getCause());
    }
  }

  public void unregisterBleSwitchReceiver() {
    try {
      if (null == bleSwitchReceiver) {
        return;
      }
      if (!bleSwitchReceiver.isRegistered()) {
        return;
      }
      Context context = InitBusiness.getAppContext();
      if (null == context) {
        return;
      }
      // The flag is cleared only after unregisterReceiver returns, so a failed unregister leaves
      // it true and a later call retries.
      context.getApplicationContext().unregisterReceiver(bleSwitchReceiver);
      bleSwitchReceiver.setRegistered(false);
    } catch (Exception ex) {
      LogUtils.e(TAG, "catch error when unregister BleSwitchReceiver : " + ex.getCause());
    }

  }

  public void registerBlePairReceiver() {
    if (null == blePairReceiver) {
      blePairReceiver = new DeviceReceiver();
    }
    if (blePairReceiver.isEnabled()) {
      return;
    }

    // Registration and unregistration both take BleManager's context, since a receiver must be
    // unregistered on the same context it was registered on.
    Context context = BleManager.getInstance().getContext();
    if (null == context) {
      return;
    }
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
    intentFilter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
    intentFilter.setPriority(1000);
    blePairReceiver.setEnabled(true);
    context.registerReceiver(blePairReceiver, intentFilter);
  }

  public void unregisterBlePairReceiver() {
    if (null == blePairReceiver) {
      return;
    }
    Context context = BleManager.getInstance().getContext();
    if (null == context) {
      return;
    }
    if (!blePairReceiver.isEnabled()) {
      return;
    }
    // Here the flag is cleared before unregistering, so it already reads disabled if
    // unregisterReceiver throws.
    blePairReceiver.setEnabled(false);
    context.unregisterReceiver(blePairReceiver);
  }
}
