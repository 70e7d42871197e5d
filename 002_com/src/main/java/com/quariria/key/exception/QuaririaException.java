/*
 * Carries an integer error code and a message for SDK failures. It can be built from a code, a
 * code and message, a VckException, or either of two BLE exception types. Both the int constructor
 * and getErrorMsg fill the message from QuaririaErrorCode by code, so an empty message is resolved
 * on first read. toVckException converts back to the other exception type, and toString serializes
 * the fields to JSON with Gson.
 */
package com.quariria.key.exception;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.quariria.key.compat.stone.business.exception.VckException;
import com.quariria.key.components.dependence.dkble.fastble.exception.BleException;
import com.quariria.key.config.constants.QuaririaErrorCode;

/**
 * 新增异常类型
 */
public class QuaririaException extends Exception {

  public int errorCode;
  public String errorMsg;

  public static QuaririaException get(int errorCode) {
    // The empty message given here is replaced by the code's description when getErrorMsg is first
    // called.
    return get(errorCode, "");
  }

  public static QuaririaException get(int errorCode, String errorMsg) {
    return new QuaririaException(errorCode, errorMsg);
  }

  public QuaririaException() {
  }

  public QuaririaException(int errorCode) {
    this.setErrorCode(errorCode);
    this.setErrorMsg(QuaririaErrorCode.getErrorCodeDes(errorCode));
  }

  public QuaririaException(int errorCode, String errorMsg) {
    this.setErrorCode(errorCode);
    this.setErrorMsg(errorMsg);
  }

  public QuaririaException(@NonNull VckException vckException) {
    this.setErrorCode(vckException.getErrorCode());
    this.setErrorMsg(vckException.getErrorMsg());
  }

  public QuaririaException(@NonNull com.quariria.key.components.dependence.error.BleException exception) {
    // Code 5110 covers the BleException from the error package and 5007 covers the fastble one.
    // Both take their message from getDescription.
    this.setErrorCode(5110);
    this.setErrorMsg(exception.getDescription());
  }

  public QuaririaException(@NonNull BleException exception) {
    this.setErrorCode(5007);
    this.setErrorMsg(exception.getDescription());
  }

  /**
   * Only this constructor sets the Exception message; errorCode stays 0 and errorMsg stays null.
   */
  public QuaririaException(String message) {
    super(message);
  }

  public VckException toVckException() {
    return new VckException(this.getErrorCode(), this.getErrorMsg());
  }

  public int getErrorCode() {
    return errorCode;
  }

  public void setErrorCode(int errorCode) {
    this.errorCode = errorCode;
  }

  public String getErrorMsg() {
    // TextUtils.isEmpty treats null and empty alike. The description it looks up is stored, so the
    // lookup repeats only if that description is itself empty.
    if (TextUtils.isEmpty(errorMsg)) {
      setErrorMsg(QuaririaErrorCode.getErrorCodeDes(errorCode));
    }
    return errorMsg;
  }

  public void setErrorMsg(String errorMsg) {
    this.errorMsg = errorMsg;
  }

  @NonNull
  @Override
  public String toString() {
    return new Gson().toJson(this);
  }
}
