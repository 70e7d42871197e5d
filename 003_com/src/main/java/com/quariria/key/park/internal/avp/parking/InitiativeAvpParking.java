/*
 * Runs one automated valet parking session as a state machine over STATE, with allowed calls
 * decided by ordinal comparisons. enableParking pre-checks battery and Bluetooth, sends the start
 * command and then the self-check handshake. Each valid vehicle frame reaching
 * onReceiveParkingInfo is decoded once and passed through a fixed chain of process methods, and
 * each of these acts only in the states it guards. Route bytes arrive separately and getPath
 * parses them on demand, after which the app selects a path and can start, pause or cancel. Ending
 * paths schedule onPendingFinish, which resets the helpers and notifies the callback after a
 * delay.
 */
package com.quariria.key.park.internal.avp.parking;

import android.os.Handler;

import com.google.gson.Gson;
import com.quariria.key.delegate.AppContextProvider;
import com.quariria.key.business.VehicleConnector;
import com.quariria.key.business.vehicle.VehicleConnectionPool;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.park.avp.callback.AvpResponse;
import com.quariria.key.park.avp.callback.QuaririaAvpApiCallback;
import com.quariria.key.park.internal.avp.exception.QuaririaAvpErrorCode;
import com.quariria.key.park.internal.avp.subbusiness.AvpChallengeAnswer;
import com.quariria.key.park.internal.avp.subbusiness.AvpPathGetter;
import com.quariria.key.park.internal.avp.subbusiness.AvpSDKDataSender;
import com.quariria.key.park.internal.avp.subbusiness.AvpStarter;
import com.quariria.key.park.internal.avp.subbusiness.VehicleInfoParser;
import com.quariria.key.park.internal.avp.subbusiness.bean.AvpParkingInfo;
import com.quariria.key.park.internal.avp.subbusiness.bean.AvpVehicleStatus;
import com.quariria.key.park.internal.avp.subbusiness.constant.AvpStatus;
import com.quariria.key.tools.ByteTools;
import com.quariria.key.tools.MainHandler;
import com.quariria.key.util.SystemUtil;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class InitiativeAvpParking extends AvpParking {

    private static final String TAG = "InitiativeAvpParking";

    private final AvpSDKDataSender sdkDataSender;

    /**
     * Written by the start-command callback, by app calls and by the frame handlers. Most checks
     * compare ordinals, so this value's place in the enum decides what is allowed.
     */
    private STATE parkingState;

    public void setParkingState(STATE parkingState) {
        this.parkingState = parkingState;
    }

    public STATE getParkingState() {
        return this.parkingState;
    }

    /**
     * Declaration order is part of the logic, because many methods compare ordinal ranges. For
     * example, startParking accepts CHECK_SUCCEED through ACTIVE, and canCancelParking accepts
     * anything strictly between ENABLE_PARKING and COMPLETE, which includes STARTING_CANCEL.
     * Inserting or reordering a constant changes these ranges.
     */
    private enum STATE {
        AVP_STATE_INITIAL,                      //初始状态
        AVP_STATE_ENABLE_PARKING,               //使能泊车
        AVP_STARTING_CANCEL,                    //发送完使能泊车后，指令还未执行结束，APP取消了发起泊车
        AVP_STATE_SELF_CHECKING,                //车辆自检中
        AVP_STATE_START_SUCCEED,                //车辆自检完毕
        AVP_STATE_PATH_QUERY_SUCCEED,           //路线查询已完毕，即所有友好路线已发送至APP
        AVP_STATE_PATH_SELECTED,                //路线已选定
        AVP_STATE_SEARCHING,                    //正在车位搜索中
        AVP_STATE_CHECK_SUCCEED,                //车位搜索到，车辆自检成功
        AVP_STATE_ACTIVE,                       //车辆正在激活
        AVP_STATE_COMPLETE,                     //车辆即将入库
        AVP_STATE_COMPLETE_TO_STANDBY,          //车辆由完成泊车即将回到静态
        AVP_STATE_PARKING_END,                  //泊车结束
        AVP_TERMINAL,                           //终端
    }

    /**
     * -1 means the self-check timer has not started. It is set on the first frame seen in
     * SELF_CHECKING and cleared again by enableParking.
     */
    private long startAvpSelfCheckingTime = -1;

    /**
     * Starting in INITIAL makes onReceiveParkingInfo and onReceiveVehicleChallengeInfo drop
     * vehicle data until enableParking moves the state on.
     */
    public InitiativeAvpParking(String vin, AvpCallback callback) {
        super(vin, callback);
        LogUtils.i(this,"enter AvpBusiness");
        sdkDataSender = new AvpSDKDataSender(vin);
        avpChallengeAnswer = new AvpChallengeAnswer(vin);
        lastMsgCount = -1;
        parkingState = STATE.AVP_STATE_INITIAL;
    }

    /**
     * Kept so the self-check outcome, which arrives later from vehicle frames, is reported to the
     * caller of enableParking.
     */
    private QuaririaAvpApiCallback awakeApiCallback;

    @Override
    public void enableParking(final QuaririaAvpApiCallback callback) {
        LogUtils.i(TAG,"enter enableParking, now state is " + parkingState);
        awakeApiCallback = callback;
        // A failed pre-check is reported straight away and leaves the state unchanged, so no
        // session is started.
        int code = awakePreCheck();
        if(code != QuaririaAvpErrorCode.OK){
            callback.onResult(new AvpResponse(code, QuaririaAvpErrorCode.getDesc(code)));
            return;
        }

        // The state is set before the start command is sent. A cancelParking call that arrives
        // before the command's result then sees ENABLE_PARKING and marks STARTING_CANCEL. The
        // three timing and report fields are cleared so this session's timeouts and arrival report
        // start fresh.
        setParkingState(STATE.AVP_STATE_ENABLE_PARKING);
        startAvpSelfCheckingTime = -1;
        startCheckTime = -1;
        lastCompleteCode = -1;

        AvpStarter avpStarter = new AvpStarter();
        avpStarter.start(connectVin, new QuaririaAvpApiCallback() {

            @Override
            public void onResult(AvpResponse response) {
                // A nonzero code means the start command failed. The caller gets the starter's
                // response unchanged, and the session finishes after 2 s without sending a cancel.
                if (response.getCode() != 0) {
                    //发送指令失败
                    callback.onResult(response);

                    setParkingState(STATE.AVP_TERMINAL);
                    onPendingFinish(2000);
                    return;
                }

                // The app cancelled while the start command was running. cancelParking has already
                // returned true, so the cancel command is sent here and the app is not told again.
                if (getParkingState().ordinal() == STATE.AVP_STARTING_CANCEL.ordinal()) {
                    //发送启动泊车指令还未收到反馈，APP取消了泊车，并结束泊车
                    LogUtils.i(this, "app cancel park when command is executing, now internal cancel parking");
                    //发送结束泊车，不需要通知APP
                    setParkingState(STATE.AVP_TERMINAL);
                    sendCancel();
                    onPendingFinish(4000);

                    return;
                }

                //指令发送成功，启动泊车流程
                onStartHandShake();
            }
        });
    }

    /**
     * Checks run in order and the first failure wins. With battery at 14 and Bluetooth down, the
     * result is the low-battery code.
     */
    protected int awakePreCheck() {
        //电量判断
        if(SystemUtil.getBatteryCapacity(AppContextProvider.getAppContext())<15){
            return QuaririaAvpErrorCode.AVP_COMPLETE_LOW_BATTERY;
        }

        //蓝牙状态
        VehicleConnector connector = (VehicleConnector)VehicleConnectionPool.getInstance().get(connectVin);
        if(!connector.isConnected()){
            return QuaririaAvpErrorCode.AVP_TERMINATE_BLE_DISCONNECT;
        }

        return QuaririaAvpErrorCode.OK;
    }

    /**
     * 启动车机进行自检，以便后续友好库
     */
    public void onStartHandShake() {
        LogUtils.i(this, "enter onStartHandShake");
        // The state changes before the handshake is sent, so the first reply frame is picked up by
        // processAvpCheckSelf.
        setParkingState(STATE.AVP_STATE_SELF_CHECKING);
        sdkDataSender.startHandShake();
    }

    //车机处在自检时的处理
    public void processAvpCheckSelf(AvpVehicleStatus status) {
        //只处理自检的状态，否则直接返回
        if (parkingState != STATE.AVP_STATE_SELF_CHECKING) {
            return;
        }

        // The self-check timeout is measured from the first frame seen while SELF_CHECKING, not
        // from when the handshake was sent; this start time is reset when a session is enabled.
        if (startAvpSelfCheckingTime == -1) {
            startAvpSelfCheckingTime = System.currentTimeMillis();
        }

        AvpResponse response ;
        // STANDBY means the self-check passed and FAILURE means it failed; any other status only
        // checks the timeout. If the first frame comes at t=0, a non-final frame at 35001 ms
        // reports AVP_START_TIMEOUT. The timeout is only tested when a frame arrives. Each result
        // moves the state out of SELF_CHECKING, so only one result is reported.
        if (status != null && status.Avp_St == AvpStatus.STANDBY) {
            LogUtils.i(this, "enter avp self check standby");
            response = new AvpResponse();
            response.setCode(QuaririaAvpErrorCode.OK);

            onVehicleStartResult(response);

        } else if (status != null && status.Avp_St == AvpStatus.FAILURE) {
            LogUtils.i(this, "enter avp self check failure");
            response = new AvpResponse();
            response.setCode(QuaririaAvpErrorCode.AVP_FAILURE);

            onVehicleStartResult(response);

        } else if (System.currentTimeMillis() - startAvpSelfCheckingTime > 35000) {
            response = new AvpResponse();
            response.setCode(QuaririaAvpErrorCode.AVP_START_TIMEOUT);

            onVehicleStartResult(response);
        }
    }

    /**
     * 车辆启动结果
     */
    protected void onVehicleStartResult(final AvpResponse response) {
        // The caller is notified on the main handler, but the state changes right away on this
        // thread. On failure the session sends a cancel and finishes after 4 s.
        LogUtils.i(this, "enter onVehicleStartResult, the result code is " + response.getCode());
        ((Handler) MainHandler.getInstance()).post(new Runnable() {
            @Override
            public void run() {
                awakeApiCallback.onResult(response);
            }
        });

        if (response.getCode() == QuaririaAvpErrorCode.OK) {
            setParkingState(STATE.AVP_STATE_START_SUCCEED);
        } else {
            setParkingState(STATE.AVP_TERMINAL);
            sendCancel();

            onPendingFinish(4000);
        }
    }

    /**
     * Raw bytes from the most recent route message. Each new message replaces them, and getPath
     * parses them again on every call.
     */
    private byte[] lastParkingRoute;

    @Override
    public AvpResponse getPath() {
        LogUtils.i(this, "enter getRoute");
        AvpResponse response = new AvpResponse();

        // No route message has arrived yet.
        if (lastParkingRoute == null) {
            LogUtils.i(this, "now parking route is null");
            response.setCode(QuaririaAvpErrorCode.AVP_VEHICLE_NO_RESPONSE_ROUTE);
            return response;
        }

        //传入需要解析的原始路径
        AvpPathGetter avpPathGetter = new AvpPathGetter();
        List quaririaAvpPaths = avpPathGetter.get(lastParkingRoute);

        LogUtils.i(this, "path size is " + quaririaAvpPaths.size());

        // The bytes parsed to no routes. The state stays as it is, so selectPath is still refused.
        if (quaririaAvpPaths.size() == 0) {
            //当前数组内为0是，是因为没有路线
            response.setCode(QuaririaAvpErrorCode.AVP_NO_ROUTE);
            return response;
        }

        // Only a non-empty parse moves the state to PATH_QUERY_SUCCEED, which lets selectPath
        // pass.
        setParkingState(STATE.AVP_STATE_PATH_QUERY_SUCCEED);
        response.setCode(QuaririaAvpErrorCode.OK);
        response.setPaths(quaririaAvpPaths);

        return response;
    }

    @Override
    public boolean selectPath(int pathId) {
        LogUtils.i(this, "enter setPath，the path id is " + pathId);
        // Any state ordered at or after PATH_QUERY_SUCCEED passes this check.
        if (getParkingState().ordinal() < STATE.AVP_STATE_PATH_QUERY_SUCCEED.ordinal()) {
            LogUtils.i(this, "路线未查询成，不可以选择路线");
            return false;
        }

        sdkDataSender.selectPath(pathId);

        // From PATH_SELECTED, processWaitSearching waits for the vehicle to report CHECKING.
        setParkingState(STATE.AVP_STATE_PATH_SELECTED);

        return true;
    }

    @Override
    public boolean startParking() {
        LogUtils.i(this, "enter start parking");
        // Allowed from CHECK_SUCCEED up to and including ACTIVE. true means the command was given
        // to the sender, not that the vehicle has acted on it.
        if (getParkingState().ordinal() >= STATE.AVP_STATE_CHECK_SUCCEED.ordinal() && getParkingState().ordinal() < STATE.AVP_STATE_COMPLETE.ordinal()) {
            sdkDataSender.startParking();
            return true;
        }
        return false;
    }

    @Override
    public boolean pauseParking() {
        LogUtils.i(this, "enter pause parking");
        // Allowed from SEARCHING up to and including ACTIVE.
        if (getParkingState().ordinal() >= STATE.AVP_STATE_SEARCHING.ordinal() && getParkingState().ordinal() < STATE.AVP_STATE_COMPLETE.ordinal()) {
            sdkDataSender.pauseParking();
            return true;
        }
        return false;
    }

    private boolean canCancelParking() {
        // True for STARTING_CANCEL through ACTIVE. Once COMPLETE is reached, the completion
        // sequence in processComplete finishes the session instead.
        if (getParkingState().ordinal() > STATE.AVP_STATE_ENABLE_PARKING.ordinal()
                && getParkingState().ordinal() < STATE.AVP_STATE_COMPLETE.ordinal()) {
            return true;
        }
        return false;
    }

    private void sendCancel() {
        sdkDataSender.cancelParking();
    }

    @Override
    public boolean cancelParking() {
        LogUtils.i(this, "enter cancel parking");
        // While the start command is still running, cancelling only marks STARTING_CANCEL. The
        // start callback then sends the cancel and finishes the session.
        if (getParkingState().ordinal() == STATE.AVP_STATE_ENABLE_PARKING.ordinal()) {
            //发送启动泊车指令还未收到反馈
            setParkingState(STATE.AVP_STARTING_CANCEL);
            return true;

        } else if (canCancelParking()) {
            // TERMINAL is set before the cancel, so frames that arrive afterwards are dropped by
            // onReceiveParkingInfo.
            setParkingState(STATE.AVP_TERMINAL);

            sendCancel();

            onPendingFinish(4000);
            return true;
        }
        return false;
    }

    @Override
    public void onReceiveParkingRoute(byte[] data) {
        LogUtils.i(this, "enter receive parking route, the path is " + ByteTools.hexBytes2String(data));
        // Only stored here; parsing waits until getPath.
        lastParkingRoute = data;
    }

    private final AvpChallengeAnswer avpChallengeAnswer;

    @Override
    public void onReceiveVehicleChallengeInfo(int length, int index, byte[] parkingInfo) {
        // Challenges are answered in every state except PARKING_END, TERMINAL and INITIAL.
        if (getParkingState().ordinal() == STATE.AVP_STATE_PARKING_END.ordinal() || getParkingState().ordinal() == STATE.AVP_TERMINAL.ordinal()) {
            LogUtils.i(this, "泊车即将结束，停止处理车端数据");
            return;
        }
        if (getParkingState().ordinal() == STATE.AVP_STATE_INITIAL.ordinal()) {
            LogUtils.i(this, "当前是无效阶段不处理车端泊车数据");
            return;
        }
        avpChallengeAnswer.answer(length, index, parkingInfo);
    }

    @Override
    public void onReceiveParkingInfo(byte[] data) {
        // Frames shorter than 12 bytes are dropped before any state check.
        if (data == null || data.length < 12) {
            LogUtils.i(this, "车身状态不数据格式不正确");
            return;
        }

        if (getParkingState() == STATE.AVP_STATE_PARKING_END || getParkingState() == STATE.AVP_TERMINAL) {
            LogUtils.i(this, "泊车即将结束，停止处理车端数据");
            return;
        }
        if (getParkingState() == STATE.AVP_STATE_INITIAL) {
            LogUtils.i(this, "当前是无效阶段不处理车端泊车数据");
            return;
        }

        // Every accepted frame calls startHeartTimeOut; onPendingFinish removes that timeout when
        // the session ends.
        startHeartTimeOut();

        // Decoded once and shared by every handler below.
        AvpVehicleStatus avpVehicleStatus = VehicleInfoParser.getAvpVehicleStatus(data);
        LogUtils.i(this, "onReceiveParkingInfo：" + ByteTools.hexBytes2String(data) + "\r\n"
                + "info is " + new Gson().toJson(VehicleInfoParser.info) + "\r\n"
                + "current state is " + getParkingState());
        // Order matters because a handler that changes the state affects the handlers after it on
        // the same frame. processActiveState can move CHECK_SUCCEED to ACTIVE, and then
        // processRecInd and processTerminate, which act only in ACTIVE, already run on that frame.
        // processComplete runs before processPowerOff, so a frame that reaches COMPLETE falls
        // outside processPowerOff's range.
        processDistanceAndSpeed(avpVehicleStatus);
        processAvpCheckSelf(avpVehicleStatus);
        processWaitSearching(avpVehicleStatus);
        processRouteMatch(avpVehicleStatus);
        processActiveState(avpVehicleStatus);
        processRecInd(avpVehicleStatus);
        processTerminate(avpVehicleStatus);

        processComplete(avpVehicleStatus);
        processPowerOff(avpVehicleStatus);
    }

    private long startCheckTime = -1;

    private void processWaitSearching(AvpVehicleStatus vehicleStatus) {
        if (getParkingState() == STATE.AVP_STATE_PATH_SELECTED) {
            // Suppose a path is selected and the first non-CHECKING frame comes at t0. That frame
            // sets the start time, and the first non-CHECKING frame later than t0+35000 ms
            // terminates the session with AVP_CHECK_CHECKING_TIME_OUT. A CHECKING frame moves the
            // state to SEARCHING instead.
            if (vehicleStatus.Avp_St != AvpStatus.CHECKING) {
                // The 35 s wait for CHECKING starts at the first non-CHECKING frame after a path
                // is selected; the start time is cleared when a new session is enabled.
                if (startCheckTime == -1) {
                    startCheckTime = System.currentTimeMillis();
                } else {
                    if (System.currentTimeMillis() - startCheckTime > 35 * 1000) {
                        onReceiveTerminate(new AvpResponse(QuaririaAvpErrorCode.AVP_CHECK_CHECKING_TIME_OUT));
                    }
                }
            } else {
                setParkingState(STATE.AVP_STATE_SEARCHING);
            }
        }
    }

    private void processPowerOff(AvpVehicleStatus vehicleStatus) {
        if (getParkingState().ordinal() >= STATE.AVP_STATE_SELF_CHECKING.ordinal()
                && getParkingState().ordinal() < STATE.AVP_STATE_COMPLETE.ordinal()) {
            // Applies from SELF_CHECKING through ACTIVE. Because || short-circuits,
            // isAvpChangedToStopSignal runs only when the earlier tests are false. lastAvpStatus
            // is therefore updated only on those frames, and only inside this state range.
            if (vehicleStatus.powerStatus == 0 || vehicleStatus.SBM_Quit == 1
                    || vehicleStatus.Avp_St == 5
                    || vehicleStatus.Avp_St == 6
                    || isAvpChangedToStopSignal(vehicleStatus)) {
                //车身已经关闭，故直接终止泊车
                LogUtils.i(TAG, "avp receive power off or sbm quit, now state is " + getParkingState());
                onReceiveTerminate(new AvpResponse(QuaririaAvpErrorCode.AVP_FUNCTION_OFF));
            }
        }
    }

    private int lastAvpStatus = -1;

    private boolean isAvpChangedToStopSignal(AvpVehicleStatus vehicleStatus) {
        // With a previous value of 2 and a current value of 1 the result is true, and so is 3
        // followed by 0. A previous value of 0 followed by 1 gives false, and so does the starting
        // -1. The current value is then stored for the next frame.
        boolean result = (lastAvpStatus == 2 || lastAvpStatus == 3) && vehicleStatus.Avp_St == 1;
        result = result || (lastAvpStatus == 1 || lastAvpStatus == 2 || lastAvpStatus == 3) && vehicleStatus.Avp_St == 0;
        if (result) {
            LogUtils.i(TAG, "lastAvpStatus is " + lastAvpStatus);
        }
        lastAvpStatus = vehicleStatus.Avp_St;
        return result;
    }

    private void processDistanceAndSpeed(AvpVehicleStatus vehicleStatus) {
        // Speed, route leg and gear are forwarded from CHECK_SUCCEED through PARKING_END,
        // including during the completion steps.
        if (getParkingState().ordinal() >= STATE.AVP_STATE_CHECK_SUCCEED.ordinal()
                && getParkingState().ordinal() <= STATE.AVP_STATE_PARKING_END.ordinal()) {
            getInternalAvpListener().onReceiveParkingInfo(new AvpParkingInfo(
                    vehicleStatus.vehicleSPeed,
                    vehicleStatus.avpResRouteLeg,
                    vehicleStatus.gearInfo
            ));
        }
    }

    protected void processRouteMatch(AvpVehicleStatus vehicleStatus) {
        if (getParkingState().ordinal() >= STATE.AVP_STATE_SEARCHING.ordinal() && getParkingState().ordinal() <= STATE.AVP_STATE_CHECK_SUCCEED.ordinal()) {
            // Path matching runs on every frame while in SEARCHING or CHECK_SUCCEED.
            avpChecker.processPathMatch(0,vehicleStatus,checkerCallback);
        }
    }

    /**
     * -1 until arrival is reported. It is then set to OK, so onArriveAtParkingSpace fires at most
     * once per session.
     */
    private int lastCompleteCode = -1;

    public void processComplete(AvpVehicleStatus vehicleStatus) {
        if (getParkingState() == STATE.AVP_STATE_ACTIVE) {
            if (vehicleStatus.Avp_St == AvpStatus.COMPLETED) {
                LogUtils.i(this, "车端状态从active跳转到complete");
                if (vehicleStatus.AVP_DrvReq == 17) {//司机交接
                    int code = QuaririaAvpErrorCode.OK;
                    // lastCompleteCode is set only to OK here, so arrival is reported once per
                    // session; it is reset when a new session is enabled.
                    if (code != lastCompleteCode) {
                        lastCompleteCode = code;

                        LogUtils.i(this, "enter onReceivePreComplete");
                        setParkingState(STATE.AVP_STATE_COMPLETE);
                        getInternalAvpListener().onArriveAtParkingSpace();
                    }
                }
            }
        }

        // These checks run one after another, so a single STANDBY frame that also carries request
        // 15 can move COMPLETE through COMPLETE_TO_STANDBY to PARKING_END.
        if (getParkingState() == STATE.AVP_STATE_COMPLETE) {
            if (vehicleStatus.Avp_St == AvpStatus.STANDBY) {
                setParkingState(STATE.AVP_STATE_COMPLETE_TO_STANDBY);
            }
        }
        if (getParkingState() == STATE.AVP_STATE_COMPLETE_TO_STANDBY) {
            // Completion needs the vehicle to go COMPLETE, then STANDBY, then report request 15;
            // the state then moves to PARKING_END, so the exit command and finish are sent once.
            if (vehicleStatus.AVP_DrvReq == 15) {
                setParkingState(STATE.AVP_STATE_PARKING_END);
                LogUtils.i(this, "receive communication complete, now complete parking");
                //发送exit
                sdkDataSender.completeParking();
                onPendingFinish(4000);

                // The listener is told after the finish timer is scheduled; the reset itself runs
                // 4 s later.
                getInternalAvpListener().onParkingComplete(getCompleteResponse(vehicleStatus));
            }
        }
    }

    private void processActiveState(AvpVehicleStatus vehicleStatus) {
        //如果当前是处于等待激活状态，那么进入激活
        if (getParkingState() == STATE.AVP_STATE_CHECK_SUCCEED) {
            if (vehicleStatus.Avp_St == AvpStatus.AVP_ACTIVATE) {
                LogUtils.i(this, "enter onChangeToActiveState");
                // On activation, path 0 is sent to the vehicle before the state becomes ACTIVE.
                sdkDataSender.selectPath(0);

                setParkingState(STATE.AVP_STATE_ACTIVE);
            }
        }
    }

    @Override
    protected void processRecInd(AvpVehicleStatus vehicleStatus) {
        //暂停或者恢复时有可能根据激活状态判断
        if (getParkingState() == STATE.AVP_STATE_ACTIVE) {
            // Pause and resume are detected only while ACTIVE, using the base class logic.
            super.processRecInd(vehicleStatus);
        }
    }

    @Override
    protected void processTerminate(AvpVehicleStatus vehicleStatus) {
        if (getParkingState() == STATE.AVP_STATE_ACTIVE) {
            super.processTerminate(vehicleStatus);
        }
    }

    @Override
    protected void onSelfCheckResult(AvpResponse response) {
        LogUtils.i(this, "enter onSelfCheckFailureResult, result code is " + response.getCode());
        // A non-OK result sends the state back to SEARCHING, so processRouteMatch keeps checking
        // on later frames.
        setParkingState(response.getCode() == QuaririaAvpErrorCode.OK?STATE.AVP_STATE_CHECK_SUCCEED:STATE.AVP_STATE_SEARCHING);
        getInternalAvpListener().onSelfCheckResult(response);
    }

    @Override
    protected void onSelfCheckStop(AvpResponse response) {
        LogUtils.i(this, "enter onSelfCheckStopResult, result code is " + response.getCode());
        // The listener is told before the state becomes TERMINAL and the cancel is sent.
        getInternalAvpListener().onParkingStop(response);

        setParkingState(STATE.AVP_TERMINAL);
        sendCancel();
        onPendingFinish(4000);
    }

    @Override
    protected void onReceiveRecInd(AvpResponse response) {
        LogUtils.i(this, "enter onReceiveRecInd, the result code is " + response.getCode());
        getInternalAvpListener().onParkingPause(response);
    }

    @Override
    protected void onReceiveIndResume() {
        LogUtils.i(this, "onReceiveIndResume");
        getInternalAvpListener().onParkingResume();
    }

    @Override
    protected void onReceiveTerminate(AvpResponse response) {
        LogUtils.i(this, "enter onReceiveTerminate, the result code is " + response.getCode());
        setParkingState(STATE.AVP_TERMINAL);
        sendCancel();
        onPendingFinish(4000);

        // The message is filled from the code so callers get a description along with the code.
        response.setMessage(QuaririaAvpErrorCode.getDesc(response.getCode()));

        getInternalAvpListener().onParkingStop(response);
    }

    @Override
    public void onReceiveDisconnect() {
        LogUtils.i(this, "enter receive disconnect");
        // Disconnect is reported from SELF_CHECKING through ACTIVE. No cancel is sent and the
        // state is not changed, but the session finishes after 2 s.
        if (getParkingState().ordinal() >= STATE.AVP_STATE_SELF_CHECKING.ordinal() && getParkingState().ordinal() < STATE.AVP_STATE_COMPLETE.ordinal()) {
            //蓝牙断开
            AvpResponse response = new AvpResponse();
            response.setCode(QuaririaAvpErrorCode.AVP_TERMINATE_BLE_DISCONNECT);
            response.setMessage(QuaririaAvpErrorCode.getDesc(response.getCode()));
            getInternalAvpListener().onParkingStop(response);

            onPendingFinish(2000);

        }
    }

    /**
     * Non-null while a finish is pending; onPendingFinish uses it to ignore repeat calls.
     */
    private Timer timer = null;

    /**
     * Synchronized so the timer null-check and assignment are not interleaved. The heartbeat
     * timeout is removed at once, while the helper resets and onParkingFinish wait for the given
     * delay.
     */
    private synchronized void onPendingFinish(long time) {
        LogUtils.i(this, "enter process parking finish");
        try {
            removeHeartTimeOut();
            if (timer == null) {
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // The state itself is not reset here; the next enableParking sets it. The
                        // timer is cleared last, so finish requests made before this runs are
                        // ignored.
                        lastMsgCount = -1;
                        sdkDataSender.reset();
                        avpChecker.reset();
                        terminateHandler.reset();
                        recIndHandler.reset();
                        completeHandler.reset();
                        avpCallback.onParkingFinish();
                        LogUtils.i(this, "avp parking finish, wait next parking");
                        timer = null;
                    }
                }, time);
            } else {
                LogUtils.i(this, "already call parking finish");
            }
        } catch (Exception e) {
            LogUtils.i(TAG, "pending finish failure");
        }
    }
}
