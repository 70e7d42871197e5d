package com.quariria.key.registry;

import com.quariria.key.ble.logic.BleDataSender;
import com.quariria.key.protocol.BleDataSenderManager;

/**
 * The BLE data sender of each vehicle, looked up by vin. The senders are the ones that
 * BleDataSenderManager keeps, so a vin has one sender (and one queue of sent messages) whichever
 * registry a caller goes through.
 */
public class BleSenderRegistry {

    /**
     * Eager singleton with no state of its own. Every sender lives in BleDataSenderManager.
     */
    private static final BleSenderRegistry INSTANCE = new BleSenderRegistry();

    private BleSenderRegistry() {
    }

    public static BleSenderRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * Creates the vin's sender on the first request and reuses it afterwards.
     */
    public BleDataSender get(String vin) {
        // Delegates directly to the manager, so senders from this registry and from the manager
        // are the same objects.
        return BleDataSenderManager.getInstance().get(vin);
    }
}
