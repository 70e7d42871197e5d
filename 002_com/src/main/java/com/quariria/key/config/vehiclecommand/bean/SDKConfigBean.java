/*
 * Has no fields or methods; it serves only as the element type of VehicleItemBean's SDK list.
 */
package com.quariria.key.config.vehiclecommand.bean;

public class SDKConfigBean {
}
