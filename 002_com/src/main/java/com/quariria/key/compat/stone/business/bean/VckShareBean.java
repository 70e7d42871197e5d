package com.quariria.key.compat.stone.business.bean;

import com.quariria.key.business.bean.QuaririaSharedSecureKey;

/**
 * 秥匙分享信息
 * <p>
 * 接收人手机号，授权时间段，停车位坐标等
 *
 */
public class VckShareBean extends QuaririaSharedSecureKey {

    /**
     * 获取接收人手机号
     *
     * @return String
     */
    public String getRecMobileNo() {
        // These accessors only rename fields of QuaririaSharedSecureKey, so both sets of names read
        // and write the same values.
        return getReceiverMobile();
    }

    /**
     * 设置接收人手机号
     *
     * @param recMobileNo String
     */
    public void setRecMobileNo(String recMobileNo) {
        setReceiverMobile(recMobileNo);
    }


    /**
     * 获取授权开始时间 单位毫秒
     *
     * @return long
     */
    public long getStartDate() {
        return getStartTimestamp();
    }

    /**
     * 设置授权开始时间 单位毫秒
     *
     * @param startDate long
     */
    public void setStartDate(long startDate) {
        setStartTimestamp(startDate);
    }

    /**
     * 获取授权结束时间 单位毫秒
     *
     * @return long
     */
    public long getEndDate() {
        return getEndTimestamp();
    }

    /**
     * 设置授权结束时间  单位毫秒
     *
     * @param endDate long
     */
    public void setEndDate(long endDate) {
        setEndTimestamp(endDate);
    }

    /**
     * 获取停车位经度
     *
     * @return String
     */
    public String getParkingLng() {
        return getLongitude();
    }

    /**
     * 设置停车位经度
     *
     * @param parkingLng String
     */
    public void setParkingLng(String parkingLng) {
        // Coordinates are kept as strings; no parsing or range check happens here.
        setLongitude(parkingLng);
    }

    /**
     * 获取停车位纬度
     *
     * @return String
     */
    public String getParkingLat() {
        return getLatitude();
    }

    /**
     * 设置停车位纬度
     *
     * @param parkingLat String
     */
    public void setParkingLat(String parkingLat) {
        setLatitude(parkingLat);
    }

    /**
     * 设置扩展字段
     *
     * @param extStr String
     */
    public void setExtStr(String extStr) {
        // This class has no matching getter for the extension field.
        setExt(extStr);
    }

}
