/*
 * Wraps the Role enum, whose constants each carry a fixed integer code from 0 to 6, read back
 * through getValue.
 */
package com.quariria.security;

public final class CertRole {

    public enum Role {
        Unknow(0),
        Root(1),
        VehicleOEM(2),
        DeviceOEM(3),
        Vehicle(4),
        SeRoot(5),
        Device(6);

        private int value;
        Role(int v) {
            value = v;
        }
        public final int getValue() { return value; }
    }
}
