/*
 * A base for analytics reporting that keeps a per-connection id and a chain of millisecond
 * timestamps for the stages of a vehicle connection. Each start method stamps the clock. Each get
 * method stamps its own stage field and returns the gap since the previous stage's stamp, so the
 * methods must be called in stage order for the results to mean anything. The process methods log
 * a duration and pass it, with the vehicle id and connect id, to AnalyticsHelper's singleton as an
 * event. This ties the class to that one subclass.
 */
package com.quariria.key.components.dependence.analytics.helper;

import com.quariria.ares.AnalyticsValue;
import com.quariria.key.components.implementation.ares.AnalysisEvent;
import com.quariria.key.components.implementation.log.LogUtils;

import java.util.UUID;

public abstract class BaseAnalyticsHelper {
    public final static String SPLIT = ",";
    public final static String TAG_SHOWN = "TimeShown";
    public final static String TAG_COLLECT = "TimeCollect";

    /**
     * Replaced with a fresh random UUID by startConnectVehicle or startEnableVehicle. Events sent
     * before either runs carry the initial value.
     */
    private String connectId = "";

    private void setConnectId(String connectId) {
        this.connectId = connectId;
    }

    public String getConnectId() {
        return connectId;
    }

    public abstract void addSessionExecuteEvent(String event_id, AnalyticsValue value);
    public abstract void addSessionExecuteEvent(String event_id, String vin, String state, String errorCode, String msg);
    public abstract void addExecuteEvent(String event_id, AnalyticsValue value);

    private long timeStartScan;//扫描开始时间
    private long timeScanSuccess;//扫描成功时间
    long timeBleConnected;//连接成功时间
    long timeBonded;//读取设备配对信息成功时间
    long mtuTime;//补发通知和mtu设置成功时间
    long timeExchange;//交换信息成功时间

    public void startConnectVehicle() {
        setConnectId(UUID.randomUUID().toString());
    }

    public void startScan() {
        timeStartScan = System.currentTimeMillis();
    }

    /**
     * Example: startScan at 1000 and getScanTime at 1300 returns 300 and stores 1300. A following
     * getConnectTime at 1800 then returns 500. If a predecessor never ran, its field is still 0
     * and the result is the whole current epoch time.
     */
    public long getScanTime() {
        timeScanSuccess = System.currentTimeMillis();

        return timeScanSuccess - timeStartScan;
    }

    public long getConnectTime() {
        timeBleConnected = System.currentTimeMillis();

        return timeBleConnected - timeScanSuccess;
    }

    public long getReadBondStateUsedTime() {
        timeBonded = System.currentTimeMillis();

        return timeBonded - timeBleConnected;
    }

    public long getNotifyAndMtuUsedTime() {
        mtuTime = System.currentTimeMillis();

        return mtuTime - timeBonded;
    }

    public long getExchangeInfoUsedTime() {
        timeExchange = System.currentTimeMillis();

        return timeExchange - mtuTime;
    }

    private long startRtcTime;//RTC开始时间
    private long timeRtcSuccess;//RTC结束时间

    public void startRtc() {
        startRtcTime = System.currentTimeMillis();
    }

    public long getRtcTimes() {
        timeRtcSuccess = System.currentTimeMillis();

        return timeRtcSuccess - startRtcTime;
    }

    private long startAuth;//认证开始时间
    private long timeAuth;//认证成功时间

    public void startAuth() {
        startAuth = System.currentTimeMillis();
    }

    public long getAuthUsedTime() {
        timeAuth = System.currentTimeMillis();

        return timeAuth - startAuth;
    }

    private long startSession;//建立会话开始时间
    private long timeSession;//建立会话成功时间

    public void startSession() {
        startSession = System.currentTimeMillis();
    }

    /**
     * The gap is measured from timeAuth, the stamp left by getAuthUsedTime, so that method must
     * run first.
     */
    public long getSessionUsedTime() {
        timeSession = System.currentTimeMillis();

        return timeSession - timeAuth;
    }

    private long startAdvertise;//开始发广播时间
    private long advertiserTime;//收到广播回调成功的时间
    private long timePersonal;//归属权凭证校验成功的时间

    public void startAdvertise() {
        startAdvertise = System.currentTimeMillis();
    }

    public long getAdvertiseTime() {
        advertiserTime = System.currentTimeMillis();

        return advertiserTime - startAdvertise;
    }

    /**
     * Measured from the stamp getAdvertiseTime stored. This method also stores the stamp that
     * processCalibrateUsedTime measures from.
     */
    public long getPersonalUsedTime() {
        timePersonal = System.currentTimeMillis();

        return timePersonal - advertiserTime;
    }

    public void processCalibrateUsedTime(String vin) {
        long timeCalibrate = System.currentTimeMillis();

        long useTime = timeCalibrate - timePersonal;
        LogUtils.i(TAG_SHOWN, vin + "-->" + "登录信息耗时：" + useTime + "毫秒");
        collectFormatLog(vin, "登录信息耗时", useTime);
    }

    public void processVehicleConnectUsedTime(String vin) {
        // Total time since startScan, independent of the intermediate stage stamps.
        long useTime = System.currentTimeMillis() - timeStartScan;
        LogUtils.i(TAG_SHOWN, vin + "-->" + "车辆连接总耗时：" + useTime + "毫秒");
        collectFormatLog(vin, "车辆连接总耗时", useTime);
        AnalyticsHelper.getInstance().addExecuteEvent(AnalysisEvent.EVENT_ID_TIME, new AnalyticsValue().put("vehicle_id", vin).put("msg", "vehicle connect success").put("connect_id", getConnectId()));
    }

    public void startEnableVehicle() {
        setConnectId(UUID.randomUUID().toString());
    }

    /**
     * Builds a comma-joined record such as "V1,desc,250". vin must not be null, because concat is
     * called on it.
     */
    private void collectFormatLog(String vin, String desc, long time) {
        String content = vin.concat(BaseAnalyticsHelper.SPLIT).concat(desc).concat(BaseAnalyticsHelper.SPLIT).concat((time + ""));
        LogUtils.i(TAG_COLLECT, content);
        AnalyticsHelper.getInstance().addExecuteEvent(AnalysisEvent.EVENT_ID_TIME, new AnalyticsValue().put("vehicle_id", vin).put("msg", content).put("connect_id", getConnectId()));
    }
}
