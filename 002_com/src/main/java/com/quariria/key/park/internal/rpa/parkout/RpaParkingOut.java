/*
 * Runs one remote park-out session as a state machine over ParkOutState. startParkOut sends the
 * park-out command and starts the handshake, then blocks its thread for up to 20 s. It waits until
 * onReceiveStatus, fed by incoming vehicle frames, sees the VCU ready signal and wakes it. Each
 * accepted frame passes through a fixed chain of process steps, each acting only in its own state.
 * The steps move the session through direction selection, which needs the app to call
 * setParkOutDirection, then handshake, self-check, guidance and completion. Stops, disconnects and
 * completion schedule a single delayed reset that stops sending, resets the checker and notifies
 * the callback.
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

/**
 * RPA泊出
 */
public class RpaParkingOut extends RpaParkingBase {
    private final ParkingOutCallback parkingCallback;
    private final RpaChecker rpaChecker;
    private final RpaDataSender rpaDataSender;
    private final ParkOutCommand parkOutCommand;
    /**
     * Written only through the synchronized setState, but read without the lock both by the thread
     * running startParkOut and by the thread delivering status frames.
     */
    private ParkOutState parkOutState;
    private final TerminateInterrupt terminateInterrupt;
    private final RecoveryInterrupt recoveryInterrupt;

    /**
     * 构造方法
     *
     * @param callback 泊出回调
     */
    public RpaParkingOut(String vin, ParkingOutCallback callback) {
        setState(ParkOutState.PARK_OUT_INIT);
        parkingCallback = callback;
        parkOutCommand = new ParkOutCommand();
        rpaChecker = new RpaChecker();
        rpaDataSender = new RpaDataSender(vin);
        // parkConfig is not declared here, so it is a field inherited from RpaParkingBase.
        parkConfig = new QuaririaParkConfig();
        recoveryInterrupt = new RecoveryInterrupt();
        terminateInterrupt = new TerminateInterrupt();
    }

    private synchronized void setState(ParkOutState state) {
        LogUtils.i(this, "enter set state, new state is " + state);
        this.parkOutState = state;
    }

    /**
     * 处理泊出
     */
    public void startParkOut(String vin) {
        // The state is set before execute runs, so a cancelParking arriving during the command
        // only marks PARK_OUT_COMMAND_CANCEL, and that mark is acted on once execute returns.
        setState(ParkOutState.PARK_OUT_COMMAND_EXECUTING);
        ParkOutResult result = parkOutCommand.execute(vin);
        // The command failed, so its own error code and response are reported and the reset is
        // scheduled in 2 s instead of the 4 s used after the handshake has started.
        if (result.getErrorCode() != 0) {
            parkingCallback.onParkOutResult(result.getErrorCode(), result.getResponse());
            setState(ParkOutState.PARK_OUT_STOP);
            onPendingProcessParkingFinish(2000L);
            return;
        }
        // Calling cancelParking again here acts on the cancel that arrived while the command was
        // running.
        if (parkOutState == ParkOutState.PARK_OUT_COMMAND_CANCEL) {
            cancelParking();
            return;
        }
        // This state must be set before waiting, because processVcuReady records READY and
        // notifies only in PARK_OUT_COMMAND_SUCCESS.
        setState(ParkOutState.PARK_OUT_COMMAND_SUCCESS);
        rpaDataSender.startHandShake();
        // wait up to 20s for the VCU ready signal
        synchronized (waitReadyMutex) {
            try {
                // The wait ends on notifyAll, on the 20000 ms timeout, or on interrupt. If the
                // READY frame arrives before the wait starts, the notify is missed, but
                // vcuReadyStatus is already READY, so the check below still passes once the
                // timeout runs out.
                waitReadyMutex.wait(20000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // A stop during the wait has already been reported and has scheduled its reset, so nothing
        // more is done.
        if (parkOutState == ParkOutState.PARK_OUT_STOP) {
            LogUtils.i(this, "receive select direction result, but now is function off, stop parking");
            return;
        }
        if (vcuReadyStatus != VcuVehRdyStatus.READY) {
            LogUtils.e(this, "not receive vcu ready, now stop parking");
            onProcessParkingStop(10019);
            return;
        }
        // Holding the same lock as setState makes the check and the transition one step, so a stop
        // recorded in between is not overwritten by the wait state.
        synchronized (this) {
            if (parkOutState != ParkOutState.PARK_OUT_STOP) {
                setState(ParkOutState.PARK_OUT_WAIT_FOR_SELECT_DIRECTION_SIGNAL);
            }
        }
    }

    /**
     * 处理车辆状态数据
     *
     * @param data 车辆数据
     */
    @Override
    public void onReceiveStatus(byte[] data) {
        RpaVehicleStatus status = RpaVehicleStatusParser.getVehicleStatus(data);
        LogUtils.i("RpaParkingOut", "on parking out receive vehicle info: " + ByteTools.hexBytes2String(data)
                + "\r\ninfo is " + new Gson().toJson(status)
                + "\r\n, current state is " + parkOutState);
        // This return comes before startHeartTimeOut, so frames arriving after a stop or
        // completion no longer restart the heartbeat timeout.
        if (parkOutState == ParkOutState.PARK_OUT_STOP
                || parkOutState == ParkOutState.PARK_OUT_COMPLETE) {
            LogUtils.i("RpaParkingIn", "rpa parking will finish, stop process parking data");

            return;
        }
        startHeartTimeOut();
        // Order matters: a step that changes the state lets later steps act on the same frame. For
        // example, apaStatus 3 in PARK_OUT_CHECK_SUCCESS moves to guidance, and that frame then
        // goes to the recovery and terminate checks.
        processVcuReady(status);
        processSelectDirection(status);
        processHandShake(status);
        processSelfCheck(data);
        processGuidance(status);
        processParkingComplete(status);
        processRecInd(status);
        processTerminate(status);
        processConfig(status);
        processAbnormalSignal(status);
    }

    private void processAbnormalSignal(RpaVehicleStatus status) {
        // The window is chosen by getValue codes, from PARK_OUT_COMMAND_SUCCESS to
        // PARK_OUT_GUIDANCE inclusive.
        if (parkOutState.getValue() >= ParkOutState.PARK_OUT_COMMAND_SUCCESS.getValue()
                && parkOutState.getValue() <= ParkOutState.PARK_OUT_GUIDANCE.getValue()) {
            // Because || short-circuits, isApaChangedToStopSignal runs only when the four checks
            // before it fail, so lastApaStatus is updated only on those frames.
            if (status.PAS_APADrvReq == 11
                    || status.apaStatus == 6
                    || status.apaStatus == 5
                    || status.SBM_Quit == 1
                    || isApaChangedToStopSignal(status)) {
                LogUtils.i("RpaParkingOut", "rpa receive power off or apa off, now state is "
                        + parkOutState.getValue() + ", now apa status is " + status.apaStatus
                        + ", now powerStatus is " + status.bcmKeyStatus
                        + ", now SBM_Quit is " + status.SBM_Quit
                        + ", now driverRequest is " + status.PAS_APADrvReq);
                onProcessParkingStop(10006);
            }
            // Both stop checks can match the same frame; the second onProcessParkingStop call does
            // nothing because the state is already PARK_OUT_STOP.
            if (status.epbSysStatus == 0x07) {
                LogUtils.i(this, "rpa parking out receive epb system status ");
                onProcessParkingStop(10066);
            }
        }
    }

    /**
     * -1 means no APA status has been recorded yet, so the first checked frame can never count as
     * a drop.
     */
    private int lastApaStatus = -1;

    // true when the APA status drops from 2 or 3 to 0 or 1
    private boolean isApaChangedToStopSignal(RpaVehicleStatus status) {
        // For example, a previous status of 3 followed by 1 gives true, and 2 followed by 2 gives
        // false.
        boolean result = (lastApaStatus == 2
                || lastApaStatus == 3)
                && (status.apaStatus == 0
                || status.apaStatus == 1);
        if (result) {
            LogUtils.i("RpaParkingOut", "lastApaStatus is " + lastApaStatus);
        }
        lastApaStatus = status.apaStatus;
        return result;
    }

    private final Object waitReadyMutex = new Object();
    /**
     * Starts as DEFAULT and is set to READY only by processVcuReady; startParkOut reads it after
     * its wait.
     */
    private int vcuReadyStatus = VcuVehRdyStatus.DEFAULT;

    private void processVcuReady(RpaVehicleStatus status) {
        if (parkOutState != ParkOutState.PARK_OUT_COMMAND_SUCCESS) {
            return;
        }
        if (status.vcuReadyStatus == VcuVehRdyStatus.READY) {
            vcuReadyStatus = VcuVehRdyStatus.READY;
            synchronized (waitReadyMutex) {
                waitReadyMutex.notifyAll();
            }
        }
    }

    /**
     * Stays -1 until the first frame seen in the direction-wait state, so the 35 s limit counts
     * from that frame rather than from entering the state.
     */
    private long startWaitForDirectionTime = -1;

    private void processSelectDirection(RpaVehicleStatus status) {
        if (parkOutState != ParkOutState.PARK_OUT_WAIT_FOR_SELECT_DIRECTION_SIGNAL) {
            return;
        }
        if (startWaitForDirectionTime == -1) {
            startWaitForDirectionTime = System.currentTimeMillis();
        }
        if (status.PAS_APADrvReq == RpaDriverRequest.POC_DIRECTION_SELECT) {
            setState(ParkOutState.PARK_OUT_WAIT_APP_SET_DIRECTION);
            LogUtils.i(this, "park out success, wait app set direction");
            parkingCallback.onParkOutResult(0, new QuaririaVehicleCommandResponse());
        } else {
            // With the first frame at 0 ms and no direction request, frames up to 35000 ms simply
            // return, and a frame at 35001 ms stops the session with 10019.
            if (System.currentTimeMillis() - startWaitForDirectionTime <= 35000L) {
                return;
            }
            LogUtils.e(this, "wait select direction signal (0x0E) time out, now stop parking");
            onProcessParkingStop(10019);
        }
    }

    /**
     * Set when the app picks a direction; the 35 s handshake limit in processHandShake counts from
     * this moment.
     */
    private long startHandShakeTime = -1;

    /**
     * 设置泊出方向
     *
     * @param direction 方向
     */
    public void setParkOutDirection(int direction) {
        LogUtils.i(this, "enter set direction, the direction is " + direction + ", current state is " + parkOutState);
        // Calls outside PARK_OUT_WAIT_APP_SET_DIRECTION only log, so a second direction after the
        // first one is ignored.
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
        boolean isParkOut = status.apaActFuncInd >= 0x07 && status.apaActFuncInd <= 0x0C;
        // All five conditions must hold in a single frame; isParkOut accepts activation codes 0x07
        // through 0x0C inclusive.
        boolean canSelfCheck = status.bcmKeyStatus == 2
                && status.vcuReadyStatus == VcuVehRdyStatus.READY
                && status.apaStatus == 2
                && status.apaAuthStatus == ApaAuthStatus.PASS
                && isParkOut;
        HandShakesStatus shakesStatus = new HandShakesStatus();
        shakesStatus.apaActFuncInd = status.apaActFuncInd;
        shakesStatus.bcmKeyStatus = status.bcmKeyStatus;
        shakesStatus.vcuReadyStatus = status.vcuReadyStatus;
        shakesStatus.apaStatus = status.apaStatus;
        shakesStatus.apaAuthStatus = status.apaAuthStatus;
        LogUtils.i(this, "hand shakes status is " + new Gson().toJson(shakesStatus));
        if (canSelfCheck) {
            // The searching timeout started here is removed by onProcessCheckResult on the first
            // successful check.
            startSearchingTimeOut();
            setState(ParkOutState.PARK_OUT_START_SELF_CHECKING);
        } else {
            if (System.currentTimeMillis() - startHandShakeTime <= 35000L) {
                return;
            }
            LogUtils.e(this, "hand shake time out, now stop parking out");
            onProcessParkingStop(10018);
        }
    }

    /**
     * A plain holder with public fields so that Gson logs just these five values.
     */
    public static class HandShakesStatus {
        public int apaActFuncInd;
        public int bcmKeyStatus;
        public int vcuReadyStatus;
        public int apaStatus;
        public int apaAuthStatus;
    }

    private void processSelfCheck(byte[] data) {
        // The checker keeps running in PARK_OUT_CHECK_SUCCESS too, so its onStop can still end the
        // session after the check has passed.
        if (parkOutState == ParkOutState.PARK_OUT_START_SELF_CHECKING
                || parkOutState == ParkOutState.PARK_OUT_CHECK_SUCCESS) {
            rpaChecker.executeCheck(data, checkCallback);
        }
    }

    private final RpaChecker.Callback checkCallback = new RpaChecker.Callback() {
        @Override
        public void onResult(int errorCode) {
            onProcessCheckResult(errorCode);
        }

        @Override
        public void onStop(int errorCode) {
            LogUtils.i(this, "enter rpa check stop");
            onProcessParkingStop(errorCode);
        }
    };

    @Override
    protected void onProcessParkingStop(int errorCode) {
        // The first cause wins, and later stop requests are ignored. The callback fires before the
        // state changes, then the sender is cancelled and the reset is scheduled in 4 s.
        if (parkOutState != ParkOutState.PARK_OUT_STOP) {
            LogUtils.i(this, "enter rpa parking out onProcessParkingStop, error code is " + errorCode);
            parkingCallback.onParkOutStop(errorCode);
            setState(ParkOutState.PARK_OUT_STOP);
            rpaDataSender.cancelParking();
            onPendingProcessParkingFinish(4000L);
        }
    }

    private void onProcessCheckResult(int errorCode) {
        // A nonzero result leaves the state at PARK_OUT_START_SELF_CHECKING, so later frames are
        // checked again; every result, pass or fail, is reported.
        if (errorCode == 0) {
            removeSearchingTimeOut();
            setState(ParkOutState.PARK_OUT_CHECK_SUCCESS);
        }
        parkingCallback.onParkCheckResult(errorCode);
    }

    private void processGuidance(RpaVehicleStatus status) {
        if (parkOutState != ParkOutState.PARK_OUT_CHECK_SUCCESS) {
            return;
        }
        // Entering guidance starts the guidance timeout, which completeParking removes.
        if (status.apaStatus == 3) {
            LogUtils.i(this, "now is guidance state");
            startGuidanceTimeOut();
            setState(ParkOutState.PARK_OUT_GUIDANCE);
        }
    }

    private void processParkingComplete(RpaVehicleStatus status) {
        if (parkOutState != ParkOutState.PARK_OUT_GUIDANCE) {
            return;
        }
        if (status.apaStatus == 4) {
            // The state becomes COMPLETE before completeParking, so onReceiveStatus ignores all
            // frames that follow.
            setState(ParkOutState.PARK_OUT_COMPLETE);
            completeParking();
        }
    }

    /**
     * 泊出完成
     */
    public void completeParking() {
        // completeParking does not change the state itself; when it is called directly, the state
        // stays as it was.
        LogUtils.i(this, "enter parking out complete");
        parkingCallback.onParkOutComplete();
        removeGuidanceTimeOut();
        rpaDataSender.completeParking();
        onPendingProcessParkingFinish(4000L);
    }

    private void processRecInd(RpaVehicleStatus status) {
        if (parkOutState != ParkOutState.PARK_OUT_GUIDANCE) {
            return;
        }
        recoveryInterrupt.check(status, recIndCallback);
    }

    private final InterruptCallback recIndCallback = new InterruptCallback() {
        @Override
        public void onResult(int errorCode) {
            super.onResult(errorCode);
            // Code 0 means driving may resume and any other code is a pause reason; the state
            // stays PARK_OUT_GUIDANCE in both cases.
            if (errorCode == 0) {
                LogUtils.i(this, "receive recover interrupt resume ");
                parkingCallback.onResume();
            } else {
                LogUtils.i(this, "receive recover interrupt, the error code is " + errorCode);
                parkingCallback.onPause(errorCode);
            }
        }
    };

    private void processTerminate(RpaVehicleStatus status) {
        if (parkOutState != ParkOutState.PARK_OUT_GUIDANCE) {
            return;
        }
        terminateInterrupt.check(status, terminateCallback);
    }

    private final InterruptCallback terminateCallback = new InterruptCallback() {
        @Override
        public void onResult(int errorCode) {
            super.onResult(errorCode);
            LogUtils.i(this, "receive terminate interrupt, the error code is " + errorCode);
            // Every result the terminate check reports ends the session, whatever its code.
            onProcessParkingStop(errorCode);
        }
    };

    /**
     * 取消泊出功能
     */
    @Override
    public void cancelParking() {
        LogUtils.i(this, "enter park out cancel, current state is " + parkOutState + "");
        // During the command, the cancel is only marked, and startParkOut acts on it after execute
        // returns.
        if (parkOutState == ParkOutState.PARK_OUT_COMMAND_EXECUTING) {
            setState(ParkOutState.PARK_OUT_COMMAND_CANCEL);
        } else if (parkOutState.getValue() > ParkOutState.PARK_OUT_INIT.getValue()
                && parkOutState.getValue() < ParkOutState.PARK_OUT_COMPLETE.getValue()) {
            // Unlike onProcessParkingStop, this path does not call onParkOutStop; it stops the
            // sender and schedules the reset in 4 s.
            setState(ParkOutState.PARK_OUT_STOP);
            rpaDataSender.cancelParking();
            onPendingProcessParkingFinish(4000L);
        } else {
            LogUtils.e(this, "current state can not cancel");
        }
    }

    /**
     * 车辆断开
     */
    @Override
    public void onVehicleDisconnect() {
        LogUtils.i(this, "enter rpa parking out vehicle disconnect");
        rpaDataSender.onDisconnect();
        // The state is forced to PARK_OUT_STOP from any state, without onParkOutStop, and the
        // reset follows after 2 s.
        setState(ParkOutState.PARK_OUT_STOP);
        onPendingProcessParkingFinish(2000L);
    }

    /**
     * 持续按
     *
     * @param state 状态
     */
    @Override
    public void setEffectivelyTouching(boolean state) {
        // Press and release are forwarded only after the self-check has passed or during guidance:
        // a press starts parking and a release pauses it.
        if (parkOutState != ParkOutState.PARK_OUT_CHECK_SUCCESS
                && parkOutState != ParkOutState.PARK_OUT_GUIDANCE) {
            LogUtils.i(this, "enter effectively touching, but now not support setting, now state is " + parkOutState);
            return;
        }
        LogUtils.i(this, (state) ? "now is press state" : "now is release state");
        if (state) {
            rpaDataSender.startParking();
        } else {
            rpaDataSender.pauseParking();
        }
    }

    private Timer timer = null;

    /**
     * Synchronized and guarded by the timer field, so a second finish request while one is pending
     * only logs. The task clears the field after the reset, so a later request can schedule again.
     */
    private synchronized void onPendingProcessParkingFinish(long time) {
        try {
            if (timer == null) {
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        onProcessParkReset();
                        timer = null;
                    }
                }, time);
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
        // Sending stops first, then the checker is reset, the callback is notified and every
        // timeout is removed.
        rpaDataSender.setCanSendData(false);
        rpaChecker.reset();
        parkingCallback.onParkOutReset();
        removeAllTimeout();
    }

    private void processConfig(RpaVehicleStatus status) {
        // This runs on every accepted frame in any state: a shortPressSupport of 1 turns heartbeat
        // sending on, nothing here turns it off, and the press type is written to the config on
        // each frame.
        if (status.shortPressSupport == 1) {
            rpaDataSender.setNeedSendBeatHeart(true);
        }
        getConfig().setPressType(status.shortPressSupport);
    }
}
