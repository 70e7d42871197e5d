package com.quariria.key.compat.stone.business.core.notify;

import com.quariria.key.exception.QuaririaException;

public class ResultCallback {

  /**
   * @param isSuccess 是否成功
   * @param e 失败原因，成功时为IngeekException(0)
   */
  public void onResult(boolean isSuccess, QuaririaException e) {

  }
}
