package com.quariria.key.sdk;

public final class TaAuthTypes {
  /**
   *  Authentication mode enum for TA.
   */
  public enum AuthMode {
    /**
     *  AES authentication mode.
     */
    QuariRiaTA_AES,

    /**
     *  PKI authentication mode.
     */
    QuariRiaTA_PKI
  }

}
