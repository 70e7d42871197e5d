/*
 * Keeps at most one AVP parking session for a VIN and routes app commands and vehicle messages to
 * it. enableParking creates a session as an InitiativeAvpParking. A session is also created as a
 * TakeOverAvpParking when incoming parking info yields request type 1 or 2. The session calls
 * onParkingFinish to clear itself, which lets a new one start. Most other entry points do nothing,
 * or return false or an error response, while no session exists.
 */
package com.quariria.key.park.internal.avp;

import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.park.avp.callback.AvpResponse;
import com.quariria.key.park.avp.callback.QuaririaAvpApiCallback;
import com.quariria.key.park.avp.listener.QuaririaAvpListener;
import com.quariria.key.park.internal.avp.exception.QuaririaAvpErrorCode;
import com.quariria.key.park.internal.avp.parking.AvpParking;
import com.quariria.key.park.internal.avp.parking.InitiativeAvpParking;
import com.quariria.key.park.internal.avp.parking.TakeOverAvpParking;
import com.quariria.key.park.internal.avp.subbusiness.VehicleInfoParser;
import com.quariria.key.park.internal.avp.subbusiness.bean.AvpVehicleStatus;

public class AvpParkManager implements AvpParking.AvpCallback {
  private static final String TAG = "AvpParkManager";
  private final String vin;

  /**
   * The listener is passed to a session only when the session is created, so setting it later does
   * not reach a session that is already running.
   */
  private QuaririaAvpListener listener;

  public void setAvpListener(QuaririaAvpListener listener) {
    this.listener = listener;
  }

  public AvpParkManager(String vin) {
    this.vin = vin;
  }

  /**
   * Null means idle; only onParkingFinish sets it back to null.
   */
  private AvpParking avpParking = null;

  /**
   * Every caller checks for null first, so the lazy TakeOverAvpParking creation is not reached,
   * and this only returns the current session.
   */
  private AvpParking getAvpParking() {
    if (avpParking == null) {
      avpParking = new TakeOverAvpParking(vin, this);
      avpParking.setAvpListener(listener);
    }
    return avpParking;
  }

  public void enableParking(QuaririaAvpApiCallback callback) {
    LogUtils.i(TAG, "enter awakeParking, avpParking is " + avpParking);

    // An existing session is never replaced, whether the app or the vehicle started it.
    if (avpParking != null) {
      callback.onResult(new AvpResponse(QuaririaAvpErrorCode.AVP_BUSY));
      return;
    }

    avpParking = new InitiativeAvpParking(vin, this);
    avpParking.setAvpListener(listener);
    avpParking.enableParking(callback);
  }

  // 返回车辆请求的泊车类型：0 无效，1 / 2 为车辆发起的泊车请求
  private int getVehicleRequestParkingType(byte[] vehicleInfo) {
    int type = 0;
    if (vehicleInfo == null || vehicleInfo.length < 12) {
      LogUtils.i(this, "车身状态不数据格式不正确");
      return type;
    }
    AvpVehicleStatus avpVehicleStatus = VehicleInfoParser.getAvpVehicleStatus(vehicleInfo);
    // Both types need control source 0x03: request 0x37 gives 1, request 0x38 gives 2, and any
    // other pair gives 0.
    if (avpVehicleStatus.AVP_HAVPCtrlSigSrc == 0x03 && avpVehicleStatus.AVP_DrvReq == 0x37) {
      type = 1;
    } else if (avpVehicleStatus.AVP_HAVPCtrlSigSrc == 0x03 && avpVehicleStatus.AVP_DrvReq == 0x38) {
      type = 2;
    }
    return type;
  }

  public void takeOverParking() {
    LogUtils.i(TAG, "enter takeOverParking");

    if (avpParking == null) {
      return;
    }
    getAvpParking().takeOverParking();
  }

  public void onReceiveParkingRoute(byte[] pathInfo) {
    if (avpParking == null) {
      return;
    }
    getAvpParking().onReceiveParkingRoute(pathInfo);
  }

  public void onReceiveParkingInfo(byte[] vehicleInfo) {

    // While a session is active the request type is not checked, and the info goes straight to the
    // session.
    if (avpParking == null
        && getVehicleRequestParkingType(vehicleInfo) == 0) {
      LogUtils.i(TAG, "now is invalid vehicle request parking");
      return;
    }

    // Type is recomputed for each check; for example, source 0x03 with request 0x38 starts a
    // take-over session that receives type 2.
    if (avpParking == null
        && (getVehicleRequestParkingType(vehicleInfo) == 1
        || getVehicleRequestParkingType(vehicleInfo) == 2)) {
      LogUtils.i(TAG, "enter start take over parking");
      avpParking = new TakeOverAvpParking(vin, this);
      avpParking.setAvpListener(listener);
      avpParking.onParkingReceived(getVehicleRequestParkingType(vehicleInfo));
    }

    getAvpParking().onReceiveParkingInfo(vehicleInfo);
  }

  public void onReceiveVehicleChallengeInfo(int avpHAVPReqSeq, int reqType, byte[] challengeInfo) {
    if (avpParking == null) {
      return;
    }
    getAvpParking().onReceiveVehicleChallengeInfo(avpHAVPReqSeq, reqType, challengeInfo);
  }

  public AvpResponse getPath() {
    LogUtils.i(TAG, "enter getPath");

    if (avpParking == null) {
      AvpResponse response = new AvpResponse();
      response.setCode(QuaririaAvpErrorCode.AVP_NO_ROUTE);
      return response;
    }
    return getAvpParking().getPath();
  }

  public boolean selectPath(int pathId) {
    LogUtils.i(TAG, "enter selectPath, pathId is " + pathId);

    if (avpParking == null) {
      return false;
    }
    return getAvpParking().selectPath(pathId);
  }

  public boolean startParking() {
    LogUtils.i(TAG, "enter startParking");

    if (avpParking == null) {
      return false;
    }
    return getAvpParking().startParking();
  }

  public boolean pauseParking() {
    LogUtils.i(TAG, "enter pauseParking");

    if (avpParking == null) {
      return false;
    }
    return getAvpParking().pauseParking();
  }

  public boolean cancelParking() {
    LogUtils.i(TAG, "enter cancelParking");

    if (avpParking == null) {
      return false;
    }
    return avpParking.cancelParking();
  }

  @Override
  public void onParkingFinish() {
    LogUtils.i(TAG, "now finish parking");
    avpParking = null;
  }

  public void onVehicleDisConnected() {
    // The disconnect is only forwarded, and the session stays set until it calls onParkingFinish.
    if (avpParking != null) {
      LogUtils.i(this, "receive disconnect when avp");
      avpParking.onReceiveDisconnect();
    }
  }

}
