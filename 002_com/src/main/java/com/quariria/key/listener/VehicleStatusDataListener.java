/*
 * No-op callback base that receives vehicle status as a nested map on success, or a
 * QuaririaException on failure.
 */
package com.quariria.key.listener;

import com.quariria.key.exception.QuaririaException;

import java.util.Map;

/**
 * 获取车辆状态数据
 *
 */
public class VehicleStatusDataListener {

  public void onSuccess(Map<String, Map<String, Object>> data) {

  }

  public void onFailure(QuaririaException ex) {

  }


}
