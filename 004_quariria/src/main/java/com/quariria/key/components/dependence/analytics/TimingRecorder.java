/*
 * Holds stopwatch state for a vehicle connection: a random connect id plus timestamps from
 * System.currentTimeMillis. Each mark method stores the current time, and each elapsed method
 * stores the current time and returns its distance from an earlier stored time. Several calls
 * chain, so one call's end time becomes the next call's start. The two log methods write to
 * LogUtils and post timing events through the AnalyticsReporter singleton.
 */
package com.quariria.key.components.dependence.analytics;

import com.quariria.ares.AnalyticsValue;
import com.quariria.key.components.implementation.ares.AnalysisEvent;
import com.quariria.key.components.implementation.log.LogUtils;

import java.util.UUID;

/**
 * 关于用户日志收集的基类
 */
public abstract class TimingRecorder {

    /**
     * Set by startConnectTimer and read by connectElapsedMs and logConnectTime; until it is set it
     * is 0, so those would return roughly the current epoch time.
     */
    private long vehicleConnectStart;
    /**
     * 车辆连接编号
     */
    private String connectId = "";
    /**
     * 各步骤耗时
     */
    private long connectEndTime;
    private long stepATime;
    private long stepBTime;
    private long stepCTime;
    private long stepDTime;
    private long stepETime;
    private long stepFTime;
    private long stepGTime;
    private long stepHTime;
    private long stepITime;
    /**
     * Written by elapsedSinceStepH rather than by a start method; logLoginTime measures from it.
     */
    private long loginStartTime;

    public final String getConnectId() {
        return connectId;
    }

    public final void generateConnectId() {
        this.connectId = UUID.randomUUID().toString();
    }

    public final void startConnectTimer() {
        vehicleConnectStart = System.currentTimeMillis();
    }

    public final long connectElapsedMs() {
        connectEndTime = System.currentTimeMillis();
        return connectEndTime - vehicleConnectStart;
    }

    public final long markStepA() {
        stepATime = System.currentTimeMillis();
        return stepATime;
    }

    public final long elapsedSinceStepA() {
        stepBTime = System.currentTimeMillis();
        // Measures from markStepA's time, so markStepA must run first: a mark at 1000 ms and this
        // call at 1250 ms returns 250.
        return stepBTime - stepATime;
    }

    public final void markStepC() {
        // Stores into stepHTime, the field elapsedSinceStepC reads.
        stepHTime = System.currentTimeMillis();
    }

    public final long elapsedSinceStepC() {
        stepITime = System.currentTimeMillis();
        return stepITime - stepHTime;
    }

    public final void markStepF() {
        // Stores into stepCTime, the start that elapsedSinceStepF reads.
        stepCTime = System.currentTimeMillis();
    }

    public final long elapsedSinceStepF() {
        // This end time is also elapsedSinceStepE's start, so that method returns the time since
        // the last elapsedSinceStepF call.
        stepDTime = System.currentTimeMillis();
        return stepDTime - stepCTime;
    }

    public final long elapsedSinceStepE() {
        stepETime = System.currentTimeMillis();
        return stepETime - stepDTime;
    }

    public final void markStepI() {
        // Stores into stepFTime, the start that elapsedSinceStepG reads.
        stepFTime = System.currentTimeMillis();
    }

    public final long elapsedSinceStepG() {
        // This end time becomes the start for elapsedSinceStepH.
        stepGTime = System.currentTimeMillis();
        return stepGTime - stepFTime;
    }

    public final long elapsedSinceStepH() {
        // This time also becomes logLoginTime's start, so the login duration counts from this
        // call.
        loginStartTime = System.currentTimeMillis();
        return loginStartTime - stepGTime;
    }

    public final void logLoginTime(String vehicleId) {
        long loginDuration = System.currentTimeMillis() - loginStartTime;
        LogUtils.i("TimeShown", vehicleId + "-->登录信息耗时：" + loginDuration + "毫秒");
        reportTiming(vehicleId, "登录信息耗时", loginDuration);
    }

    public final void logConnectTime(String vehicleId) {
        long totalDuration = System.currentTimeMillis() - vehicleConnectStart;
        LogUtils.i("TimeShown", vehicleId + "-->车辆连接总耗时：" + totalDuration + "毫秒");
        reportTiming(vehicleId, "车辆连接总耗时", totalDuration);
        // A second EVENT_ID_TIME event with a fixed success message follows the timing event, so
        // each call posts two events.
        AnalyticsReporter.getInstance().postEvent(AnalysisEvent.EVENT_ID_TIME,
                new AnalyticsValue().put("vehicle_id", vehicleId).put("msg", "vehicle connect success").put("connect_id", connectId));
    }

    /**
     * Reports posted earlier by reportEvent but not yet run will carry the new id, because they
     * read it at run time.
     */
    public final void regenerateConnectId() {
        this.connectId = UUID.randomUUID().toString();
    }

    private void reportTiming(String vehicleId, String message, long duration) {
        // For vehicle "V1" and a duration of 320 this gives "V1,<message>,320"; a null vehicleId
        // throws NullPointerException here.
        String text = vehicleId.concat(",").concat(message).concat(",").concat(String.valueOf(duration));
        LogUtils.i("TimeCollect", text);
        // connect_id is captured now, when the value is built, unlike reportEvent, which reads it
        // when its task runs.
        AnalyticsReporter.getInstance().postEvent(AnalysisEvent.EVENT_ID_TIME,
                new AnalyticsValue().put("vehicle_id", vehicleId).put("msg", text).put("connect_id", connectId));
    }
}
