/*
 * Integer codes 0 through 6 for AVP states, held as non-final static fields.
 */
package com.quariria.key.park.internal.avp.subbusiness.constant;

public class AvpStatus {
  public static int OFF = 0;
  public static int STANDBY = 1;
  public static int CHECKING = 2;
  public static int AVP_ACTIVATE = 3;
  public static int COMPLETED = 4;
  public static int TERMINATED = 5;
  public static int FAILURE = 6;
}
