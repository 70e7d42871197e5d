/*
 * Read-only view of one key as the server describes it. There are no setters and no constructor
 * arguments, so the fields are set only by deserialization. Each field name must therefore match
 * its JSON key exactly, and a missing key leaves null or 0.
 */
package com.quariria.key.compat.stone.business.bean;

import androidx.annotation.Keep;

/**
 * 服务端返回的钥匙信息
 * <p>
 * Gson fills the fields by their names from the server's key JSON; times are in milliseconds.
 */
@Keep
public class VirtualkeyBean {

    private String vin;
    /**
     * Kept as text here, while QuaririaSharedSecureKey holds kpre as a long and as a byte array.
     */
    private String kpre;
    private String recMobileNo;
    /**
     * Both bounds stay 0 when the JSON has no such key.
     */
    private long startDate;
    private long endDate;
    private String parkingLng;
    private String parkingLat;
    private String keyId;
    private String ownerUserId;
    private String ownerMobileNo;
    private long createDate;
    private int style;
    private int status;
    private String ext;
    private String licenseNo;

    public String getVin() {
        return vin;
    }

    /**
     * kpre as a hex string.
     */
    public String getKpre() {
        return kpre;
    }

    public String getRecMobileNo() {
        return recMobileNo;
    }

    public long getStartDate() {
        return startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public String getParkingLng() {
        return parkingLng;
    }

    public String getParkingLat() {
        return parkingLat;
    }

    public String getKeyId() {
        return keyId;
    }

    public String getOwnerUserId() {
        return ownerUserId;
    }

    public String getOwnerMobileNo() {
        return ownerMobileNo;
    }

    public long getCreateDate() {
        return createDate;
    }

    public int getStyle() {
        return style;
    }

    public int getStatus() {
        return status;
    }

    public String getExt() {
        return ext;
    }

    public String getLicenseNo() {
        return licenseNo;
    }
}
