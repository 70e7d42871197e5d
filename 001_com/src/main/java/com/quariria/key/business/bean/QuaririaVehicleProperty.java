/*
 * Mutable holder of one vehicle's identifiers, model, peripheral type, key policy and certificate.
 * Every setter returns this, so values can be chained. isValid depends on the global
 * Bluetooth-name rule from SDKConfigManager rather than on fields alone. getDescription builds a
 * log-style summary in which vin, ven and bleId pass through DKString.captchaString.
 */
package com.quariria.key.business.bean;

import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.internal.bean.cert.CertificateInfo;
import com.quariria.key.tools.DKString;
import com.quariria.key.util.TextUtils;

/**
 * @Description 车辆的属性
 */
public class QuaririaVehicleProperty {

    /*车辆的vin*/
    private String vin;

    /*车辆的ven*/
    private String ven;

    /*车辆的BleId*/
    private String bleId;

    /*车辆的车型*/
    private String vehicleModel;

    /*外设类型*/
    private int peripheralType;

    /*车端钥匙策略*/
    private int vehicleSecureKeyPolicy;

    /*证书信息*/
    private CertificateInfo certificateInfo;

    /**
     * peripheralType and vehicleSecureKeyPolicy default to 1, so an object built without those
     * setters reports 1 rather than 0.
     */
    public QuaririaVehicleProperty() {
        this.peripheralType = 1;
        this.vehicleSecureKeyPolicy = 1;
    }

    public CertificateInfo getCertificateInfo() {
        return certificateInfo;
    }

    public QuaririaVehicleProperty setCertificateInfo(CertificateInfo certificateInfo) {
        this.certificateInfo = certificateInfo;
        return this;
    }

    public String getVin() {
        return vin;
    }

    /**
     * Returns this for chaining, for example new QuaririaVehicleProperty().setVin(v).setBleId(b).
     */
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

    public QuaririaVehicleProperty setVehicleSecureKeyPolicy(int policy) {
        vehicleSecureKeyPolicy = policy;
        return this;
    }

    public int getVehicleSecureKeyPolicy() {
        return vehicleSecureKeyPolicy;
    }

    /**
     * @return true:信息完备 false:信息不完备
     * @description 校验是否信息完备
     */
    public boolean isValid() {
        // Only name types 1 to 4 can be valid, and for those only a non-empty vin is required;
        // ven, bleId and model are not checked. For example, type 3 with a vin and a null bleId
        // gives true, while type 5 gives false whatever the fields hold.
        switch (SDKConfigManager.getBleNameType()) {  //按蓝牙名称规则类型区分
            case 1:
            case 2:
            case 3:
            case 4:
                return TextUtils.isNotEmpty(getVin());
            default:
                return false;
        }
    }

    public String getDescription() {
        StringBuilder stringBuilder = new StringBuilder();
        // The model is appended without passing through captchaString, so a null model prints as
        // "null".
        return stringBuilder.append("Vin = ").append(DKString.captchaString(getVin())).append(", Ven =" +
                " ").append(DKString.captchaString(getVen())).append(", BleId = ").append
                (DKString.captchaString(getBleId())).append(", Model = ").append(getVehicleModel()).toString();
    }
}
