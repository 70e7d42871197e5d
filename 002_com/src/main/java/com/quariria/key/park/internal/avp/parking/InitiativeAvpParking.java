/*
 * Runs one automated valet parking session started from the phone as a state machine over STATE.
 * enableParking pre-checks the phone, sends the start command and, once it is acknowledged, begins
 * a handshake. After that, each vehicle status packet entering onReceiveParkingInfo passes through
 * a fixed chain of process methods, and each one acts only in certain states and moves
 * parkingState forward. User calls are allowed or refused by comparing state ordinals. Failure,
 * cancel and completion set AVP_FINISH and schedule onPendingFinish, which resets the helpers
 * after a delay and reports the session end to avpCallback.
 */
package com.quariria.key.park.internal.avp.parking;

import com.google.gson.Gson;
import com.quariria.key.business.connect.VehicleConnectManager;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.global.ContextProvider;
import com.quariria.key.park.avp.callback.AvpResponse;
import com.quariria.key.park.avp.callback.QuaririaAvpApiCallback;
import com.quariria.key.park.internal.avp.exception.QuaririaAvpErrorCode;
import com.quariria.key.park.internal.avp.subbusiness.AvpChallengeAnswer;
import com.quariria.key.park.internal.avp.subbusiness.AvpPathGetter;
import com.quariria.key.park.internal.avp.subbusiness.AvpSDKDataSender;
import com.quariria.key.park.internal.avp.subbusiness.AvpStarter;
import com.quariria.key.park.internal.avp.subbusiness.VehicleInfoParser;
import com.quariria.key.park.internal.avp.subbusiness.bean.AvpParkingInfo;
import com.quariria.key.park.internal.avp.subbusiness.bean.AvpPathInfo;
import com.quariria.key.park.internal.avp.subbusiness.bean.AvpVehicleStatus;
import com.quariria.key.park.internal.avp.subbusiness.constant.AvpStatus;
import com.quariria.key.tools.ByteTools;
import com.quariria.key.tools.MainHandler;
import com.quariria.key.util.SystemUtil;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Builds on AvpParking, which supplies avpCallback, connectVin, lastMsgCount, avpChecker and the
 * rec-ind, terminate and complete handlers used below.
 */
public class InitiativeAvpParking extends AvpParking {

    private static final String TAG = "InitiativeAvpParking";
    private final AvpSDKDataSender sdkDataSender;
    //缓存车端下发的泊车路线
    private byte[] lastParkingRoute;
    private final AvpChallengeAnswer avpChallengeAnswer;
    /**
     * Read and written by user calls, the start-command callback, packet processing and checker
     * callbacks; the gates compare its ordinal rather than testing for single states.
     */
    private STATE parkingState;
    /**
     * Kept so the self-check outcome, which arrives later from a status packet, can be sent to the
     * caller of enableParking.
     */
    private QuaririaAvpApiCallback awakeApiCallback;

    public void setParkingState(STATE parkingState) {
        this.parkingState = parkingState;
    }

    public STATE getParkingState() {
        return parkingState;
    }

    public InitiativeAvpParking(String vin, AvpCallback callback) {
        super(vin, callback);
        LogUtils.i(this, "enter AvpBusiness");
        sdkDataSender = new AvpSDKDataSender(vin);
        avpChallengeAnswer = new AvpChallengeAnswer(vin);
        // Same value that the delayed cleanup in onPendingFinish writes back at the end of a
        // session.
        lastMsgCount = -1;
        parkingState = STATE.AVP_STATE_INITIAL;
    }

    /**
     * Declaration order is logic: startParking, pauseParking, canCancelParking, processPowerOff,
     * processDistanceAndSpeed, processRouteMatch and onReceiveDisconnect test ranges with <, <=
     * and >=, so inserting or reordering constants changes which operations are allowed.
     */
    private enum STATE {
        AVP_STATE_INITIAL,//自动泊车执行过程状态 无效阶段
        AVP_STATE_ENABLE_PARKING,//唤醒自动泊车
        AVP_STARTING_CANCEL,
        AVP_STATE_SELF_CHECKING,//车端自检状态
        AVP_STATE_START_SUCCEED,//可以获取路段
        AVP_STATE_PATH_QUERY_SUCCEED,//成功获取可选路段
        AVP_STATE_PATH_SELECTED,//已选择路段 检查设备是否具备停车条件
        AVP_STATE_SEARCHING,//开始路段检查 车端状态为 CHECKING
        AVP_STATE_CHECK_SUCCEED,//路段检查成功 等待开始
        AVP_STATE_ACTIVE,//路段检查成功 开始停车 车端状态为 AVP_ACTIVATE
        AVP_STATE_COMPLETE,//到达泊车位，等待用户确认
        AVP_STATE_COMPLETE_TO_STANDBY,//到达泊车位后车端回到 STANDBY
        AVP_FINISH,//泊车完成 准备过程状态清理
    }

    /**
     * 用户发起屏幕下发泊车命令 启用自动泊车
     */
    @Override
    public void enableParking(final QuaririaAvpApiCallback callback) {
        LogUtils.i(TAG, "enter enableParking, now state is " + parkingState);
        // Stored before the pre-check, so onVehicleStartResult can later report to this same
        // caller.
        this.awakeApiCallback = callback;
        //开始自动泊车，需要检查电量和蓝牙连接
        int preCheckResultCode = awakePreCheck();
        // On a refused pre-check, onParkingFinish is called directly with no cleanup timer and no
        // state change, because nothing has been sent to the vehicle yet.
        if (preCheckResultCode != QuaririaAvpErrorCode.OK) {
            // A refused start ends this session at once, so the next start can run.
            avpCallback.onParkingFinish();
            callback.onResult(new AvpResponse(preCheckResultCode, QuaririaAvpErrorCode.getDesc(preCheckResultCode)));
            return;
        }
        // Set before the command goes out, so a cancelParking call made while waiting for the
        // reply becomes AVP_STARTING_CANCEL and is acted on in the callback below.
        setParkingState(STATE.AVP_STATE_ENABLE_PARKING);
        AvpStarter errStarter = new AvpStarter();
        errStarter.start(connectVin, new QuaririaAvpApiCallback() {
            @Override
            public void onResult(AvpResponse response) {
                //车端未收到命令 直接返回错误代码给上层应用
                if (response.getCode() != 0) {
                    // The vehicle rejected or missed the command, so no cancel is sent; only local
                    // cleanup runs, after 2 s.
                    callback.onResult(response);
                    setParkingState(STATE.AVP_FINISH);
                    //清理数据
                    onPendingFinish(2000L);
                    return;
                }
                // A cancel arrived while the start command was pending; the vehicle did accept the
                // start, so a cancel command must follow before cleanup.
                if (getParkingState().ordinal() == STATE.AVP_STARTING_CANCEL.ordinal()) {
                    LogUtils.i(this, "app cancel park when command is executing, now internal cancel parking");
                    setParkingState(STATE.AVP_FINISH);
                    sendCancel();
                    //清理数据
                    onPendingFinish(4000L);
                    return;
                }
                //会话已在等待响应期间结束 不再握手
                if (getParkingState().ordinal() == STATE.AVP_FINISH.ordinal()) {
                    LogUtils.i(this, "parking already finished when command is executing, now internal cancel parking");
                    sendCancel();
                    return;
                }
                //车端成功收到泊车启动命令 开始握手
                onStartHandShake();
            }
        });
    }

    /**
     * 泊车前的条件验证
     */
    protected int awakePreCheck() {
        // Checks run in order and the first failure wins: at 10 % battery with Bluetooth down, the
        // result is AVP_COMPLETE_LOW_BATTERY. Exactly 15 % passes, because the test is strictly
        // below 15.
        int errCode = QuaririaAvpErrorCode.OK;
        if (SystemUtil.getBatteryCapacity(ContextProvider.context()) < 15) {
            errCode = QuaririaAvpErrorCode.AVP_COMPLETE_LOW_BATTERY;
            return errCode;
        }
        boolean connected = VehicleConnectManager.getInstance().get(connectVin).isConnected();
        if(!connected){
            errCode = QuaririaAvpErrorCode.AVP_TERMINATE_BLE_DISCONNECT;
            return errCode;
        }
        return errCode;
    }

    /**
     * 启动AVP 自检前的流程 握手
     */
    public void onStartHandShake() {
        // Clears the self-check clock and the completion guard so this session's timeout and
        // arrival callback start fresh; SELF_CHECKING is the only state processAvpCheckSelf acts
        // in.
        LogUtils.i(this, "enter onStartHandShake");
        startAvpSelfCheckingTime = -1;
        lastCompleteCode = -1;
        setParkingState(STATE.AVP_STATE_SELF_CHECKING);
        sdkDataSender.startHandShake(false);
    }

    //等待车端AVP自检 35秒超时
    private long startAvpSelfCheckingTime = -1;

    /**
     * AVP自检并对自检结果处理
     */
    public void processAvpCheckSelf(AvpVehicleStatus bleData) {
        // The 35 s clock starts at the first status packet seen in SELF_CHECKING, not at the
        // handshake, and a timeout is only noticed when a later packet arrives: first packet at
        // t=0, a packet at 35.5 s that is neither STANDBY nor FAILURE gives AVP_START_TIMEOUT.
        if (getParkingState() != STATE.AVP_STATE_SELF_CHECKING) return;
        if (startAvpSelfCheckingTime == -1) {
            startAvpSelfCheckingTime = System.currentTimeMillis();
        }
        int resultCode = QuaririaAvpErrorCode.OK;
        if (bleData != null && bleData.Avp_St == AvpStatus.STANDBY) {
            LogUtils.i(this, "enter avp self check standby");
            //自检成功回调
            onVehicleStartResult(new AvpResponse(resultCode));
            return;
        } else if (bleData != null && bleData.Avp_St == AvpStatus.FAILURE) {
            LogUtils.i(this, "enter avp self check failure");
            resultCode = QuaririaAvpErrorCode.AVP_FAILURE;
            //自检失败回调 带错误码提示
            onVehicleStartResult(new AvpResponse(resultCode));
            return;
        } else if (System.currentTimeMillis() - startAvpSelfCheckingTime > 35000L) {
            resultCode = QuaririaAvpErrorCode.AVP_START_TIMEOUT;
            onVehicleStartResult(new AvpResponse(resultCode));
            return;
        }
    }

    /**
     * 处理车端自检结果 成功则进入下一环节 失败则取消泊车
     */
    protected void onVehicleStartResult(final AvpResponse response) {
        // The state changes at once on the calling thread, while the caller's callback is posted
        // to the main thread, so by the time it runs the state is already START_SUCCEED or
        // AVP_FINISH.
        LogUtils.i(this, "enter onVehicleStartResult, the result code is " + response.getCode());
        //给上层回调
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                awakeApiCallback.onResult(response);
            }
        });
        //自检成功
        if (response.getCode() == QuaririaAvpErrorCode.OK) {
            setParkingState(STATE.AVP_STATE_START_SUCCEED);
        } else {
            setParkingState(STATE.AVP_FINISH);
            sendCancel();
            //清理数据
            onPendingFinish(4000L);
        }
    }

    /**
     * 根据缓存的泊车路线解析可选路段
     */
    @Override
    public AvpResponse getPath() {
        // Parses the cached route bytes again on each call; no state gate is applied, and a
        // non-empty result moves the state to PATH_QUERY_SUCCEED, which is what selectPath
        // requires.
        LogUtils.i(this, "enter getRoute");
        AvpResponse response = new AvpResponse();
        // Null until onReceiveParkingRoute has been called on this instance.
        if (lastParkingRoute == null) {
            LogUtils.i(this, "now parking route is null");
            response.setCode(QuaririaAvpErrorCode.AVP_VEHICLE_NO_RESPONSE_ROUTE);
            return response;
        }
        List<AvpPathInfo> pathInfos = new AvpPathGetter().get(lastParkingRoute);
        LogUtils.i(this, "path size is " + pathInfos.size());
        if (pathInfos.size() == 0) {
            response.setCode(QuaririaAvpErrorCode.AVP_NO_ROUTE);
            return response;
        }
        setParkingState(STATE.AVP_STATE_PATH_QUERY_SUCCEED);
        response.setCode(QuaririaAvpErrorCode.OK);
        response.setPaths(pathInfos);
        return response;
    }

    /**
     * 已选择路线编号 检查车端设备是否具备开始泊车条件 进入路段检查阶段
     */
    @Override
    public boolean selectPath(int pId) {
        LogUtils.i(this, "enter setPath，the path id is " + pId);
        // Allowed in PATH_QUERY_SUCCEED and every later state. The selection is sent before the
        // check request, and startCheckTime is cleared so processWaitSearching times the wait for
        // CHECKING anew.
        if (getParkingState().ordinal() < STATE.AVP_STATE_PATH_QUERY_SUCCEED.ordinal()) {
            LogUtils.i(this, "路线未查询成，不可以选择路线");
            return false;
        }
        //选择路线
        sdkDataSender.selectPath(pId);
        //发送条件检查
        sdkDataSender.sendCheckRequest();
        startCheckTime = -1;
        setParkingState(STATE.AVP_STATE_PATH_SELECTED);
        return true;
    }

    /**
     * 路段检查成功且未到达车位时，可以下发启动泊车命令
     */
    @Override
    public boolean startParking() {
        LogUtils.i(this, "enter start parking");
        // Window runs from CHECK_SUCCEED up to, but not including, COMPLETE, so it includes
        // ACTIVE. No state change happens here; ACTIVE is entered only when processActiveState
        // sees AVP_ACTIVATE from the vehicle.
        if (getParkingState().ordinal() < STATE.AVP_STATE_CHECK_SUCCEED.ordinal()
                || getParkingState().ordinal() >= STATE.AVP_STATE_COMPLETE.ordinal()) {
            return false;
        }
        sdkDataSender.startParking();
        return true;
    }

    /**
     * 执行暂停泊车命令
     */
    @Override
    public boolean pauseParking() {
        LogUtils.i(this, "enter pause parking");
        // Allowed from SEARCHING through ACTIVE; the state is left unchanged, and a pause is
        // reported back through onReceiveRecInd.
        if (getParkingState().ordinal() < STATE.AVP_STATE_SEARCHING.ordinal() || getParkingState().ordinal() >= STATE.AVP_STATE_COMPLETE.ordinal()) {
            return false;
        }
        sdkDataSender.pauseParking();
        return true;
    }

    private boolean canCancelParking() {
        // True from AVP_STARTING_CANCEL through AVP_STATE_ACTIVE; false during INITIAL and
        // ENABLE_PARKING and from COMPLETE onward, AVP_FINISH included.
        if (getParkingState().ordinal() <= STATE.AVP_STATE_ENABLE_PARKING.ordinal() || getParkingState().ordinal() >= STATE.AVP_STATE_COMPLETE.ordinal()) {
            return false;
        }
        return true;
    }

    /**
     * 发送取消泊车命令
     */
    private void sendCancel() {
        sdkDataSender.cancelParking();
    }

    /**
     * 执行取消泊车命令 到达车位前可以取消
     */
    @Override
    public boolean cancelParking() {
        LogUtils.i(this, "enter cancel parking");
        //启动命令尚未响应时 先标记取消 待响应后再取消
        if (getParkingState().ordinal() == STATE.AVP_STATE_ENABLE_PARKING.ordinal()) {
            setParkingState(STATE.AVP_STARTING_CANCEL);
            return true;
        }
        if (!canCancelParking()) {
            return false;
        }
        setParkingState(STATE.AVP_FINISH);
        sendCancel();
        //清理数据
        onPendingFinish(4000L);
        return true;
    }

    /**
     * 接收并缓存车端泊车路线
     */
    @Override
    public void onReceiveParkingRoute(byte[] data) {
        // Replaces any earlier route; only the array reference is kept, not a copy.
        LogUtils.i(this, "enter receive parking route, the path is " + ByteTools.hexBytes2String(data));
        lastParkingRoute = data;
    }

    /**
     * 接收车端挑战指令包
     * 处理challenge
     */
    @Override
    public void onReceiveVehicleChallengeInfo(int msgId, int count, byte[] bleData) {
        //泊车即将结束 停止处理车端泊车数据
        if (getParkingState().ordinal() == STATE.AVP_FINISH.ordinal()) {
            // Challenge packets are answered in every state except AVP_FINISH and
            // AVP_STATE_INITIAL, AVP_STARTING_CANCEL included.
            LogUtils.i(this, "泊车即将结束，停止处理车端数据");
            return;
        }

        if (getParkingState().ordinal() == STATE.AVP_STATE_INITIAL.ordinal()) {
            LogUtils.i(this, "当前是无效阶段不处理车端泊车数据");
            return;
        }

        //处理挑战指令
        avpChallengeAnswer.answer(msgId, count, bleData);
    }

    /**
     * 接收车端响应车辆信息包
     * 处理车端状态信息
     */
    @Override
    public void onReceiveParkingInfo(byte[] bleData) {
        // Packets under 12 bytes are dropped before parsing; longer ones are parsed and logged
        // even if the state checks below then ignore them.
        if (bleData == null || bleData.length < 12) {
            LogUtils.i(this, "车身状态不数据格式不正确");
            return;
        }
        final AvpVehicleStatus vehicleStatus = VehicleInfoParser.getAvpVehicleStatus(bleData);
        LogUtils.i(this, "onReceiveParkingInfo：" + ByteTools.hexBytes2String(bleData) + "\r\ninfo is " + new Gson().toJson(vehicleStatus)
                + "\r\ncurrent state is " + getParkingState());
        if (getParkingState().ordinal() == STATE.AVP_FINISH.ordinal()) {
            LogUtils.i(TAG, "avp parking will finish，stop process parking data");
            return;
        }
        // Beyond these checks the same packet passes through every process method in the order
        // below, and each reads parkingState afresh: if processActiveState turns CHECK_SUCCEED
        // into ACTIVE, then processRecInd, processTerminate and processComplete act on that same
        // packet.
        if (getParkingState() == STATE.AVP_STATE_INITIAL) {
            LogUtils.i(this, "当前是无效阶段不处理车端泊车数据");
            return;
        }
        //收到正确状态信息包 重新计时
        startHeartTimeOut();
        //处理速度和距离
        processDistanceAndSpeed(vehicleStatus);

        //处理启动自检结果
        processAvpCheckSelf(vehicleStatus);
        //等待或者检查停车空位
        processWaitSearching(vehicleStatus);
        //处理路段状态改变及其事件回调
        processRouteMatch(vehicleStatus);
        //处理进入激活状态
        processActiveState(vehicleStatus);
        //处理暂停提示
        processRecInd(vehicleStatus);
        //收到错误信息和消息处理
        processTerminate(vehicleStatus);
        //处理到达车位及完成泊车
        processComplete(vehicleStatus);
        //处理sbm提示，电池盒掉电，关闭功能等停车的情况
        processPowerOff(vehicleStatus);
    }

    //针对找空位阶段的计时
    private long startCheckTime = -1;

    /**
     * Clock starts at the first non-CHECKING packet after selectPath: packet at t=0, then a packet
     * at 36 s still not CHECKING ends the session with AVP_CHECK_CHECKING_TIME_OUT.
     */
    private void processWaitSearching(AvpVehicleStatus vehicleStatus) {
        if (getParkingState() == STATE.AVP_STATE_PATH_SELECTED) {
            if (vehicleStatus.Avp_St == AvpStatus.CHECKING) {
                setParkingState(STATE.AVP_STATE_SEARCHING);
            } else {
                if (startCheckTime == -1) {
                    startCheckTime = System.currentTimeMillis();
                } else {
                    long diffTime = System.currentTimeMillis() - startCheckTime;
                    if (diffTime > 35000L) {
                        onReceiveTerminate(new AvpResponse(QuaririaAvpErrorCode.AVP_CHECK_CHECKING_TIME_OUT));
                    }
                }
            }
        }
    }

    /**
     * Acts from SELF_CHECKING through ACTIVE. Because it runs last, a packet that has just moved
     * the state to COMPLETE is not checked here. Short-circuit evaluation means the stop-signal
     * test, and its lastAvpStatus update, run only when the earlier conditions are false.
     */
    private void processPowerOff(AvpVehicleStatus vehicleStatus) {
        if (getParkingState().ordinal() >= STATE.AVP_STATE_SELF_CHECKING.ordinal()
                && getParkingState().ordinal() < STATE.AVP_STATE_COMPLETE.ordinal()) {
            //如果报下电，sbm quit，avp状态为5或6，或avp状态跳回停止，就需要停车
            if (vehicleStatus.powerStatus == 0
                    || vehicleStatus.SBM_Quit == 1
                    || vehicleStatus.Avp_St == 5
                    || vehicleStatus.Avp_St == 6
                    || isAvpChangedToStopSignal(vehicleStatus)) {
                LogUtils.i(TAG, "avp receive power off or sbm quit, now state is " + getParkingState());
                onReceiveTerminate(new AvpResponse(QuaririaAvpErrorCode.AVP_FUNCTION_OFF));
            }
        }
    }

    /**
     * Previous Avp_St as recorded by isAvpChangedToStopSignal; it is updated only when that method
     * actually runs.
     */
    private int lastAvpStatus = -1;

    private boolean isAvpChangedToStopSignal(AvpVehicleStatus vehicleStatus) {
        // Catches a drop from state 2 or 3 back to 0 or 1: last 3 then now 0 gives true; last 1
        // then now 0 gives false.
        boolean result = (lastAvpStatus == 2 || lastAvpStatus == 3)
                && (vehicleStatus.Avp_St == 0 || vehicleStatus.Avp_St == 1);
        if (result) {
            LogUtils.i(TAG, "lastAvpStatus is " + lastAvpStatus);
        }
        lastAvpStatus = vehicleStatus.Avp_St;
        return result;
    }

    private void processDistanceAndSpeed(AvpVehicleStatus vehicleStatus) {
        // Runs before any transition for this packet and includes COMPLETE, so speed, route leg
        // and gear keep reaching the listener after arrival until the vehicle returns to STANDBY.
        if (getParkingState().ordinal() >= STATE.AVP_STATE_CHECK_SUCCEED.ordinal()
                && getParkingState().ordinal() <= STATE.AVP_STATE_COMPLETE.ordinal()) {
            AvpParkingInfo parkingInfo = new AvpParkingInfo(vehicleStatus.vehicleSPeed, vehicleStatus.avpResRouteLeg, vehicleStatus.gearInfo);
            getInternalAvpListener().onReceiveParkingInfo(parkingInfo);
        }
    }


    /**
     * 处理路径检查情况
     */
    protected void processRouteMatch(AvpVehicleStatus vehicleStatus) {
        // 成功检查路径之后 才开始泊车
        if (getParkingState().ordinal() >= STATE.AVP_STATE_SEARCHING.ordinal()
                && getParkingState().ordinal() <= STATE.AVP_STATE_CHECK_SUCCEED.ordinal()) {
            // Route index 0 is always passed; matching runs only in SEARCHING and CHECK_SUCCEED,
            // and results return through checkerCallback, not through this method.
            int inParkRouteIndex = 0;
            //检查车端泊车情况
            avpChecker.processPathMatch(inParkRouteIndex, vehicleStatus, checkerCallback);
        }
    }

    //上一次的完成码 避免重复回调到达车位
    private int lastCompleteCode = -1;

    /**
     * Three steps tested in sequence: ACTIVE plus COMPLETED with request 0x11 means arrival;
     * COMPLETE plus STANDBY moves on; then request 0x0F finishes. A STANDBY packet carrying 0x0F
     * passes both later steps in one call.
     */
    public void processComplete(AvpVehicleStatus vehicleStatus) {
        if (getParkingState() == STATE.AVP_STATE_ACTIVE && vehicleStatus.Avp_St == AvpStatus.COMPLETED) {
            LogUtils.i(this, "车端状态从active跳转到complete");
            if (vehicleStatus.AVP_DrvReq == 0x11) {
                int currentCode = QuaririaAvpErrorCode.OK;
                // lastCompleteCode is reset to -1 in onStartHandShake, so the first arrival of a
                // session passes this check and later ones with the same code do not.
                if (currentCode != lastCompleteCode) {
                    lastCompleteCode = currentCode;
                    LogUtils.i(this, "enter onReceivePreComplete");
                    setParkingState(STATE.AVP_STATE_COMPLETE);
                    getInternalAvpListener().onArriveAtParkingSpace();
                }
            }
        }
        if (getParkingState() == STATE.AVP_STATE_COMPLETE && vehicleStatus.Avp_St == AvpStatus.STANDBY) {
            setParkingState(STATE.AVP_STATE_COMPLETE_TO_STANDBY);
        }

        if (getParkingState() == STATE.AVP_STATE_COMPLETE_TO_STANDBY
                && vehicleStatus.AVP_DrvReq == 0x0F) {
            // AVP_FINISH is set before the completion command and callback, so packets that arrive
            // afterwards are dropped at the top of onReceiveParkingInfo.
            setParkingState(STATE.AVP_FINISH);
            LogUtils.i(this, "receive communication complete, now complete parking");
            sdkDataSender.completeParking();
            //清理数据
            onPendingFinish(4000L);
            getInternalAvpListener().onParkingComplete(getCompleteResponse(vehicleStatus));
        }
    }

    //路段检查成功后处理车端进入激活状态
    private void processActiveState(AvpVehicleStatus vehicleStatus) {
        // On activation, route index 0 is sent again before the state becomes ACTIVE, and ACTIVE
        // unlocks the pause, terminate and arrival handling.
        if (getParkingState() == STATE.AVP_STATE_CHECK_SUCCEED && vehicleStatus.Avp_St == AvpStatus.AVP_ACTIVATE) {
            LogUtils.i(this, "enter onChangeToActiveState");
            int inParkRouteIndex = 0;
            sdkDataSender.selectPath(inParkRouteIndex);
            setParkingState(STATE.AVP_STATE_ACTIVE);
        }
    }


    @Override
    protected void processRecInd(AvpVehicleStatus vehicleStatus) {
        // Pause and resume indications from the vehicle are handled by the base class only while
        // the state is ACTIVE.
        if (getParkingState() == STATE.AVP_STATE_ACTIVE) {
            super.processRecInd(vehicleStatus);
        }
    }

    @Override
    protected void processTerminate(AvpVehicleStatus vehicleStatus) {
        // Termination data from the vehicle is passed to the base class only while the state is
        // ACTIVE; other states ignore it.
        if (getParkingState() == STATE.AVP_STATE_ACTIVE) {
            super.processTerminate(vehicleStatus);
        }
    }

    /**
     * 处理路线自检结果
     */
    @Override
    protected void onSelfCheckResult(AvpResponse response) {
        LogUtils.i(this, "enter onSelfCheckFailureResult, result code is " + response.getCode());
        // A failed check falls back to SEARCHING, so processRouteMatch keeps checking on later
        // packets; OK moves to CHECK_SUCCEED, which unlocks startParking.
        STATE state = response.getCode() == QuaririaAvpErrorCode.OK ? STATE.AVP_STATE_CHECK_SUCCEED : STATE.AVP_STATE_SEARCHING;
        setParkingState(state);
        getInternalAvpListener().onSelfCheckResult(response);
    }

    @Override
    protected void onSelfCheckStop(AvpResponse response) {
        // The listener hears of the stop before the state becomes AVP_FINISH and before the cancel
        // command is sent.
        LogUtils.i(this, "enter onSelfCheckStopResult, result code is " + response.getCode());
        getInternalAvpListener().onParkingStop(response);
        setParkingState(STATE.AVP_FINISH);
        sendCancel();
        //清理数据
        onPendingFinish(4000L);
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

    /**
     * 终止泊车并通知上层应用
     */
    @Override
    protected void onReceiveTerminate(AvpResponse response) {
        // Also the exit path for the searching timeout and for power-off, SBM-quit and stop
        // signals; the message is filled in from the code before the listener sees it.
        LogUtils.i(this, "enter onReceiveTerminate, the result code is " + response.getCode());
        setParkingState(STATE.AVP_FINISH);
        sendCancel();
        //清理数据
        onPendingFinish(4000L);
        response.setMessage(QuaririaAvpErrorCode.getDesc(response.getCode()));
        getInternalAvpListener().onParkingStop(response);
    }

    /**
     * 泊车过程中蓝牙断开 通知上层应用停止泊车
     */
    @Override
    public void onReceiveDisconnect() {
        // Only from SELF_CHECKING through ACTIVE. No cancel is sent and the state is left as it
        // is; only the 2 s cleanup is scheduled.
        LogUtils.i(this, "enter receive disconnect");
        if (getParkingState().ordinal() >= STATE.AVP_STATE_SELF_CHECKING.ordinal()
                && getParkingState().ordinal() < STATE.AVP_STATE_COMPLETE.ordinal()) {
            AvpResponse response = new AvpResponse();
            response.setCode(QuaririaAvpErrorCode.AVP_TERMINATE_BLE_DISCONNECT);
            response.setMessage(QuaririaAvpErrorCode.getDesc(response.getCode()));
            getInternalAvpListener().onParkingStop(response);
            onPendingFinish(2000L);
        }
    }

    /**
     * Non-null while a cleanup is pending; the task clears it when it finishes.
     */
    private java.util.Timer timer = null;

    /**
     * Only the first call while a cleanup is pending schedules anything, so later calls and their
     * delays are ignored: 2000 then 4000 runs once after 2000 ms. The task runs on the Timer's own
     * thread, so onParkingFinish is called there, not on the main thread.
     */
    private synchronized void onPendingFinish(long delay) {
        LogUtils.i(this, "enter process parking finish");
        try {
            if (timer == null) {
                timer = new java.util.Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        //重置数据 等待下次泊车
                        lastMsgCount = -1;
                        sdkDataSender.reset();
                        avpChecker.reset();
                        terminateHandler.reset();
                        recIndHandler.reset();
                        completeHandler.reset();
                        //回调callback中onParkingFinish
                        avpCallback.onParkingFinish();
                        //关闭心跳超时检测
                        removeHeartTimeOut();
                        LogUtils.i(this, "avp parking finish, wait next parking");
                        // Clearing the field lets the next session schedule its own cleanup.
                        timer = null;
                    }
                }, delay);
            } else {
                LogUtils.i(this, "already call parking finish");
            }
        } catch (Exception e) {
            // Any exception from creating or scheduling the timer is logged and swallowed, so the
            // caller continues either way.
            LogUtils.i(TAG, "pending finish failure");
        }
    }
}
