/*
 * Turns vehicle status frames into park-in completion events and a later list of vehicle warnings.
 * processComplete stores the latest frame and callback on each call. When a frame reports
 * completion, it notifies completion at once and arms a one-shot 10-second timer. The warnings
 * then go out either when a frame shows the key status as off, which also cancels the timer, or
 * when the timer fires, using the last frame seen. getWarnings adds one warning for each item the
 * frame reports as open, unlocked or not powered off.
 */
package com.quariria.key.park.internal.rpa.parkin.complete;

import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.park.internal.rpa.business.exception.QuaririaParkInWarning;
import com.quariria.key.park.internal.rpa.business.exception.QuaririaParkInWarningCode;
import com.quariria.key.park.internal.rpa.business.receiver.parser.ParseVehicleStatus;
import com.quariria.key.park.internal.rpa.parkin.complete.callback.RpaParkingInCompleteCallback;
import com.quariria.key.park.internal.rpa.status.RpaVehicleStatus;
import com.quariria.key.park.internal.rpa.status.RpaVehicleStatusParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * RPA泊入完成
 */
public class RpaParkingInComplete {
    /**
     * Replaced on every processComplete call; the timer thread reads it when the timeout fires, so
     * warnings go to the most recent callback.
     */
    private RpaParkingInCompleteCallback completeCallback;
    /**
     * Non-null only while the warning timeout is pending; the null check in startTimeOutTimer
     * keeps repeated completion frames from arming a second timer.
     */
    private Timer mTimer;
    /**
     * Holds the newest frame rather than the one that first signalled completion, so a timeout
     * reports warnings against the latest vehicle state.
     */
    private byte[] lastVehicleInfo;

    private void startTimeOutTimer() {
        if (mTimer == null) {
            LogUtils.i(this, "enter start parking in complete time out");
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    onReceiveTimeOut();
                }
            }, 10000L);
        }
    }

    private void onReceiveTimeOut() {
        LogUtils.i(this, "enter receive parking in complete time out");
        if (completeCallback != null) {
            completeCallback.onParkInCompleteWarning(getWarnings(lastVehicleInfo));
        }
        // Clearing the reference after the timeout lets a later completion frame arm a fresh
        // timer.
        mTimer = null;
    }

    private void removeTimeOut() {
        LogUtils.i(this, "enter remove parking in complete time out");
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * 处理泊入完成
     *
     * @param data     车辆数据
     * @param callback 回调
     */
    public void processComplete(byte[] data, RpaParkingInCompleteCallback callback) {
        this.completeCallback = callback;
        lastVehicleInfo = data;
        RpaVehicleStatus status = RpaVehicleStatusParser.getVehicleStatus(data);
        boolean isParkIn = status.apaActFuncInd == 0x05 || status.apaActFuncInd == 0x06;
        boolean isComplete = status.apaStatus == 0x04;
        boolean isPowerOff = status.bcmKeyStatus == 0x00;
        // Both checks can hold on one frame: apaStatus 0x04 with bcmKeyStatus 0x00 first reports
        // completion and arms the timer, then cancels it and sends the warnings right away, so
        // warnings go out once rather than twice.
        if (isComplete) {
            callback.onParkInComplete();
            startTimeOutTimer();
        }
        if (isPowerOff) {
            LogUtils.i(this, "enter parking in power off");
            removeTimeOut();
            callback.onParkInCompleteWarning(getWarnings(data));
        }
    }

    /**
     * The list is empty when every check passes, and the warnings always appear in this fixed
     * order; the capacity of 1 is only an initial size.
     */
    private List<QuaririaParkInWarning> getWarnings(byte[] data) {
        ParseVehicleStatus statusParse = new ParseVehicleStatus(data);
        List<QuaririaParkInWarning> warnings = new ArrayList<>(1);
        if (!statusParse.isPowerClosed()) {
            warnings.add(new QuaririaParkInWarning(QuaririaParkInWarningCode.QUARIRIA_PARK_IN_WARNING_POWER_NOT_OFF));
        }
        if (!statusParse.isDoorClosed()) {
            warnings.add(new QuaririaParkInWarning(QuaririaParkInWarningCode.QUARIRIA_PARK_IN_WARNING_DOOR_UNCLOSED));
        }
        if (!statusParse.isTrunkClosed()) {
            warnings.add(new QuaririaParkInWarning(QuaririaParkInWarningCode.QUARIRIA_PARK_IN_WARNING_TRUNK_UNLOCK));
        }
        if (!statusParse.isHoodClosed()) {
            warnings.add(new QuaririaParkInWarning(QuaririaParkInWarningCode.QUARIRIA_PARK_IN_WARNING_HOOD_UNCLOSED));
        }
        if (!statusParse.isDoorLocked()) {
            warnings.add(new QuaririaParkInWarning(QuaririaParkInWarningCode.QUARIRIA_PARK_IN_WARNING_DOOR_UNLOCK));
        }
        if (!statusParse.isWindowClosed()) {
            warnings.add(new QuaririaParkInWarning(QuaririaParkInWarningCode.QUARIRIA_PARK_IN_WARNING_WINDOW_UNCLOSED));
        }
        if (!statusParse.isSunroofClosed()) {
            warnings.add(new QuaririaParkInWarning(QuaririaParkInWarningCode.QUARIRIA_PARK_IN_WARNING_SUNROOF_UNCLOSED));
        }
        return warnings;
    }
}
