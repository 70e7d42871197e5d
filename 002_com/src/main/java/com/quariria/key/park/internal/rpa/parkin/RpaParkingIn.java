/*
 * Runs one parking-in session as a state machine driven by incoming vehicle status frames.
 * onReceiveStatus parses each frame and passes it through a fixed chain of processors; each acts
 * only in its own states and may advance parkingInState. Because the chain runs in order within
 * one call, a state set early is already seen by later processors on the same frame. The app
 * drives the flow through enableParkingIn, setEffectivelyTouching and cancelParking. Each ending
 * path tells the data sender to cancel or complete, and schedules one delayed reset through the
 * shared timer.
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

public class RpaParkingIn extends RpaParkingBase {

    /**
     * Compared by getValue() with >= and < in processAbnormalSignal and cancelParking, so those
     * checks rely on the numeric ordering of the ParkingInState values.
     */
    private ParkingInState parkingInState;
    private final RpaDataSender rpaDataSender;
    private final RpaChecker rpaChecker;
    private final RpaParkingInComplete parkingInComplete;
    private final RecoveryInterrupt recoveryInterrupt;
    private final TerminateInterrupt terminateInterrupt;
    private final ParkingInCallback parkingCallback;


    /**
     * The session starts in PARK_INIT, and vin is used only by the data sender. It also fills the
     * inherited parkConfig that getConfig() later reads in processConfig.
     */
    public RpaParkingIn(String vin, ParkingInCallback callback) {
        setState(ParkingInState.PARK_INIT);
        this.parkingCallback = callback;
        rpaChecker = new RpaChecker();
        rpaDataSender = new RpaDataSender(vin);
        parkingInComplete = new RpaParkingInComplete();
        parkConfig = new QuaririaParkConfig();
        recoveryInterrupt = new RecoveryInterrupt();
        terminateInterrupt = new TerminateInterrupt();

    }

    /**
     * Every state change in this class goes through here, so the log shows each transition.
     */
    private void setState(ParkingInState state) {
        LogUtils.i(this, "enter set state, new state is " + state);
        parkingInState = state;
    }


    @Override
    public void onReceiveStatus(byte[] vehicleInfo) {

        // The frame is parsed once; the raw bytes are still passed separately to the self-check
        // and completion helpers.
        RpaVehicleStatus status = RpaVehicleStatusParser.getVehicleStatus(vehicleInfo);
        LogUtils.i("RpaParkingIn", "on parking in receive vehicle info: " + ByteTools.hexBytes2String(vehicleInfo)
                + "\r\n" + "info is " + new Gson().toJson(status)
                + "\r\n" + ", current state is " + parkingInState);
        // Both end states drop frames completely: no heartbeat refresh and no processors.
        // PARK_IN_COMPLETE is not listed, so frames keep flowing there and the completion helper
        // can still report warnings.
        if (parkingInState == ParkingInState.PARK_IN_STOP
                || parkingInState == ParkingInState.PARK_IN_COMPLETE_WITH_WARNING) {
            LogUtils.i("RpaParkingIn", "rpa parking will finish, stop process parking data");
            return;
        }
        // Every accepted frame restarts the inherited heartbeat timeout.
        startHeartTimeOut();
        // The order matters, because each step reads the state that the earlier steps may have
        // just changed.
        processVehicleEnableParkingIn(status);
        processVehicleRevokeParkingIn(status);
        processHandShake(status);
        processSelfCheck(vehicleInfo);
        processGuidance(status);
        processParkingComplete(vehicleInfo);
        processRecInd(status);
        processTerminate(status);
        processConfig(status);
        processAbnormalSignal(status);
    }

    private void processAbnormalSignal(RpaVehicleStatus status) {
        // Applies only from PARK_IN_STATE_RECEIVED up to, but not including, PARK_IN_COMPLETE.
        // isApaChangedToStopSignal is last in the || chain, so it runs, and updates lastApaStatus,
        // only when the state is in range and the earlier signals are all false.
        if ((parkingInState.getValue() >= ParkingInState.PARK_IN_STATE_RECEIVED.getValue()
                && parkingInState.getValue() < ParkingInState.PARK_IN_COMPLETE.getValue())
                && (status.PAS_APADrvReq == 11
                || status.SBM_Quit == 1
                || status.apaStatus == 5
                || status.apaStatus == 6
                || isApaChangedToStopSignal(status))) {
            LogUtils.i("RpaParkingIn", "rpa receive power off or apa off, now state is " + parkingInState.getValue() + "," +
                    "\r\n" + "now apa status is " + status.apaStatus + "," +
                    "\n" + "now powerStatus is " + status.bcmKeyStatus
                    + "," + "\r\n" + "now SBM_Quit is " + status.SBM_Quit
                    + "," + "\n" + "now driverRequest is " + status.PAS_APADrvReq);
            // Repeated matches on later frames do nothing, because onProcessParkingStop returns
            // once the state is PARK_IN_STOP.
            onProcessParkingStop(10006);
        }
        // This check has no state guard, so it can stop the session in any state that reaches this
        // point, PARK_INIT included.
        if (status.epbSysStatus == 7) {
            LogUtils.i(this, "rpa parking out receive epb system status ");
            onProcessParkingStop(10066);
        }
    }

    /**
     * Starts at -1, so the first frame seen can never count as a 2/3 to 0/1 transition.
     */
    private int lastApaStatus = -1;

    // Detects a transition of the APA status from 2/3 to 0/1 since the previous frame
    private boolean isApaChangedToStopSignal(RpaVehicleStatus status) {
        // Example: previous 3, current 1 gives true; previous 1, current 1 gives false; the
        // current value is then stored for the next frame.
        boolean result = (lastApaStatus == 2 || lastApaStatus == 3)
                && (status.apaStatus == 0 || status.apaStatus == 1);
        lastApaStatus = status.apaStatus;
        return result;
    }

    public void processVehicleEnableParkingIn(RpaVehicleStatus status) {
        if (parkingInState != ParkingInState.PARK_INIT) {
            return;
        }
        // Which gear value counts depends on powerType: 0 needs gear 4 and 1 needs gear 13. Any
        // other powerType never qualifies.
        boolean isPGear = (status.gearInfo == 4 && status.powerType == 0) || (status.gearInfo == 13 && status.powerType == 1);
        boolean enabled = status.apaStatus == 2
                && isPGear
                && (status.apaActFuncInd == 1
                || status.apaActFuncInd == 2);
        // Example: apaStatus 2, powerType 1, gear 13, apaActFuncInd 2 moves to
        // PARK_IN_STATE_RECEIVED and reports 2 to the app.
        if (enabled) {
            setState(ParkingInState.PARK_IN_STATE_RECEIVED);
            parkingCallback.onReceiveParkIn(status.apaActFuncInd);
        }
    }

    public void processVehicleRevokeParkingIn(RpaVehicleStatus status) {
        if (parkingInState != ParkingInState.PARK_IN_STATE_RECEIVED) {
            return;
        }
        // This roughly negates the enable test, but the gear checks only apply to powerType 0 or
        // 1. Example: apaStatus 2, powerType 0, gear 3 revokes.
        boolean notEnabled = (status.apaStatus != 2
                || (status.powerType == 0 && status.gearInfo != 4)
                || (status.powerType == 1 && status.gearInfo != 13)
                || (status.apaActFuncInd != 1
                && status.apaActFuncInd != 2));
        if (notEnabled) {
            LogUtils.i(this, "vehicle revoke parking in");
            setState(ParkingInState.PARK_IN_STOP);
            parkingCallback.onRevokeParkIn();
            rpaDataSender.cancelParking();
            // The reset runs 4000 ms later through the shared timer.
            onPendingProcessParkingFinish(4000);
        }
    }

    /**
     * Lets the app check that the vehicle has offered parking-in before it calls enableParkingIn.
     */
    public boolean canEnableParkingIn() {
        return parkingInState == ParkingInState.PARK_IN_STATE_RECEIVED;
    }

    public void enableParkingIn() {
        LogUtils.i(this, "enter app enable parking in");
        // Calls in any other state do nothing, so the handshake starts at most once per offer.
        if (parkingInState != ParkingInState.PARK_IN_STATE_RECEIVED) {
            return;
        }
        setState(ParkingInState.PARK_IN_ENABLED);
        rpaDataSender.startHandShake();
    }

    /**
     * -1 means the handshake clock has not started; it is stamped on the first frame seen in
     * PARK_IN_ENABLED.
     */
    private long startEnableTime = -1;

    private void processHandShake(RpaVehicleStatus status) {
        if (parkingInState != ParkingInState.PARK_IN_ENABLED) {
            return;
        }
        if (startEnableTime == -1) {
            startEnableTime = System.currentTimeMillis();
        }
        boolean isParkIn = status.apaActFuncInd == 5
                || status.apaActFuncInd == 6;
        // All five conditions must hold on the same frame for the session to move on to
        // self-checking.
        boolean canSelfCheck =
                status.bcmKeyStatus == 2
                        && status.vcuReadyStatus == VcuVehRdyStatus.READY
                        && status.apaStatus == 2
                        && status.apaAuthStatus == ApaAuthStatus.PASS
                        && isParkIn;
        // A copy of just the handshake fields, serialized only for the log line.
        HandShakesStatus handShakesStatus = new HandShakesStatus();
        handShakesStatus.apaActFuncInd = status.apaActFuncInd;
        handShakesStatus.bcmKeyStatus = status.bcmKeyStatus;
        handShakesStatus.vcuReadyStatus = status.vcuReadyStatus;
        handShakesStatus.apaStatus = status.apaStatus;
        handShakesStatus.apaAuthStatus = status.apaAuthStatus;
        LogUtils.i(this, "hand shakes status is " + new Gson().toJson(handShakesStatus));
        if (canSelfCheck) {
            // The searching timeout started here is cleared in onProcessCheckResult when a check
            // returns 0.
            startSearchingTimeOut();
            setState(ParkingInState.PARK_IN_START_SELF_CHECKING);
        } else {
            // Measured from the first PARK_IN_ENABLED frame. After 35000 ms without a passing
            // frame, the app gets 10018 and cancelParking sets PARK_IN_STOP.
            if (System.currentTimeMillis() - startEnableTime > 35000L) {
                LogUtils.e(this, "parking in shakes success time out, now stop parking");
                parkingCallback.onParkInStop(10018);
                cancelParking();
            }
        }
    }

    /**
     * A plain public-field holder, so Gson can serialize it for the log.
     */
    public static class HandShakesStatus {
        public int apaActFuncInd;
        public int bcmKeyStatus;
        public int vcuReadyStatus;
        public int apaStatus;
        public int apaAuthStatus;
    }

    private void processSelfCheck(byte[] data) {
        // The checker keeps running after a pass, so a later frame can still reach onStop and end
        // the session.
        if (parkingInState == ParkingInState.PARK_IN_START_SELF_CHECKING
                || parkingInState == ParkingInState.PARK_IN_CHECK_SUCCESS) {
            rpaChecker.executeCheck(data, checkCallback);
        }
    }

    private final RpaChecker.Callback checkCallback = new RpaChecker.Callback() {

        @Override
        public void onResult(int errorCode) {
            // Results go to onProcessCheckResult, and stops go to the shared stop path used by the
            // interrupts and abnormal signals.
            onProcessCheckResult(errorCode);
        }

        @Override
        public void onStop(int errorCode) {
            LogUtils.i(this, "enter rpa parking in stop error code is " + errorCode);
            onProcessParkingStop(errorCode);
        }
    };

    @Override
    protected void onProcessParkingStop(int errorCode) {
        // Makes stopping idempotent. The app is told before the state changes, and the data sender
        // is told after.
        if (parkingInState == ParkingInState.PARK_IN_STOP) {
            return;
        }
        LogUtils.i(this, "enter rpa parking in onProcessParkingStop error code is " + errorCode);
        parkingCallback.onParkInStop(errorCode);
        setState(ParkingInState.PARK_IN_STOP);
        rpaDataSender.cancelParking();
        onPendingProcessParkingFinish(4000);
    }

    private void onProcessCheckResult(int errorCode) {
        // Only 0 advances the state; non-zero codes are still reported to the app, but the state
        // stays the same.
        if (errorCode == 0) {
            removeSearchingTimeOut();
            setState(ParkingInState.PARK_IN_CHECK_SUCCESS);
        }
        parkingCallback.onParkCheckResult(errorCode);
    }

    private void processGuidance(RpaVehicleStatus status) {
        if (parkingInState != ParkingInState.PARK_IN_CHECK_SUCCESS) {
            return;
        }
        // Entering guidance starts the guidance timeout, which is removed when onParkInComplete
        // arrives.
        if (status.apaStatus == 3) {
            LogUtils.i(this, "now is guidance state");
            startGuidanceTimeOut();
            setState(ParkingInState.PARK_IN_GUIDANCE);
        }
    }

    private void processParkingComplete(byte[] data) {
        // PARK_IN_COMPLETE stays in the list so the helper can deliver the later warning step.
        if (parkingInState != ParkingInState.PARK_IN_GUIDANCE
                && parkingInState != ParkingInState.PARK_IN_COMPLETE) {
            return;
        }
        parkingInComplete.processComplete(data, completeCallback);
    }

    private final RpaParkingInCompleteCallback completeCallback = new RpaParkingInCompleteCallback() {

        @Override
        public void onParkInComplete() {
            // The state guard means repeated completion signals notify the app only once.
            if (parkingInState == ParkingInState.PARK_IN_GUIDANCE) {
                LogUtils.i(this, "enter parking in pre complete");
                setState(ParkingInState.PARK_IN_COMPLETE);
                removeGuidanceTimeOut();
                parkingCallback.onParkInComplete();
            }
        }

        @Override
        public void onParkInCompleteWarning(List<QuaririaParkInWarning> warnings) {
            // Follows only after onParkInComplete; it then completes, not cancels, on the sender
            // and schedules the reset.
            if (parkingInState == ParkingInState.PARK_IN_COMPLETE) {
                LogUtils.i(this, "enter rpa parking in onParkInCompleteWarning");
                setState(ParkingInState.PARK_IN_COMPLETE_WITH_WARNING);
                parkingCallback.onParkInCompleteWithWarning(warnings);
                rpaDataSender.completeParking();
                onPendingProcessParkingFinish(4000);
            }
        }
    };

    private void processRecInd(RpaVehicleStatus status) {
        // Pause and resume detection is active only while the vehicle is being guided.
        if (parkingInState != ParkingInState.PARK_IN_GUIDANCE) {
            return;
        }
        recoveryInterrupt.check(status, recIndCallback);
    }


    private final InterruptCallback recIndCallback = new InterruptCallback() {
        @Override
        public void onResult(int errorCode) {
            super.onResult(errorCode);
            // 0 means resume; any other code pauses but keeps the session in PARK_IN_GUIDANCE.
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
        if (parkingInState != ParkingInState.PARK_IN_GUIDANCE) {
            return;
        }
        terminateInterrupt.check(status, terminateCallback);
    }

    private final InterruptCallback terminateCallback = new InterruptCallback() {
        @Override
        public void onResult(int errorCode) {
            // Every result, whatever its code, ends the session through onProcessParkingStop with
            // that code.
            super.onResult(errorCode);
            LogUtils.i(this, "receive terminate interrupt, the error code is " + errorCode);
            onProcessParkingStop(errorCode);
        }
    };

    @Override
    public void cancelParking() {

        LogUtils.i(this, "enter park in cancel, current state is " + parkingInState + "");
        // Once the state value reaches PARK_IN_COMPLETE, a cancel is refused and the session ends
        // through the completion path.
        if (parkingInState.getValue() >= ParkingInState.PARK_IN_COMPLETE.getValue()) {
            LogUtils.e(this, "current state can not cancel");
            return;
        }
        setState(ParkingInState.PARK_IN_STOP);
        rpaDataSender.cancelParking();
        onPendingProcessParkingFinish(4000);
    }

    @Override
    public void setEffectivelyTouching(boolean state) {
        // Press and release only matter after a passed self-check or during guidance; elsewhere
        // they are logged and ignored.
        if (parkingInState != ParkingInState.PARK_IN_CHECK_SUCCESS
                && parkingInState != ParkingInState.PARK_IN_GUIDANCE) {
            LogUtils.i(this, "enter effectively touching, but now not support setting, now state is " + parkingInState);
            return;
        }
        LogUtils.i(this, state ? "now is press state" : "now is release state");
        // Pressing maps to startParking and releasing to pauseParking on the sender.
        if (state) {
            rpaDataSender.startParking();
        } else {
            rpaDataSender.pauseParking();
        }
        LogUtils.i(this, state ? "当前是按压状态" : "当前是松开状态");
    }

    /**
     * A non-null value means a reset is already scheduled; it is cleared inside the task once the
     * reset has run.
     */
    private java.util.Timer timer = null;

    /**
     * The method is synchronized, so concurrent end paths see the same timer. While one is
     * pending, later calls are ignored and the first delay wins; for example, a disconnect at 2000
     * ms after a cancel at 4000 ms keeps 4000 ms.
     */
    private synchronized void onPendingProcessParkingFinish(final long time) {
        try {
            if (timer == null) {
                timer = new java.util.Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Runs on the Timer's own thread, not the thread that delivered the frame.
                        onProcessParkReset();
                        timer = null;
                    }
                }, time);
            } else {
                LogUtils.i(this, "already call parking finish");
            }
        } catch (Exception error) {
            LogUtils.i(this, "pending finish failure");
        }
    }

    @Override
    protected void onProcessParkReset() {
        LogUtils.i(this, "enter parking int reset state, parking int finish");
        rpaDataSender.setCanSendData(false);
        rpaChecker.reset();
        parkingCallback.onParkInReset();
        removeAllTimeout();
    }

    @Override
    public void onVehicleDisconnect() {
        LogUtils.i(this, "enter rpa parking in onVehicleDisconnect");
        // Sets the state directly, without calling back to the app or the sender, and uses a
        // shorter 2000 ms delay before the reset.
        setState(ParkingInState.PARK_IN_STOP);
        onPendingProcessParkingFinish(2000);
    }

    private void processConfig(RpaVehicleStatus status) {
        // Heartbeat sending is switched on only when the value is 1 and is never switched off
        // here; the press type is copied again on every frame that gets past the end-state filter.
        if (status.shortPressSupport == 1) {
            rpaDataSender.setNeedSendBeatHeart(true);
        }
        getConfig().setPressType(status.shortPressSupport);
    }
}
