/*
 * Decodes a vehicle status frame into an AvpVehicleStatus by shifting and masking bit fields out
 * of its first 12 bytes. Each call also replaces the static info with a summary of the AVP fields,
 * speed, route distance and power status. value must hold at least 12 bytes or indexing throws.
 * info is written without locking and reflects the last frame parsed.
 */
package com.quariria.key.park.internal.avp.subbusiness;

import com.quariria.key.park.internal.avp.subbusiness.bean.AvpVehicleStatus;

public class VehicleInfoParser {
  /**
   * Null until getAvpVehicleStatus first runs.
   */
  public static Info info;

  public static AvpVehicleStatus getAvpVehicleStatus(byte[] value) {
    AvpVehicleStatus avp = new AvpVehicleStatus();
    // Each field is a shift followed by a mask. A negative byte sign-extends when shifted, but the
    // mask drops the extra bits. For example, value[0] = 0xC5 gives sunRoofStatus 5, powerStatus 0
    // and keyPositionStatus 3.
    avp.sunRoofStatus = value[0] & 0x0f;
    avp.powerStatus = (value[0] >> 4) & 0x03;
    avp.keyPositionStatus = (value[0] >> 6) & 0x03;
    avp.trunkStatus = value[1] & 0x01;
    avp.bonnetStatus = (value[1] >> 1) & 0x01;
    avp.rrDoorStatus = (value[1] >> 2) & 0x01;
    avp.rlDoorStatus = (value[1] >> 3) & 0x01;
    avp.passengerDoorStatus = (value[1] >> 4) & 0x01;
    avp.driverDoorStatus = (value[1] >> 5) & 0x01;
    avp.passengerLockStatus = (value[1] >> 6) & 0x01;
    avp.driverDoorLockStatus = (value[1] >> 7) & 0x01;
    avp.rrWindowStatus = value[2] & 0x3;
    avp.rlWindowStatus = (value[2] >> 2) & 0x3;
    avp.frWindowStatus = (value[2] >> 4) & 0x3;
    avp.flWindowStatus = (value[2] >> 6) & 0x3;
    avp.chargingGunStatus = value[3] & 0x03;
    // Bit 2 of byte 3 is not read.
    avp.vcuReadyStatus = (value[3] >> 3) & 0x01;
    avp.gearInfo = (value[3] >> 4) & 0x0F;
    // speed is only read when bit 5 of byte 4 is set, otherwise it is 0
    int flagSPeed = (value[4] >> 5) & 0x01;
    // The raw speed is 13 bits: the low 5 bits of byte 4 and all of byte 5, scaled by 0.0526. For
    // example, 0x21 and 0x2C set the flag and give raw 0x12C = 300, which is about 15.78.
    avp.vehicleSPeed = flagSPeed == 1 ? (((value[4] << 8) + (value[5] & 0xFF)) & 0x1FFF)*0.0526f : 0;
    avp.Avp_St = value[6] & 0x07;
    avp.AVP_RecInd = (value[6] >> 3) & 0x07;
    avp.FAPA_APAAuthst = (value[6] >> 6) & 0x03;

    avp.AVP_QuitInd = value[7] & 0x3F;
    avp.AVP_HAVPCtrlSigSrc = (value[7] >> 6) & 0x03;

    avp.AVP_DrvReq = value[8] & 0x3F;
    avp.SBM_Quit = (value[8] >> 6) & 0x01;

    // The mask makes the byte unsigned, so the value ranges from 0 to 255.
    avp.avpResRouteLeg = value[9] & 0xFF;

    avp.msgCount = value[10] & 0x0F;

    avp.msgCheckSum = value[11] & 0xFF;

    // Indicators are stored as uppercase hex strings, so an AVP_QuitInd of 26 becomes 0x1A.
    info = new Info(avp.Avp_St, avp.AVP_RecInd, avp.AVP_QuitInd, avp.AVP_DrvReq);
    info.speed = avp.vehicleSPeed;
    info.distance = avp.avpResRouteLeg;
    info.powerStatus = avp.powerStatus;

    return avp;
  }

  /**
   * Summary of one parsed frame, with the three indicators kept as hex strings.
   */
  public static class Info {
    public int avpStatus;
    public String avpRecInd;
    public String avpQuitInd;
    public String avpDriverRequest;

    public float speed;
    public int distance;
    public int powerStatus;

    public Info(int avpStatus, int recInd, int quitInd, int driverRequest) {
      this.avpStatus = avpStatus;
      this.avpRecInd = String.format("0x%s", Integer.toHexString(recInd).toUpperCase());
      this.avpQuitInd = String.format("0x%s", Integer.toHexString(quitInd).toUpperCase());
      this.avpDriverRequest = String.format("0x%s",
          Integer.toHexString(driverRequest).toUpperCase());
    }

    public int getAvpStatus() {
      return avpStatus;
    }

    public void setAvpStatus(int avpStatus) {
      this.avpStatus = avpStatus;
    }

    public String getAvpRecInd() {
      return avpRecInd;
    }

    public void setAvpRecInd(String avpRecInd) {
      this.avpRecInd = avpRecInd;
    }

    public String getAvpQuitInd() {
      return avpQuitInd;
    }

    public void setAvpQuitInd(String avpQuitInd) {
      this.avpQuitInd = avpQuitInd;
    }

    public String getAvpDriverRequest() {
      return avpDriverRequest;
    }

    public void setAvpDriverRequest(String avpDriverRequest) {
      this.avpDriverRequest = avpDriverRequest;
    }

    public float getSpeed() {
      return speed;
    }

    /**
     * Takes an int while the field is a float, so any value set here is a whole number.
     */
    public void setSpeed(int speed) {
      this.speed = speed;
    }

    public int getDistance() {
      return distance;
    }

    public void setDistance(int distance) {
      this.distance = distance;
    }
  }
}
