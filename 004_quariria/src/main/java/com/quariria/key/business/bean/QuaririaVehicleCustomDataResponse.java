/*
 * Result of a custom data exchange, pairing the VIN and the request bytes that were sent with the
 * bytes the vehicle sent back. init copies from the request into a new object, and setResponseData
 * chains on the reply.
 */
package com.quariria.key.business.bean;

public class QuaririaVehicleCustomDataResponse {
    private String vin;
    private byte[] customData;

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

    public QuaririaVehicleCustomDataResponse setResponseData(byte[] responseData) {
        this.responseData = responseData;
        return this;
    }

    /**
     * Returns a new object and leaves this one untouched; a null request gives an object whose
     * fields are all null.
     */
    public QuaririaVehicleCustomDataResponse init(QuaririaVehicleCustomData customData) {
        QuaririaVehicleCustomDataResponse bean = new QuaririaVehicleCustomDataResponse();
        if (null == customData) {
            return bean;
        }
        bean.vin = customData.getVin();
        bean.customData = customData.getCustomData();
        return bean;
    }

}
