/*
 * Holds a parsed configuration response: a message, a success flag and a list of VehicleItemBean
 * entries, with getters that avoid handing back a null list.
 */
package com.quariria.key.config.vehiclecommand.bean;

import java.util.ArrayList;

public class JsonConfigResponse {

    private String msg;
    private boolean success;
    private ArrayList<VehicleItemBean> data;

    public JsonConfigResponse() {
    }


    /**
     * Returns an empty string when the response failed, the list is null or empty, or the first
     * element is null; otherwise the first item's id, which can itself be null.
     */
    public String getAppId() {
        if (!isSuccess()) {
            return "";
        }

        if (getData().isEmpty()) {
            return "";
        }

        if (null == getData().get(0)) {
            return "";
        }

        return getData().get(0).getAppId();
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * A null list yields a new empty list each call, so additions to it are not stored.
     */
    public ArrayList<VehicleItemBean> getData() {
        if (null == data) {
            return new ArrayList<>();
        }
        return data;
    }

    public void setData(ArrayList<VehicleItemBean> data) {
        this.data = data;
    }
}
