/*
 * Runs the remote-parking self-check for each status frame: executeCheck stores the callback and
 * decodes flags from fixed bits of the frame, then processResult picks at most one code to report.
 * Stop codes go to onStop, and warning codes and success (0) go to onResult. lastFailCode and
 * lastPassedCode make sure a code is reported only when it differs from the previous frame's. A
 * new warning arms a main-thread timeout that calls onStop(10042), unless a later frame reaches
 * the success branch or reset() runs first.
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

/**
 * 块描述: RPA自检
 */
public class RpaChecker {

    /*** 自检Data***/
        // 档位为P并且EPB拉起
        private boolean gearPAndEpbApplied  = false;
        // 车门未关闭
        private boolean doorNotClose        = false;
        // 后备箱未关闭
        private boolean trunkNotClose       = false;
        // 手机距离车辆至少3米
        private boolean rangeAtLeastThreeMetre  = false;
        // 手机距离车辆太近
        private boolean mobileRangeToClose      = false;
        // 手机距离车辆太远
        private boolean mobileRangeToFar        = false;
        // 充电枪锁
        private boolean chargPlugLocked         = false;
        //自检通过
        private boolean selfCheckPassed = false;
        private int apaStatus = 0;
        private int apaDriverRequest = 0;

    // check Callback
    private Callback checkCallback;

    private static final int MSG_SELF_CHECK_TIME_OUT = 1005;
    /**
     * Both timeouts are in milliseconds: 32 s and 122 s.
     */
    private static final long NORMAL_TIMEOUT = 32 * 1000;
    private static final long TWO_MINUTE_TIMEOUT = 122 * 1000;
    private Handler handler;

    private Handler getHandler() {
        if (handler == null) {
            // The handler is created lazily on the main looper, so the timeout callback runs on
            // the main thread. Returning false leaves the message marked as not handled.
            handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    if (msg.what == MSG_SELF_CHECK_TIME_OUT) {
                        // 自检超时
                        checkCallback.onStop(10042);
                    }
                    return false;
                }
            });
        }
        return handler;
    }

    public void reset(){
        removeSelfCheckTimeOut();
    }

    // 开启超时
    private void startSelfCheckTimeOut(long timeOutMs) {
        LogUtils.i(this, "开始了自检失败的超时，超时时间为：" + timeOutMs);
        // Removing any pending timeout first keeps at most one armed, so a new warning restarts
        // the countdown instead of queuing a second one.
        removeSelfCheckTimeOut();
        getHandler().sendEmptyMessageDelayed(MSG_SELF_CHECK_TIME_OUT, timeOutMs);
    }

    // remove 超时
    private void removeSelfCheckTimeOut() {
        if (getHandler().hasMessages(MSG_SELF_CHECK_TIME_OUT)) {
            LogUtils.i(this, "移除了自检失败的超时");
            getHandler().removeMessages(MSG_SELF_CHECK_TIME_OUT);
        }
    }

    /**
     * Every code that getFailErrorCode returns is in this list, so a warning raised there arms the
     * 122 s timeout.
     */
    private boolean needMinuteTwoMinFailed(int exceptionCode) {
        return exceptionCode == 10008
                || exceptionCode == 10007
                || exceptionCode == 10009
                || exceptionCode == 10010
                || exceptionCode == 10011
                || exceptionCode == 10036;
    }

    //自检
    //vehicleInfo =>车辆的自检信息
    public void executeCheck(byte[] vehicleInfo, Callback callback) {
        // set check callback
        checkCallback = callback;

        // Parsing must finish before processResult, which reads only the fields set here. The
        // frame needs at least 10 bytes, because index 9 is read.
        parseVehicleInfo(vehicleInfo);

        processResult();

    }

    private void parseApaStatus(byte[] vehicleInfo) {
        // Takes bits 6-4 of byte 7, giving a range of 0 to 7.
        apaStatus = vehicleInfo[7] >> 4 & 0b00000111;
    }


    // 解析档位与EPB的状态
    private void parseGearPAndEpb(byte[] vehicleInfo) {
        // Reads the same low five bits of byte 9 as apaDriverRequest, so this flag is true exactly
        // when that value equals 3.
        gearPAndEpbApplied = (vehicleInfo[9] & 0b00011111) == 3;
    }


    // 解析车门和后备箱是否关闭
    public void parseAllDoorStatus(byte[] vehicleInfo) {
        // Bits 5-2 of byte 1 are the four door bits, so any open door makes this nibble nonzero.
        // Bit 0 is the trunk.
        doorNotClose = (vehicleInfo[1] >> 2 & 0b00001111)!=0;
        trunkNotClose = (vehicleInfo[1] & 0b00000001)==1;
    }


    // 手机和车的距离,当前距离(rangeAtLeastThreeMetre/mobileRangeToClose/mobileRangeToFar)
    private void parseMobileRange(byte[] vehicleInfo) {
           // Depends on apaDriverRequest and apaStatus, which parseVehicleInfo sets before calling
           // this method.
           rangeAtLeastThreeMetre = apaDriverRequest == 8 && apaStatus == 2;

        // Takes the top two bits of byte 0: 1 means too close and 3 means too far, while 0 and 2
        // set neither flag.
        int mobileRange = vehicleInfo[0] >> 6 & 0b00000011;
        mobileRangeToClose = mobileRange == 1 && apaStatus == 2 && apaDriverRequest != 11;
        mobileRangeToFar = mobileRange == 3 && apaStatus == 2 && apaDriverRequest != 11;
    }

    // 充电枪锁
    // 0x1: 充电枪锁了
    private void parseChargingPlugStatus(byte[] vehicleInfo) {
        int chargingPlugStatus = vehicleInfo[3] & 0b00000011;
        // Like the range warnings, this flag is suppressed while the driver request equals 11.
        chargPlugLocked = chargingPlugStatus == 1 && apaDriverRequest != 11;
    }


    /***
     * 解析所有的自检信息
     * @param vehicleInfo 自检信息
     */
    private void parseVehicleInfo(byte[] vehicleInfo) {

        //驾驶员下达的控制请求
        apaDriverRequest = vehicleInfo[9] & 0b00011111;

        // parse原始数据
        parseApaStatus(vehicleInfo);
        // 档位P/EPB
        parseGearPAndEpb(vehicleInfo);

        //车门信息
        parseAllDoorStatus(vehicleInfo);

        parseMobileRange(vehicleInfo);

        // 充电枪
        parseChargingPlugStatus(vehicleInfo);

        selfCheckPassed = isParkCheckPassed(vehicleInfo);

    }

    // last fail code
    private int lastFailCode = -1;
    private int lastPassedCode = -1;

    /**
     * 处理RPA自检结果
     */
    private void processResult() {

        // 先判断停止类错误：10012剩余电量、10013充电枪锁、10005档位
        int canParkErrorCode = getStopErrorCode();
        // A stop code is reported once. While the same code repeats, the later checks fall through
        // to the return below and nothing is sent.
        if (canParkErrorCode != -1 && canParkErrorCode != lastFailCode) {
            LogUtils.i(this, "receive check stop exception, the error code is " + canParkErrorCode);
            lastFailCode = canParkErrorCode;
            checkCallback.onStop(lastFailCode);
            return;
        }

        // Driver request 11 maps to 10006. This applies only when no stop code is present.
        if(canParkErrorCode == -1 && apaDriverRequest == 11){
            // Example: with no stop condition and a driver request of 11, the code becomes 10006
            // and is reported once through onStop.
            canParkErrorCode = 10006;
        }
        if (canParkErrorCode != -1 && canParkErrorCode != lastFailCode) {
            LogUtils.i(this, "receive check stop exception, the error code is " + canParkErrorCode);
            lastFailCode = canParkErrorCode;
            checkCallback.onStop(lastFailCode);
            return;
        }
        // Any stop code, new or repeated, ends processing here, so warnings and success are never
        // evaluated.
        if (canParkErrorCode != -1) {
            return;
        }

        // 再判断自检告警结果
        int parkForFailure = getFailErrorCode();
        // Clearing lastFailCode when no warning is present lets the same warning be reported again
        // if it comes back. This also clears an earlier stop code.
        if (parkForFailure == -1) {
            lastFailCode = -1;
        }
        if (parkForFailure != -1
                && parkForFailure != lastFailCode) {
            // Resetting lastPassedCode makes the next success report 0 again.
            lastPassedCode = -1;
            lastFailCode = parkForFailure;
            LogUtils.i(this, "receive check fail exception, the error code is " + parkForFailure);
            // 开始FAIL超时
            startSelfCheckTimeOut(needMinuteTwoMinFailed(lastFailCode) ? TWO_MINUTE_TIMEOUT : NORMAL_TIMEOUT);
            checkCallback.onResult(lastFailCode);
            return;
        }

        // This is the same warning as in the last frame, so nothing is reported and the armed
        // timeout keeps running.
        if (lastFailCode != -1) {
            return;
        }

        // 告警信息为空且自检通过时，回调自检成功
        removeSelfCheckTimeOut();
        // The timeout was just removed because no stop or warning applies. 0 is reported once per
        // run of passing frames, and a failing frame resets lastPassedCode so the next pass
        // reports again.
        int passForSuccess = selfCheckPassed ? 0 : -1;
        if (passForSuccess == -1) {
            lastPassedCode = -1;
        }
        if (passForSuccess != -1 && passForSuccess != lastPassedCode) {
            lastPassedCode = passForSuccess;
            LogUtils.i(this, "===自检成功===");
            checkCallback.onResult(0);
        }
    }


    // 判断电量、充电枪与档位
    private int getStopErrorCode() {
        // The checks run in this order, so when low battery and a locked plug are both present,
        // only 10012 is returned.
        if (SystemUtil.getBatteryCapacity(InitBusiness.getAppContext()) <= 10) {
            return 10012;
        }
        if (chargPlugLocked) {
            return 10013;
        }
        if (gearPAndEpbApplied) {
            return 10005;
        }
        return -1;
    }

    // 优先级：门 -> 后备箱 -> mobileRangeToClose -> mobileRangeToFar -> rangeAtLeastThreeMetre
    private int getFailErrorCode() {

        List<Integer> errorCodes = new ArrayList<>(1);

        // Returns the first match in priority order: an open door with the phone too close gives
        // 10007, and the range warning shows only after the door closes.
        if (doorNotClose) {
            return 10007;
        }
        if (trunkNotClose) {
            return 10008;
        }
        if (mobileRangeToClose) {
            return 10010;
        }
        if (mobileRangeToFar) {
            return 10011;
        }
        if (rangeAtLeastThreeMetre) {
            return 10009;
        }

        return -1;
    }


    // 远程泊车可用且驾驶员请求为9时，自检通过
    public boolean isParkCheckPassed(byte[] vehicleInfo) {
        RpaVehicleStatus rpaVehicleStatus = RpaVehicleStatusParser.getVehicleStatus(vehicleInfo);
        // Passes only when the parsed status has remoteParkingEnable equal to 1 and PAS_APADrvReq
        // equal to 9.
        return rpaVehicleStatus.remoteParkingEnable == 1 && rpaVehicleStatus.PAS_APADrvReq == 9;
    }

    /**
     * onStop receives the stop codes 10012, 10013, 10005 and 10006 and the timeout code 10042.
     * onResult receives warning codes, or 0 for success.
     */
    public interface Callback {
        void onResult(int resultCode);

        void onStop(int exceptionCode);
    }
}
