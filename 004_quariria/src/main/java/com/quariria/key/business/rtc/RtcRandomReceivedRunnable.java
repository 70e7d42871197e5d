/*
 * Carries the device's random code and time from RtcRandomListener onto the main handler, then
 * calls requestRtcTime with them for this vin.
 */
package com.quariria.key.business.rtc;

import com.quariria.key.ble.bean.recv.BleGetRTCRandomResponse;

final class RtcRandomReceivedRunnable implements Runnable {
  private RtcRandomListener owner;
  private BleGetRTCRandomResponse response;

  RtcRandomReceivedRunnable(RtcRandomListener owner, BleGetRTCRandomResponse response) {
    this.owner = owner;
    this.response = response;
  }

  @Override
  public void run() {
    owner.manager.requestRtcTime(owner.vin, response.getRandom(), response.getTime());
  }
}
