/*
 * Judges raw vehicle status frames and reports stop, fail and pass codes through a Callback.
 * executeCheck first decodes the frame into flags held in fields, then processResult ranks them:
 * stop codes first, then request value 11, then fail codes, then the pass state. lastFailCode and
 * lastPassedCode remember what was last reported, so an unchanged frame triggers no callback. Each
 * newly reported fail code arms a main-looper timeout that calls onStop(10042), unless reset or a
 * later frame that yields no stop or fail code cancels it.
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

public class RpaChecker {

    private Handler handler;
    private Callback checkCallback ;
    private boolean gearPAndEpbApplied = false ;
    private boolean doorNotClose = false;
    private boolean trunkNotClose = false;
    private boolean rangeAtLeastThreeMetre = false ;
    private boolean mobileRangeToClose = false ;
    private boolean mobileRangeToFar = false ;
    private boolean chargPlugLocked = false;
    private boolean selfCheckPassed = false ;
    private int apaStatus = 0 ;
    private int apaDriverRequest = 0;
    private static final int MSG_SELF_CHECK_TIME_OUT = 1005;
    private static final long NORMAL_TIMEOUT = 32 * 1000L;
    private static final long TWO_MINUTE_TIMEOUT = 122 * 1000L;




    /**
     * Created lazily on the main looper, so the timeout fires on the main thread and calls onStop
     * on the callback from the latest executeCheck.
     */
    private android.os.Handler getHandler() {
        if (handler == null) {
            handler = new android.os.Handler(Looper.getMainLooper(), new android.os.Handler.Callback() {
                @Override
                public boolean handleMessage(android.os.Message message) {
                    if (message.what == MSG_SELF_CHECK_TIME_OUT) {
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

    private void startSelfCheckTimeOut(long timeMillis) {
        LogUtils.i(this , "开始了自检失败的超时，超时时间为："+ String.valueOf(timeMillis));
        removeSelfCheckTimeOut();
        getHandler().sendEmptyMessageDelayed(MSG_SELF_CHECK_TIME_OUT, timeMillis);
    }

    private void removeSelfCheckTimeOut() {
        if (getHandler().hasMessages(MSG_SELF_CHECK_TIME_OUT)) {
            LogUtils.i(this , "移除了自检失败的超时");
            getHandler().removeMessages(MSG_SELF_CHECK_TIME_OUT);
        }
    }

    /**
     * Fail codes listed here get the 122-second timeout instead of the 32-second one.
     */
    private boolean needMinuteTwoMinFailed(int code) {

        if (code == 10008 ||
                code == 10007 ||
                code == 10009 ||
                code == 10010 ||
                code == 10011 ||
                code == 10036) {

            return true;
        }

        return false;
    }

    /**
     * b must hold at least ten bytes, since the parsers read up to b[9].
     */
    public void executeCheck(byte[] b, Callback checkCallback) {
        this.checkCallback = checkCallback;
        parseVehicleInfo(b);
        processResult();
    }

    private void parseApaStatus(byte[] b) {
        // Bits 4 to 6 of b[7], e.g. b[7]=0x25 gives (0x25>>4)&0x07 = 2; the mask also drops the
        // sign bits added by byte promotion.
        apaStatus = (b[7] >> 4) & 0x07;
    }

    private void parseGearPAndEpb(byte[] b) {
        // Reads the same five bits of b[9] as apaDriverRequest, so this flag is true exactly when
        // that request value is 3.
        int tmpGear = b[9] & 0x1F;
        gearPAndEpbApplied = (tmpGear == 3) ? true : false;
    }


    public void parseAllDoorStatus(byte[] b) {
        // Any of bits 2 to 5 of b[1] set counts as a door not closed; bit 0 is the trunk.
        int tmpDoorStatus = (b[1] >> 2) & 0x0F;
        doorNotClose = (tmpDoorStatus != 0) ? true : false;
        int trunkStatus = (b[1]) & 0x01;
        trunkNotClose = (trunkStatus == 1) ? true : false;
    }

    private void parseMobileRange(byte[] b) {
        // Uses only values set earlier in parseVehicleInfo, so apaDriverRequest and apaStatus must
        // be parsed first. The top two bits of b[0] give a rough range: 1 flags too close and 3
        // too far, but only while apaStatus is 2 and the request is not 11.
        rangeAtLeastThreeMetre = apaDriverRequest == 8 && apaStatus == 2;
        int tmpMobileRangeRough = (b[0] >> 6) & 0x03;
        mobileRangeToClose = tmpMobileRangeRough == 1 && apaStatus == 2 && apaDriverRequest != 11;
        mobileRangeToFar = tmpMobileRangeRough == 3 && apaStatus == 2 && apaDriverRequest != 11;
    }

    private void parseChargingPlugStatus(byte[] b) {
        // The low two bits of b[3] equal to 1 count as locked; this is ignored while the request
        // is 11.
        chargPlugLocked = (b[3] & 0x03) == 1 && apaDriverRequest != 11 ;
    }

    private void parseVehicleInfo(byte[] b) {
        apaDriverRequest = b[9] & 0x1F;
        parseApaStatus(b);
        parseGearPAndEpb(b);
        parseAllDoorStatus(b);
        parseMobileRange(b);
        parseChargingPlugStatus(b);
        selfCheckPassed = isParkCheckPassed(b);
    }

    private int lastFailCode = -1;
    private int lastPassedCode = -1;
    private void processResult() {

        // A new stop code is reported once and stored in lastFailCode; a repeat of it falls
        // through.
        int stopCode = getStopErrorCode();
        if ( stopCode  != -1 && stopCode != lastFailCode){
            LogUtils.i(this, "receive check stop exception, the error code is " + stopCode);
            lastFailCode = stopCode;
            this.checkCallback.onStop(lastFailCode);
            return ;
        }
        // Request 11 replaces a repeated stop code, so it is still reported, e.g. after
        // onStop(10012) a frame with low battery and request 11 gives onStop(10006).
        if( apaDriverRequest == 11 ){
            stopCode = 10006;
        }
        if ( stopCode  != -1 && stopCode != lastFailCode){
            LogUtils.i(this, "receive check stop exception, the error code is " + stopCode);
            lastFailCode = stopCode;
            this.checkCallback.onStop(lastFailCode);
            return ;
        }
        // An unchanged stop code ends here silently, and fail and pass checks are skipped.
        if ( stopCode != -1 ){
            return ;
        }

        int failCode = getFailErrorCode();
        // With no fail code, lastFailCode is cleared, which also forgets an earlier stop code so
        // it can be reported again.
        if (failCode == -1){
            lastFailCode = -1 ;
        }
        if (failCode != -1 && failCode != lastFailCode){
            lastPassedCode = -1;
            lastFailCode = failCode;
            LogUtils.i(this, "receive check fail exception, the error code is " + failCode);
            // Switching from one fail code to another rearms the timeout, e.g. 10007 then 10009; a
            // repeated fail code returns below and leaves the running timer alone.
            long timeout = needMinuteTwoMinFailed(lastFailCode) ? TWO_MINUTE_TIMEOUT : NORMAL_TIMEOUT;
            startSelfCheckTimeOut(timeout);
            this.checkCallback.onResult(lastFailCode);
            return;
        }
        if (lastFailCode != -1){
            return ;
        }

        // Reached only with no stop and no fail code, so the pending fail timeout is cancelled.
        removeSelfCheckTimeOut();

        int passedCode = selfCheckPassed ? 0 : -1 ;
        if (passedCode == -1){
            lastPassedCode = -1 ;
        }

        // A pass is reported as 0 once; lastPassedCode is cleared on a new fail or a frame that
        // does not pass, so a later pass is reported again.
        if (passedCode != -1 && passedCode != lastPassedCode){
            lastPassedCode = passedCode ;
            LogUtils.i(this, "===自检成功===");
            this.checkCallback.onResult(lastPassedCode);
            return;
        }

    }


    /**
     * 当前收到的停止异常的错误代码，如果没有则返回-1
     */
    private int getStopErrorCode() {
        // Only the first match is returned: a SystemUtil battery value at or below 10, then the
        // charge plug, then the gear flag.
        if (SystemUtil.getBatteryCapacity(InitBusiness.getContext()) <= 10){
            return 10012;
        } else if (chargPlugLocked) {
            return 10013;
        } else if(gearPAndEpbApplied){
            return 10005;
        }
        return -1;
    }

    /**
     * 当前收到的清楚异常的错误代码，如果没有则返回-1
     */
    private int getFailErrorCode() {
        new ArrayList<>(1);
        // The first true flag in this order wins, so a door not closed hides a far range.
        if (doorNotClose) {
            return 10007;
        } else if (trunkNotClose) {
            return 10008;
        } else if (mobileRangeToClose) {
            return 10010;
        } else if (mobileRangeToFar) {
            return 10011;
        } else if (rangeAtLeastThreeMetre) {
            return 10009;
        }
        return -1;
    }

    public boolean isParkCheckPassed(byte[] b) {
        RpaVehicleStatus status = RpaVehicleStatusParser.getVehicleStatus(b);
        // Passing needs remoteParkingEnable 1 and PAS_APADrvReq 9 in the status that
        // RpaVehicleStatusParser reads from the same frame.
        if (status.remoteParkingEnable == 1 && status.PAS_APADrvReq == 9) {
            return true;
        }
        return false;
    }

    /**
     * onResult receives fail codes, or 0 for a pass; onStop receives stop codes, and 10042 when
     * the timeout fires.
     */
    public interface Callback{

        void onResult(int resultCode);
        void onStop(int stopCode);

    }


}
