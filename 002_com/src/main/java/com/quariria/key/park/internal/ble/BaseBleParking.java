/*
 * Per-VIN registry for parking traffic: RPA managers, AVP managers and a BLE data sender are kept
 * in three concurrent maps keyed by VIN. Registering either kind of manager also creates that
 * VIN's sender, so registration has to happen before send or resetParkingSender is used. The
 * byte-pattern checks classify an incoming frame by its first and seventh bytes, and
 * getParsedResponse turns raw bytes into a protocol object. A subclass combines these to pass each
 * frame to the manager registered for its VIN.
 */
package com.quariria.key.park.internal.ble;

import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.logic.BleOnReceiveCallback;
import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.components.dependence.dkble.fastble.callback.BleWriteCallback;
import com.quariria.key.park.internal.avp.AvpParkManager;
import com.quariria.key.park.internal.ble.sender.BleParkingDataSender;
import com.quariria.key.park.internal.rpa.RpaParkManager;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 停车事务管理
 */
public class BaseBleParking {

    private final ConcurrentHashMap<String, RpaParkManager> rpaWrapper;
    private final ConcurrentHashMap<String, AvpParkManager> avpWrapper;
    private final ConcurrentHashMap<String, BleParkingDataSender> bleSenderWrapper;

    public BaseBleParking() {
        rpaWrapper = new ConcurrentHashMap<>(1);
        avpWrapper = new ConcurrentHashMap<>(1);
        bleSenderWrapper = new ConcurrentHashMap<>(1);
    }

    /**
     * The VIN must already be registered, because this dereferences the sender without the null
     * check that resetParkingSender makes.
     */
    public <T> void send(String vin, IBaseProtocol request, BleWriteCallback writeCallback, BleOnReceiveCallback<T> receiveCallback) {
        getDataSender(vin).send(request, writeCallback, receiveCallback);
    }

    public void resetParkingSender(String vin) {
        if (getDataSender(vin) != null) {
            getDataSender(vin).reset();
        }
    }

    /**
     * The first manager registered for a VIN is kept; a later call for the same VIN leaves the map
     * unchanged but still makes sure a sender exists.
     */
    public void registerRpa(String vin, RpaParkManager business) {
        if (!rpaWrapper.containsKey(vin)) {
            rpaWrapper.put(vin, business);
        }
        registerSender(vin);
    }

    public void registerAvp(String vin, AvpParkManager business) {
        if (!avpWrapper.containsKey(vin)) {
            avpWrapper.put(vin, business);
        }
        registerSender(vin);
    }

    private void registerSender(String vin) {
        if (!bleSenderWrapper.containsKey(vin)) {
            bleSenderWrapper.put(vin, new BleParkingDataSender(vin));
        }
    }

    /**
     * Global, not per VIN: this is true as soon as any VIN has registered either kind of manager.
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
     * Each check reads index 6, so the frame must hold at least seven bytes or an
     * ArrayIndexOutOfBoundsException is thrown. The five (first byte, seventh byte) pairs all
     * differ, so a frame matches at most one check.
     */
    protected boolean isRpaParkingInfo(byte[] data) {
        return data[0] == (byte) 0xD0 && data[6] == (byte) 0x10;
    }

    protected boolean isRpaChallenge(byte[] data) {
        return data[0] == (byte) 0xC8 && data[6] == (byte) 0xA1;
    }

    protected boolean isAvpParkingPath(byte[] data) {
        return data[0] == (byte) 0xD0 && data[6] == (byte) 0x30;
    }

    protected boolean isAvpParkingInfo(byte[] data) {
        return data[0] == (byte) 0xD0 && data[6] == (byte) 0x31;
    }

    protected boolean isAvpChallenge(byte[] data) {
        return data[0] == (byte) 0xC8 && data[6] == (byte) 0xA2;
    }

    /**
     * On BleException the trace is printed and getProto is still returned. Callers check the
     * result with instanceof before using it.
     */
    protected IBaseProtocol getParsedResponse(byte[] originBytes, Class<? extends IBaseProtocol> cls, String vin) {
        BleWholeProtocol protocol = new BleWholeProtocol();
        try {
            protocol.byte2proto(originBytes, cls, vin);
        } catch (BleException e) {
            e.printStackTrace();
        }
        return protocol.getProto();
    }
}
