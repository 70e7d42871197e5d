/*
 * Holds one shared key as a plain bean with a getter and setter per field: the vehicle, the
 * receiver, the validity window, the parking position, the style, an extension text and the plate
 * number. kpre is kept twice, as a long and as a byte array. The two defaults agree: 48 set bits
 * and six 0xFF bytes. Each setter changes only its own field, so a caller that sets one form must
 * also set the other if both are read later.
 */
package com.quariria.key.business.bean;

/**
 * <h1>Description</h1>
 * <pre>
 *     分享钥匙实体：车辆、接收人、授权时间段、停车位坐标等
 * </pre>
 */
public class QuaririaSharedSecureKey {

    //车辆ID
    private String vin;

    //钥匙权限kpre，未设置时为全F
    private long kpre = 0xFFFFFFFFFFFFL;

    //钥匙权限kpre的字节形式，未设置时为全F
    private byte[] kpreArray = new byte[]{(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};

    //接收人手机号
    private String receiverMobile;

    //授权开始时间戳(ms)
    private long startTimestamp;

    //授权结束时间戳(ms)
    private long endTimestamp;

    //停车位经度
    private String longitude;

    //停车位纬度
    private String latitude;

    //钥匙类型
    private int style;

    //扩展字段
    private String ext;

    //车牌号
    private String licenseNumber;

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public long getKpre() {
        return kpre;
    }

    /**
     * Leaves kpreArray as it is, and stores the value exactly as given, including bits above the
     * low 48.
     */
    public void setKpre(long kpre) {
        this.kpre = kpre;
    }

    /**
     * Returns the stored array itself, so any write the caller makes into it changes this object.
     */
    public byte[] getKpreArray() {
        return kpreArray;
    }

    /**
     * Stores the caller's array as it is and leaves kpre unchanged; an array whose length is not
     * six is accepted as well.
     */
    public void setKpreArray(byte[] kpreArray) {
        this.kpreArray = kpreArray;
    }

    public String getReceiverMobile() {
        return receiverMobile;
    }

    public void setReceiverMobile(String receiverMobile) {
        this.receiverMobile = receiverMobile;
    }

    public long getStartTimestamp() {
        return startTimestamp;
    }

    public void setStartTimestamp(long startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    public long getEndTimestamp() {
        return endTimestamp;
    }

    public void setEndTimestamp(long endTimestamp) {
        this.endTimestamp = endTimestamp;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getLicenseNumber() {
        return licenseNumber;
    }

    public void setLicenseNumber(String licenseNumber) {
        this.licenseNumber = licenseNumber;
    }
}
