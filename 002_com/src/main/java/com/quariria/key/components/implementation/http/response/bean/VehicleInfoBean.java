/*
 * Five public string fields with no accessors, read and written directly; each stays null until
 * assigned.
 */
package com.quariria.key.components.implementation.http.response.bean;

public class VehicleInfoBean {
    public String bleId;//": "",//"蓝牙ID，
    public String keyFactor;//": "",//钥匙因数，
    public String bleMac;//": "",//蓝牙MAC，
    public String bleSn;//": "",// 蓝牙SN，
    public String factoryNo;//": ""//工厂代码
}
