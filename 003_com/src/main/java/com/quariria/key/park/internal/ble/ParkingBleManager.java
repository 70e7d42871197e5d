/*
 * Singleton entry point that routes each received BLE packet for a VIN to that VIN's RPA or AVP
 * manager, and tells them when the vehicle disconnects. onDataReceive drops packets until some
 * manager is registered, or unless the connection status is 0. It then matches the packet against
 * five byte-0/byte-6 patterns; the pairs all differ, so at most one branch acts on a packet.
 * Parking info and routes are parsed as BleVehicleParkInfoResponse. Challenges are parsed as
 * BleVehicleChallengeInfoResponse, with message id and serial code taken from the wrapper.
 */
package com.quariria.key.park.internal.ble;

import android.os.Handler;

import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.bean.recv.BleVehicleChallengeInfoResponse;
import com.quariria.key.ble.bean.recv.BleVehicleParkInfoResponse;
import com.quariria.key.business.VehicleConnector;
import com.quariria.key.business.vehicle.VehicleConnectionPool;
import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.tools.MainHandler;

public class ParkingBleManager extends BaseBleParking {

  /**
   * The JVM initialises Holder once, on the first getInstance call, so exactly one instance is
   * created even when first calls run concurrently.
   */
  private static class Holder {

    private static final ParkingBleManager holder = new ParkingBleManager();
  }

  public static ParkingBleManager getInstance() {
    return Holder.holder;
  }

  private ParkingBleManager() {
    //empty default constructor
  }

  /**
   * global ble data receiving notify
   *
   * @param vin vin string
   * @param parameter raw ble data
   */
  public void onDataReceive(final String vin, byte[] parameter) {
    if (!canReceiveData()) {
      LogUtils.i(this, "app not init parking, can not execute parking");
      return;
    }

    // Any status other than 0 discards the packet before it is classified.
    int connectStatus = ((VehicleConnector) VehicleConnectionPool.getInstance().get(vin)).getConnectStatus(vin);
    if (connectStatus != 0) {
      return;
    }

    IBaseProtocol parsedInfo;
    if (isRpaParkingInfo(parameter)) {
      parsedInfo = getParsedResponse(parameter, BleVehicleParkInfoResponse.class, vin);
      if (parsedInfo instanceof BleVehicleParkInfoResponse && getRpaParkManager(vin) != null) {
        getRpaParkManager(vin).onReceiveVehicleInfo((BleVehicleParkInfoResponse) parsedInfo, vin);
      }
    }

    // Unlike the info branches, the challenge is parsed directly so that its message id and serial
    // code can be read from the wrapper.
    if (isRpaChallenge(parameter)) {
      BleWholeProtocol wholeProto = new BleWholeProtocol();
      try {
        wholeProto.byte2proto(parameter, BleVehicleChallengeInfoResponse.class, vin);
        if (getRpaParkManager(vin) != null) {
          BleVehicleChallengeInfoResponse challengeInfos = (BleVehicleChallengeInfoResponse) wholeProto
              .getProto();
          byte[] data = challengeInfos.getData();
          // A payload shorter than 8 bytes ends onDataReceive; the later checks could not match
          // this packet anyway.
          if (data == null || data.length < 8) {
            LogUtils.i(this, "车端挑战码信息不正确");
            return;
          }

          byte msgId = wholeProto.getMsgId();
          short msgSerialCode = wholeProto.getMsgSerialCode();

          getRpaParkManager(vin).onReceiveVehicleChallengeInfo(msgId, msgSerialCode, data);
        }
      } catch (BleException e) {
        e.printStackTrace();
      }
    }

    if (isAvpParkingPath(parameter)) {
      parsedInfo = getParsedResponse(parameter, BleVehicleParkInfoResponse.class, vin);
      if (parsedInfo instanceof BleVehicleParkInfoResponse && getAvpManager(vin) != null) {
        getAvpManager(vin).onReceiveParkingRoute(((BleVehicleParkInfoResponse) parsedInfo).getData());
      }
    }

    if (isAvpParkingInfo(parameter)) {
      final IBaseProtocol response = getParsedResponse(parameter, BleVehicleParkInfoResponse.class, vin);
      if (response instanceof BleVehicleParkInfoResponse) {
        ((Handler) MainHandler.getInstance()).post(new Runnable() {
          @Override
          public void run() {
            if (getAvpManager(vin) != null) {
              getAvpManager(vin).onReceiveParkingInfo(((BleVehicleParkInfoResponse) response)
                  .getData());
            }
          }
        });
      }
    }

    if (isAvpChallenge(parameter)) {
      BleWholeProtocol wholeProtocol = new BleWholeProtocol();
      try {
        wholeProtocol.byte2proto(parameter, BleVehicleChallengeInfoResponse.class, vin);
        // Parsing happens before this check, so a BleException is printed even when no AVP manager
        // exists.
        if (getAvpManager(vin) == null) {
          return;
        }
        int length = 8;
        BleVehicleChallengeInfoResponse response = (BleVehicleChallengeInfoResponse) wholeProtocol
            .getProto();
        byte[] data = response.getData();
        if (data == null || data.length < length) {
          LogUtils.i(this, "车端挑战码信息不正确");
        } else {
          byte msgId = wholeProtocol.getMsgId();
          short msgSerialCode = wholeProtocol.getMsgSerialCode();
          getAvpManager(vin).onReceiveVehicleChallengeInfo(msgId, msgSerialCode, data);
        }
      } catch (BleException e) {
        e.printStackTrace();
      }
    }

  }

  /**
   * notify car disconnect
   *
   * @param vin vin string
   */
  public void onVehicleDisconnect(String vin) {
    if (getRpaParkManager(vin) != null) {
      getRpaParkManager(vin).onVehicleDisConnected();
    }
    if (getAvpManager(vin) != null) {
      getAvpManager(vin).onVehicleDisConnected();
    }
    // Reset empties the queue and clears the sending flag, so the first send after reconnecting
    // goes out at once. Without it, that send would wait behind callbacks from the dropped link.
    if (getDataSender(vin) != null) {
      LogUtils.i(this, "receive disconnect for data sender");
      getDataSender(vin).reset();
    }
  }


}
