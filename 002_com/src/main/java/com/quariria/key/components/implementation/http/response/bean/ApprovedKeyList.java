/*
 * Holds a user list together with a timeStamp and a signValue, each set and read on its own.
 */
package com.quariria.key.components.implementation.http.response.bean;

import java.util.ArrayList;

public class ApprovedKeyList {
    private String signValue;
    private String timeStamp;
    private ArrayList<String> userList;

    public ArrayList<String> getUserList() {
        // Creates and stores an empty list when none is set, so the getter never returns null and
        // items added to the returned list stay in this object. After setUserList(null), the next
        // call makes a fresh list.
        if (null == userList) {
            userList = new ArrayList<>();
        }
        return userList;
    }

    public void setUserList(ArrayList<String> userList) {
        this.userList = userList;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getSignValue() {
        return signValue;
    }

    public void setSignValue(String signValue) {
        this.signValue = signValue;
    }
}
