/*
 * Holds the identifying properties of one vehicle, with setters that return the object so calls
 * can be chained. isValid decides from the configured BLE name type whether the properties are
 * enough, and getDescription builds a one-line text of them.
 */
package com.quariria.key.business.bean;

import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.model.cert.TaInfo;
import com.quariria.key.tools.DKString;
import com.quariria.key.util.TextUtils;

public class QuaririaVehicleProperty {
    private String vin;
    private String ven;
    private String bleId;
    private String vehicleModel;
    /**
     * Starts at 1 when not set, as does vehicleSecureKeyPolicy.
     */
    private int peripheralType = 1;
    private TaInfo certificateInfo;

    private int vehicleSecureKeyPolicy = 1;// 车辆安全通道策略

    public TaInfo getCertificateInfo() {
        return certificateInfo;
    }

    public QuaririaVehicleProperty setCertificateInfo(TaInfo certificateInfo) {
        this.certificateInfo = certificateInfo;
        return this;
    }

    public String getVin() {
        return vin;
    }

    public QuaririaVehicleProperty setVin(String vin) {
        this.vin = vin;
        return this;
    }

    public String getVen() {
        return ven;
    }

    public QuaririaVehicleProperty setVen(String ven) {
        this.ven = ven;
        return this;
    }

    public String getBleId() {
        return bleId;
    }

    public QuaririaVehicleProperty setBleId(String bleId) {
        this.bleId = bleId;
        return this;
    }

    public String getVehicleModel() {
        return vehicleModel;
    }

    public QuaririaVehicleProperty setVehicleModel(String vehicleModel) {
        this.vehicleModel = vehicleModel;
        return this;
    }

    public int getPeripheralType() {
        return peripheralType;
    }

    public QuaririaVehicleProperty setPeripheralType(int peripheralType) {
        this.peripheralType = peripheralType;
        return this;
    }

    public QuaririaVehicleProperty setVehicleSecureKeyPolicy(int vehicleSecureKeyPolicy) {
        this.vehicleSecureKeyPolicy = vehicleSecureKeyPolicy;
        return this;
    }

    public int getVehicleSecureKeyPolicy() {
        return vehicleSecureKeyPolicy;
    }

    public boolean isValid() {
        // For BLE name types 1 to 4, only a non-empty VIN is required and the other fields are not
        // checked. Any other type is never valid, so type 5 with every field filled still returns
        // false.
        switch (SDKConfigManager.getBleNameType()) {
            case 1:
                return TextUtils.isNotEmpty(getVin());
            case 2:
            case 3:
            case 4:
                return TextUtils.isNotEmpty(getVin());
            default:
                return false;
        }
    }

    public String getDescription() {
        // VIN, VEN and BLE id go through DKString.captchaString before being joined, while the
        // model is appended as it is, so a null model shows as the text "null".
        return "Vin = " + DKString.captchaString(getVin()) + ", " +
                "Ven = " + DKString.captchaString(getVen()) + ", " +
                "BleId = " + DKString.captchaString(getBleId()) + ", " +
                "Model = " + getVehicleModel();
    }
}
