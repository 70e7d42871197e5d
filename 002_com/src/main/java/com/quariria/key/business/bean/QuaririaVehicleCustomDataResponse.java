/*
 * Result bean for a custom-data exchange, holding the vehicle's vin, the custom data sent and the
 * bytes returned.
 */
package com.quariria.key.business.bean;

public class QuaririaVehicleCustomDataResponse {

    //车辆ID
    private String vin;

    //车辆自定义数据
    private byte[] customData;

    /**
     * Filled only by setResponseData, which returns this for chaining.
     */
    private byte[] responseData;

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public byte[] getCustomData() {
        return customData;
    }

    public void setCustomData(byte[] customData) {
        this.customData = customData;
    }

    public byte[] getResponseData() {
        return responseData;
    }

    public QuaririaVehicleCustomDataResponse setResponseData(byte[] data) {
        this.responseData = data;
        return this;
    }

    /**
     * Returns a new response, leaving this one unchanged. It copies vin and custom data but not
     * responseData, and a null argument gives an empty response.
     */
    public QuaririaVehicleCustomDataResponse init(QuaririaVehicleCustomData customData) {
        QuaririaVehicleCustomDataResponse response = new QuaririaVehicleCustomDataResponse();
        if (null == customData) {
            return response;
        }
        response.vin = customData.getVin();
        response.customData = customData.getCustomData();
        return response;
    }

}
