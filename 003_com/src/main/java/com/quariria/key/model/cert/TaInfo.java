/*
 * Mutable record of vehicle, session, device and key fields, with a nested status and KeyInfo; it
 * has no behaviour.
 */
package com.quariria.key.model.cert;

public class TaInfo {

  public String vehicleVin;
  public long timestamp;
  public String signature;
  public String serialNumber;
  public String publicKey;
  public StatusResult status;
  public String sessionId;
  public String sessionKey;
  public String deviceId;
  public String appVersion;
  public KeyInfo keyInfo;

}
