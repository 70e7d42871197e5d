/*
 * Models an analytics session as an AnalyticsModel whose type is set to "3" at construction. Its
 * string fields are read and written through plain accessors, and nextSeqNum hands out numbers
 * from a thread-safe counter.
 */
package com.quariria.ares.session;

import com.quariria.ares.analytics.model.AnalyticsModel;
import com.quariria.ares.core.UploadParams;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One analytics session, recorded through AresManagerImpl.addRecord as an AnalyticsModel of type 3.
 * The constructor gives it a random sessionId and a creation time in epoch milliseconds as text.
 * id, mobile and closedTime stay null until they are set.
 */
public class AnalyticsSession extends AnalyticsModel {

    /**
     * Counts from 0; getAndIncrement gives each caller a distinct number, even across threads.
     */
    private AtomicInteger seqNum = new AtomicInteger(0);
    private String id;
    private String sessionId;
    private String createdTime;
    private String closedTime;
    private String mobile;


    /**
     * The config argument is not read; only the session id, creation time and type are set here.
     */
    public AnalyticsSession(UploadParams config) {
        this.sessionId = UUID.randomUUID().toString();
        this.createdTime = String.valueOf(System.currentTimeMillis());
        this.type = "3";
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public String getClosedTime() {
        return closedTime;
    }

    public void setClosedTime(String closedTime) {
        this.closedTime = closedTime;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * Returns the current value and then advances it, so the first three calls yield 0, 1 and 2.
     */
    public int nextSeqNum() {
        return seqNum.getAndIncrement();
    }

    @Override
    public String toString() {
        // seq_num prints the number nextSeqNum would hand out next, not the last one issued; unset
        // fields print as null.
        return "Session{" +
                "seq_num=" + seqNum +
                ", id='" + id + '\'' +
                ", session_id='" + sessionId + '\'' +
                ", created_time='" + createdTime + '\'' +
                ", closed_time='" + closedTime + '\'' +
                ", mobile='" + mobile + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}
