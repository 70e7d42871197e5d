/*
 * No-op callback base for custom vehicle data requests; subclasses override onSuccess or
 * onFailure, and onFailure also receives a QuaririaException.
 */
package com.quariria.key.listener;

import com.quariria.key.business.bean.QuaririaVehicleCustomDataResponse;
import com.quariria.key.exception.QuaririaException;

/**
 * 车辆自定义数据回调
 *
 */
public class VehicleCustomDataListener {

  public void onSuccess(QuaririaVehicleCustomDataResponse result) {
  }

  public void onFailure(QuaririaVehicleCustomDataResponse result, QuaririaException ex) {
  }


}
