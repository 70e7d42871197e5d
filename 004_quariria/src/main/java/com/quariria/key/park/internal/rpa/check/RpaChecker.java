/*
 * Runs the self check that precedes remote parking: each executeCheck call decodes a vehicle frame
 * into condition flags, then reports at most one outcome through the Callback. Stop conditions
 * (low battery, locked charging plug, driver request 11) go to onStop. Blocking conditions go to
 * onResult with their code and start a main-thread timeout that later calls onStop(10042), and a
 * passed check goes to onResult(0). lastFailCode and lastPassedCode suppress repeats, so the same
 * code on consecutive frames is reported once.
 */
package com.quariria.key.park.internal.rpa.check;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quariria.key.business.InitBusiness;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.park.internal.rpa.status.RpaVehicleStatus;
import com.quariria.key.park.internal.rpa.status.RpaVehicleStatusParser;
import com.quariria.key.util.SystemUtil;

import java.util.ArrayList;
import java.util.List;

public class RpaChecker {
    private static final int MSG_SELF_CHECK_TIME_OUT = 1005;
    /**
     * 自检触发失败，2分钟后解除自检失败提示
     */
    private static final long TWO_MINUTE_TIMEOUT = 122 * 1000;
    /**
     * 32000 ms for fail codes outside the two-minute list; the two-minute value is really 122000
     * ms.
     */
    private static final long NORMAL_TIMEOUT = (8 + 12 + 12) * 1000;
    /**
     * Holds the negation of "P gear, EPB status 1 and APA request not 3", so true means that
     * combination is missing; it yields fail code 10005.
     */
    private boolean gearPAndEpbApplied = false;
    private boolean doorNotClose = false;
    private boolean trunkNotClose = false;
    private boolean rangeAtLeastThreeMetre = false;
    private boolean mobileRangeToClose = false;
    private boolean mobileRangeToFar = false;
    private boolean chargPlugLocked = false;
    private boolean selfCheckPassed = false;
    /**
     * Three bits from byte 7 (bits 6-4); the range checks act only when it equals 2.
     */
    private int apaStatus = 0;
    /**
     * Low five bits of byte 9: 11 gives stop code 10006 and suppresses the range and plug results,
     * and 8 feeds the three-metre check.
     */
    private int apaDriverRequest = 0;
    private Handler handler;
    private Callback checkCallback;

    private Handler getHandler() {
        if (handler == null) {
            // Built lazily on the main looper, so the timeout always fires on the main thread
            // whatever thread scheduled it.
            handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    if (msg.what == MSG_SELF_CHECK_TIME_OUT) {
                        checkCallback.onStop(10042);
                    }
                    return false;
                }
            });
        }
        return handler;
    }

    public void reset() {
        removeSelfCheckTimeOut();
    }

    /**
     * 自检启动后开始计时
     */
    private void startSelfCheckTimeOut(long timeOutPeriod) {
        LogUtils.i(this, "开始了自检失败的超时，超时时间为：" + timeOutPeriod);
        // Removing first keeps at most one pending timeout, so a new fail code restarts the
        // countdown instead of adding a second one.
        removeSelfCheckTimeOut();
        getHandler().sendEmptyMessageDelayed(MSG_SELF_CHECK_TIME_OUT, timeOutPeriod);
    }

    /**
     * 移除自检超时
     */
    private void removeSelfCheckTimeOut() {
        if (getHandler().hasMessages(MSG_SELF_CHECK_TIME_OUT)) {
            LogUtils.i(this, "移除了自检失败的超时");
            getHandler().removeMessages(MSG_SELF_CHECK_TIME_OUT);
        }
    }

    /**
     * 判断自检失败是否需要2分钟超时
     */
    private boolean needMinuteTwoMinFailed(int errorCode) {
        // These codes get the 122 s timeout; every other fail code gets 32 s.
        switch (errorCode) {
            case 10007:
            case 10008:
            case 10009:
            case 10010:
            case 10011:
            case 10036:
                return true;
            default:
                return false;
        }
    }


    /**
     * 执行自检
     */
    public void executeCheck(RpaVehicleStatus vehicleStatus, byte[] vehicleinfo, Callback callback) {
        this.checkCallback = callback;
        parseVehicleInfo(vehicleStatus, vehicleinfo);
        processResult();
    }

    private void parseApaStatus(byte[] vehicleStatusMsg) {
        apaStatus = vehicleStatusMsg[7] >> 4 & 0x7;
    }

    private void parseGearPAndEpb(RpaVehicleStatus vehicleStatus) {
        gearPAndEpbApplied = !(vehicleStatus.isPGear() &&
                vehicleStatus.epbSysStatus == 1 &&
                vehicleStatus.PAS_APADrvReq != 3);
    }

    /* 车门状态是否打开*/
    public void parseAllDoorStatus(byte[] vehicleStausMsg) {
        // Bits 5-2 of byte 1 are the four door bits, the same layout ParseVehicleStatus reads; any
        // set bit means a door is open, and bit 0 is the trunk.
        boolean isAllCloseDoor = ((vehicleStausMsg[1] >> 2) & 0xf) != 0x0;
        doorNotClose = isAllCloseDoor;
        boolean isTrunkOepn = (vehicleStausMsg[1] & 0x1) == 1;
        trunkNotClose = isTrunkOepn;
    }

    /**
     * 解析手机离车辆的距离
     */
    private void parseMobileRange(byte[] vehicleStatusMsg) {
        rangeAtLeastThreeMetre = (apaDriverRequest == 8)
                && apaStatus == 2
                ? true : false;
        // Bits 7-6 of byte 0: 1 means too close (10010) and 3 too far (10011); 0 and 2 raise
        // neither.
        int currentRange = (vehicleStatusMsg[0] >> 6) & 0x3;
        mobileRangeToClose = currentRange == 1
                && apaStatus == 2
                && apaDriverRequest != 11;
        mobileRangeToFar = currentRange == 3
                && apaStatus == 2
                && apaDriverRequest != 11;
    }

    private void parseChargingPlugStatus(byte[] vehicleStatusMsg) {
        // Low two bits of byte 3 equal to 1 give stop code 10013, unless the driver request is 11.
        chargPlugLocked = ((vehicleStatusMsg[3] & 0x3) == 0x1
                && apaDriverRequest != 11);
    }

    private void parseVehicleInfo(RpaVehicleStatus vehicleStatus, byte[] vehicleInfo) {
        // This and parseApaStatus must run before the range and plug parsers, which read both
        // values; the frame needs at least ten bytes.
        apaDriverRequest = vehicleInfo[9] & 0x1F;
        parseApaStatus(vehicleInfo);
        parseGearPAndEpb(vehicleStatus);
        parseAllDoorStatus(vehicleInfo);
        parseMobileRange(vehicleInfo);
        parseChargingPlugStatus(vehicleInfo);
        selfCheckPassed = isParkCheckPassed(vehicleInfo);
    }

    /**
     * -1 means nothing recorded; these persist across calls and reset() leaves them as they are,
     * so an already reported code stays suppressed.
     */
    private int lastFailCode = -1;
    private int lastPassedCode = -1;

    private void processResult() {
        int errorCode;
        errorCode = getStopErrorCode();
        // Stop codes win over everything else; a repeated stop code reaches the return below
        // without a second callback.
        if (errorCode != -1 && errorCode != lastFailCode) {
            LogUtils.i(this, "receive check stop exception, the error code is " + errorCode);
            lastFailCode = errorCode;
            checkCallback.onStop(lastFailCode);
            return;
        }
        // Request 11 maps to 10006, but it is only sent while no stop code is active.
        if (errorCode == -1 && apaDriverRequest == 11)
            errorCode = 10006;
        if (errorCode != -1 && errorCode != lastFailCode) {
            LogUtils.i(this, "receive check stop exception, the error code is " + errorCode);
            lastFailCode = errorCode;
            checkCallback.onStop(lastFailCode);
            return;
        }
        if (errorCode != -1) {
            return;
        }

        errorCode = getFailErrorCode();
        // No fail condition now, so forgetting the old code lets it be reported again if it comes
        // back.
        if (errorCode == -1) {
            lastFailCode = -1;
        }
        if (errorCode != -1 && errorCode != lastFailCode) {
            lastPassedCode = -1;
            lastFailCode = errorCode;
            LogUtils.i(this, "receive check fail exception, the error code is " + errorCode);
            // Example: an open door gives 10007 and a 122000 ms countdown, while 10005 alone gives
            // 32000 ms.
            startSelfCheckTimeOut(needMinuteTwoMinFailed(lastFailCode) ? TWO_MINUTE_TIMEOUT : NORMAL_TIMEOUT);
            checkCallback.onResult(lastFailCode);
            return;
        }

        // The same fail code is still active, so stay silent and leave the running timeout alone,
        // letting it reach onStop(10042).
        if (lastFailCode != -1) {
            return;
        }
        // Every condition is clear, so the pending timeout is cancelled before any pass is
        // reported.
        removeSelfCheckTimeOut();

        errorCode = selfCheckPassed ? 0 : -1;
        if (errorCode == -1) {
            lastPassedCode = -1;
        }
        if (errorCode != -1 && errorCode != lastPassedCode) {
            lastPassedCode = errorCode;
            LogUtils.i(this, "===自检成功===");
            checkCallback.onResult(lastPassedCode);
            return;
        }
    }

    private int getStopErrorCode() {
        int stopErrorcode = -1;
        // The battery is checked first, so a value of 10 or less reports 10012 even when the
        // charging plug is also locked.
        if (SystemUtil.getBatteryCapacity(InitBusiness.getContext())
                <= 10) {
            stopErrorcode = 10012;
        } else if (chargPlugLocked) {
            stopErrorcode = 10013;
        }
        return stopErrorcode;
    }

    private int getFailErrorCode() {
        // Codes are added in priority order and only the first is returned; an open door plus a
        // phone too far yields 10007.
        List<Integer> errorCodeBox = new ArrayList<Integer>(1);
        if (doorNotClose) {
            errorCodeBox.add(10007);
        }
        if (trunkNotClose) {
            errorCodeBox.add(10008);
        }
        if (mobileRangeToClose) {
            errorCodeBox.add(10010);
        }
        if (mobileRangeToFar) {
            errorCodeBox.add(10011);
        }
        if (rangeAtLeastThreeMetre) {
            errorCodeBox.add(10009);
        }
        if (gearPAndEpbApplied) {
            errorCodeBox.add(10005);
        }
        int errorCode = -1;
        if (errorCodeBox.isEmpty() == false) {
            errorCode = errorCodeBox.get(0);
        }
        return errorCode;
    }

    /**
     * 泊入泊出自检是否通过
     * 遥控泊车使能且泊车请求为自检成功时通过，否则自检失败
     *
     * @param bodyInfo 车辆广播信息
     */
    public boolean isParkCheckPassed(byte[] bodyInfo) {
        RpaVehicleStatus vehicleStatus = RpaVehicleStatusParser.getVehicleStatus(bodyInfo);
        // Passes only with remote parking enabled (1) and APA driver request 9.
        if (vehicleStatus.remoteParkingEnable == 1 && vehicleStatus.PAS_APADrvReq == 9) {
            return true;
        }
        return false;
    }

    /**
     * onStop receives stop codes and the timeout code 10042; onResult receives fail codes, and 0
     * for a passed check.
     */
    public interface Callback {
        void onStop(int errorCode);

        void onResult(int errorCode);
    }
}
