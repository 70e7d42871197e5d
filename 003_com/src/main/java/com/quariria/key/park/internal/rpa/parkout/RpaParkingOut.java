/*
 * Runs one park-out session as a state machine over ParkOutState, driven partly by the app's calls
 * and partly by vehicle status frames. startParkOut executes the command and starts the handshake.
 * It then blocks for up to 20 s on waitReadyMutex until onReceiveStatus sees the VCU ready signal.
 * After that, each frame passes through a fixed chain of process steps, each guarded by the
 * current state, moving from direction selection through handshake, self-check and guidance to
 * completion. Interrupts, abnormal signals, cancel and disconnect move to PARK_OUT_STOP instead.
 * Every ending schedules one delayed reset through a shared Timer.
 */
package com.quariria.key.park.internal.rpa.parkout;

import com.google.gson.Gson;
import com.quariria.key.business.bean.QuaririaVehicleCommandResponse;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.park.internal.rpa.base.RpaParkingBase;
import com.quariria.key.park.internal.rpa.check.RpaChecker;
import com.quariria.key.park.internal.rpa.config.QuaririaParkConfig;
import com.quariria.key.park.internal.rpa.constants.ApaAuthStatus;
import com.quariria.key.park.internal.rpa.constants.RpaDriverRequest;
import com.quariria.key.park.internal.rpa.constants.VcuVehRdyStatus;
import com.quariria.key.park.internal.rpa.interrupt.RecoveryInterrupt;
import com.quariria.key.park.internal.rpa.interrupt.TerminateInterrupt;
import com.quariria.key.park.internal.rpa.interrupt.callback.InterruptCallback;
import com.quariria.key.park.internal.rpa.parkout.callback.ParkingOutCallback;
import com.quariria.key.park.internal.rpa.parkout.command.ParkOutCommand;
import com.quariria.key.park.internal.rpa.parkout.command.result.ParkOutResult;
import com.quariria.key.park.internal.rpa.parkout.state.ParkOutState;
import com.quariria.key.park.internal.rpa.sender.RpaDataSender;
import com.quariria.key.park.internal.rpa.status.RpaVehicleStatus;
import com.quariria.key.park.internal.rpa.status.RpaVehicleStatusParser;
import com.quariria.key.tools.ByteTools;

import java.util.Timer;
import java.util.TimerTask;

public class RpaParkingOut extends RpaParkingBase {
    static final String TAG = "RpaParkingOut";

    private final ParkingOutCallback parkingCallback;

    private final ParkOutCommand parkOutCommand;

    private final RpaChecker rpaChecker;

    private final RpaDataSender rpaDataSender;

    /**
     * Written only through the synchronized setState, but read without a lock by the app thread
     * and the status thread alike; every process step decides whether to act by comparing against
     * it.
     */
    private ParkOutState parkOutState;

    private final TerminateInterrupt terminateInterrupt;
    private final RecoveryInterrupt recoveryInterrupt;

    /**
     * Synchronized on this, so the check-and-set block in startParkOut cannot interleave with
     * another thread's setState call.
     */
    private synchronized void setState(ParkOutState newState) {
        LogUtils.i(this, "enter set state, new state is " + newState);
        this.parkOutState = newState;
    }

    /**
     * The state is set before the collaborators exist; parkConfig is an inherited field assigned
     * here.
     */
    public RpaParkingOut(String appId, ParkingOutCallback callback) {
        setState(ParkOutState.PARK_OUT_INIT);
        this.parkingCallback = callback;
        this.parkOutCommand = new ParkOutCommand();
        this.rpaChecker = new RpaChecker();
        this.rpaDataSender = new RpaDataSender(appId);
        this.parkConfig = new QuaririaParkConfig();
        this.recoveryInterrupt = new RecoveryInterrupt();
        this.terminateInterrupt = new TerminateInterrupt();
    }

    /**
     * Blocks the caller for up to 20 s. The notify comes from processVcuReady inside
     * onReceiveStatus, so status frames must arrive on another thread for the wait to end early.
     */
    public void startParkOut(String bleAddress) {
        setState(ParkOutState.PARK_OUT_COMMAND_EXECUTING);
        ParkOutResult result = parkOutCommand.execute(bleAddress);
        // A non-zero command error goes straight to the app, and the reset is scheduled after 2 s;
        // no onParkOutStop is sent on this path.
        if (result.getErrorCode() != 0) {
            parkingCallback.onParkOutResult(result.getErrorCode(), result.getResponse());
            setState(ParkOutState.PARK_OUT_STOP);
            onPendingProcessParkingFinish(2000);
            return;
        }
        // cancelParking called during execution only marks PARK_OUT_COMMAND_CANCEL; the real
        // teardown happens here, once the command has returned.
        if (parkOutState == ParkOutState.PARK_OUT_COMMAND_CANCEL) {
            cancelParking();
            return;
        }
        // PARK_OUT_COMMAND_SUCCESS is the only state in which processVcuReady records readiness
        // and wakes the wait below.
        setState(ParkOutState.PARK_OUT_COMMAND_SUCCESS);
        rpaDataSender.startHandShake();

        synchronized (waitReadyMutex) {
            try {
                waitReadyMutex.wait(20000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // A stop raised while waiting, for example by processAbnormalSignal, ends the method
        // without further action, since onProcessParkingStop has already reported it.
        if (parkOutState == ParkOutState.PARK_OUT_STOP) {
            LogUtils.i(this, "receive select direction result, but now is function off, stop parking");
            return;
        }
        // If 20 s pass without a ready frame, vcuReadyStatus is still not READY, and the session
        // stops with the same code as the direction timeout.
        if (vcuReadyStatus != VcuVehRdyStatus.READY) {
            LogUtils.e(this, "not receive vcu ready, now stop parking");
            onProcessParkingStop(10019);
            return;
        }

        // Checking and setting under the same lock as setState keeps a concurrent stop from being
        // overwritten by the wait state.
        synchronized (this) {
            if (parkOutState != ParkOutState.PARK_OUT_STOP) {
                setState(ParkOutState.PARK_OUT_WAIT_FOR_SELECT_DIRECTION_SIGNAL);
            }
        }
    }

    @Override
    public void onReceiveStatus(byte[] data) {
        RpaVehicleStatus vehicleStatus = RpaVehicleStatusParser.getVehicleStatus(data);

        LogUtils.i(TAG, "on parking out receive vehicle info: " + ByteTools.hexBytes2String(data)
            + ", current state is " + parkOutState);

        startHeartTimeOut();
        //准备
        processVcuReady(vehicleStatus);
        //选择方向
        processSelectDirection(vehicleStatus);

        processHandShake(vehicleStatus);
        processSelfCheck(data);
        //开始引导
        processGuidance(vehicleStatus);
        //泊出完成
        processParkingComplete(vehicleStatus);
        //处理恢复性中断
        processRecInd(vehicleStatus);
        //处理终止性中断
        processTerminate(vehicleStatus);
        //有些车配置是动态返回。需要动态设置
        processConfig(vehicleStatus);
        //处理异常的信号
        processAbnormalSignal(vehicleStatus);
    }

    /**
     * Both checks can fire on one frame, but only the first stop code reaches the app, because the
     * second onProcessParkingStop finds PARK_OUT_STOP. Because of short-circuit evaluation,
     * isApaChangedToStopSignal runs only when the earlier conditions are false and only inside
     * this state range, so lastApaStatus is updated only then.
     */
    private void processAbnormalSignal(RpaVehicleStatus status) {
        if (this.parkOutState.getValue() >= ParkOutState.PARK_OUT_COMMAND_SUCCESS.getValue()
            && this.parkOutState.getValue() <= ParkOutState.PARK_OUT_GUIDANCE.getValue()) {
            if (status.PAS_APADrvReq == 11
                || status.apaStatus == 6
                || status.apaStatus == 5
                || status.SBM_Quit == 1
                || isApaChangedToStopSignal(status)) {
                LogUtils.i(TAG, "rpa receive power off or apa off, now state is " + this.parkOutState.getValue() + ", now apa status is " + status.apaStatus + ", now powerStatus is " + status.bcmKeyStatus + ", now SBM_Quit is " + status.SBM_Quit + ", now driverRequest is " + status.PAS_APADrvReq);
                onProcessParkingStop(10006);
            }
            if (status.epbSysStatus == 7) {
                LogUtils.i(this, "rpa parking out receive epb system status ");
                onProcessParkingStop(10066);
            }
        }
    }

    /**
     * Starting at -1 means the first observed frame can never count as a transition.
     */
    private int lastApaStatus = -1;

    private boolean isApaChangedToStopSignal(RpaVehicleStatus status) {
        // Example: lastApaStatus 3 and apaStatus 1 gives true; lastApaStatus 0 and apaStatus 0
        // gives false. The current value is stored afterwards in either case.
        boolean isApaChangedToStopSignal = ((lastApaStatus == 2 || lastApaStatus == 3) && status.apaStatus == 1)
            || ((lastApaStatus == 1 || lastApaStatus == 2 || lastApaStatus == 3) && status.apaStatus == 0);

        if (isApaChangedToStopSignal) {
            LogUtils.i(TAG, "lastApaStatus is " + lastApaStatus);
        }

        lastApaStatus = status.apaStatus;
        return isApaChangedToStopSignal;
    }

    private final Object waitReadyMutex = new Object();

    /**
     * Starts at DEFAULT and is only ever set to READY in this class.
     */
    private int vcuReadyStatus = VcuVehRdyStatus.DEFAULT;

    /**
     * Ready frames arriving outside PARK_OUT_COMMAND_SUCCESS are ignored, so only the wait in
     * startParkOut can be released.
     */
    private void processVcuReady(RpaVehicleStatus status) {
        if (parkOutState != ParkOutState.PARK_OUT_COMMAND_SUCCESS) {
            return;
        }

        if (status.vcuReadyStatus == VcuVehRdyStatus.READY) {
            this.vcuReadyStatus = VcuVehRdyStatus.READY;
            synchronized (waitReadyMutex) {
                waitReadyMutex.notifyAll();
            }
        }
    }

    /**
     * Marks the first frame seen in the wait-for-direction state, not the moment the state was
     * entered; the 35 s limit counts from here.
     */
    private long startWaitForDirectionTime = -1;

    private void processSelectDirection(RpaVehicleStatus status) {
        if (parkOutState != ParkOutState.PARK_OUT_WAIT_FOR_SELECT_DIRECTION_SIGNAL) {
            return;
        }
        if (startWaitForDirectionTime == -1) {
            startWaitForDirectionTime = System.currentTimeMillis();
        }
        // The app gets result code 0 with an empty response, and the flow then pauses until
        // setParkOutDirection is called.
        if (status.PAS_APADrvReq == RpaDriverRequest.POC_DIRECTION_SELECT) {
            setState(ParkOutState.PARK_OUT_WAIT_APP_SET_DIRECTION);
            LogUtils.i(this, "park out success, wait app set direction");
            parkingCallback.onParkOutResult(0, new QuaririaVehicleCommandResponse());
            return;
        }

        long current = System.currentTimeMillis();
        if (current - startWaitForDirectionTime > 35000L) {
            LogUtils.e(this, "wait select direction signal (0x0E) time out, now stop parking");
            onProcessParkingStop(10019);
            return;
        }
    }

    private long startHandShakeTime = -1;

    /**
     * Calls outside PARK_OUT_WAIT_APP_SET_DIRECTION are only logged. Recording startHandShakeTime
     * here starts the 35 s handshake limit checked in processHandShake.
     */
    public void setParkOutDirection(final int direction) {
        LogUtils.i(this, "enter set direction, the direction is " + direction + ", current state is " + parkOutState);
        if (parkOutState != ParkOutState.PARK_OUT_WAIT_APP_SET_DIRECTION) {
            return;
        }
        setState(ParkOutState.PARK_OUT_DIRECTION_SELECTED);
        startHandShakeTime = System.currentTimeMillis();
        rpaDataSender.setDirection(direction);
    }

    private void processHandShake(RpaVehicleStatus status) {
        if (parkOutState != ParkOutState.PARK_OUT_DIRECTION_SELECTED) {
            return;
        }
        //泊入或驶出功能开启
        final boolean isActivity = status.apaActFuncInd >= 7 && status.apaActFuncInd <= 12;
        // All five conditions must hold on one frame. Any frame that fails them counts toward the
        // timeout, measured from setParkOutDirection.
        final boolean isHandShakesOk = status.bcmKeyStatus == 2
            && status.vcuReadyStatus == VcuVehRdyStatus.READY
            && status.apaStatus == 2
            && status.apaAuthStatus == ApaAuthStatus.PASS
            && isActivity;

        // This copy exists only to serialize the handshake fields into the log line.
        HandShakesStatus handShakesStatus = new HandShakesStatus();
        handShakesStatus.apaActFuncInd = status.apaActFuncInd;
        handShakesStatus.bcmKeyStatus = status.bcmKeyStatus;
        handShakesStatus.vcuReadyStatus = status.vcuReadyStatus;
        handShakesStatus.apaStatus = status.apaStatus;
        handShakesStatus.apaAuthStatus = status.apaAuthStatus;
        LogUtils.i(this, "hand shakes status is " + new Gson().toJson(handShakesStatus));
        if (isHandShakesOk) {
            // The searching timeout started here is removed by onProcessCheckResult on a zero
            // result.
            startSearchingTimeOut();
            setState(ParkOutState.PARK_OUT_START_SELF_CHECKING);
        } else {
            long current = System.currentTimeMillis();
            if (current - startHandShakeTime > 35000L) {
                LogUtils.e(this, "hand shake time out, now stop parking out");
                onProcessParkingStop(10018);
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
     * The checker also keeps running in PARK_OUT_CHECK_SUCCESS, so every later frame before
     * guidance is re-checked and its result passed to the app.
     */
    private void processSelfCheck(byte[] vehicleInfo) {
        if (parkOutState != ParkOutState.PARK_OUT_START_SELF_CHECKING && parkOutState != ParkOutState.PARK_OUT_CHECK_SUCCESS) {
            return;
        }
        rpaChecker.executeCheck(vehicleInfo, checkCallback);
    }

    /**
     * onResult feeds the check outcome into the state machine, while onStop ends the session with
     * the checker's own code.
     */
    private final RpaChecker.Callback checkCallback = new RpaChecker.Callback() {
        @Override
        public void onResult(int result) {
            onProcessCheckResult(result);
        }

        @Override
        public void onStop(int result) {
            LogUtils.i(this, "enter rpa check stop");
            onProcessParkingStop(result);
        }
    };

    @Override
    protected void onProcessParkingStop(final int errorCode) {
        if (parkOutState != ParkOutState.PARK_OUT_STOP) {
            LogUtils.i(this, "enter rpa parking out onProcessParkingStop, error code is " + errorCode);
            parkingCallback.onParkOutStop(errorCode);
            setState(ParkOutState.PARK_OUT_STOP);
            rpaDataSender.cancelParking();

            onPendingProcessParkingFinish(4000);
        }
    }

    /**
     * A non-zero result is still reported, but the state stays PARK_OUT_START_SELF_CHECKING, so
     * the next frame is checked again while the searching timeout keeps running.
     */
    private void onProcessCheckResult(int result) {
        if (result == 0) {
            removeSearchingTimeOut();
            setState(ParkOutState.PARK_OUT_CHECK_SUCCESS);
        }
        parkingCallback.onParkCheckResult(result);
    }

    /**
     * Reached only after a successful check; apaStatus 3 starts the guidance timeout and enables
     * the completion and interrupt steps.
     */
    private void processGuidance(RpaVehicleStatus status) {
        if (parkOutState != ParkOutState.PARK_OUT_CHECK_SUCCESS) {
            return;
        }

        if (status.apaStatus == 3) {
            LogUtils.i(this, "now is guidance state");
            startGuidanceTimeOut();
            setState(ParkOutState.PARK_OUT_GUIDANCE);
        }
    }

    /**
     * Only guidance can end in completion; apaStatus 4 sets PARK_OUT_COMPLETE before the
     * completion steps run.
     */
    private void processParkingComplete(RpaVehicleStatus status) {
        if (parkOutState != ParkOutState.PARK_OUT_GUIDANCE) {
            return;
        }
        if (status.apaStatus == 4) {
            setState(ParkOutState.PARK_OUT_COMPLETE);
            completeParking();
        }
    }

    /**
     * Public, and it does not change the state itself; on the frame path it runs only after
     * processParkingComplete has set PARK_OUT_COMPLETE.
     */
    public void completeParking() {
        LogUtils.i(this, "enter parking out complete");
        parkingCallback.onParkOutComplete();
        removeGuidanceTimeOut();
        rpaDataSender.completeParking();
        onPendingProcessParkingFinish(4000);
    }

    /**
     * Recovery interrupts are checked only during guidance. The callback maps result 0 to onResume
     * and any other code to onPause with that code.
     */
    private void processRecInd(RpaVehicleStatus status) {
        if (parkOutState != ParkOutState.PARK_OUT_GUIDANCE) {
            return;
        }
        recoveryInterrupt.check(status, recIndCallback);
    }

    private final InterruptCallback recIndCallback = new InterruptCallback() {
        @Override
        public void onResult(int result) {
            super.onResult(result);

            //中断恢复
            if (result == 0) {
                LogUtils.i(this, "receive recover interrupt resume ");
                parkingCallback.onResume();
            } else {
                LogUtils.i(this, "receive recover interrupt, the error code is " + result);
                parkingCallback.onPause(result);
            }
        }
    };

    private void processTerminate(RpaVehicleStatus status) {
        if (parkOutState != ParkOutState.PARK_OUT_GUIDANCE) {
            return;
        }
        terminateInterrupt.check(status, terminateCallback);
    }

    /**
     * Any terminate result, including 0, is passed to onProcessParkingStop as the stop code.
     */
    private final InterruptCallback terminateCallback = new InterruptCallback() {
        @Override
        public void onResult(int result) {
            super.onResult(result);

            LogUtils.i(this, "receive terminate interrupt, the error code is " + result);
            onProcessParkingStop(result);
        }
    };

    /**
     * Cancels only strictly between PARK_OUT_INIT and PARK_OUT_COMPLETE by getValue. Unlike
     * onProcessParkingStop, it sends no onParkOutStop, and any later stop calls become no-ops
     * because the state is already STOP.
     */
    @Override
    public void cancelParking() {
        LogUtils.i(this, "enter park out cancel, current state is " + parkOutState);
        if (parkOutState == ParkOutState.PARK_OUT_COMMAND_EXECUTING) {
            setState(ParkOutState.PARK_OUT_COMMAND_CANCEL);
            return;
        } else if (parkOutState.getValue() > ParkOutState.PARK_OUT_INIT.getValue()
            && parkOutState.getValue() < ParkOutState.PARK_OUT_COMPLETE.getValue()) {
            setState(ParkOutState.PARK_OUT_STOP);
            rpaDataSender.cancelParking();
            onPendingProcessParkingFinish(4000);
        } else {
            LogUtils.e(this, "current state can not cancel");
        }
    }

    @Override
    public void onVehicleDisconnect() {
        LogUtils.i(this, "enter rpa parking out vehicle disconnect");
        rpaDataSender.onDisconnect();
        setState(ParkOutState.PARK_OUT_STOP);
        onPendingProcessParkingFinish(2000);
    }

    @Override
    public void setEffectivelyTouching(boolean isTouching) {
        if (parkOutState != ParkOutState.PARK_OUT_CHECK_SUCCESS && parkOutState != ParkOutState.PARK_OUT_GUIDANCE) {
            LogUtils.i(this, "enter effectively touching, but now not support setting, now state is " + parkOutState);
            return;
        }
        LogUtils.i(this, isTouching ? "now is press state" : "now is release state");
        if (isTouching) {
            rpaDataSender.startParking();
        } else {
            rpaDataSender.pauseParking();
        }
    }

    /**
     * Non-null while a reset is pending; the task clears it after running onProcessParkReset.
     */
    private Timer timer = null;

    /**
     * Every call clears the base timeouts first, but only the first call while a reset is pending
     * schedules one. For example, a disconnect (2000 ms) followed by a stop (4000 ms) keeps the 2
     * s reset.
     */
    private synchronized void onPendingProcessParkingFinish(long delayMillis) {
        try {
            removeAllTimeout();
            if (timer == null) {
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        onProcessParkReset();
                        timer = null;
                    }
                }, delayMillis);
            } else {
                LogUtils.i(this, "already call parking finish");
            }
        } catch (Exception e) {
            LogUtils.i(this, "pending finish failure");
        }
    }

    @Override
    protected void onProcessParkReset() {
        LogUtils.i(this, "enter parking out reset state, parking out finish");
        rpaDataSender.setCanSendData(false);
        rpaChecker.reset();
        parkingCallback.onParkOutReset();
    }

    /**
     * Runs on every frame, whatever the state. A value of 1 turns the heartbeat on, nothing here
     * turns it off, and the press type is overwritten with each frame's value.
     */
    private void processConfig(RpaVehicleStatus status) {
        if (status.shortPressSupport == 1) {
            rpaDataSender.setNeedSendBeatHeart(true);
        }
        getConfig().setPressType(status.shortPressSupport);
    }
}
