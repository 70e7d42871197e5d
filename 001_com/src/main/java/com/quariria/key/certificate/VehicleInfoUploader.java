/*
 * Holds only the log tag that UploadInfoListener uses for its upload messages.
 */
package com.quariria.key.certificate;

public class VehicleInfoUploader {
    static final String TAG = VehicleInfoUploader.class.getSimpleName();

}
