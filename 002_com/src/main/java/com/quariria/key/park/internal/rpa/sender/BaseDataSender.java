/*
 * Holds the parking state that is packed into outgoing BLE frames and builds the two request types
 * from it. Subclasses change the protected status fields. getSyncRequest copies them, the battery
 * level and an optional heartbeat bit into a new park data sync request, and getChallengerRequest
 * builds a challenge answer. Each builder consumes a number from its own rolling 0 to 15 counter.
 */
package com.quariria.key.park.internal.rpa.sender;

import com.quariria.key.ble.bean.send.BleChallengeRequest;
import com.quariria.key.ble.bean.send.BleParkDataSyncRequest;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.util.SystemUtil;

import java.util.List;

public class BaseDataSender {

	// cancel button status
	protected int cancelBtnStatus = 0;
	// cancel button status valid
	protected int cancelBtnStatusValid = 0;
	// rpa button status
	protected int rpaBtnStatus = 0;
	// rpa button status valid
	protected int rpaBtnStatusValid = 0;
	// track initial gesture status
	protected int initGestureStatus = 0;
	// record rpa check request status
	protected int rpaCheckRequest = 0;

	// message counter 0-15 loop
	protected int msgCounter = 0;
	// rpa device status
	protected int rpaDeviceStatus;
	// track direction
	protected int direction;
	// track rpa failure reason
	protected int rpaFailureReason;

	// challenge message counter 0-15 loop
	protected int challengeMsgCounter = 0;
	// challenge response value
	protected int challengeResponse = 0;

	// beat heart 0 or 1 state toggle
	private byte beatHeart = 0;
	// need send beat heart flag
	private boolean needSendBeatHeart = false;

	protected SendDataCallback sendDataCallback;
	protected BleParkDataSyncRequest lastRequest;
	protected BleChallengeRequest lastChallengeRequest;

	public void setRpaCheckRequest(int request) {
		this.rpaCheckRequest = request;
	}

	public int getRpaCheckRequest() {
		return rpaCheckRequest;
	}

	public void setRpaDeviceStatus(int rpaDeviceStatus) {
		this.rpaDeviceStatus = rpaDeviceStatus;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public void setRpaFailureReason(int rpaFailureReason) {
		this.rpaFailureReason = rpaFailureReason;
	}

	public void setCancelBtnStatus(int btnStatus) {
		this.cancelBtnStatus = btnStatus;
	}

	public void setCancelBtnStatusValid(int valid) {
		this.cancelBtnStatusValid = valid;
	}

	public int getRpaBtnStatus() {
		return rpaBtnStatus;
	}

	public void setRpaBtnStatus(int rpaBtnStatus) {
		this.rpaBtnStatus = rpaBtnStatus;
	}

	public int getRpaBtnStatusValid() {
		return rpaBtnStatusValid;
	}

	public void setRpaBtnStatusValid(int rpaBtnStatusValid) {
		this.rpaBtnStatusValid = rpaBtnStatusValid;
	}

	public void setInitGestureStatus(int initGestureStatus) {
		this.initGestureStatus = initGestureStatus;
	}

	/**
	 * Returns the current value, then increments it; an out-of-range value is reset first, so the
	 * sequence runs 0..15 and wraps. At 15 it returns 15 and stores 16, and the next call resets
	 * to 0 and returns 0.
	 */
	private int getParkingMsgCount() {
		if (msgCounter > 15 || msgCounter < 0) {
			msgCounter = 0;
		}
		int count = msgCounter;
		msgCounter++;
		return count;
	}

	/**
	 * Read fresh on every sync request from the application context.
	 */
	protected int getBatteryCapacity() {
		return SystemUtil.getBatteryCapacity(InitBusiness.getAppContext());
	}

	/**
	 * Returns the current bit, then flips it, giving 0, 1, 0, 1 across successive heartbeat
	 * frames.
	 */
	private byte getAndChangeBeatHeart() {
		byte tempHeart = beatHeart;
		beatHeart = (byte) (beatHeart == 0 ? 1 : 0);
		return tempHeart;
	}

	/**
	 * Each call advances the message counter. It advances the heartbeat bit only while heartbeats
	 * are enabled; otherwise setBeatHeart is not called and the request keeps its own default.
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

	public void setNeedSendBeatHeart(boolean needSendBeatHeart) {
		this.needSendBeatHeart = needSendBeatHeart;
	}

	public boolean isNeedSendBeatHeart() {
		return needSendBeatHeart;
	}

	/**
	 * Separate from the parking counter but with the same wrap rule, so challenge frames and sync
	 * frames are numbered independently.
	 */
	private int getChallengeMsgCount() {
		if (challengeMsgCounter > 15 || challengeMsgCounter < 0) {
			challengeMsgCounter = 0;
		}
		int count = challengeMsgCounter;
		challengeMsgCounter++;
		return count;
	}

	public int getChallengeResponse() {
		return challengeResponse;
	}

	public void setChallengeResponse(int challengeResponse) {
		this.challengeResponse = challengeResponse;
	}

	/**
	 * Both the counter and the response are narrowed to a byte, keeping only the low eight bits;
	 * for example, a challenge response of 300 is sent as 44.
	 */
	public BleChallengeRequest getChallengerRequest(byte answerMsgId, short answerSerialCode) {
		BleChallengeRequest request = new BleChallengeRequest();
		request.setMsgCounter((byte) getChallengeMsgCount());
		request.setRpaResponse((byte) getChallengeResponse());
		request.setAnswerMsgId(answerMsgId);
		request.setAnswerSerialCode(answerSerialCode);
		return request;
	}

	public interface SendDataCallback {
		void onSendAbnormalStop(List<QuaririaException> abnormalExceptions);
	}
}
