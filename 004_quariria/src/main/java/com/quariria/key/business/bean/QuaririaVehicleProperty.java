/*
 * Fluent description of a vehicle as the key SDK knows it: its identifiers, model, peripheral
 * type, key policy and certificate. Setters return this so calls can be chained. isValid accepts
 * the property only when the SDK's configured Bluetooth name type is one of four known values and
 * a VIN is present. getDescription builds a log string that passes the identifiers through
 * DKString.captchaString.
 */
package com.quariria.key.business.bean;

import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.security.cert.bean.CertInfo;
import com.quariria.key.tools.DKString;
import com.quariria.key.util.TextUtils;

public class QuaririaVehicleProperty {

    /**
     * VIN
     */
    private String vin;

    /**
     * VEN
     */
    private String ven;

    private String bleId;
    /**
     * 车型信息
     */
    private String vehicleModel;

    /**
     * Defaults to 1 when the caller never sets it.
     */
    private int peripheralType = 1;


    /**
     * 车的秘钥类型(2-PKI), 默认为1
     */
    private int vehicleSecureKeyPolicy= 1;

    /**
     * 证书
     */
    private CertInfo certificateInfo;



    public CertInfo getCertificateInfo() {
        return certificateInfo;
    }

    public QuaririaVehicleProperty setCertificateInfo(CertInfo certificateInfo) {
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

    /**
     * The check depends on global SDK configuration and not only on this object. For name types 1
     * to 4 a non-empty VIN is enough, and any other type makes every property invalid, whatever
     * its fields hold.
     */
    public boolean isValid() {
        switch (SDKConfigManager.getBleNameType()) {
            case 1:
            case 2:
            case 3:
            case 4:
                return TextUtils.isNotEmpty(getVin());
            default:
                return false;
        }
    }

    /**
     * The VIN, VEN and BLE ID go through captchaString, while the model is appended as is.
     */
    public String getDescription() {
        return "Vin = " + DKString.captchaString(getVin())
                + ", Ven = " + DKString.captchaString(getVen())
                + ", BleId = " + DKString.captchaString(getBleId())
                + ", Model = " + getVehicleModel();
    }

}
