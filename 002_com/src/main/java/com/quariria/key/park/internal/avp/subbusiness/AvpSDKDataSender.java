/*
 * Builds 8-byte parking frames from this object's status and button fields and streams them over
 * BLE to one VIN while canSendData stays true. startHandShake marks the device ready, advances
 * sessionToken and starts a background loop. Each pass of the loop sends one freshly packed frame
 * through ParkingBleManager on its own thread, then waits on mutex until a write callback fires or
 * 3 s pass. The loop ends when the flag clears or the link drops. startParking, pauseParking,
 * completeParking, cancelParking and selectPath only change fields, and the next packed frame
 * picks them up. completeParking and cancelParking clear the flag after 2 s on MainHandler, so
 * these fields are shared by caller, loop, send and main-handler threads.
 */
package com.quariria.key.park.internal.avp.subbusiness;

import com.quariria.key.ble.BleConnectManager;
import com.quariria.key.components.dependence.dkble.fastble.callback.BleWriteCallback;
import com.quariria.key.components.dependence.dkble.fastble.exception.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.global.ContextProvider;
import com.quariria.key.park.internal.avp.request.AvpSDKDataRequest;
import com.quariria.key.park.internal.avp.subbusiness.constant.RpaDeviceFailReason;
import com.quariria.key.park.internal.avp.subbusiness.constant.RpaDeviceStatus;
import com.quariria.key.park.internal.ble.ParkingBleManager;
import com.quariria.key.tools.ByteTools;
import com.quariria.key.tools.MainHandler;
import com.quariria.key.util.SystemUtil;

/**
 *  泊入SDK发送RPA数据
 */
public class AvpSDKDataSender {

    private final static String TAG = "AvpSDKDataSender";

    // 控制数据发送标志位
    private boolean canSendData;

    // 消息计数，每发送一次递增，达到15后重置为0
    private int msgCount = 0;

    // Advanced by each handshake, so a stop delayed from an earlier session is skipped.
    private volatile int sessionToken = 0;

    private final String connectVin;

    /**
     * Reused for every send; each getAvpSDKDataRequest call overwrites its bytes with a new frame.
     */
    private final AvpSDKDataRequest avpSDKDataRequest;

    /**
     * Resets the parking sender that ParkingBleManager keeps for this VIN, and starts with sending
     * switched off.
     */
    public AvpSDKDataSender(String vin){
        this.connectVin = vin;
        avpSDKDataRequest = new AvpSDKDataRequest();
        canSendData = false;
        ParkingBleManager.getInstance().resetParkingSender(connectVin);
    }

    /**
     * Zeroes the counters and status bits but leaves checkRequest, initGestureStatus, avpAgree and
     * sessionToken as they are.
     */
    public void reset() {
        canSendData = false;
        msgCount = 0;
        heartBeat = 0;
        pathSelect = 0;
        sbmRPADeviceSt = 0;
        failReason = 0;
        rpaButtonStatus = 0;
        rpaButtonStatusValid = 0;
        rpaCancelButtonStatus = 0;
        rpaCancelButtonStatusValid = 0;
    }

    public void setCheckRequest(int checkRequest) {
        this.checkRequest = checkRequest;
    }

    public void setCanSendData(boolean canSendData) {
        this.canSendData = canSendData;
    }

    public boolean isCanSendData() {
        return canSendData;
    }

    public void stopSendData(){
        setCanSendData(false);
    }

    public void setFailReason(int failReason) {
        this.failReason = failReason;
    }

    /**
     * Occupies bits 5 and up of frame byte 0; startHandShake sets it to RpaDeviceStatus.RD_READY
     * and cancelParking sets it to RD_INACTIVE.
     */
    private int sbmRPADeviceSt;

    /**
     * Bit 4 of frame byte 0.
     */
    private int checkRequest = 0;

    /**
     * Upper four bits of frame byte 2.
     */
    private int failReason;

    private int rpaButtonStatus;

    private int rpaButtonStatusValid;

    private int rpaCancelButtonStatus;

    private int rpaCancelButtonStatusValid;

    private int pathSelect;

    private int initGestureStatus;

    private int avpAgree;

    /**
     * Returns the value before the toggle, so successive frames carry heartbeat 0, 1, 0, 1 in bit
     * 7 of byte 6.
     */
    private byte getAndChangeHeartBeat() {
        byte current = heartBeat;
        if (heartBeat == 0) {
            heartBeat = 1;
        } else {
            heartBeat = 0;
        }
        return current;
    }

    private byte heartBeat = 0;

    /**
     * Byte 0 is status<<5 | check<<4 | path, byte 1 is the SystemUtil battery capacity, byte 2 is
     * failReason<<4 plus 2, byte 3 holds the six flag bits, bytes 4–5 are 0, byte 6 is
     * heartbeat<<7 | counter and byte 7 is the checksum. Example: status 1, check 1, path 2 gives
     * 32+16+2 = 0x32; heartbeat 1 with counter 5 gives 0x85.
     */
    private byte[] getPackageData() {
        byte[] sendBytes = new byte[8];
        sendBytes[0] = (byte) ((sbmRPADeviceSt << 5) + (checkRequest << 4) + pathSelect);
        sendBytes[1] = (byte) SystemUtil.getBatteryCapacity(ContextProvider.context());

        sendBytes[2] = (byte) ((failReason << 4) + 2); // 低4位固定为2

        sendBytes[3] = (byte) ((avpAgree << 5) + (initGestureStatus << 4)
                + (rpaCancelButtonStatusValid << 3)
                + (rpaCancelButtonStatus << 2)
                + (rpaButtonStatusValid << 1)
                + rpaButtonStatus);
        sendBytes[4] = 0;
        sendBytes[5] = 0;
        int msgCount = getMsgCount();
        byte heartBeat = getAndChangeHeartBeat();
        sendBytes[6] = (byte) ((heartBeat << 7) + msgCount);
        // The bytes add as signed values, but the low 8 bits of the sum match the unsigned sum;
        // XOR 0xff flips those bits and the cast drops the rest. Example: a sum of 0x1A3 gives
        // 0xA3 ^ 0xFF = 0x5C.
        sendBytes[7] = (byte) ((sendBytes[0] + sendBytes[1] + sendBytes[2] + sendBytes[3]
                + sendBytes[4] + sendBytes[5] + sendBytes[6]) ^ 0xff);
        return sendBytes;
    }

    /**
     * Yields 0 through 15 in turn: after 15 is returned the stored count is 16, and the next call
     * resets it to 0 before returning it.
     */
    private int getMsgCount() {
        if(msgCount > 15 || msgCount < 0){
            msgCount = 0;
        }
        int temp = msgCount;
        msgCount ++;
        return temp;
    }

    /**
     * Packs a new frame on every call, advancing the counter and heartbeat, so two calls for one
     * send would skip a counter value.
     */
    public AvpSDKDataRequest getAvpSDKDataRequest() {
        avpSDKDataRequest.setSendBytes(getPackageData());
        return avpSDKDataRequest;
    }

    /**
     * sessionToken is advanced before sending is enabled, so a stop that an earlier
     * completeParking scheduled no longer matches and leaves this session running. Each call
     * starts another loop thread.
     */
    public void startHandShake(boolean needCheck) {
        sbmRPADeviceSt = RpaDeviceStatus.RD_READY;
        failReason = RpaDeviceFailReason.RD_NO_FAILURE;
        checkRequest = needCheck ? 1 : 0;
        sessionToken++;
        setCanSendData(true);
        startIntervalSender();
    }

    public void sendCheckRequest() {
        checkRequest = 1;
    }

    /**
     * With avpAgree at 0, the next frame's byte 3 becomes 16 + 2 + 1 = 0x13.
     */
    public void startParking() {
        LogUtils.i(this, "enter dataSender startParking");
        rpaButtonStatus = 1;
        rpaButtonStatusValid = 1;
        initGestureStatus = 1;
        rpaCancelButtonStatus = 0;
        rpaCancelButtonStatusValid = 0;
    }

    public void pauseParking() {
        LogUtils.i(this, "enter dataSender pauseParking");
        rpaButtonStatus = 0;
        rpaButtonStatusValid = 0;
        initGestureStatus = 0;
        rpaCancelButtonStatus = 0;
        rpaCancelButtonStatusValid = 0;
    }

    public void completeParking() {
        LogUtils.i(this, "enter dataSender completeParking");
        rpaButtonStatus = 0;
        rpaButtonStatusValid = 0;
        initGestureStatus = 0;
        rpaCancelButtonStatus = 0;
        rpaCancelButtonStatusValid = 0;
        // Frames with the cleared button bits keep going out for 2 s, then the loop stops unless
        // a new handshake has started meanwhile.
        final int token = sessionToken;
        MainHandler.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (token == sessionToken) {
                    setCanSendData(false);
                }
            }
        }, 2 * 1000);
    }

    /**
     * Switches to the cancel bits, inactive status, no check request and path 0, and schedules a
     * stop in 2 s. If no loop is sending, it starts one so the cancel frames still go out during
     * that window.
     */
    public void cancelParking() {
        LogUtils.i(this, "enter dataSender cancelParking");
        rpaButtonStatus = 0;
        rpaButtonStatusValid = 0;
        initGestureStatus = 0;
        rpaCancelButtonStatus = 1;
        rpaCancelButtonStatusValid = 1;
        sbmRPADeviceSt = RpaDeviceStatus.RD_INACTIVE;
        checkRequest = 0;
        selectPath(0);
        MainHandler.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                setCanSendData(false);
            }
        }, 2 * 1000);
        if (!canSendData) {
            setCanSendData(true);
            startIntervalSender();
        }
    }

    public void onDisconnect(){
        setCanSendData(false);
    }

    public void selectPath(int pathId) {
        pathSelect = pathId;
    }

    /**
     * The loop waits on this lock and both write callbacks notify it, so each frame waits for the
     * previous write to finish.
     */
    private final Object mutex = new Object();

    /**
     * 设置心跳发送线程
     */
    private void startIntervalSender() {
        // Runs the loop on a new thread because it blocks in wait between frames.
        new Thread(new Runnable() {
            @Override
            public void run() {
                loop();
            }
        }).start();
    }

    private void loop() {
        LogUtils.i(this, "\u5f00\u59cb\u53d1\u9001\u6cca\u8f66\u6570\u636e");
        while (isCanSendData()) {
            // The send runs on its own thread so the loop thread is free to wait on mutex for the
            // callback.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    long send = System.currentTimeMillis();
                    ParkingBleManager.getInstance().send(connectVin, getAvpSDKDataRequest(), new BleWriteCallback() {
                        @Override
                        public void onWriteSuccess(int current, int total, byte[] justWrite) {
                            LogUtils.i(this, "\u6cca\u8f66\u6570\u636e\u5199\u6570\u636e\u6210\u529f\u6570\u636e\u4e3a\uff1a" + ByteTools.hexBytes2String(justWrite) + "\u8017\u65f6\uff1a" + (System.currentTimeMillis() - send));
                            synchronized (mutex) {
                                mutex.notify();
                            }
                        }

                        @Override
                        public void onWriteFailure(BleException exception) {
                            LogUtils.i(this, "=====\u6cca\u8f66\u6570\u636e\u5199\u6570\u636e\u5931\u8d25\uff0c\u8017\u65f6\uff1a" + (System.currentTimeMillis() - send));
                            synchronized (mutex) {
                                mutex.notify();
                            }
                        }
                    }, null);
                }
            }).start();
            // Returns when a write callback notifies or after 3 s, whichever comes first; an
            // interrupt is only printed and the loop goes on.
            synchronized (mutex) {
                try {
                    mutex.wait(3 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Checked after every frame; a dropped BLE link clears the flag and ends the loop.
            if (!BleConnectManager.getInstance().get(connectVin).isBleConnected()) {
                LogUtils.i(TAG, "device is not connect, stop send data");
                setCanSendData(false);
            }
        }
        LogUtils.i(this, "\u6cca\u8f66\u6570\u636e\u7ed3\u675f\u53d1\u9001");
    }
}
