/*
 * Turns the vehicle's AVP_RecInd field into interrupt callbacks and remembers the last code it
 * reported. A repeated indication is reported only once, and a change or a cleared indication is
 * reported as a resume. Call reset() before a new session so that an old lastCode does not
 * suppress the first report.
 */
package com.quariria.key.park.internal.avp.subbusiness;

import com.quariria.key.park.avp.callback.AvpResponse;
import com.quariria.key.park.internal.avp.exception.QuaririaAvpErrorCode;
import com.quariria.key.park.internal.avp.subbusiness.bean.AvpVehicleStatus;

public class AvpRecIndHandler {
  /**
   * The last code passed to onRecIndResult, or -1 when no interrupt is outstanding.
   */
  private int lastCode = -1;

  public void reset() {
    lastCode = -1;
  }

  public void processRecInd(AvpVehicleStatus status, Callback callback) {
    int currentCode = -1;

    // map the vehicle's interrupt indication to an error code
    if (status.AVP_RecInd == 0x01) {
      currentCode = QuaririaAvpErrorCode.AVP_INTERRUPT_CONTINUE_PRESS;
    }
    if (status.AVP_RecInd == 0x02) {
      currentCode = QuaririaAvpErrorCode.AVP_INTERRUPT_RSSI_WEAK;
    }
    if (status.AVP_RecInd == 0x03) {
      currentCode = QuaririaAvpErrorCode.AVP_INTERRUPT_CLOSE_DOOR;
    }
    if (status.AVP_RecInd == 0x04) {
      currentCode = QuaririaAvpErrorCode.AVP_INTERRUPT_MOVE_OBSTACLE;
    }
    if (status.AVP_RecInd == 0x05) {
      // 0x05 maps to the same code as 0x02, so switching between those two values fires no
      // callback.
      currentCode = QuaririaAvpErrorCode.AVP_INTERRUPT_RSSI_WEAK;
    }
    if (status.AVP_RecInd == 0x06) {
      currentCode = QuaririaAvpErrorCode.AVP_INTERRUPT_FASTEN_THE_SEAT_BELT;
    }

    // A different code while one is active fires a resume and clears lastCode, so the new code is
    // reported only on the next status that carries it. For example, 0x01 then 0x03 then 0x03
    // gives a result, a resume, then a result.
    if (currentCode != -1 && lastCode != -1 && currentCode != lastCode) {
      lastCode = -1;
      callback.onIndResume();
      return;
    }
    if (currentCode != -1 && currentCode != lastCode) {
      lastCode = currentCode;
      callback.onRecIndResult(new AvpResponse(currentCode));
      return;
    }
    // Values 0, 0x07 or any other unmapped value end an active interrupt.
    if (currentCode == -1 && lastCode != -1) {
      lastCode = -1;
      callback.onIndResume();
    }
  }

  public interface Callback {
    void onRecIndResult(AvpResponse avpRecIndResult);
    void onIndResume();
  }
}
