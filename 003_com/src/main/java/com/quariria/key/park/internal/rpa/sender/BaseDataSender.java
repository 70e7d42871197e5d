/*
 * Holds the state that is packed into outgoing parking sync requests and challenge answers.
 * Subclasses change the status, button, gesture, direction and failure fields through setters or
 * directly. getSyncRequest copies these fields into a BleParkDataSyncRequest, along with the phone
 * battery level, an optional alternating heartbeat and a rolling message counter.
 * getChallengerRequest builds a BleChallengeRequest with its own counter and the current
 * challengeResponse. Both counters cycle through 0 to 15.
 */
package com.quariria.key.park.internal.rpa.sender;

import com.quariria.key.ble.bean.send.BleChallengeRequest;
import com.quariria.key.ble.bean.send.BleParkDataSyncRequest;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.util.SystemUtil;

import java.util.List;

public class BaseDataSender {

    protected int direction;
    /**
     * RPA设备状态
     */
    protected int rpaDeviceStatus;
    /**
     * 失败理由
     */
    protected int rpaFailureReason;
    /**
     * 取消按钮状态
     */
    protected int cancelBtnStatus = 0x00;
    /**
     * 取消按钮有效
     */
    protected int cancelBtnStatusValid = 0x00;
    /**
     * RPA按钮状态
     */
    protected int rpaBtnStatus = 0x00;
    /**
     * RPA按钮状态有效
     */
    protected int rpaBtnStatusValid = 0x00;
    /**
     * 初始化手势状态
     */
    protected int initGestureStatus = 0x00;

    /**
     * 电池容量
     */
    protected int getBatteryCapacity() {
        // Read fresh for every sync request, using the context held by InitBusiness.
        return SystemUtil.getBatteryCapacity(InitBusiness.getContext());
    }

    /**
     * 获取消息流水号
     *
     * @return msgCounter
     */
    private int getParkingMsgCount() {
        // Returns the stored value and then increments it, resetting to 0 when the value is above
        // 15 or below 0. Successive calls give 0, 1, …, 15, 0: after 15 is returned the field
        // holds 16, which the next call resets.
        if (msgCounter > 15 || msgCounter < 0) {
            msgCounter = 0;
        }
        int ret = msgCounter;
        msgCounter++;
        return ret;
    }

    /**
     * 挑战应答消息流水号
     */
    protected int challengeMsgCounter = 0x00;

    /**
     * 获取挑战应答消息流水号
     *
     * @return challengeMsgCounter
     */
    private int getChallengeMsgCount() {
        // Follows the same 0 to 15 cycle as getParkingMsgCount but is kept separate, so challenge
        // answers and sync requests are numbered independently.
        if (challengeMsgCounter > 15 || challengeMsgCounter < 0) {
            challengeMsgCounter = 0;
        }
        int ret = challengeMsgCounter;
        challengeMsgCounter++;
        return ret;
    }

    protected int challengeResponse = 0x00;

    public int getChallengeResponse() {
        return challengeResponse;
    }

    public void setChallengeResponse(int challengeResponse) {
        this.challengeResponse = challengeResponse;
    }

    protected int rpaCheckRequest = 0x00;

    public void setRpaCheckRequest(int rpaCheckRequest) {
        this.rpaCheckRequest = rpaCheckRequest;
    }

    public int getRpaCheckRequest() {
        return rpaCheckRequest;
    }

    protected int msgCounter = 0;

    /**
     * Flips between 0 and 1 each time a sync request carries a heartbeat.
     */
    private byte beatHeart = 0x00;

    /**
     * While false, getSyncRequest leaves the heartbeat unset and beatHeart does not flip.
     */
    private boolean needSendBeatHeart = false;

    public boolean isNeedSendBeatHeart() {
        return needSendBeatHeart;
    }

    public void setNeedSendBeatHeart(boolean needSendBeatHeart) {
        this.needSendBeatHeart = needSendBeatHeart;
    }

    /**
     * 给泊车指令添加0和1心跳包的切换功能
     */
    private byte getAndChangeBeatHeart() {
        // Returns the value from before the toggle, so starting from 0 the heartbeats sent are 0,
        // 1, 0, 1.
        byte ret = beatHeart;
        beatHeart = beatHeart == (byte) 0x00 ? (byte) 0x01 : (byte) 0x00;
        return ret;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    /**
     * 设置rpaDeviceStatus
     */
    public void setRpaDeviceStatus(int rpaDeviceStatus) {
        this.rpaDeviceStatus = rpaDeviceStatus;
    }

    /**
     * 设置rpaFailureReason
     */
    public void setRpaFailureReason(int rpaFailureReason) {
        this.rpaFailureReason = rpaFailureReason;
    }

    /**
     * 设置取消按钮状态
     */
    public void setCancelBtnStatus(int cancelBtnStatus) {
        this.cancelBtnStatus = cancelBtnStatus;
    }

    /**
     * 设置取消按钮状态有效
     */
    public void setCancelBtnStatusValid(int cancelBtnStatusValid) {
        this.cancelBtnStatusValid = cancelBtnStatusValid;
    }

    /**
     * 获取rpa按钮status
     */
    public int getRpaBtnStatus() {
        return rpaBtnStatus;
    }

    /**
     * 设置rpa按钮status
     */
    public void setRpaBtnStatus(int rpaBtnStatus) {
        this.rpaBtnStatus = rpaBtnStatus;
    }

    /**
     * 获取rpa按钮status valid
     */
    public int getRpaBtnStatusValid() {
        return rpaBtnStatusValid;
    }

    /**
     * 设置rpa按钮status valid
     */
    public void setRpaBtnStatusValid(int rpaBtnStatusValid) {
        this.rpaBtnStatusValid = rpaBtnStatusValid;
    }

    /**
     * 发送数据异常停止回调
     */
    protected SendDataCallback sendDataCallback;

    public void setInitGestureStatus(int initGestureStatus) {
        this.initGestureStatus = initGestureStatus;
    }

    /**
     * Receives the list of errors that caused sending to stop abnormally. The sendDataCallback
     * field holds it for subclasses.
     */
    public interface SendDataCallback {
        void onSendAbnormalStop(List<QuaririaException> errors);
    }

    /**
     * Builds a snapshot of the fields at call time. Each call also advances the message counter
     * and, when heartbeats are enabled, toggles the heartbeat, so two calls never produce
     * identical counters.
     */
    protected BleParkDataSyncRequest getSyncRequest() {
        BleParkDataSyncRequest request = new BleParkDataSyncRequest();
        request.setRpaCheckRequest(rpaCheckRequest);
        request.setRpaDeviceStatus(rpaDeviceStatus);
        request.setCancelBtnStatus(cancelBtnStatus);
        request.setCancelBtnStatusValid(cancelBtnStatusValid);
        request.setRpaBtnStatus(rpaBtnStatus);
        request.setRpaBtnStatusValid(rpaBtnStatusValid);
        request.setInitGestureStatus(initGestureStatus);
        request.setBatteryCapacity(getBatteryCapacity());
        request.setDirection(direction);
        request.setRpaFailureReason(rpaFailureReason);
        if (isNeedSendBeatHeart()) {
            request.setBeatHeart(getAndChangeBeatHeart());
        }
        request.setMsgCounter(getParkingMsgCount());
        return request;
    }

    /**
     * msgId and code are echoed back as the answered message id and serial code. The counter and
     * the response are narrowed to a byte, so a response above 255 keeps only its low 8 bits.
     */
    public BleChallengeRequest getChallengerRequest(byte msgId,short code) {
        BleChallengeRequest request = new BleChallengeRequest();
        request.setMsgCounter((byte) getChallengeMsgCount());
        request.setRpaResponse((byte) getChallengeResponse());
        request.setAnswerMsgId(msgId);
        request.setAnswerSerialCode(code);
        return request;
    }

    protected BleParkDataSyncRequest lastRequest;

    protected BleChallengeRequest lastChallengeRequest;

}
