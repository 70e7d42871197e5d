/*
 * Callback that receives business events as exceptions, then a finish signal.
 */
package com.quariria.key.compat.stone.callback;

import com.quariria.key.compat.stone.business.exception.BusinessException;

public interface EventCallback {
  void onEvent(BusinessException result);

  void onFinish();
}
