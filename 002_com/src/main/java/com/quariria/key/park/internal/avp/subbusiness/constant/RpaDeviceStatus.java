/*
 * Three integer device states, 0 to 2, as non-final static fields.
 */
package com.quariria.key.park.internal.avp.subbusiness.constant;

public class RpaDeviceStatus {
  public static int RD_INACTIVE = 0;
  public static int RD_READY = 1;
  public static int RD_ACTIVE = 2;
}
