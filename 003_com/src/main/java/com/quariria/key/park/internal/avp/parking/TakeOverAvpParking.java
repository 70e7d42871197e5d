/*
 * Runs one take-over automated parking session as a state machine over STATE, turning UI calls and
 * vehicle frames into commands sent through AvpSDKDataSender and events for the internal listener.
 * A parking request sets AVP_RECEIVE_PARKING, and takeOverParking then starts the handshake and
 * self-check. Each accepted vehicle status frame runs through a fixed chain of process methods,
 * each acting only in its own range of states, which advance the session through active and
 * completion states. Cancel, terminate, self-check stop, disconnect and completion all end in
 * onPendingFinish, which resets shared counters and helpers after a delay and tells avpCallback
 * the session is over.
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
    private static final String TAG = "TakeOverAvpParking";

    private final AvpSDKDataSender sdkDataSender;
    private final AvpChallengeAnswer avpChallengeAnswer;

    /**
     * Many checks compare ordinals, so the declaration order defines ranges: for example
     * startParking accepts only CHECK_SUCCEED and ACTIVE. Inserting or reordering constants
     * changes which calls and frames are accepted.
     */
    private enum STATE {
        AVP_STATE_INITIAL,          //初始
        AVP_RECEIVE_PARKING,        //收到请求
        AVP_STATE_CHECKING,         //自检中
        AVP_STATE_CHECK_SUCCEED,    //自检通过
        AVP_STATE_ACTIVE,           //泊车中
        AVP_STATE_COMPLETE,         //到达终点
        AVP_STATE_COMPLETE_TO_STANDBY, //到达终点等待整个流程结束
        AVP_STATE_PARKING_END,
        AVP_TERMINAL                //结束
    }

    /**
     * Set to AVP_STATE_INITIAL only by the constructor; the finish task leaves it at its last
     * value, so a later session begins only when onParkingReceived sets AVP_RECEIVE_PARKING.
     */
    private STATE parkingState;

    /**
     * Kept from the last request and passed to avpChecker.processPathMatch on every frame during
     * self-check.
     */
    private int vehicleRequestType;

    private void setParkingState(STATE state) {
        this.parkingState = state;
    }

    public STATE getParkingState() {
        return this.parkingState;
    }

    public TakeOverAvpParking(String cmd, AvpCallback avpCallback) {
        super(cmd, avpCallback);
        LogUtils.i(TAG, "enter TakeOverAvpParking");
        this.sdkDataSender = new AvpSDKDataSender(cmd);
        this.avpChallengeAnswer = new AvpChallengeAnswer(cmd);
        // The finish task sets this back to -1 as well, so every session starts from the same
        // value as a new object.
        lastMsgCount = -1;
        setParkingState(STATE.AVP_STATE_INITIAL);
    }

    /*
     * 开始接口可供UI使用，每次收到停车请求的时候才调用
     */
    @Override
    public void takeOverParking() {
        LogUtils.i(TAG, "enter takeOverParking, now state is " + getParkingState());
        // Accepts the call only once per received request: after it, the state is CHECKING, so a
        // second call returns without a second handshake.
        if (getParkingState() != STATE.AVP_RECEIVE_PARKING) {
            return;
        }
        setParkingState(STATE.AVP_STATE_CHECKING);
        onStartHandShake();
    }


    /*************************接收到avp停车请求******************************/
    @Override
    public void onParkingReceived(int vehicleRequestType) {
        super.onParkingReceived(vehicleRequestType);
        this.vehicleRequestType = vehicleRequestType;
        // Set whatever the current state is, so a request arriving mid-session moves the state
        // back to AVP_RECEIVE_PARKING.
        setParkingState(STATE.AVP_RECEIVE_PARKING);
        getInternalAvpListener().onReceiveParkingRequest();
    }

    /**
     * 开启握手
     */
    private void onStartHandShake() {
        LogUtils.i(TAG, "enter onStartHandShake");
        sdkDataSender.startHandShake();
    }

    @Override
    public boolean startParking() {
        LogUtils.i(TAG, "enter start parking");
        // Allowed only for CHECK_SUCCEED and ACTIVE; during CHECKING it returns false and sends
        // nothing.
        if (getParkingState().ordinal() < STATE.AVP_STATE_CHECK_SUCCEED.ordinal() ||
                getParkingState().ordinal() >= STATE.AVP_STATE_COMPLETE.ordinal()) {
            return false;
        }

        sdkDataSender.startParking();
        return true;
    }

    @Override
    public boolean pauseParking() {
        LogUtils.i(TAG, "enter pause parking");
        // Allowed from CHECKING through ACTIVE, one state earlier than startParking.
        if (getParkingState().ordinal() < STATE.AVP_STATE_CHECKING.ordinal() ||
                getParkingState().ordinal() >= STATE.AVP_STATE_COMPLETE.ordinal()) {
            return false;
        }

        sdkDataSender.pauseParking();
        return true;
    }

    private boolean canCancelParking() {
        // Allowed from RECEIVE_PARKING through ACTIVE; because cancelParking sets TERMINAL, a
        // second cancel returns false.
        if (getParkingState().ordinal() < STATE.AVP_RECEIVE_PARKING.ordinal() ||
                getParkingState().ordinal() >= STATE.AVP_STATE_COMPLETE.ordinal()) {
            return false;
        }

        return true;
    }

    private void sendCancel() {
        sdkDataSender.cancelParking();
    }

    @Override
    public boolean cancelParking() {
        LogUtils.i(TAG, "enter cancel parking, now state is " + getParkingState());
        if (!canCancelParking()) {
            return false;
        }

        // The state is set before the cancel is sent so frames that arrive afterwards are dropped
        // by the checks in the receive methods.
        setParkingState(STATE.AVP_TERMINAL);
        sendCancel();
        this.onPendingFinish(4000);
        return true;
    }

    @Override
    public void onReceiveVehicleChallengeInfo(int frameCount, int totalFrameCount, byte[] data) {
        if (getParkingState() == STATE.AVP_STATE_PARKING_END || getParkingState() == STATE.AVP_TERMINAL) {
            LogUtils.i(TAG, "泊车即将结束，停止处理车端数据");
            return;
        }
        if (getParkingState() == STATE.AVP_STATE_INITIAL) {
            LogUtils.i(TAG, "当前是无效阶段不处理车端泊车数据");
            return;
        }
        // Challenge frames are answered in every state from RECEIVE_PARKING through
        // COMPLETE_TO_STANDBY.
        avpChallengeAnswer.answer(frameCount, totalFrameCount, data);
    }

    @Override
    public void onReceiveParkingInfo(byte[] body) {
        // Bodies shorter than 12 bytes are dropped before the state checks, so they neither parse
        // nor restart the heartbeat.
        if (body == null || body.length < 12) {
            LogUtils.i(TAG, "车身状态不数据格式不正确");
            return;
        }
        if (getParkingState() == STATE.AVP_STATE_PARKING_END || getParkingState() == STATE.AVP_TERMINAL) {
            LogUtils.i(TAG, "泊车即将结束，停止处理车端数据");
            return;
        }
        if (getParkingState() == STATE.AVP_STATE_INITIAL) {
            LogUtils.i(TAG, "当前是无效阶段不处理车端泊车数据");
            return;
        }
        // Restarted only for frames that pass every check, so frames in INITIAL or ended states do
        // not keep the session alive.
        this.startHeartTimeOut();
        AvpVehicleStatus avpVehicleStatus = VehicleInfoParser.getAvpVehicleStatus(body);
        LogUtils.i(TAG,
                "onReceiveParkingInfo：" + ByteTools.hexBytes2String(body) + "\r\ninfo is " + new Gson().toJson(VehicleInfoParser.info) + "\r\ncurrent state is " + getParkingState()
        );
        // Order matters because each step reads the state the previous one may have changed: a
        // frame that moves CHECK_SUCCEED to ACTIVE in processActiveState is seen as ACTIVE by
        // processRecInd and processTerminate in the same pass, and once processComplete reaches
        // COMPLETE, processPowerOff no longer fires.
        processDistanceAndSpeed(avpVehicleStatus);
        processChecking(avpVehicleStatus);
        processActiveState(avpVehicleStatus);
        processRecInd(avpVehicleStatus);
        processTerminate(avpVehicleStatus);
        processComplete(avpVehicleStatus);
        processPowerOff(avpVehicleStatus);
    }

    private void processPowerOff(AvpVehicleStatus vehicleStatus) {
        if (getParkingState().ordinal() >= STATE.AVP_STATE_CHECKING.ordinal() &&
                getParkingState().ordinal() < STATE.AVP_STATE_COMPLETE.ordinal()) {
            // Because of short-circuit evaluation, isAvpChangedToStopSignal runs, and so updates
            // lastAvpStatus, only when the four earlier checks are false and the state is in
            // range.
            if (vehicleStatus.powerStatus == 0 || vehicleStatus.SBM_Quit == 1 || vehicleStatus.Avp_St == 5 || vehicleStatus.Avp_St == 6 || isAvpChangedToStopSignal(vehicleStatus)) {
                LogUtils.i(TAG, "avp receive power off or sbm quit, now state is " + getParkingState());
                onReceiveTerminate(new AvpResponse(QuaririaAvpErrorCode.AVP_FUNCTION_OFF));
            }
        }
    }

    /**
     * -1 at start and after finish, so the first compared frame never counts as a change.
     */
    int lastAvpStatus = -1;

    /**
     * Detects a fall in Avp_St from the previous evaluated frame: last 2 or 3 then 1 stops, last
     * 1, 2 or 3 then 0 stops, while last 1 then 1 or last -1 then 0 does not.
     */
    private boolean isAvpChangedToStopSignal(AvpVehicleStatus vehicleStatus) {
        boolean shouldStop = false;
        if (((lastAvpStatus == 2) || (lastAvpStatus == 3)) && vehicleStatus.Avp_St == 1) {
            shouldStop = true;
        } else if (((lastAvpStatus == 1) ||
                (lastAvpStatus == 2) ||
                (lastAvpStatus == 3)) &&
                vehicleStatus.Avp_St == 0) {
            shouldStop = true;
        }

        if (shouldStop) {
            LogUtils.i(TAG, "lastAvpStatus is " + lastAvpStatus);
        }
        lastAvpStatus = vehicleStatus.Avp_St;
        return shouldStop;
    }

    private void processDistanceAndSpeed(AvpVehicleStatus vehicleStatus) {
        // Runs from CHECK_SUCCEED onward, including the completion states, so speed, route and
        // gear keep reaching the listener after arrival.
        if (getParkingState().ordinal() >= STATE.AVP_STATE_CHECK_SUCCEED.ordinal() &&
                getParkingState().ordinal() <= STATE.AVP_STATE_PARKING_END.ordinal()) {
            getInternalAvpListener().onReceiveParkingInfo(new AvpParkingInfo(vehicleStatus.vehicleSPeed, vehicleStatus.avpResRouteLeg, vehicleStatus.gearInfo));
        }
    }

    /*************************自检******************************/
    protected void processChecking(AvpVehicleStatus vehicleStatus) {
        if (getParkingState().ordinal() >= STATE.AVP_STATE_CHECKING.ordinal() &&
                getParkingState().ordinal() <= STATE.AVP_STATE_CHECK_SUCCEED.ordinal()) {
            // Runs while CHECKING and CHECK_SUCCEED, using the request type stored by
            // onParkingReceived.
            avpChecker.processPathMatch(vehicleRequestType, vehicleStatus, checkerCallback);
        }
    }

    /*************************内部业务处理状态修改******************************/
    private int lastCompleteCode = -1;

    /**
     * Three checks run in sequence on the same frame, so one frame can advance more than one step:
     * in COMPLETE, a frame with Avp_St STANDBY and AVP_DrvReq 15 moves to COMPLETE_TO_STANDBY and
     * then to PARKING_END.
     */
    public void processComplete(AvpVehicleStatus vehicleStatus) {
        //到达终点
        if (getParkingState() == STATE.AVP_STATE_ACTIVE && vehicleStatus.Avp_St == AvpStatus.COMPLETED) {
            LogUtils.i(TAG, "车端状态从active跳转到complete");
            // Without this request value the state stays ACTIVE and the check repeats on the next
            // frame.
            if (vehicleStatus.AVP_DrvReq == 17) {
                int code = QuaririaAvpErrorCode.OK;
                // lastCompleteCode is reset only by the finish task, so within one session later
                // arrivals do not fire again.
                if (code != lastCompleteCode) {
                    lastCompleteCode = code;
                    LogUtils.i(TAG, "enter onReceivePreComplete");
                    setParkingState(STATE.AVP_STATE_COMPLETE);
                    this.getInternalAvpListener().onArriveAtParkingSpace();
                }
            }
        }

        if (getParkingState() == STATE.AVP_STATE_COMPLETE && vehicleStatus.Avp_St == AvpStatus.STANDBY) {
            setParkingState(STATE.AVP_STATE_COMPLETE_TO_STANDBY);
        }

        // The state then moves to AVP_STATE_PARKING_END, so further frames are dropped and
        // completeParking and onParkingComplete run only once.
        if (getParkingState() == STATE.AVP_STATE_COMPLETE_TO_STANDBY && vehicleStatus.AVP_DrvReq == 15) {
            LogUtils.i(TAG, "SDK收到communication complete信号，整个泊车流程结束了");
            setParkingState(STATE.AVP_STATE_PARKING_END);
            sdkDataSender.completeParking();
            this.onPendingFinish(4000);
            // The completion response is built from the frame that ended the session, after the
            // finish timer is already scheduled.
            AvpResponse response = getCompleteResponse(vehicleStatus);
            this.getInternalAvpListener().onParkingComplete(response);
        }
    }

    //车端返回自检成功后发送到车端进入active
    private void processActiveState(AvpVehicleStatus vehicleStatus) {
        // selectPath(0) is sent before the state becomes ACTIVE, and only once, since later frames
        // no longer match CHECK_SUCCEED.
        if (getParkingState() == STATE.AVP_STATE_CHECK_SUCCEED && vehicleStatus.Avp_St == AvpStatus.AVP_ACTIVATE) {
            LogUtils.i(TAG, "enter onChangeToActiveState");
            sdkDataSender.selectPath(0);
            setParkingState(STATE.AVP_STATE_ACTIVE);
        }
    }

    @Override
    protected void processRecInd(AvpVehicleStatus vehicleStatus) {
        // The inherited rec-ind handling runs only while actively parking.
        if (getParkingState() == STATE.AVP_STATE_ACTIVE) {
            super.processRecInd(vehicleStatus);
        }
    }

    @Override
    protected void processTerminate(AvpVehicleStatus vehicleStatus) {
        // The inherited terminate handling likewise runs only in ACTIVE.
        if (getParkingState() == STATE.AVP_STATE_ACTIVE) {
            super.processTerminate(vehicleStatus);
        }
    }

    /*************************自检、pause、重泊、complete的回调处理******************************/

    @Override
    protected void onSelfCheckResult(AvpResponse result) {
        LogUtils.i(TAG, "enter onSelfCheckFailureResult, result code is " + result.getCode());
        // A failed check keeps the state at CHECKING, so processChecking keeps matching on later
        // frames and startParking stays refused; only OK moves to CHECK_SUCCEED.
        setParkingState(result.getCode() == QuaririaAvpErrorCode.OK ? STATE.AVP_STATE_CHECK_SUCCEED : STATE.AVP_STATE_CHECKING);
        this.getInternalAvpListener().onSelfCheckResult(result);
    }

    @Override
    protected void onSelfCheckStop(AvpResponse result) {
        LogUtils.i(TAG, "enter onSelfCheckStopResult, result code is " + result.getCode());
        // Here the listener hears the stop before the state changes, whereas onReceiveTerminate
        // sets TERMINAL first.
        this.getInternalAvpListener().onParkingStop(result);
        setParkingState(STATE.AVP_TERMINAL);
        sendCancel();
        this.onPendingFinish(4000);
    }

    @Override
    protected void onReceiveRecInd(AvpResponse result) {
        LogUtils.i(TAG, "enter onReceiveRecInd, the result code is " + result.getCode());
        this.getInternalAvpListener().onParkingPause(result);
    }

    @Override
    protected void onReceiveIndResume() {
        LogUtils.i(this, "onReceiveIndResume");
        this.getInternalAvpListener().onParkingResume();
    }

    @Override
    protected void onReceiveTerminate(AvpResponse result) {
        LogUtils.i(this, "enter onReceiveTerminate, the result code is " + result.getCode());
        // TERMINAL first so later frames are dropped; the message is filled from the code's
        // description before the listener sees it.
        setParkingState(STATE.AVP_TERMINAL);
        sendCancel();
        this.onPendingFinish(4000);
        result.setMessage(QuaririaAvpErrorCode.getDesc(result.getCode()));
        this.getInternalAvpListener().onParkingStop(result);
    }

    @Override
    public void onReceiveDisconnect() {
        LogUtils.i(TAG, "enter receive disconnect");
        // Ignored before a request and after completion; unlike the other end paths it leaves the
        // state unchanged and finishes after a shorter 2000 ms delay.
        if (getParkingState().ordinal() < STATE.AVP_RECEIVE_PARKING.ordinal() || getParkingState().ordinal() >= STATE.AVP_STATE_COMPLETE.ordinal()) {
            return;
        }

        sdkDataSender.onDisconnect();
        AvpResponse result = new AvpResponse();
        result.setCode(QuaririaAvpErrorCode.AVP_TERMINATE_BLE_DISCONNECT);
        result.setMessage(QuaririaAvpErrorCode.getDesc(result.getCode()));
        this.getInternalAvpListener().onParkingStop(result);
        this.onPendingFinish(2000);
    }

    /**
     * Non-null while a finish is pending, which is how onPendingFinish ignores repeated requests.
     */
    private Timer timer = null;

    /**
     * Synchronized so that end paths arriving together create one timer; a later call still
     * removes the heartbeat but keeps the first caller's delay.
     */
    private synchronized void onPendingFinish(long delayMillis) {
        LogUtils.i(this, "enter process parking finish");
        try {
            removeHeartTimeOut();
            if (timer == null) {
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Clears per-session memory so the next session's first frames are not
                        // compared with this one's, but parkingState is left as is.
                        lastMsgCount = -1;
                        lastAvpStatus = -1;
                        lastCompleteCode = -1;
                        sdkDataSender.reset();
                        avpChecker.reset();
                        terminateHandler.reset();
                        recIndHandler.reset();
                        completeHandler.reset();
                        // Cleared before onParkingFinish so a finish requested from that callback
                        // can schedule a new timer.
                        timer = null;
                        avpCallback.onParkingFinish();
                        LogUtils.i(this, "avp parking finish, wait next parking");
                    }
                }, delayMillis);
            } else {
                LogUtils.i(TAG, "already call parking finish");
            }
        } catch (Exception e) {
            LogUtils.i(TAG, "pending finish failure");
        }
    }
}
