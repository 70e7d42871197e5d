/*
 * Keeps one connection's id and several chains of wall-clock timestamps. Each measure method
 * stores the current time and returns the milliseconds since the previous mark in its chain. There
 * are four chains: markConnectStart, then auth, vehicle, key and two further steps; markLoginStart
 * to measureSendStep; markLoginStepStart, then login and loginB; and markSendStart, then session
 * and sessionB, whose end feeds logLoginDuration. The log methods write a local log line and, when
 * base collection is enabled, post indexed events through AnalyticsReporter. Calls must follow
 * chain order, or durations are measured from stale or zero times.
 */
package com.quariria.key.components.dependence.analytics;

import com.quariria.ares.AnalyticsValue;
import com.quariria.key.components.dependence.telemetry.StrategyManager;
import com.quariria.key.components.implementation.common.ResultCodes;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.tools.DKWorkHandler;

import java.util.UUID;

public abstract class ConnectionTimer {
    /**
     * Events reported before generateConnectId or regenerateConnectId has run carry this initial
     * value.
     */
    private String connectId = "";
    private long connectStartTime;
    private long authStepTime;
    private long vehicleStepTime;
    private long keyStepTime;
    private long stepTimeA;
    private long stepTimeB;
    private long loginStartTime;
    private long loginStepTime;
    private long loginStepTimeB;
    private long sessionStartTime;
    private long sessionStepTime;
    private long sessionEndTime;
    private long sendStartTime;
    private long sendEndTime;

    public final String getConnectId() {
        return this.connectId;
    }

    public final void generateConnectId() {
        this.connectId = UUID.randomUUID().toString();
    }

    public final void markConnectStart() {
        this.connectStartTime = System.currentTimeMillis();
    }

    public final long measureAuthStep() {
        this.authStepTime = System.currentTimeMillis();
        // If markConnectStart never ran, connectStartTime is 0 and the result equals the current
        // epoch milliseconds rather than a step duration.
        return this.authStepTime - this.connectStartTime;
    }

    public final long measureVehicleStep() {
        this.vehicleStepTime = System.currentTimeMillis();
        return this.vehicleStepTime - this.authStepTime;
    }

    public final long measureKeyStep() {
        this.keyStepTime = System.currentTimeMillis();
        return this.keyStepTime - this.vehicleStepTime;
    }

    public final long measureKeyStepB() {
        this.stepTimeA = System.currentTimeMillis();
        return this.stepTimeA - this.keyStepTime;
    }

    public final long measureStepB() {
        this.stepTimeB = System.currentTimeMillis();
        return this.stepTimeB - this.stepTimeA;
    }

    public final void markLoginStart() {
        // It sets sendStartTime, so this starts the pair closed by measureSendStep, not the login
        // chain.
        this.sendStartTime = System.currentTimeMillis();
    }

    public final long measureSendStep() {
        this.sendEndTime = System.currentTimeMillis();
        return this.sendEndTime - this.sendStartTime;
    }

    public final void markLoginStepStart() {
        this.loginStartTime = System.currentTimeMillis();
    }

    public final long measureLoginStep() {
        this.loginStepTime = System.currentTimeMillis();
        return this.loginStepTime - this.loginStartTime;
    }

    public final long measureLoginStepB() {
        this.loginStepTimeB = System.currentTimeMillis();
        return this.loginStepTimeB - this.loginStepTime;
    }

    public final void markSendStart() {
        // It sets sessionStartTime: measureSessionStep measures from here, measureSessionStepB
        // from that step, and logLoginDuration from sessionB's end.
        this.sessionStartTime = System.currentTimeMillis();
    }

    public final long measureSessionStep() {
        this.sessionStepTime = System.currentTimeMillis();
        return this.sessionStepTime - this.sessionStartTime;
    }

    public final long measureSessionStepB() {
        this.sessionEndTime = System.currentTimeMillis();
        return this.sessionEndTime - this.sessionStepTime;
    }

    public final void regenerateConnectId() {
        this.connectId = UUID.randomUUID().toString();
    }

    public final void logLoginDuration(String id) {
        // It is measured from sessionEndTime, so measureSessionStepB must run first for this to
        // mean the time since that step.
        long logDuration = System.currentTimeMillis() - this.sessionEndTime;
        LogUtils.i("TimeShown", id + "-->登录信息耗时：" + logDuration + "毫秒");
        String msg = "登录信息耗时";
        this.reportTiming(id, msg, logDuration);
    }

    public final void logVehicleConnectDuration(String id) {
        // This spans every step since markConnectStart, regardless of which intermediate measure
        // methods ran.
        long connectTotal = System.currentTimeMillis() - this.connectStartTime;
        LogUtils.i("TimeShown", id + "-->车辆连接总耗时：" + connectTotal + "毫秒");
        String msg = "车辆连接总耗时";
        this.reportTiming(id, msg, connectTotal);
        if (StrategyManager.getInstance().isBaseCollectEnabled()) {
            // Besides the timing event sent by reportTiming, a second event under the same name
            // records success. Each goes through its own PutIndexTask and so gets its own index.
            DKWorkHandler.getInstance().post(new PutIndexTask(AnalyticsReporter.getInstance(), (new AnalyticsValue()).put("vehicle_id", id).put("msg", "vehicle connect success").put("connect_id", this.connectId), ResultCodes.connectEventName));
        }

    }

    private void reportTiming(String id, String what, long duration) {
        // For example, id "A1" with a duration of 350 gives "A1,<what>,350". It is used both as
        // the log text and as the msg field.
        String msg = id.concat(",").concat(what).concat(",").concat(String.valueOf(duration));
        LogUtils.i("TimeCollect", msg);
        if (StrategyManager.getInstance().isBaseCollectEnabled()) {
            DKWorkHandler.getInstance().post(new PutIndexTask(AnalyticsReporter.getInstance(), (new AnalyticsValue()).put("vehicle_id", id).put("msg", msg).put("connect_id", this.connectId), ResultCodes.connectEventName));
        }

    }
}
