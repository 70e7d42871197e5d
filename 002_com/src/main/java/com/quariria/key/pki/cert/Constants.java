package com.quariria.key.pki.cert;

/**
 * The Struct of Constants.
 */
public class Constants {
    /**
     * <P> Alias of TA Root Certificate
     */
    public static final String KEY_ROOT_CA = "com.quariria.cert.root.ca";

    /**
     * <P> Alias of TA Vehicle OEM Certificate
     */
    public static final String KEY_VEHICLE_OEM_CA = "com.quariria.cert.vehicle.oem.ca";

    /**
     * <P> Alias of TA Device OEM Certificate
     */
    public static final String KEY_DEVICE_OEM_CA = "com.quariria.cert.device.oem.ca";
}
