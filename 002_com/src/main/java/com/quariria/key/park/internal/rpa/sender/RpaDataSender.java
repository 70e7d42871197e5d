/*
 * Drives the periodic sending of parking sync frames to one vehicle over BLE. startHandShake marks
 * a check request and a ready device, enables sending and starts a background loop. startParking,
 * pauseParking, completeParking and cancelParking only rewrite the status fields, which the loop
 * picks up on its next getSyncRequest. Sending stops when canSendData turns false, either through
 * onDisconnect or two seconds after completion or cancel.
 */
package com.quariria.key.park.internal.rpa.sender;

import com.quariria.key.ble.BleConnectManager;
import com.quariria.key.components.dependence.dkble.fastble.callback.BleWriteCallback;
import com.quariria.key.components.dependence.dkble.fastble.exception.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.park.internal.ble.ParkingBleManager;
import com.quariria.key.park.internal.rpa.constants.RpaDeviceStatus;
import com.quariria.key.tools.ByteTools;
import com.quariria.key.tools.MainHandler;

public class RpaDataSender extends BaseDataSender {

	private final String TAG = "RpaDataSender";
	private final String connectVin;

	/**
	 * Resets the parking sender that the BLE manager keeps for this VIN before any frame is built.
	 */
	public RpaDataSender(String vin) {
		this.connectVin = vin;
		ParkingBleManager.getInstance().resetParkingSender(vin);
	}

	public void startHandShake() {
		setRpaCheckRequest(1);
		setRpaDeviceStatus(RpaDeviceStatus.RD_READY);
		setCanSendData(true);
		startIntervalSender();
	}

	public void startParking() {
		rpaBtnStatus = 1;
		rpaBtnStatusValid = 1;
		initGestureStatus = 1;
		cancelBtnStatus = 0;
		cancelBtnStatusValid = 0;
		setRpaDeviceStatus(RpaDeviceStatus.RD_ACTIVE);
	}

	public void pauseParking() {
		rpaBtnStatus = 0;
		rpaBtnStatusValid = 0;
		initGestureStatus = 0;
		cancelBtnStatus = 0;
		cancelBtnStatusValid = 0;
	}

	/**
	 * Sending continues for 2000 ms after the reset, so frames carrying the inactive status still
	 * reach the vehicle before the flag is cleared on the main handler.
	 */
	public void completeParking() {
		LogUtils.i(this, "parking complete, now send complete data");
		setRpaDeviceStatus(RpaDeviceStatus.RD_INACTIVE);
		direction = 0;
		rpaFailureReason = 0;
		rpaCheckRequest = 0;
		initGestureStatus = 0;
		setCancelBtnStatus(0);
		setCancelBtnStatusValid(0);
		setRpaBtnStatus(0);
		setRpaBtnStatusValid(0);
		MainHandler.getInstance().postDelayed(new Runnable() {
			@Override
			public void run() {
				setCanSendData(false);
			}
		}, 2000);
	}

	/**
	 * Same reset as completion, but with the cancel button set and valid. If the loop had already
	 * stopped, it is restarted so the cancel frames are still sent during the 2000 ms window.
	 */
	public void cancelParking() {
		LogUtils.i(this, "enter rpa data sender cancel parking");
		setRpaDeviceStatus(RpaDeviceStatus.RD_INACTIVE);
		direction = 0;
		rpaFailureReason = 0;
		rpaCheckRequest = 0;
		initGestureStatus = 0;
		setCancelBtnStatus(1);
		setCancelBtnStatusValid(1);
		setRpaBtnStatus(0);
		setRpaBtnStatusValid(0);
		MainHandler.getInstance().postDelayed(new Runnable() {
			@Override
			public void run() {
				setCanSendData(false);
			}
		}, 2000);
		if (!canSendData) {
			setCanSendData(true);
			startIntervalSender();
		}
	}

	/**
	 * Read by the loop on each pass; written by callers, the main handler and onDisconnect.
	 */
	private boolean canSendData = false;

	public void onDisconnect() {
		setCanSendData(false);
	}

	public void setCanSendData(boolean canSendData) {
		String log = canSendData ? "enter set can send data" : "enter can not send data";
		LogUtils.i("RpaDataSender", log);
		this.canSendData = canSendData;
	}

	/**
	 * Paces the loop: each write callback, on success or failure, notifies it so the next frame
	 * can be built.
	 */
	private final Object mutex = new Object();

	private void startIntervalSender() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				loop();
			}
		}).start();
	}

	/**
	 * One frame per pass: a new thread builds and sends a request, then this thread waits for the
	 * write callback before the next pass. Failures notify too, so only the flag ends the loop.
	 */
	private void loop() {
		LogUtils.i(this, "开始发送泊车数据");
		while (canSendData) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					final long startTime = System.currentTimeMillis();
					ParkingBleManager.getInstance().send(connectVin, getSyncRequest(), new BleWriteCallback() {
						@Override
						public void onWriteSuccess(int current, int total, byte[] justWrite) {
							LogUtils.i(this, "泊车数据写数据成功数据为：" + ByteTools.hexBytes2String(justWrite) + "耗时：" + (System.currentTimeMillis() - startTime));
							synchronized (mutex) {
								mutex.notify();
							}
						}

						@Override
						public void onWriteFailure(BleException exception) {
							LogUtils.i(this, "=====泊车数据写数据失败，耗时：" + (System.currentTimeMillis() - startTime));
							synchronized (mutex) {
								mutex.notify();
							}
						}
					}, null);
				}
			}).start();
			// wait for the write callback, at most 3 seconds per frame
			synchronized (mutex) {
				try {
					mutex.wait(3000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		if (!BleConnectManager.getInstance().get(connectVin).isBleConnected()) {
			LogUtils.i(TAG, "device is not connect, stop send data");
			setCanSendData(false);
		}
		LogUtils.i(this, "泊车数据结束发送");
	}
}
