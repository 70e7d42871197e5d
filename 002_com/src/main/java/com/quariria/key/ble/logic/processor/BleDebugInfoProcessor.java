/*
 * Routes debug and calibration responses by their concrete protocol type to background parsing,
 * starting a new thread for each response. handlerDebugProto is the single entry point: it unwraps
 * the protocol and picks the matching private handler. Each handler then wraps the response bytes
 * in a runnable, and the vin is passed along only for calibration data.
 */
package com.quariria.key.ble.logic.processor;

import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.bean.recv.BleDebugInfoResponse;
import com.quariria.key.ble.bean.recv.BleInnerCalibrateResultResponse;
import com.quariria.key.ble.bean.recv.BlePKIInnerCalibrateResultResponse;
import com.quariria.key.ble.logic.runnable.ParseCalibrateInfoRunnable;
import com.quariria.key.ble.logic.runnable.ParseDebugInfoRunnable;
import com.quariria.key.components.implementation.log.LogUtils;

/**
 * 调试信息回复处理，调试、校准日志简析
 * @see #onProcessDebugInfoData(BleDebugInfoResponse) 解析调试日志
 * @see #onProcessInnerCalibrateData(String, BleInnerCalibrateResultResponse) 解析校准信息
 */
public class BleDebugInfoProcessor {


  /**
   * 解析调试、校准信息的入口
   */
  public static void handlerDebugProto(String vin, BleWholeProtocol wholeProto) {
    // Any exception, including one from a null wholeProto, is caught and printed, so a bad packet
    // does not propagate to the caller.
    try {
      IBaseProtocol proto = wholeProto.getProto();
      if (null == proto) {
        LogUtils.e(BleDebugInfoProcessor.class, "PROTO IS NULL : " + wholeProto);
        return;
      }
      // Protocols of any other type fall through with no action.
      if (proto instanceof BleDebugInfoResponse) {
        onProcessDebugInfoData((BleDebugInfoResponse) proto);
      } else if (proto instanceof BleInnerCalibrateResultResponse) {
        onProcessInnerCalibrateData(vin, (BleInnerCalibrateResultResponse) proto);
      } else if (proto instanceof BlePKIInnerCalibrateResultResponse) {
        onProcessPKIInnerCalibrateData(vin, (BlePKIInnerCalibrateResultResponse) proto);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * 解析调试信息
   */
  private static void onProcessDebugInfoData(BleDebugInfoResponse response) {
    new Thread(new ParseDebugInfoRunnable(response.getData())).start();
  }

  /**
   * 解析校准数据
   */
  private static void onProcessInnerCalibrateData(String vin, BleInnerCalibrateResultResponse response) {
    new Thread(new ParseCalibrateInfoRunnable(vin, response.getData())).start();
  }

  /**
   * 解析校准数据
   */
  private static void onProcessPKIInnerCalibrateData(String vin, BlePKIInnerCalibrateResultResponse response) {
    // PKI and non-PKI calibration results share ParseCalibrateInfoRunnable, so both reach the same
    // calibration log callback.
    new Thread(new ParseCalibrateInfoRunnable(vin, response.getData())).start();
  }
}
