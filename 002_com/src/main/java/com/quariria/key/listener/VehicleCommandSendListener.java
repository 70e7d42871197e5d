package com.quariria.key.listener;

import com.quariria.key.business.bean.QuaririaVehicleCommandResponse;
import com.quariria.key.exception.QuaririaException;

/**
 * 车辆发送指令回调接口
 *<p>
 * 收到车辆控制指令并处理完成后回调
 *</p>
 *<p>
 * 成功{@link #onSendSuccess(QuaririaVehicleCommandResponse)}
 *</p>
 *<p>
 * 失败{@link #onSendFail(QuaririaVehicleCommandResponse, QuaririaException)}
 *</p>
 *
 */
public class VehicleCommandSendListener {

  /**
   * Covers only the send step, with no execution callbacks; both defaults are no-ops.
   */
  public void onSendSuccess(QuaririaVehicleCommandResponse result) {
  }

  public void onSendFail(QuaririaVehicleCommandResponse result, QuaririaException ex) {
  }


}
