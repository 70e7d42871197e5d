package com.quariria.key.park.avp.callback;

import androidx.annotation.Keep;

import com.quariria.key.park.internal.avp.subbusiness.bean.AvpPathInfo;

import java.util.List;

/**
 * Result handed to the AVP callback and listener: a QuaririaAvpErrorCode code with its
 * description, plus the paths of getPath or the warning ids of a completed parking. paths and
 * warningLists stay null unless set.
 */
@Keep
public class AvpResponse {

    private int code;
    private String message;

    private List<AvpPathInfo> paths;

    private List<Integer> warningLists;

    /**
     * Leaves code 0 and message null until the setters run.
     */
    public AvpResponse() {
    }

    /**
     * message stays null here, so anything showing it must handle null.
     */
    public AvpResponse(int code) {
        this.code = code;
    }

    public AvpResponse(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Keep
    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    @Keep
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Keep
    public List<AvpPathInfo> getPaths() {
        return paths;
    }

    /**
     * The list is stored as given, not copied, so later changes to it show through.
     */
    public void setPaths(List<AvpPathInfo> paths) {
        this.paths = paths;
    }

    /**
     * Warning ids 1-7: door open, door unlocked, bonnet, trunk, window, sunroof, power on.
     */
    @Keep
    public List<Integer> getWarningLists() {
        return warningLists;
    }

    /**
     * Stored as given; stays null unless set, so check before iterating.
     */
    public void setWarningLists(List<Integer> warningLists) {
        this.warningLists = warningLists;
    }
}
