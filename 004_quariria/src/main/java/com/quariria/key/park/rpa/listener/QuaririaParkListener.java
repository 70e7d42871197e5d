/*
 * Callback base for parking events. Every method has an empty body, so a subclass overrides only
 * the events it cares about and ignores the rest. The exception and warning lists are declared
 * non-null, so handlers can iterate them without a null check.
 */
package com.quariria.key.park.rpa.listener;

import androidx.annotation.NonNull;

import com.quariria.key.business.bean.QuaririaVehicleCommandResponse;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.park.internal.rpa.business.exception.QuaririaParkInWarning;

import java.util.List;

public class QuaririaParkListener {
  public void onReceiveParkIn(int parkInResultCode) {

  }
  public void onRevokeParkIn() {

  }
  
  public void onParkSelfCheckResult(int result, @NonNull List<QuaririaException> exceptions) {

  }
  public void onParkPause(@NonNull List<QuaririaException> exceptions) {

  }
  public void onParkResume(){

  }
  public void onParkStop(@NonNull List<QuaririaException> exceptions) {

  }
  public void onParkInComplete(){

  }
  public void onParkInCompleteWarning(@NonNull List<QuaririaParkInWarning> warnings) {

  }
  public void onParkOutComplete() {

  }

  /**
   * Reports whether park-out started, along with any exceptions and the vehicle's command
   * response, which is not marked non-null.
   */
  public void onStartParkOutResult(boolean success, @NonNull List<QuaririaException> exceptions,
      QuaririaVehicleCommandResponse vehicleCommandResponse) {

  }

  /**
   * Delivers the raw parking status bytes without decoding them.
   */
  public void onReceiveParkStatus(byte[] parkStatus){

  }
}
