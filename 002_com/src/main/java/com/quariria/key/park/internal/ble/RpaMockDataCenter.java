/*
 * Feeds a fixed sequence of hex frames into ParkingBleManager.onDataReceive for one fixed VIN
 * string, every 100 ms on a java.util.Timer. currentCount drives the sequence: its first 20 ticks
 * send an initial frame, and later frames follow only while startHandShake is true, stepping
 * through count ranges up to 160. startParking clears startHandShake, which stops the later
 * frames. startSendData always calls reset first, so each run starts at count zero with both flags
 * off.
 */
package com.quariria.key.park.internal.ble;

import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.tools.ByteTools;

import java.util.Timer;
import java.util.TimerTask;

public class RpaMockDataCenter {
    private static RpaMockDataCenter instance;

    public static RpaMockDataCenter getInstance() {
        if (instance == null) {
            instance = new RpaMockDataCenter();
        }

        return instance;
    }

    Timer timer = new Timer();

    private int currentCount = 0;
    private int parkCount = 0;

    public void reset() {
        timer.cancel();
        currentCount = 0;
        parkCount = 0;
        startHandShake = false;
        startParking = false;
    }

    private boolean startHandShake = false;
    boolean startParking = false;

    public void startParking() {
        startParking = true;
        startHandShake = false;
    }

    public void setStartHandShake(boolean startHandShake) {
        this.startHandShake = startHandShake;
    }

    public void startSendData() {
        reset();
        LogUtils.i(this, "enter startSendData");
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // If startHandShake is still false when currentCount reaches 20, nothing
                // increments the count any more, and the task sends nothing until the flag is set.
                if (currentCount < 20) {
                    ParkingBleManager.getInstance().onDataReceive("YF0000060371B70AA", ByteTools.hexStringToBytes("D0A1000E0001100C10005540418E052000000A43"));
                    currentCount++;
                }
                if (startHandShake) {
                    // Worked example with the flag set early: tick 20 raises currentCount from 19
                    // to 20 in the block above, and then this block also sends, so that tick sends
                    // two frames. The same happens at each later boundary, such as 29 to 30,
                    // because the range checks run in sequence on the updated count.
                    if (currentCount >= 20 && currentCount < 30) {
                        ParkingBleManager.getInstance().onDataReceive("YF0000060371B70AA", ByteTools.hexStringToBytes("D0A1000E0001100C20005548018E40A8000E0DB0"));
                        currentCount++;
                    }

                    if (currentCount >= 30 && currentCount < 50) {
                        ParkingBleManager.getInstance().onDataReceive("YF0000060371B70AA", ByteTools.hexStringToBytes("D0A1000E0001100C20005508018E652800090DB0"));
                        currentCount++;
                    }

                    if (currentCount >= 50 && currentCount < 80) {
                        ParkingBleManager.getInstance().onDataReceive("YF0000060371B70AA", ByteTools.hexStringToBytes("D0A1000E0001100C20005508018E653800090DB0"));
                        currentCount++;
                    }

                    if (currentCount >= 80 && currentCount < 100) {
                        ParkingBleManager.getInstance().onDataReceive("YF0000060371B70AA", ByteTools.hexStringToBytes("D0A1000E0001100C20005508018E653820090DB0"));
                        currentCount++;
                    }

                    if (currentCount >= 100 && currentCount < 120) {
                        ParkingBleManager.getInstance().onDataReceive("YF0000060371B70AA", ByteTools.hexStringToBytes("D0A1000E0001100C20005508018E653800090DB0"));
                        currentCount++;
                    }

                    if (currentCount >= 120 && currentCount < 160) {
                        ParkingBleManager.getInstance().onDataReceive("YF0000060371B70AA", ByteTools.hexStringToBytes("D0A1000E0001100C20005508018E654801010DB0"));
                        currentCount++;
                    }

                    // From 160 on, the count is no longer incremented, so this last frame repeats
                    // every 100 ms until cancel or reset stops the timer.
                    if (currentCount >= 160) {
                        ParkingBleManager.getInstance().onDataReceive("YF0000060371B70AA", ByteTools.hexStringToBytes("D0A1000E0001100C20005508018E651801010DB0"));
                    }
                }
            }
        }, 0, 100);
    }


    /**
     * Stops the timer and clears the counters. startHandShake keeps its value, but the next
     * startSendData clears it through reset.
     */
    public void cancel() {
        LogUtils.i(this, "取消mock数据");
        timer.cancel();
        startParking = false;
        currentCount = 0;
        parkCount = 0;
    }
}
