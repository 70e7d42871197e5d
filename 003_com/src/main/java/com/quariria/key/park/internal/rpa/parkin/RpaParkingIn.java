/*
 * Runs one remote parking-in session as a state machine driven by raw vehicle status frames. Each
 * frame passed to onReceiveStatus restarts the heartbeat timeout and then goes through a fixed
 * chain of handlers, each acting only when parkingInState is at its own stage: ready detection,
 * revoke, handshake, self-check, guidance, completion, interrupts, press-type config and abnormal
 * stops. App calls (enableParkingIn, setEffectivelyTouching, cancelParking) move the state or send
 * commands through RpaDataSender, and results go back through ParkingInCallback. Ending paths
 * schedule a delayed reset through one shared Timer, which turns off sending, resets the checker
 * and reports onParkInReset.
 */
package com.quariria.key.park.internal.rpa.parkin;

import com.google.gson.Gson;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.park.internal.rpa.base.RpaParkingBase;
import com.quariria.key.park.internal.rpa.business.exception.QuaririaParkInWarning;
import com.quariria.key.park.internal.rpa.check.RpaChecker;
import com.quariria.key.park.internal.rpa.config.QuaririaParkConfig;
import com.quariria.key.park.internal.rpa.constants.ApaAuthStatus;
import com.quariria.key.park.internal.rpa.constants.VcuVehRdyStatus;
import com.quariria.key.park.internal.rpa.interrupt.RecoveryInterrupt;
import com.quariria.key.park.internal.rpa.interrupt.TerminateInterrupt;
import com.quariria.key.park.internal.rpa.interrupt.callback.InterruptCallback;
import com.quariria.key.park.internal.rpa.parkin.callback.ParkingInCallback;
import com.quariria.key.park.internal.rpa.parkin.complete.RpaParkingInComplete;
import com.quariria.key.park.internal.rpa.parkin.complete.callback.RpaParkingInCompleteCallback;
import com.quariria.key.park.internal.rpa.parkin.state.ParkingInState;
import com.quariria.key.park.internal.rpa.sender.RpaDataSender;
import com.quariria.key.park.internal.rpa.status.RpaVehicleStatus;
import com.quariria.key.park.internal.rpa.status.RpaVehicleStatusParser;
import com.quariria.key.tools.ByteTools;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The order of the ParkingInState values matters, because several checks compare getValue() ranges
 * instead of single states.
 */
public class RpaParkingIn extends RpaParkingBase {


    /**
     * Holds the current stage; every change goes through setState so that each transition is
     * logged.
     */
    private ParkingInState parkingInState;
    private final ParkingInCallback parkingCallback;
    private final RpaChecker rpaChecker;
    private final RpaDataSender rpaDataSender;

    /**
     * Judges completion from raw frames and reports through completeCallback, first plain
     * completion and then warnings.
     */
    private final RpaParkingInComplete parkingInComplete;

    /**
     * The two interrupt checkers are consulted only during PARK_IN_GUIDANCE.
     */
    private final RecoveryInterrupt recoveryInterrupt;
    private final TerminateInterrupt terminateInterrupt;

    /**
     * The session starts in PARK_INIT and waits for the vehicle to report that parking in is
     * possible.
     */
    public RpaParkingIn(String vehicleId,ParkingInCallback callback) {
        setState(ParkingInState.PARK_INIT);
        parkingCallback = callback;
        rpaChecker = new RpaChecker();
        rpaDataSender = new RpaDataSender(vehicleId);
        parkingInComplete = new RpaParkingInComplete();
        parkConfig = new QuaririaParkConfig();

        recoveryInterrupt = new RecoveryInterrupt();
        terminateInterrupt = new TerminateInterrupt();
    }

    private void setState(ParkingInState state) {
        LogUtils.i(this,"enter set state, new state is "+state);
        parkingInState = state;
    }

    @Override
    public void onReceiveStatus(byte[] data) {
        // The frame is parsed once here, but self-check and completion receive the raw bytes.
        // Handlers run in sequence, so a state set by an earlier handler lets a later one act on
        // the same frame: a passing handshake moves to self-check and executeCheck runs at once.
        RpaVehicleStatus status = RpaVehicleStatusParser.getVehicleStatus(data);
        LogUtils.i("RpaParkingIn","on parking in receive vehicle info: " + ByteTools.hexBytes2String(data)
                + ", current state is " + parkingInState);

        //更新心跳保活超时时间
        startHeartTimeOut();

        //车辆通知可以泊入
        processVehicleEnableParkingIn(status);

        //车辆撤销泊入
        processVehicleRevokeParkingIn(status);

        //握手结果校验
        processHandShake(status);

        //如果握手成功，执行自检
        processSelfCheck(data);

        //引导状态
        processGuidance(status);

        //泊车完成
        processParkingComplete(data);

        //恢复中断
        processRecInd(status);

        //终止中断
        processTerminate(status);

        //按压类型配置
        processConfig(status);

        //取消、挂档等信号
        processAbnormalSignal(status);
    }

    /**
     * The window covers stages from PARK_IN_STATE_RECEIVED up to, but not including,
     * PARK_IN_COMPLETE, by enum value.
     */
    private void processAbnormalSignal(RpaVehicleStatus status) {
        if (parkingInState.getValue() >= ParkingInState.PARK_IN_STATE_RECEIVED.getValue()
                && parkingInState.getValue() < ParkingInState.PARK_IN_COMPLETE.getValue()){
            // Because || short-circuits, isApaChangedToStopSignal runs, and lastApaStatus updates,
            // only inside the window and when the four simpler conditions are all false.
            if (status.PAS_APADrvReq==11 || status.SBM_Quit==1 || status.apaStatus==0
                    || status.apaStatus == 6 || isApaChangedToStopSignal(status)){
                LogUtils.i("RpaParkingIn","rpa receive power off or apa off, now state is "
                        + parkingInState.getValue()+",\r\nnow apa status is "+status.apaStatus+",\nnow powerStatus is "
                        + status.bcmKeyStatus+",\r\nnow SBM_Quit is "+status.SBM_Quit+",\nnow driverRequest is "
                        + status.PAS_APADrvReq);
                // Repeated stop signals on later frames are absorbed by the PARK_IN_STOP guard in
                // onProcessParkingStop.
                onProcessParkingStop(10006);
            }
        }

        //EPB系统状态为7时停止泊车
        if(status.epbSysStatus==7) {
            // This check is outside the window, so EPB status 7 stops the session at any stage
            // except PARK_IN_STOP.
            LogUtils.i(this,"rpa parking out receive epb system status ");
            onProcessParkingStop(10066);
        }
    }

    /**
     * -1 stands for no earlier value, so the first evaluated frame can never count as a drop.
     */
    private int lastApaStatus = -1;

    /**
     * && binds tighter than ||, so this is (last 2 or 3 and now 1) or (last 1, 2 or 3 and now 0).
     * Example: last 3 then 1 gives true; last 1 then 1 gives false.
     */
    private boolean isApaChangedToStopSignal(RpaVehicleStatus status){
        //apa由2、3变为1时，或由1、2、3变为0时
        boolean flag = (lastApaStatus ==2 || lastApaStatus ==3) && status.apaStatus==1
                || (lastApaStatus==1 || lastApaStatus==2 || lastApaStatus==3) && status.apaStatus==0;
        lastApaStatus = status.apaStatus;
        return flag;
    }

    /**
     * 提取泊入进入就绪状态的条件
     *
     * @param status 车辆状态数据
     */
    public void processVehicleEnableParkingIn(RpaVehicleStatus status) {
        // Only the first qualifying frame counts; later frames are handled by the revoke check.
        if (parkingInState != ParkingInState.PARK_INIT) {
            return;
        }
        //档位需与动力类型匹配，且APA状态为2、自动泊车功能为1或2
        boolean gearStatus = (status.gearInfo == 4 && status.powerType == 0) || (status.gearInfo == 13 && status.powerType == 1);
        // Example: powerType 1 with gearInfo 4 fails the gear test, so the session stays in
        // PARK_INIT even with APA status 2.
        boolean canEnabledPark = status.apaStatus == 2 && gearStatus && (status
                .apaActFuncInd == 1 || status.apaActFuncInd == 2);
        if (canEnabledPark) {
            // The state changes before the callback, so a second qualifying frame does not notify
            // again.
            setState(ParkingInState.PARK_IN_STATE_RECEIVED);
            parkingCallback.onReceiveParkIn(status.apaActFuncInd);
        }
    }

    /**
     * 车辆是否撤销泊入
     *
     * @param status 车辆状态数据
     */
    public void processVehicleRevokeParkingIn(RpaVehicleStatus status) {
        if (parkingInState != ParkingInState.PARK_IN_STATE_RECEIVED) {
            return;
        }
        // The same conditions as the enable check, written as implications: powerType 0 needs gear
        // 4 and powerType 1 needs gear 13. Example: powerType 0 with gear 13 revokes.
        boolean gearStatus = status.apaStatus == 2 && (status.powerType != 0 || status.gearInfo == 4) && (status.powerType != 1 || status.gearInfo == 13) && (status.apaActFuncInd == 1 || status.apaActFuncInd == 2);
        if (!gearStatus) {
            LogUtils.i(this, "vehicle revoke parking in");
            setState(ParkingInState.PARK_IN_STOP);
            // Revoking reports onRevokeParkIn instead of onParkInStop, sends a cancel and
            // schedules a reset after 4000 ms.
            parkingCallback.onRevokeParkIn();
            rpaDataSender.cancelParking();
            onPendingProcessParkingFinish(4000);
        }
    }

    /**
     * 通知车辆可以开始泊车
     */
    public void enableParkingIn() {
        LogUtils.i(this, "enter app enable parking in");
        // Ignored outside PARK_IN_STATE_RECEIVED, so calling twice sends only one handshake.
        if (parkingInState != ParkingInState.PARK_IN_STATE_RECEIVED) {
            return;
        }
        setState(ParkingInState.PARK_IN_ENABLED);
        rpaDataSender.startHandShake();
    }

    /**
     * Holds the time of the first frame seen in PARK_IN_ENABLED; -1 means not yet set.
     */
    private long startEnableTime = -1L;

    /**
     * 握手结果，当握手成功后，提示自检
     */
    private void processHandShake(RpaVehicleStatus status) {
        if (parkingInState != ParkingInState.PARK_IN_ENABLED) {
            return;
        }
        // The 35 s handshake window starts at the first frame after enabling, not at the
        // enableParkingIn call.
        if (startEnableTime == -1) {
            startEnableTime = System.currentTimeMillis();
        }

        boolean GearStatus = false;
        if (status.apaActFuncInd==5 || status.apaActFuncInd==6){
            GearStatus = true;
        }

        // All five must hold in one frame: key status 2, VCU ready, APA status 2, authorization
        // passed and apaActFuncInd 5 or 6.
        boolean result = status.bcmKeyStatus == 2 && status.vcuReadyStatus == VcuVehRdyStatus.READY && status.apaStatus == 2 && status.apaAuthStatus == ApaAuthStatus.PASS && GearStatus;
        // Copies only the handshake inputs so the log line shows why the handshake passed or
        // failed.
        HandShakesStatus shakesStatus = new HandShakesStatus();
        shakesStatus.apaActFuncInd = status.apaActFuncInd;
        shakesStatus.bcmKeyStatus = status.bcmKeyStatus;
        shakesStatus.vcuReadyStatus = status.vcuReadyStatus;
        shakesStatus.apaStatus = status.apaStatus;
        shakesStatus.apaAuthStatus = status.apaAuthStatus;

        LogUtils.i(this, "hand shakes status is " + new Gson().toJson(shakesStatus));
        if (result) {
            // The searching timeout armed here is removed only when a self-check reports error 0.
            startSearchingTimeOut();
            setState(ParkingInState.PARK_IN_START_SELF_CHECKING);
        } else {
            //判断是否超时，35S
            long parkingConsumeTime = System.currentTimeMillis() - startEnableTime;
            // Example: first frame at time t, a failing frame at t + 35001 ms stops with 10018;
            // cancelParking then moves ENABLED to PARK_IN_STOP because ENABLED ranks below
            // PARK_IN_COMPLETE.
            if (parkingConsumeTime > 35000) {
                LogUtils.e(this, "parking in shakes success time out, now stop parking");
                parkingCallback.onParkInStop(10018);
                cancelParking();
            }
        }
    }

    public static class HandShakesStatus {
        public int apaActFuncInd;
        public int bcmKeyStatus;
        public int vcuReadyStatus;
        public int apaStatus;
        public int apaAuthStatus;
    }

    /**
     * 开始执行自检
     *
     * @param data 车辆返回的自检数据
     */
    private void processSelfCheck(byte[] data) {
        // Checks keep running in PARK_IN_CHECK_SUCCESS, so a later failing check can still stop
        // the session before guidance begins.
        if (parkingInState == ParkingInState.PARK_IN_START_SELF_CHECKING || parkingInState == ParkingInState.PARK_IN_CHECK_SUCCESS) {
            rpaChecker.executeCheck(data, checkCallback);
        }
    }

    /**
     * 自检回调
     */
    private final RpaChecker.Callback checkCallback = new RpaChecker.Callback() {
        @Override
        public void onResult(int error) {
            onProcessCheckResult(error);
        }

        @Override
        public void onStop(int code) {
            LogUtils.i(this, "enter rpa parking in stop error code is " + code);
            onProcessParkingStop(code);
        }
    };


    @Override
    protected void onProcessParkingStop(int code) {
        // Only PARK_IN_STOP is guarded, so a stop reports once; completion states still reach this
        // branch, for example after EPB status 7.
        if (parkingInState != ParkingInState.PARK_IN_STOP) {
            LogUtils.i(this, "enter rpa parking in onProcessParkingStop error code is " + code);
            parkingCallback.onParkInStop(code);
            setState(ParkingInState.PARK_IN_STOP);
            rpaDataSender.cancelParking();
            onPendingProcessParkingFinish(4000);
        }
    }

    /**
     * 自检结果
     *
     * @param error 错误码
     */
    private void onProcessCheckResult(int error) {
        // A nonzero error is reported but keeps the state, so the next frame runs the check again.
        if (error == 0) {
            removeSearchingTimeOut();
            setState(ParkingInState.PARK_IN_CHECK_SUCCESS);
        }
        parkingCallback.onParkCheckResult(error);
    }

    /**
     * 引导状态
     *
     * @param status 车辆返回数据
     */
    private void processGuidance(RpaVehicleStatus status) {
        if (parkingInState != ParkingInState.PARK_IN_CHECK_SUCCESS) {
            return;
        }
        //这里只有APA状态是3的时候才会触发
        if (status.apaStatus != 3) {
            return;
        }
        LogUtils.i(this, "now is guidance state");
        startGuidanceTimeOut();
        setState(ParkingInState.PARK_IN_GUIDANCE);
    }

    /**
     * 泊车完成
     *
     * @param data 车辆返回的原始数据
     */
    private void processParkingComplete(byte[] data) {
        // Completion keeps being evaluated in PARK_IN_COMPLETE so that warnings can arrive after
        // the plain completion.
        if (parkingInState != ParkingInState.PARK_IN_GUIDANCE && parkingInState != ParkingInState.PARK_IN_COMPLETE) {
            return;
        }
        parkingInComplete.processComplete(data, completeCallback);
    }

    /**
     * 泊车完成回调
     */
    private final RpaParkingInCompleteCallback completeCallback = new RpaParkingInCompleteCallback() {

        @Override
        public void onParkInComplete() {
            // The GUIDANCE guard makes completion fire once, and the guidance timeout is removed
            // before the app is told.
            if (parkingInState != ParkingInState.PARK_IN_GUIDANCE) {
                return;
            }
            LogUtils.i(this, "enter parking in pre complete");
            setState(ParkingInState.PARK_IN_COMPLETE);
            removeGuidanceTimeOut();
            parkingCallback.onParkInComplete();
        }

        @Override
        public void onParkInCompleteWarning(List<QuaririaParkInWarning> warningList) {
            // Warnings are accepted only after plain completion; they end the session with a
            // complete command instead of a cancel.
            if (parkingInState != ParkingInState.PARK_IN_COMPLETE) {
                return;
            }
            LogUtils.i(this, "enter rpa parking in onParkInCompleteWarning");
            setState(ParkingInState.PARK_IN_COMPLETE_WITH_WARNING);
            parkingCallback.onParkInCompleteWithWarning(warningList);
            rpaDataSender.completeParking();
            onPendingProcessParkingFinish(4000);
        }
    };

    /**
     * A recovery result never changes the state: code 0 resumes and any other code pauses with
     * that code.
     */
    private void processRecInd(RpaVehicleStatus status) {
        if (parkingInState != ParkingInState.PARK_IN_GUIDANCE) {
            return;
        }
        recoveryInterrupt.check(status, recIndCallback);
    }

    private final InterruptCallback recIndCallback = new InterruptCallback() {
        @Override
        public void onResult(int errCode) {
            super.onResult(errCode);
            if (errCode == 0) {
                LogUtils.i(this, "receive recover interrupt resume ");
                parkingCallback.onResume();
            } else {
                LogUtils.i(this, "receive recover interrupt, the error code is " + errCode);
                parkingCallback.onPause(errCode);
            }
        }
    };

    private void processTerminate(RpaVehicleStatus status) {
        if (parkingInState != ParkingInState.PARK_IN_GUIDANCE) {
            return;
        }
        terminateInterrupt.check(status, terminateCallback);
    }

    /**
     * Every code delivered here stops the session through onProcessParkingStop.
     */
    private final InterruptCallback terminateCallback = new InterruptCallback() {
        @Override
        public void onResult(int code) {
            super.onResult(code);
            LogUtils.i(this, "receive terminate interrupt, the error code is " + code);
            onProcessParkingStop(code);
        }
    };

    @Override
    public void cancelParking() {
        LogUtils.i(this, "enter park in cancel, current state is " + parkingInState);
        // Refused once completion is reached. Otherwise no onParkInStop is reported, and repeat
        // calls resend the cancel while the timer guard keeps a single reset.
        if (parkingInState.getValue() >= ParkingInState.PARK_IN_COMPLETE.getValue()) {
            LogUtils.e(this, "current state can not cancel");
            return;
        }
        setState(ParkingInState.PARK_IN_STOP);
        rpaDataSender.cancelParking();
        onPendingProcessParkingFinish(4000);
    }

    /**
     * 设置按压操作状态
     *
     * @param effective true 为按压状态   false 松开状态
     */
    @Override
    public void setEffectivelyTouching(boolean effective) {
        // Press and release are honoured only in PARK_IN_CHECK_SUCCESS and PARK_IN_GUIDANCE: press
        // sends start and release sends pause.
        if (parkingInState != ParkingInState.PARK_IN_CHECK_SUCCESS && parkingInState != ParkingInState.PARK_IN_GUIDANCE) {
            LogUtils.i(this, "enter effectively touching, but now not support setting, now state is " + parkingInState);
            return;
        }
        LogUtils.i(this, effective ? "now is press state" : "now is release state");
        if (effective) {
            rpaDataSender.startParking();
        } else {
            rpaDataSender.pauseParking();
        }
        LogUtils.i(this, effective ? "当前是按压状态" : "当前是松开状态");
    }

    /**
     * Non-null while a reset is pending; the timer task clears it after running.
     */
    private Timer timer = null;

    /**
     * The first scheduled delay wins. Example: a revoke schedules 4000 ms, then a disconnect asks
     * for 2000 ms; the second call is ignored and the reset still comes at 4000 ms.
     */
    private synchronized void onPendingProcessParkingFinish(long milliSecond) {
        try {
            // All running timeouts are cleared before the reset is scheduled, so none can fire
            // during the wait.
            removeAllTimeout();
            if (timer == null) {
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        onProcessParkReset();
                        timer = null;
                    }
                }, milliSecond);
            } else {
                LogUtils.i(this, "already call parking finish");
            }
        }catch (Exception e){
            LogUtils.i(this,"pending finish failure");
        }
    }

    @Override
    protected void onProcessParkReset() {
        LogUtils.i(this, "enter parking int reset state, parking int finish");
        rpaDataSender.setCanSendData(false);
        rpaChecker.reset();
        parkingCallback.onParkInReset();
    }

    @Override
    public void onVehicleDisconnect() {
        LogUtils.i(this, "enter rpa parking in onVehicleDisconnect");
        // A disconnect forces PARK_IN_STOP at any stage without sending a cancel or reporting
        // onParkInStop, and the reset waits only 2000 ms.
        setState(ParkingInState.PARK_IN_STOP);
        onPendingProcessParkingFinish(2000);
    }

    /**
     * Runs on every frame whatever the state; the heartbeat flag is only ever set to true here,
     * while the press type is overwritten on each frame.
     */
    private void processConfig(RpaVehicleStatus status){
        if(status.shortPressSupport==1){
            rpaDataSender.setNeedSendBeatHeart(true);
        }
        getConfig().setPressType(status.shortPressSupport);
    }

}
