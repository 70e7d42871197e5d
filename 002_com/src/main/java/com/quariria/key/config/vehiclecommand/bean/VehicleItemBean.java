/*
 * Holds one vehicle configuration entry: an app id, a model, a command list, a Regulation
 * describing the status frame layout, and an SDK list. Gson fills the Regulation from the JSON key
 * vehicleStatus through SerializedName, while the other fields map by their own names.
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

    /**
     * A null list yields a new empty list each call, so additions to that result are not kept.
     */
    public ArrayList<CommandBean> getCommandList() {
        if (null == commandList) {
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

    /**
     * Unlike getCommandList, this returns null when no list was set.
     */
    public ArrayList<SDKConfigBean> getSdkList() {
        return sdkList;
    }

    public void setSdkList(ArrayList<SDKConfigBean> sdkList) {
        this.sdkList = sdkList;
    }
}
