/*
 * Keeps the latest status bytes for each vin in memory inside a lazily created singleton. It
 * stores a copy on write and returns an empty array instead of null on read.
 */
package com.quariria.key.business.connect;

import android.text.TextUtils;

import java.util.HashMap;

/**
 * 车辆相关信息提前存储在内存中，用于在适当的时机直接读取
 */
public class VehicleCache {

    /**
     * 车身信息
     */
    private HashMap<String, byte[]> latestVehicleStatus = new HashMap<>();

    /**
     * volatile lets the double-checked creation in get publish a fully constructed instance to
     * other threads.
     */
    private static volatile VehicleCache singleton;

    private VehicleCache() {
    }

    public static VehicleCache get() {
        if (singleton == null) {
            synchronized (VehicleCache.class) {
                if (singleton == null) {
                    singleton = new VehicleCache();
                }
            }
        }
        return singleton;
    }

    public void storeVehicleStatus(String vin, byte[] status) {
        if (TextUtils.isEmpty(vin)) {
            return;
        }
        // A null status is stored as an empty array, so a later read cannot tell it apart from a
        // missing entry.
        if (null == status) {
            status = new byte[0];
        }
        // Copying keeps later changes to the caller's array from altering the cached value.
        byte[] temp = new byte[status.length];
        System.arraycopy(status, 0, temp, 0, status.length);
        latestVehicleStatus.put(vin, temp);
    }

    public byte[] readVehicleStatus(String vin) {
        // An empty or unknown vin gives a new empty array; for a known vin the stored array itself
        // is returned.
        byte[] ret = new byte[0];
        if (TextUtils.isEmpty(vin)) {
            return ret;
        }
        if (latestVehicleStatus.containsKey(vin)) {
            ret = latestVehicleStatus.get(vin);
        }
        if (null == ret) {
            ret = new byte[0];
        }
        return ret;
    }

}
