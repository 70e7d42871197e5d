/*
 * Helpers for BLE scan results: one decides from the advertised device name whether the device
 * uses the legacy format, the other copies a 4-byte PIN out of raw scan bytes. Both are static,
 * keep no state and log what they find.
 */
package com.quariria.key.ble.util;

import android.text.TextUtils;

import com.quariria.key.components.dependence.dkble.fastble.data.BleDevice;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.tools.ByteTools;

public class LegacyVersionUtil {
  /**
   * 名称以 GAC 开头且长度为 20 时视为旧版本
   */
  public static boolean isLegacyVersion(BleDevice bleCommand) {
    boolean isLegacy = false;
    // A null device or empty name is not legacy, and neither is a GAC name of any other length.
    if (bleCommand != null && !TextUtils.isEmpty(bleCommand.getName())) {
      if (bleCommand.getName().startsWith("GAC")) {
        isLegacy = (bleCommand.getName().length() == 20);
      }
    }
    LogUtils.i(LegacyVersionUtil.class, "isLegacyVersion ===" + isLegacy);
    return isLegacy;
  }

  /**
   * BT-PIN 截取
   */
  public static byte[] extractPin(byte[] scanData) {
    byte[] btPin = new byte[4];
    byte[] manufacturer = new byte[20];
    int manufacturerValue = 0xFF;

    // Looks for a 0x16 byte followed by 0xFF; the first such pair with at least 20 bytes after it
    // is copied, and the search ends.
    for (int i = 0; i + 1 < scanData.length; i++) {
      if (scanData[i] == 0x16) { //device data
        int cur = (scanData[i + 1] & 0xFF);

        int length = 20;
        if (cur == manufacturerValue && scanData.length - (i + 2) >= length) {
          System.arraycopy(scanData, i + 2, manufacturer, 0, length);
          LogUtils.d(LegacyVersionUtil.class, "scanDeviceData==[" + ByteTools.hexBytes2String(manufacturer) + "]==" + cur);
          break;
        }
      }
    }

    // The PIN is bytes 16 to 19 of the copied block; for example, a match at i = 3 copies
    // scanData[5..24], so the PIN is scanData[21..24].
    System.arraycopy(manufacturer, 16, btPin, 0, 4);

    LogUtils.d(LegacyVersionUtil.class, "btPin==:" + ByteTools.hexBytes2String(btPin));

    return btPin;
  }
}
