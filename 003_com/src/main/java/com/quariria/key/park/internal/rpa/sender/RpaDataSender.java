/*
 * Drives repeated transmission of parking sync data to one vehicle over BLE. startHandShake
 * enables sending and starts a background loop. startParking, pauseParking, completeParking and
 * cancelParking rewrite the inherited fields that the next getSyncRequest reads. The loop sends
 * one request per pass on a new thread, then waits for the write callback or 3 seconds, and keeps
 * going while canSendData is true. completeParking and cancelParking clear that flag 2 seconds
 * later through stopSendRunnable, and onDisconnect clears it at once.
 */
package com.quariria.key.park.internal.rpa.sender;

import android.os.Handler;

import com.quariria.key.ble.BleBizConnector;
import com.quariria.key.ble.BleEventDispatcher;
import com.quariria.key.components.dependence.ble.fastble.callback.BleWriteCallback;
import com.quariria.key.components.dependence.ble.fastble.exception.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.park.internal.ble.ParkingBleManager;
import com.quariria.key.park.internal.rpa.constants.RpaDeviceStatus;
import com.quariria.key.tools.ByteTools;
import com.quariria.key.tools.MainHandler;

public class RpaDataSender extends BaseDataSender {
    private final String connectVin;
    private final String TAG = "RpaDataSender";

    private boolean canSendData = false;

    /**
     * Posted with a 2-second delay so the final inactive or cancel state is sent for a while
     * before the loop ends. startHandShake removes any pending post so it cannot end a new
     * session.
     */
    private final Runnable stopSendRunnable = new Runnable() {
        @Override
        public void run() {
            setCanSendData(false);
        }
    };

    public RpaDataSender(String vin) {
        this.connectVin = vin;
        // Has ParkingBleManager reset its parking sender state for this VIN before this sender is
        // used.
        ParkingBleManager.getInstance().resetParkingSender(connectVin);
    }

    public void startHandShake() {
        // Handshake requests carry check request 1 and RD_READY. The flag is set before
        // startIntervalSender because the loop exits at once while it is false.
        setRpaCheckRequest(0x01);
        setRpaDeviceStatus(RpaDeviceStatus.RD_READY);
        MainHandler.getInstance().removeCallbacks(stopSendRunnable);
        setCanSendData(true);
        startIntervalSender();
    }

    public void startParking() {
        rpaBtnStatus = 0x01;
        rpaBtnStatusValid = 0x01;
        initGestureStatus = 0x01;
        cancelBtnStatus = 0x00;
        cancelBtnStatusValid = 0x00;

        setRpaDeviceStatus(RpaDeviceStatus.RD_ACTIVE);
    }

    public void pauseParking() {
        rpaBtnStatus = 0x00;
        rpaBtnStatusValid = 0x00;
        initGestureStatus = 0x00;
        cancelBtnStatus = 0x00;
        cancelBtnStatusValid = 0x00;
    }

    public void completeParking() {
        LogUtils.i(this, "parking complete, now send complete data");
        // Every field returns to 0 with RD_INACTIVE. The loop keeps running, so these values go
        // out for about 2 seconds before stopSendRunnable ends it.
        setRpaDeviceStatus(RpaDeviceStatus.RD_INACTIVE);
        direction = 0x00;
        rpaFailureReason = 0x00;
        rpaCheckRequest = 0x00;
        initGestureStatus = 0x00;//重置
        setCancelBtnStatus(0x00);
        setCancelBtnStatusValid(0x00);
        setRpaBtnStatus(0x00);
        setRpaBtnStatusValid(0x00);

        ((Handler) MainHandler.getInstance()).postDelayed(stopSendRunnable, 2000);
    }

    public void cancelParking() {
        LogUtils.i(this, "enter rpa data sender cancel parking");
        setRpaDeviceStatus(RpaDeviceStatus.RD_INACTIVE);
        direction = 0x00;
        rpaFailureReason = 0x00;
        rpaCheckRequest = 0x00;
        initGestureStatus = 0x00;//重置
        // Unlike completeParking, this sets the cancel button and its valid flag to 1, so the
        // trailing requests signal the cancel.
        setCancelBtnStatus(0x01);
        setCancelBtnStatusValid(0x01);
        setRpaBtnStatus(0x00);
        setRpaBtnStatusValid(0x00);

        ((Handler) MainHandler.getInstance()).postDelayed(stopSendRunnable, 2000);
        // If sending had already stopped, it restarts so the cancel still reaches the vehicle, and
        // the delayed stop posted above ends it again.
        if (!canSendData) {
            setCanSendData(true);
            startIntervalSender();
        }
    }

    public void onDisconnect() {
        setCanSendData(false);
    }

    public void setCanSendData(boolean canSendData) {
        LogUtils.i(TAG, canSendData ? "enter set can send data" : "enter can not send data");
        this.canSendData = canSendData;
    }

    /**
     * Shared by the loop and the write callbacks so the loop can wait for the request it just
     * sent.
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

    private void loop() {
        LogUtils.i(this, "开始发送泊车数据");
        // The flag is checked once per pass, so a stop takes effect only after the current wait,
        // which can last up to 3 seconds.
        while (canSendData) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final long startTime = System.currentTimeMillis();
                    ParkingBleManager.getInstance().send(connectVin,
                            getSyncRequest(),
                            new BleWriteCallback() {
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
            synchronized (mutex) {
                try {
                    // A write success or failure notification ends the wait early. Otherwise the
                    // next request is sent after 3000 ms.
                    mutex.wait(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // Looks up the BLE connector for this VIN after the loop ends and logs when it reports no
        // connection.
        if (!((BleBizConnector) BleEventDispatcher.getInstance().get(connectVin)).isConnected()) {
            LogUtils.i(TAG, "device is not connect, stop send data");
            setCanSendData(false);
        }
        LogUtils.i(this, "泊车数据结束发送");
    }

}
