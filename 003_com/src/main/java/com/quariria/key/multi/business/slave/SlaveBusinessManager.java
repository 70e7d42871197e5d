/*
 * Keeps one process-wide SlaveBusinessManager, created when getInstance first touches the holder
 * class; generate supplies a fresh SlaveDeviceBusiness to the inherited pool, and remove drops an
 * entry by MAC address.
 */
package com.quariria.key.multi.business.slave;

import com.quariria.key.multiton.BleConnectionMap;

public class SlaveBusinessManager extends BleConnectionMap<SlaveDeviceBusiness> {

    private static class Holder {
        private static SlaveBusinessManager holder = new SlaveBusinessManager();
    }

    public static SlaveBusinessManager getInstance() {
        return Holder.holder;
    }

    public void remove(String macAddress) {
        getMultitonPool().remove(macAddress);
    }

    @Override
    protected SlaveDeviceBusiness generate() {
        return new SlaveDeviceBusiness();
    }
}
