package com.quariria;

import com.quariria.key.sdk.TaAuthTypes;

/**
 * Build-time switches of this SDK version, in the manner of BuildConfig: the debug flag, whether
 * the HTTP client may use the system proxy, and the default TA authentication mode.
 */
public final class Constants {
  /**
   * Kept false in this build; nothing here switches it at runtime.
   */
  public static final boolean DEBUG = false;
  public static final boolean enabled = false;
  /**
   * Default TA mode; the PKI test in KeyJobsTest switches away from it and restores AES
   * afterwards.
   */
  public static final TaAuthTypes.AuthMode algorithm = TaAuthTypes.AuthMode.QuariRiaTA_AES;
}
