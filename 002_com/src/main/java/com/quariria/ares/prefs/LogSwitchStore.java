/*
 * Persists the log switch in the "sp_config_device" preferences under "show_log". Until
 * setLogEnabled first loads those preferences in this process, isLogEnabled returns false
 * regardless of the stored value.
 */
package com.quariria.ares.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class LogSwitchStore {

  private static SharedPreferences prefs;

  public static void setLogEnabled(Context context, boolean enabled) {
    if (prefs == null) {
      prefs = context.getSharedPreferences("sp_config_device", Context.MODE_PRIVATE);
    }
    // apply() updates the in-memory value at once and writes to disk in the background.
    prefs.edit().putBoolean("show_log", enabled).apply();
  }

  public static boolean isLogEnabled() {
    if (prefs != null) {
      return prefs.getBoolean("show_log", false);
    } else {
      return false;
    }
  }
}
