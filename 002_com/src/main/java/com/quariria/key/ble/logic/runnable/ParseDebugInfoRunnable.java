/*
 * Runnable that splits a debug packet into a type byte, a length byte and a payload starting at
 * index 2, then passes the type and payload to the inner debug business.
 */
package com.quariria.key.ble.logic.runnable;

import com.quariria.key.debug.SDKInnerDebugBusiness;
import com.quariria.key.tools.ByteTools;

public class ParseDebugInfoRunnable implements Runnable {

  /**
   * 调试信息
   */
  private byte[] debugInfo;

  public ParseDebugInfoRunnable(byte[] debugInfo) {
    this.debugInfo = debugInfo;
  }

  private byte[] getDebugInfo() {
    return debugInfo;
  }

  @Override
  public void run() {
    if (null == getDebugInfo() || getDebugInfo().length < 3) {
      return;
    }

    byte type = getDebugInfo()[0];
    int length = ByteTools.byteToInt(getDebugInfo()[1]);

    // The declared length is clamped to the bytes actually present: a 5-byte packet declaring
    // length 10 yields a 3-byte payload.
    if (length > getDebugInfo().length - 2) {
      length = getDebugInfo().length - 2;
    }
    byte[] result = new byte[length];
    System.arraycopy(getDebugInfo(), 2, result, 0, length);

    SDKInnerDebugBusiness.getInstance().onDebugLogReceived(type, result);
  }
}
