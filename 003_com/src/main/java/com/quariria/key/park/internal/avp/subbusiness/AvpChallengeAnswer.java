/*
 * Builds and sends a reply to a vehicle challenge over BLE. answer passes the challenge's message
 * id, its serial code and the first two payload bytes to getChallengerRequest, which builds the
 * request with a rolling counter, and ParkingBleManager sends it to the vehicle for vin. The
 * counter carries across calls on one instance until reset(), and the write result is only logged.
 */
package com.quariria.key.park.internal.avp.subbusiness;

import com.quariria.key.ble.bean.send.BleAvpChallengeRequest;
import com.quariria.key.components.dependence.ble.core.callback.BleWriteCallback;
import com.quariria.key.components.dependence.ble.core.exception.WriteError;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.park.internal.ble.ParkingBleManager;
import com.quariria.key.tools.ByteTools;

public class AvpChallengeAnswer {
  private final String vin;

  public AvpChallengeAnswer(String vin) {
    this.vin = vin;
  }

  public void reset() {
    challengeMsgCounter = 0;
  }

  /**
   * Stamped into each reply as a value from 0 to 15, and cleared only by reset().
   */
  protected int challengeMsgCounter = 0;

  /**
   * Returns the current value, then increments it. A value outside 0..15 is first forced to 0, so
   * after 15 is returned the field holds 16 and the next call yields 0, giving 14, 15, 0, 1.
   */
  private int getChallengeMsgCount() {
    if (challengeMsgCounter > 0x0f || challengeMsgCounter < 0) {
      challengeMsgCounter = 0x00;
    }
    return challengeMsgCounter++;
  }

  private BleAvpChallengeRequest getChallengerRequest(byte answerMsgId, short answerSerialCode, byte rpaRandNum, byte rpaTypeFlag) {
    BleAvpChallengeRequest request = new BleAvpChallengeRequest();
    request.setMsgCounter((byte) getChallengeMsgCount());
    // The RPA response is the bytewise XOR of the two challenge bytes, for example 0x5A ^ 0x0F =
    // 0x55.
    request.setRpaResponse((byte) (rpaRandNum ^ rpaTypeFlag));
    request.setAnswerMsgId(answerMsgId);
    request.setAnswerSerialCode(answerSerialCode);
    return request;
  }

  /**
   * request needs at least two bytes or indexing throws. answerMsgId and answerSerialCode are
   * narrowed to byte and short, which drops their higher bits.
   */
  public void answer(int answerMsgId, int answerSerialCode, byte[] request) {
    LogUtils.i(this, "enter answer avp challenge");
    final BleAvpChallengeRequest answerRequest = getChallengerRequest(
        (byte) answerMsgId, (short) answerSerialCode, request[0], request[1]);
    ParkingBleManager.getInstance().send(vin, answerRequest, new BleWriteCallback() {
      @Override public void onWriteSuccess(int code, int serialCode, byte[] data) {
        LogUtils.i(this, "avp challenge answer success, " + ByteTools.hexBytes2String(data));
      }

      @Override public void onWriteFailure(WriteError exception) {
        LogUtils.i(this, "avp challenge answer failure, " + exception.getDescription());
      }
    }, null);
  }
}
