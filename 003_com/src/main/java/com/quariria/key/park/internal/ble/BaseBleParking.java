/*
 * Keeps one RPA manager, one AVP manager and one shared BLE data sender per VIN in concurrent
 * maps. It also sorts raw BLE packets by their first and seventh bytes. Registering either manager
 * also creates that VIN's sender, so send and resetParkingSender need a prior register call.
 * Subclasses use the byte checks and getParsedResponse to route parsed packets to the registered
 * managers.
 */
package com.quariria.key.park.internal.ble;

import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.resend.BleProtocolListener;
import com.quariria.key.components.dependence.core.ble.callback.BleWriteCallback;
import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.park.internal.avp.AvpParkManager;
import com.quariria.key.park.internal.ble.sender.BleParkingDataSender;
import com.quariria.key.park.internal.rpa.RpaParkManager;

import java.util.concurrent.ConcurrentHashMap;

public class BaseBleParking {

  private final ConcurrentHashMap<String, RpaParkManager> rpaWrapper = new ConcurrentHashMap<>(1);
  private final ConcurrentHashMap<String, AvpParkManager> avpWrapper = new ConcurrentHashMap<>(1);
  private final ConcurrentHashMap<String, BleParkingDataSender> bleSenderWrapper = new ConcurrentHashMap<>(
      1);


  /**
   * The sender is looked up without a null check, so the VIN must have been registered through
   * registerRpa or registerAvp first.
   */
  public <T> void send(String vin, IBaseProtocol sendData, BleWriteCallback writeCallback,
      BleProtocolListener<T> receiveCallback) {
    getDataSender(vin).send(sendData, writeCallback, receiveCallback);
  }

  public void resetParkingSender(String vin) {
    if (getDataSender(vin) != null) {
      getDataSender(vin).reset();
    }
  }

  /**
   * The first manager registered for a VIN is kept; a later call for the same VIN leaves it in
   * place but still makes sure a sender exists.
   */
  public void registerRpa(String vin, RpaParkManager parkManager) {
    if (!rpaWrapper.containsKey(vin)) {
      rpaWrapper.put(vin, parkManager);
    }
    registerSender(vin);
  }

  public void registerAvp(String vin, AvpParkManager parkManager) {
    if (!avpWrapper.containsKey(vin)) {
      avpWrapper.put(vin, parkManager);
    }
    registerSender(vin);
  }

  /**
   * One sender per VIN is shared by RPA and AVP, so both kinds of request queue through the same
   * instance.
   */
  private void registerSender(String vin) {
    if (!bleSenderWrapper.containsKey(vin)) {
      bleSenderWrapper.put(vin,new BleParkingDataSender(vin));
    }
  }

  /**
   * True once any VIN has any manager; this class never removes map entries.
   */
  protected boolean canReceiveData() {
    return rpaWrapper.size() > 0 || avpWrapper.size() > 0;
  }

  public RpaParkManager getRpaParkManager(String vin) {
    return rpaWrapper.get(vin);
  }

  public AvpParkManager getAvpManager(String vin) {
    return avpWrapper.get(vin);
  }

  protected BleParkingDataSender getDataSender(String vin) {
    return bleSenderWrapper.get(vin);
  }

  /**
   * A length over 6 guarantees index 6 exists: a 7-byte array passes, while null or a 6-byte array
   * fails, making every check below false.
   */
  private boolean hasHeader(byte[] parameter) {
    return parameter != null && parameter.length > 6;
  }

  protected boolean isRpaParkingInfo(byte[] parameter) {
    return hasHeader(parameter) && parameter[0] == (byte) 0xD0 && parameter[6] == 16;
  }

  protected boolean isRpaChallenge(byte[] parameter) {
    return hasHeader(parameter) && parameter[0] == (byte) 0xC8 && parameter[6] == -95;
  }

  protected boolean isAvpParkingPath(byte[] parameter) {
    return hasHeader(parameter) && parameter[0] == (byte) 0xD0 && parameter[6] == 48;
  }

  protected boolean isAvpParkingInfo(byte[] parameter) {
    return hasHeader(parameter) && parameter[0] == (byte) 0xD0 && parameter[6] == 49;
  }

  protected boolean isAvpChallenge(byte[] parameter) {
    return hasHeader(parameter) && parameter[0] == (byte) 0xC8 && parameter[6] == -94;
  }


  /**
   * A BleException is only printed, and whatever getProto holds afterwards is still returned, so
   * callers check its type with instanceof before use.
   */
  protected IBaseProtocol getParsedResponse(byte[] parameter,
      Class<? extends IBaseProtocol> protoClass, String vin) {
    BleWholeProtocol wholeParkInfo = new BleWholeProtocol();
    try {
      wholeParkInfo.byte2proto(parameter, protoClass, vin);
    } catch (BleException e) {
      e.printStackTrace();
    }
    return wholeParkInfo.getProto();
  }

}
