/*
 * Handles the server's reply to the clock request. It parses the response's clear JSON into
 * RtcTimeBean and, when rtcTime is present, has the manager write it to the device saved in
 * channel. An empty body, an empty rtcTime or any exception ends in code 3003, while an HTTP
 * failure passes its own error code on.
 */
package com.quariria.key.business.rtc;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.components.implementation.http.response.bean.RtcTimeBean;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.tools.StringUtils;

final class RtcTimeListener implements DisposeDataListener {
  private RtcManager manager;
  private String vin;
  RtcTimeListener(RtcManager manager, String vin) {
    this.manager = manager;
    this.vin = vin;
  }

  @Override
  public void onSuccess(Object responseObj) {
    LogUtils.d("RTCManager", "requestRTCTime : onSuccess()");
    SimpleResponse response = (SimpleResponse) responseObj;
    String clearData = response.getClearJson();
    if (TextUtils.isEmpty(clearData)) {
      LogUtils.d("RTCManager", "Failed to download rtc time：res data is null");
      manager.callback.onFailure(new QuaririaException(3003));
      return;
    }

    // The catch also covers a null result from fromJson and any exception thrown synchronously by
    // writeRtcTimeToBle, mapping both to 3003.
    try {
      RtcTimeBean set = new Gson().fromJson(clearData, RtcTimeBean.class);
      String rtcTime = set.getRtcTime();
      LogUtils.d("RTCManager", "requestRTCTime : onSuccess() rtcTime:" + rtcTime);
      if (StringUtils.isEmpty(rtcTime)) {
        LogUtils.d("RTCManager", "requestRTCTime:onSuccess rtcTime is null or empty...");
        manager.callback.onFailure(new QuaririaException(3003));
        return;
      }
      //写入设备
      manager.writeRtcTimeToBle(rtcTime,vin,manager.channel);
    } catch (Exception e) {
      manager.callback.onFailure(new QuaririaException(3003));
    }
  }

  @Override
  public void onFailure(OkHttpException exception) {
    LogUtils.d("RTCManager", "Failed to download rtc time："+exception);
    // The OkHttp error code is reused as is, unlike the fixed codes used on the other failure
    // paths here.
    manager.callback.onFailure(new QuaririaException(exception.getErrorCode()));
  }
}
