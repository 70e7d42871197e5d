package com.quariria.key.cert.installer;

/**
 * log tag for vehicle info upload
 */
public class VehicleInfoUploader {
    /**
     * Log tag shared by the upload listener.
     */
    static final String TAG = VehicleInfoUploader.class.getSimpleName();

}
