/*
 * Singleton receiver for parking frames that arrive over BLE. onDataReceive classifies each frame
 * with the byte checks inherited from BaseBleParking and hands the parsed payload to the RPA or
 * AVP manager registered for that VIN. Frames are ignored until some manager has been registered,
 * and whenever the VIN's connection status is nonzero. Route, RPA info and challenge frames are
 * delivered on the calling thread, while AVP info frames are posted to the main handler.
 * onVehicleDisconnect passes a disconnect to both managers and then resets the VIN's sender.
 */
package com.quariria.key.park.internal.ble;

import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.bean.recv.BleVehicleChallengeInfoResponse;
import com.quariria.key.ble.bean.recv.BleVehicleParkInfoResponse;
import com.quariria.key.business.connect.VehicleConnectManager;
import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.tools.MainHandler;

public class ParkingBleManager extends BaseBleParking {

    /**
     * Holder idiom: the instance is built when Holder is first loaded, which the JVM does once,
     * thread-safely, on the first getInstance call.
     */
    private static class Holder {
        private final static ParkingBleManager holder = new ParkingBleManager();
    }

    public static ParkingBleManager getInstance() {
        return Holder.holder;
    }

    private ParkingBleManager() {
    }

    public void onDataReceive(final String vin, byte[] data) {
        if (!canReceiveData()) {
            LogUtils.i(this, "app not init parking, can not execute parking");
            return;
        }
        // VehicleConnectManager has to return a connection for this VIN; a nonzero status drops
        // the frame silently, without a log.
        int disconnectReason = VehicleConnectManager.getInstance().get(vin).getVehicleConnectionStatus(vin);
        if (disconnectReason != 0) {
            return;
        }
        // At most one of the five branches below matches any given frame.
        if (isRpaParkingInfo(data)) {
            IBaseProtocol response = getParsedResponse(data, BleVehicleParkInfoResponse.class, vin);
            if (response instanceof BleVehicleParkInfoResponse && getRpaParkManager(vin) != null) {
                getRpaParkManager(vin).onReceiveVehicleInfo((BleVehicleParkInfoResponse) response, vin);
            }
        }

        // Challenge frames are parsed directly so that the header's message id and serial code can
        // be read along with the payload. Payloads shorter than eight bytes are logged and
        // dropped.
        if (isRpaChallenge(data)) {
            BleWholeProtocol parkInfoWholeProto = new BleWholeProtocol();
            try {
                parkInfoWholeProto.byte2proto(data, BleVehicleChallengeInfoResponse.class, vin);

                if (getRpaParkManager(vin) != null) {
                    byte[] curData = ((BleVehicleChallengeInfoResponse) parkInfoWholeProto.getProto()).getData();
                    if (curData == null || curData.length < 8) {
                        LogUtils.i(this, "车端挑战码信息不正确");
                    } else {
                        int msgId = parkInfoWholeProto.getMsgId();
                        int msgSerialCode = parkInfoWholeProto.getMsgSerialCode();
                        getRpaParkManager(vin).onReceiveVehicleChallengeInfo(msgId, msgSerialCode, curData);
                    }
                }
            } catch (BleException e) {
                e.printStackTrace();
            }

        }

        if (isAvpParkingPath(data)) {
            IBaseProtocol response = getParsedResponse(data, BleVehicleParkInfoResponse.class, vin);
            if (response instanceof BleVehicleParkInfoResponse && getAvpManager(vin) != null) {
                getAvpManager(vin).onReceiveParkingRoute(((BleVehicleParkInfoResponse) response).getData());
            }
        }

        if (isAvpParkingInfo(data)) {
            final IBaseProtocol response = getParsedResponse(data, BleVehicleParkInfoResponse.class, vin);
            if (response instanceof BleVehicleParkInfoResponse) {
                // The manager is looked up when the runnable runs on the main thread, not when the
                // frame arrived. response is final so that the runnable can capture it.
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (getAvpManager(vin) != null) {
                            getAvpManager(vin).onReceiveParkingInfo(((BleVehicleParkInfoResponse) response).getData());
                        }
                    }
                });
            }
        }

        if (isAvpChallenge(data)) {
            BleWholeProtocol parkInfoWholeProto = new BleWholeProtocol();
            try {
                parkInfoWholeProto.byte2proto(data, BleVehicleChallengeInfoResponse.class, vin);

                // These early returns leave onDataReceive entirely; no branch follows this one, so
                // nothing else is skipped.
                if (getAvpManager(vin) == null) {
                    return;
                }
                byte[] curData = ((BleVehicleChallengeInfoResponse) parkInfoWholeProto.getProto()).getData();
                if (curData == null || curData.length < 8) {
                    LogUtils.i(this, "车端挑战码信息不正确");
                    return;
                }
                int msgId = parkInfoWholeProto.getMsgId();
                int msgSerialCode = parkInfoWholeProto.getMsgSerialCode();
                getAvpManager(vin).onReceiveVehicleChallengeInfo(msgId, msgSerialCode, curData);
            } catch (BleException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The managers are notified before the sender is reset, and each step is skipped when nothing
     * is registered for the VIN.
     */
    public void onVehicleDisconnect(String vin) {
        if (getRpaParkManager(vin) != null) {
            getRpaParkManager(vin).onVehicleDisConnected();
        }
        if (getAvpManager(vin) != null) {
            getAvpManager(vin).onVehicleDisConnected();
        }
        if (getDataSender(vin) != null) {
            LogUtils.i(this, "receive disconnect for data sender");
            getDataSender(vin).reset();
        }
    }
}
