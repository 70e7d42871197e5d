/*
 * Fluent bean describing one vehicle: identifiers, model, peripheral type, certificate and key
 * policy. Each setter returns this so values can be chained. Validity depends on the SDK's
 * configured BLE name type, and getDescription builds a log string.
 */
package com.quariria.key.business.bean;

import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.standard.ta.certificate.CertificateInfo;
import com.quariria.key.tools.DKString;
import com.quariria.key.util.TextUtils;

/**
 * @describe bean: 车辆参数
 */
public class QuaririaVehicleProperty {
    private String vin;
    private String ven;
    private String vehicleModel;
    private String bleId;
    /**
     * Defaults to 1 unless setPeripheralType changes it. vehicleSecureKeyPolicy likewise starts at
     * 1.
     */
    private int peripheralType = 1;
    private CertificateInfo certificateInfo;
    private int vehicleSecureKeyPolicy = 1;

    public CertificateInfo getCertificateInfo() {
        return certificateInfo;
    }

    public QuaririaVehicleProperty setCertificateInfo(CertificateInfo info) {
        this.certificateInfo = info;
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

    public QuaririaVehicleProperty setVehicleModel(String model) {
        this.vehicleModel = model;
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

    /**
     * For BLE name types 1 to 4 only a non-empty VIN is required. Ven, bleId and model are not
     * checked, and any other configured type makes every property invalid.
     */
    public boolean isValid() {
        switch (SDKConfigManager.getBleNameType()) {
            case 1:
            case 2:
            case 3:
            case 4:
                return TextUtils.isNotEmpty(this.getVin());

            default:
                return false;
        }
    }

    /**
     * vin, ven and bleId pass through DKString.captchaString before joining, while the model is
     * appended as stored, including "null" when unset.
     */
    public String getDescription() {

        return "Vin = " + DKString.captchaString(this.getVin()) +
            (", Ven = " + DKString.captchaString(this.getVen())) +
            (", BleId = " + DKString.captchaString(this.getBleId())) +
            (", Model = " + this.getVehicleModel());
    }
}
