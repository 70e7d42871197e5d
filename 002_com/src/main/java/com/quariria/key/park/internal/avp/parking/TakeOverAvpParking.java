/*
 * Runs one automated valet parking session that was taken over from a vehicle request, as a state
 * machine held in parkingState. Range checks compare the ordinals of the STATE constants, so their
 * order decides which actions are allowed. A parking request moves the session to
 * AVP_RECEIVE_PARKING, takeOverParking starts the handshake, and each vehicle status frame given
 * to onReceiveParkingInfo runs through a fixed chain of process steps. These steps forward speed
 * and distance, advance checking, activation and completion, or end the session. Cancel,
 * termination, self-check stop and completion set AVP_FINISH; these and a disconnect schedule a
 * delayed reset that clears handlers and counters before reporting finish to the callback.
 */
package com.quariria.key.park.internal.avp.parking;

import com.google.gson.Gson;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.park.avp.callback.AvpResponse;
import com.quariria.key.park.internal.avp.exception.QuaririaAvpErrorCode;
import com.quariria.key.park.internal.avp.subbusiness.AvpChallengeAnswer;
import com.quariria.key.park.internal.avp.subbusiness.AvpSDKDataSender;
import com.quariria.key.park.internal.avp.subbusiness.VehicleInfoParser;
import com.quariria.key.park.internal.avp.subbusiness.bean.AvpParkingInfo;
import com.quariria.key.park.internal.avp.subbusiness.bean.AvpVehicleStatus;
import com.quariria.key.park.internal.avp.subbusiness.constant.AvpStatus;
import com.quariria.key.tools.ByteTools;

import java.util.Timer;
import java.util.TimerTask;

public class TakeOverAvpParking extends AvpParking {

    private final AvpSDKDataSender sdkDataSender;
    private final AvpChallengeAnswer avpChallengeAnswer;

    private static final String TAG = "TakeOverAvpParking";

    /**
     * Phase of the session; every command and every frame handler branches on it, often by ordinal
     * range.
     */
    private STATE parkingState;

    private void setParkingState(STATE parkingState) {
        this.parkingState = parkingState;
    }

    public STATE getParkingState() {
        return parkingState;
    }

    /**
     * Request type saved by onParkingReceived and passed to the path checker during checking.
     */
    private int vehicleRequestType;

    public TakeOverAvpParking(String vin, AvpCallback avpCallback) {
        super(vin, avpCallback);
        LogUtils.i(TAG, "enter TakeOverAvpParking");

        sdkDataSender = new AvpSDKDataSender(vin);
        avpChallengeAnswer = new AvpChallengeAnswer(vin);

        // The finish task restores this same value, so a new instance and a reset one start alike.
        this.lastMsgCount = -1;
        parkingState = STATE.AVP_STATE_INITIAL;
    }

    @Override
    public void takeOverParking() {
        LogUtils.i(TAG, "enter takeOverParking, now state is " + getParkingState());
        if (getParkingState() == STATE.AVP_RECEIVE_PARKING) {
            setParkingState(STATE.AVP_STATE_CHECKING);
            onStartHandShake();
        }
    }

    @Override
    public void onParkingReceived(int requestType) {
        super.onParkingReceived(requestType);
        this.vehicleRequestType = requestType;
        setParkingState(STATE.AVP_RECEIVE_PARKING);
        getInternalAvpListener().onReceiveParkingRequest();
    }


    private void onStartHandShake() {
        LogUtils.i(TAG, "enter onStartHandShake");
        this.sdkDataSender.startHandShake(true);
    }

    @Override
    public boolean startParking() {
        LogUtils.i(TAG, "enter start parking");
        if (getParkingState().ordinal() >= STATE.AVP_STATE_CHECK_SUCCEED.ordinal()
                && getParkingState().ordinal() < STATE.AVP_STATE_COMPLETE.ordinal()) {
            this.sdkDataSender.startParking();
            return true;
        }
        return false;
    }

    @Override
    public boolean pauseParking() {
        LogUtils.i(TAG, "enter pause parking");
        if (getParkingState().ordinal() >= STATE.AVP_STATE_CHECKING.ordinal()
                && getParkingState().ordinal() < STATE.AVP_STATE_COMPLETE.ordinal()) {
            this.sdkDataSender.pauseParking();
            return true;
        }
        return false;
    }

    private boolean canCancelParking() {
        // True from AVP_RECEIVE_PARKING through AVP_STATE_ACTIVE; once completion has begun,
        // cancel returns false.
        return getParkingState().ordinal() >= STATE.AVP_RECEIVE_PARKING.ordinal()
                && getParkingState().ordinal() < STATE.AVP_STATE_COMPLETE.ordinal();
    }

    private void sendCancel() {
        this.sdkDataSender.cancelParking();
    }

    @Override
    public boolean cancelParking() {
        LogUtils.i(TAG, "enter cancel parking, now state is " + getParkingState());
        if (!canCancelParking()) {
            return false;
        }

        // Setting the state before sending makes the frame and challenge handlers drop all input
        // during the 4000 ms wait before reset.
        setParkingState(STATE.AVP_FINISH);
        sendCancel();
        onPendingFinish(4000);
        return true;
    }

    @Override
    public void onReceiveVehicleChallengeInfo(int type, int counter, byte[] dataArray) {
        // Challenges are answered in every phase except initial and finishing, including
        // AVP_RECEIVE_PARKING before the handshake starts.
        if (getParkingState().ordinal() == STATE.AVP_FINISH.ordinal()) {
            LogUtils.i(TAG, "avp parking will finish，stop process parking data, now state is " + getParkingState());
            return;
        }

        if (getParkingState().ordinal() == STATE.AVP_STATE_INITIAL.ordinal()) {
            LogUtils.i(TAG, "当前是无效阶段不处理车端泊车数据");
            return;
        }

        this.avpChallengeAnswer.answer(type, counter, dataArray);
    }

    @Override
    public void onReceiveParkingInfo(byte[] dataArray) {


        // Frames shorter than 12 bytes are rejected before the parser reads them.
        if (dataArray == null || dataArray.length < 12) {
            LogUtils.i(TAG, "车身状态不数据格式不正确");
            return;
        }

        AvpVehicleStatus vehicleStatus = VehicleInfoParser.getAvpVehicleStatus(dataArray);

        // Logged before the state checks, so frames that are later ignored still appear in the
        // log.
        LogUtils.i(TAG, "onReceiveParkingInfo：" + ByteTools.hexBytes2String(dataArray) + "\r\ninfo is " + new Gson().toJson(vehicleStatus) + "\r\ncurrent state is " + getParkingState());

        if (getParkingState().ordinal() == STATE.AVP_FINISH.ordinal()) {
            LogUtils.i(TAG, "avp parking will finish，stop process parking data");
            return;
        }

        if (getParkingState().ordinal() == STATE.AVP_STATE_INITIAL.ordinal()) {
            LogUtils.i(TAG, "当前是无效阶段不处理车端泊车数据");
            return;
        }

        // Reached only by frames that pass the state checks; the finish task calls
        // removeHeartTimeOut to undo this.
        startHeartTimeOut();

        // Order matters because each step reads the state left by the one before. One frame can
        // move from AVP_STATE_CHECK_SUCCEED to AVP_STATE_ACTIVE and then be checked for rec ind,
        // terminate and completion in the same pass.
        processDistanceAndSpeed(vehicleStatus);
        processChecking(vehicleStatus);
        processActiveState(vehicleStatus);
        processRecInd(vehicleStatus);
        processTerminate(vehicleStatus);

        processComplete(vehicleStatus);

        processPowerOff(vehicleStatus);
    }


    private void processPowerOff(AvpVehicleStatus vehicleStatus) {

        // Applies from AVP_STATE_CHECKING through AVP_STATE_ACTIVE. Because of short-circuiting,
        // isAvpChangedToStopSignal runs, and updates lastAvpStatus, only when the state is in
        // range and the earlier conditions are all false.
        if (getParkingState().ordinal() >= STATE.AVP_STATE_CHECKING.ordinal()
                && getParkingState().ordinal() < STATE.AVP_STATE_COMPLETE.ordinal()
                && (vehicleStatus.powerStatus == 0 || vehicleStatus.SBM_Quit == 0x01
                || vehicleStatus.Avp_St == 5 ||
                vehicleStatus.Avp_St == 6 ||
                isAvpChangedToStopSignal(vehicleStatus))) {


            LogUtils.i(TAG, "avp receive power off or sbm quit, now state is " + getParkingState());
            onReceiveTerminate(new AvpResponse(QuaririaAvpErrorCode.AVP_FUNCTION_OFF));
        }
    }

    /**
     * Avp_St of the last frame that reached the stop-signal test; -1 means no frame yet, so the
     * first frame cannot count as a change.
     */
    int lastAvpStatus = -1;

    private boolean isAvpChangedToStopSignal(AvpVehicleStatus vehicleStatus) {
        // Example: a previous value of 3 and a new value of 0 give true; a previous value of 2 and
        // a new value of 2 give false.
        boolean result = (lastAvpStatus == 2 || lastAvpStatus == 3)
                && (vehicleStatus.Avp_St == 0 || vehicleStatus.Avp_St == 1);

        if (result) {
            LogUtils.i(TAG, "lastAvpStatus is " + lastAvpStatus);
        }

        // Updated on every call, so a change is reported only once, on the frame where it happens.
        lastAvpStatus = vehicleStatus.Avp_St;

        return result;
    }


    private void processDistanceAndSpeed(AvpVehicleStatus vehicleStatus) {
        // Inclusive upper bound, so speed, route length and gear keep flowing while active and
        // after arrival, but not during AVP_STATE_COMPLETE_TO_STANDBY.
        if (getParkingState().ordinal() >= STATE.AVP_STATE_CHECK_SUCCEED.ordinal()
                && getParkingState().ordinal() <= STATE.AVP_STATE_COMPLETE.ordinal()) {
            getInternalAvpListener().onReceiveParkingInfo(new AvpParkingInfo(vehicleStatus.vehicleSPeed,
                    vehicleStatus.avpResRouteLeg, vehicleStatus.gearInfo));
        }
    }

    protected void processChecking(AvpVehicleStatus vehicleStatus) {
        // Path matching continues after success, so a later mismatch can still report a failed
        // check through the checker callback.
        if (getParkingState().ordinal() >= STATE.AVP_STATE_CHECKING.ordinal()
                && getParkingState().ordinal() <= STATE.AVP_STATE_CHECK_SUCCEED.ordinal()) {
            this.avpChecker.processPathMatch(vehicleRequestType, vehicleStatus, checkerCallback);
        }
    }


    /**
     * Blocks a repeated arrival report; completeCode is always OK, so after the first arrival
     * nothing repeats until the finish task resets this to -1.
     */
    private int lastCompleteCode = -1;

    /**
     * Three stages run in sequence: active plus COMPLETED with AVP_DrvReq 17 gives arrival, then
     * STANDBY gives AVP_STATE_COMPLETE_TO_STANDBY, then AVP_DrvReq 15 ends the session. The ifs
     * are not exclusive, so a frame that meets the conditions of two consecutive stages advances
     * through both.
     */
    public void processComplete(AvpVehicleStatus vehicleStatus) {

        if (getParkingState() == STATE.AVP_STATE_ACTIVE) {
            if (vehicleStatus.Avp_St == AvpStatus.COMPLETED) {

                LogUtils.i(TAG, "车端状态从active跳转到complete");

                if (vehicleStatus.AVP_DrvReq == 17) {

                    int completeCode = QuaririaAvpErrorCode.OK;
                    if (completeCode != lastCompleteCode) {
                        lastCompleteCode = completeCode;
                        LogUtils.i(TAG, "enter onReceivePreComplete");
                        setParkingState(STATE.AVP_STATE_COMPLETE);
                        getInternalAvpListener().onArriveAtParkingSpace();
                    }
                }
            }
        }

        if (getParkingState() == STATE.AVP_STATE_COMPLETE) {
            if (vehicleStatus.Avp_St == AvpStatus.STANDBY) {
                setParkingState(STATE.AVP_STATE_COMPLETE_TO_STANDBY);
            }
        }

        if (getParkingState() == STATE.AVP_STATE_COMPLETE_TO_STANDBY) {
            if (vehicleStatus.AVP_DrvReq == 15) {

                // The state is set before completeParking and the listener call, so any frame
                // arriving meanwhile is dropped.
                setParkingState(STATE.AVP_FINISH);

                LogUtils.i(TAG, "SDK收到communication complete信号，整个泊车流程结束了");

                this.sdkDataSender.completeParking();

                onPendingFinish(4000);

                getInternalAvpListener().onParkingComplete(getCompleteResponse(vehicleStatus));
            }
        }
    }

    private void processActiveState(AvpVehicleStatus vehicleStatus) {
        // The move to active happens only from a successful check; path 0 is selected before the
        // state changes.
        if (getParkingState() == STATE.AVP_STATE_CHECK_SUCCEED
                && vehicleStatus.Avp_St == AvpStatus.AVP_ACTIVATE) {
            LogUtils.i(TAG, "enter onChangeToActiveState");
            this.sdkDataSender.selectPath(0);
            setParkingState(STATE.AVP_STATE_ACTIVE);
        }
    }

    @Override
    protected void processRecInd(AvpVehicleStatus vehicleStatus) {
        // Base rec ind handling applies only while active; pause or resume signals in other phases
        // are ignored.
        if (getParkingState() == STATE.AVP_STATE_ACTIVE) {
            super.processRecInd(vehicleStatus);
        }
    }

    @Override
    protected void processTerminate(AvpVehicleStatus vehicleStatus) {
        // The base class terminate check is also limited to the active phase; earlier phases rely
        // on processPowerOff.
        if (getParkingState() == STATE.AVP_STATE_ACTIVE) {
            super.processTerminate(vehicleStatus);
        }
    }

    @Override
    protected void onSelfCheckResult(AvpResponse response) {
        LogUtils.i(TAG, "enter onSelfCheckFailureResult, result code is " + response.getCode());
        // A non-OK result falls back to checking, even from AVP_STATE_CHECK_SUCCEED, which blocks
        // startParking until a later OK result arrives.
        setParkingState(response.getCode() == QuaririaAvpErrorCode.OK ? STATE.AVP_STATE_CHECK_SUCCEED : STATE.AVP_STATE_CHECKING);
        getInternalAvpListener().onSelfCheckResult(response);
    }


    @Override
    protected void onSelfCheckStop(AvpResponse response) {
        // The listener hears the stop before the state changes and the cancel is sent.
        LogUtils.i(TAG, "enter onSelfCheckStopResult, result code is " + response.getCode());

        getInternalAvpListener().onParkingStop(response);

        setParkingState(STATE.AVP_FINISH);

        sendCancel();

        onPendingFinish(4000);
    }

    @Override
    protected void onReceiveRecInd(AvpResponse response) {
        LogUtils.i(TAG, "enter onReceiveRecInd, the result code is " + response.getCode());
        getInternalAvpListener().onParkingPause(response);
    }

    @Override
    protected void onReceiveIndResume() {
        LogUtils.i(this, "onReceiveIndResume");
        getInternalAvpListener().onParkingResume();
    }

    @Override
    protected void onReceiveTerminate(AvpResponse status) {
        LogUtils.i(this, "enter onReceiveTerminate, the result code is " + status.getCode());

        setParkingState(STATE.AVP_FINISH);

        sendCancel();

        onPendingFinish(4000);

        status.setMessage(QuaririaAvpErrorCode.getDesc(status.getCode()));

        getInternalAvpListener().onParkingStop(status);
    }


    @Override
    public void onReceiveDisconnect() {
        LogUtils.i(TAG, "enter receive disconnect");

        // Unlike cancel, this does not set AVP_FINISH and waits only 2000 ms, so frames are still
        // processed until the reset. The reset does not touch parkingState; only the next
        // onParkingReceived sets it again.
        if (getParkingState().ordinal() >= STATE.AVP_RECEIVE_PARKING.ordinal()
                && getParkingState().ordinal() < STATE.AVP_STATE_COMPLETE.ordinal()) {
            this.sdkDataSender.onDisconnect();

            AvpResponse response = new AvpResponse();
            response.setCode(QuaririaAvpErrorCode.AVP_TERMINATE_BLE_DISCONNECT);
            response.setMessage(QuaririaAvpErrorCode.getDesc(response.getCode()));

            getInternalAvpListener().onParkingStop(response);

            onPendingFinish(2000);
        }
    }

    /**
     * Non-null while a reset is pending; only the finish task clears it.
     */
    private Timer timer = null;

    private synchronized void onPendingFinish(long extraTime) {
        LogUtils.i(this, "enter process parking finish");

        try {

            // The first caller's delay wins. Example: cancel schedules 4000 ms, then a terminate
            // 1000 ms later only logs "already call parking finish".
            if (timer == null) {
                timer = new Timer();

                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Runs on the Timer's background thread after the delay, clearing counters
                        // and handler state so the next request starts fresh.
                        lastMsgCount = -1;
                        lastCompleteCode = -1;
                        sdkDataSender.reset();
                        avpChecker.reset();
                        terminateHandler.reset();
                        recIndHandler.reset();
                        completeHandler.reset();
                        timer = null;

                        avpCallback.onParkingFinish();
                        removeHeartTimeOut();
                        LogUtils.i(this, "avp parking finish, wait next parking");
                    }
                }, extraTime);
            } else {
                LogUtils.i(TAG, "already call parking finish");
            }
        } catch (Exception e) {
            LogUtils.i(TAG, "pending finish failure");
        }
    }

    /**
     * Constants are ordered by session progress, and the ordinal range checks above depend on this
     * order.
     */
    private enum STATE {
        AVP_STATE_INITIAL,
        AVP_RECEIVE_PARKING,
        AVP_STATE_CHECKING,
        AVP_STATE_CHECK_SUCCEED,
        AVP_STATE_ACTIVE,
        AVP_STATE_COMPLETE,
        AVP_STATE_COMPLETE_TO_STANDBY,
        AVP_FINISH
    }
}
