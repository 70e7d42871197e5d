/*
 * Holds an rtcTime string and a needUpdate int, both mutable.
 */
package com.quariria.key.components.implementation.http.response.bean;

public class RtcTimeBean {
    private String rtcTime;
    private int needUpdate;

    public String getRtcTime() {
        return rtcTime;
    }

    public void setRtcTime(String rtcTime) {
        this.rtcTime = rtcTime;
    }

    /**
     * Returns the raw int rather than a boolean, so the caller decides which values mean an update
     * is needed.
     */
    public int isNeedUpdate() {
        return needUpdate;
    }

    public void setNeedUpdate(int needUpdate) {
        this.needUpdate = needUpdate;
    }
}
