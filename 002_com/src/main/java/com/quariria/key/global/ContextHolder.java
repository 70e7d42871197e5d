/*
 * Returns the app Context from InitBusiness, or the one cached in InitCache when that is null. It
 * returns null only if both sources return null.
 */
package com.quariria.key.global;

import android.content.Context;

import com.quariria.key.business.InitBusiness;
import com.quariria.key.cache.InitCache;

/**
 * Context持有者，优先使用InitBusiness中的App Context
 */
public class ContextHolder {

  /**
   * 获取可用的Context
   */
  public static Context get() {
    Context context = null;
    if ((context = InitBusiness.getAppContext()) == null) {
      context = InitCache.getInstance().getAppContext();
    }
    return context;
  }
}
