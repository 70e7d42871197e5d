/*
 * Wraps Android logging behind the persisted switch in LogSwitchStore, printing only when that
 * switch reads true. The switch reads false until setLogEnabled has loaded the preferences in this
 * process, so nothing is printed before that call.
 */
package com.quariria.ares.log;

import android.util.Log;

import com.quariria.ares.prefs.LogSwitchStore;

public class AnalyticsLogger {

  private static final String TAG = "AnalyticsTag";

  public static final String PAGE_TAG = TAG + "Page";
  public static final String EVENT_TAG = TAG + "Event";

  public static final String SESSION_TAG = TAG + "Session";

  public static void logDebug(String msg) {
    if (LogSwitchStore.isLogEnabled()) {
      // String.valueOf prints a null message as the text "null".
      Log.d(TAG, String.valueOf(msg));
    }
  }

  public static void logError(String msg) {
    if (LogSwitchStore.isLogEnabled()) {
      Log.e(TAG, String.valueOf(msg));
    }
  }

  /**
   * Prints only for PAGE_TAG, EVENT_TAG or SESSION_TAG; any other tag, including null, is silently
   * dropped.
   */
  public static void logInfo(String tag, String msg) {
    if (PAGE_TAG.equals(tag)) {
      //页面打开日志
      if (LogSwitchStore.isLogEnabled()) {
        Log.i(tag, String.valueOf(msg));
      }
    }
    if (EVENT_TAG.equals(tag)) {
      //事件点击日志
      if (LogSwitchStore.isLogEnabled()) {
        Log.i(tag, String.valueOf(msg));
      }
    }
    if (SESSION_TAG.equals(tag)) {
      //Session日志
      if (LogSwitchStore.isLogEnabled()) {
        Log.i(tag, String.valueOf(msg));
      }
    }
  }
}
