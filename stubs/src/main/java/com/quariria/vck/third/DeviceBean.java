// Stand-in for the bean of the phone vendors' car keep-alive companion library
// (com.quariria.vck.third.*), which the tree does not hold: the car the keep-alive service keeps a
// BLE link to. 002's alive.third wrappers create it by reflection and set its public fields.
package com.quariria.vck.third;

public class DeviceBean {

    /** The car's BLE address, stored by the SDK when it first found the car. */
    public String macAddress;

    /** The BLE service the car advertises. */
    public String serviceUUID;

    /** The app maker's id with the vendor (Oppo only: manifest oplus.app.carlink.sdk.companyid). */
    public String companyId;

    public String vin;

    public DeviceBean() {
    }
}
