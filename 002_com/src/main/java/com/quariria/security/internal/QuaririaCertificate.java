package com.quariria.security.internal;

/**
 * "quariria_device" and "quariria_vehicle" are prefixes of the matching _oem prefixes, so a startsWith
 * test on them also matches OEM names.
 */
public class QuaririaCertificate {

    public static final String QUARIRIA_ROOT_PREFIX = "quariria_root";

    public static final String NGEEK_SE_ROOT_PREFIX = "quariria_se_root";

    public static final String QUARIRIA_DEVICEOEM_PREFIX = "quariria_device_oem";

    public static final String QUARIRIA_VEHICLEOEM_PREFIX = "quariria_vehicle_oem";

    public static final String QUARIRIA_VEHICLE_PREFIX = "quariria_vehicle";

    public static final String QUARIRIA_DEVICE_PREFIX = "quariria_device";

}
