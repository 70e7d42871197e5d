/*
 * Gson-mapped description of one vehicle: app id, model, its commands, its SDK configs and a
 * Regulation layout for decoding status bytes, read from the JSON key vehicleStatus. The command
 * list has the ArrayList<CommandBean> type that QuaririaCommandPool.initCommand takes.
 */
package com.quariria.key.config.vehiclecommand.bean;

import com.google.gson.annotations.SerializedName;
import com.quariria.key.config.vehicleinfo.convert.Regulation;

import java.util.ArrayList;

public class VehicleItemBean {
    private String appId;
    private String model;
    private ArrayList<CommandBean> commandList;
    @SerializedName("vehicleStatus")
    private Regulation vehicleInfo;
    private ArrayList<SDKConfigBean> sdkList;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public ArrayList<CommandBean> getCommandList() {
        // A null list yields a new empty list on each call, so callers never get null, but items
        // they add to that list are not kept in the bean.
        if (commandList == null) {
            return new ArrayList<>();
        }
        return commandList;
    }

    public void setCommandList(ArrayList<CommandBean> commandList) {
        this.commandList = commandList;
    }

    public Regulation getVehicleInfo() {
        return vehicleInfo;
    }

    public void setVehicleInfo(Regulation vehicleInfo) {
        this.vehicleInfo = vehicleInfo;
    }

    public ArrayList<SDKConfigBean> getSdkList() {
        return sdkList;
    }

    public void setSdkList(ArrayList<SDKConfigBean> sdkList) {
        this.sdkList = sdkList;
    }
}
