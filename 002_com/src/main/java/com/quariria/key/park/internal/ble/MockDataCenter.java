/*
 * Feeds a fixed, timed sequence of hex frames into ParkingBleManager.onDataReceive for one fixed
 * VIN string, every 100 ms on a java.util.Timer. The sequence has three stages: status frames
 * counted by currentCount, frames sent after selectPath sets pathSelect, and frames sent after
 * startParking sets startParking, stepped by parkCount. startSendData begins a run; reset and
 * cancel stop the timer and return every counter and flag to its starting value. The singleton's
 * fields are written by callers and read on the timer thread.
 */
package com.quariria.key.park.internal.ble;

import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.tools.ByteTools;

import java.util.Timer;
import java.util.TimerTask;

public class MockDataCenter {
    private static MockDataCenter instance;

    public static MockDataCenter getInstance() {
        if (instance == null) {
            instance = new MockDataCenter();
        }

        return instance;
    }

    Timer timer = new Timer();

    private int currentCount = 0;
    private int pathMatchCount = 0;
    private int parkCount = 0;

    public void reset() {
        timer.cancel();
        currentCount = 0;
        pathMatchCount = 0;
        parkCount = 0;
        startParking = false;
        pathSelect = false;
    }


    boolean pathSelect = false;

    public void selectPath() {
        pathSelect = true;
    }

    boolean startParking = false;

    public void startParking() {
        startParking = true;
    }

    public void startSendData() {
        reset();
        LogUtils.i(this, "enter startSendData");
        // A cancelled java.util.Timer throws IllegalStateException when asked to schedule, so
        // reset's cancel must be followed by a new Timer. The first run fires immediately and
        // later runs fire every 100 ms.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Worked example: ticks 1 to 20 each send the first status frame, and from tick 15
                // startSendPathData also sends the route frame while no path is chosen. On tick 20
                // the count reaches 20 inside this block, so the next block runs in the same tick,
                // sending a second frame and leaving currentCount at 21.
                if (currentCount < 20) {
                    ParkingBleManager.getInstance().onDataReceive("YF0000060371B70AA", ByteTools.hexStringToBytes("D0A100A00001310B000000000000000000000000"));
                    currentCount++;
                    if (currentCount >= 15) {
                        startSendPathData();
                    }
                }

                // currentCount goes on increasing every tick until selectPath is called, so the
                // first block never runs again.
                if (currentCount >= 20 && !pathSelect) {
                    ParkingBleManager.getInstance().onDataReceive("YF0000060371B70AA", ByteTools.hexStringToBytes("D0A100A00001310B000000000000010000000000"));
                    currentCount++;
                }

                // This frame is sent every tick between selectPath and startParking.
                if (pathSelect && !startParking) {
                    ParkingBleManager.getInstance().onDataReceive("YF0000060371B70AA", ByteTools.hexStringToBytes("D0A100A00001310B000000000000020020000000"));
                    pathMatchCount++;
                }

                // parkCount advances once for each frame sent. The blocks run in sequence on the
                // updated count, so a tick that moves parkCount onto a range start (for example
                // from 9 to 10) also sends that range's frame. Once parkCount reaches 130, no
                // block in this branch matches.
                if (startParking) {
                    if (parkCount < 10) {
                        LogUtils.i(this, "park count < 10");
                        ParkingBleManager.getInstance().onDataReceive("YF0000060371B70AA", ByteTools.hexStringToBytes("D0A100A00001310B000000000000030020000000"));

                        parkCount++;
                    }

                    if (parkCount >= 10 && parkCount < 20) {
                        LogUtils.i(this, "park count >= 10 && park count < 20");
                        ParkingBleManager.getInstance().onDataReceive("YF0000060371B70AA", ByteTools.hexStringToBytes("D0A100A00001310B0000000000000B0020000000"));

                        parkCount++;
                    }

                    if (parkCount >= 20 && parkCount < 40) {
                        LogUtils.i(this, "park count >= 20 && park count < 30");
                        ParkingBleManager.getInstance().onDataReceive("YF0000060371B70AA", ByteTools.hexStringToBytes("D0A100A00001310B000000000000030020000000"));

                        parkCount++;
                    }

                    if (parkCount >= 30 && parkCount < 50) {
                        LogUtils.i(this, "park count >= 30 && park count < 50");
                        ParkingBleManager.getInstance().onDataReceive("YF0000060371B70AA", ByteTools.hexStringToBytes("D0A100A00001310B000000000000030020000000"));

                        parkCount++;
                    }

                    if (parkCount >= 50 && parkCount < 90) {
                        LogUtils.i(this, "park count >= 30 && park count < 90");
                        ParkingBleManager.getInstance().onDataReceive("YF0000060371B70AA", ByteTools.hexStringToBytes("D0A100A00001310B000000000000040011000000"));

                        parkCount++;
                    }

                    if (parkCount >= 90 && parkCount < 110) {
                        LogUtils.i(this, "park count >= 90 && park count < 110");
                        ParkingBleManager.getInstance().onDataReceive("YF0000060371B70AA", ByteTools.hexStringToBytes("D0A100A00001310B000000000000010011000000"));

                        parkCount++;
                    }

                    if (parkCount >= 110 && parkCount < 130) {
                        LogUtils.i(this, "park count >= 110 && park count < 130");
                        ParkingBleManager.getInstance().onDataReceive("YF0000060371B70AA", ByteTools.hexStringToBytes("D0A100A00001310B00000000000001000F000000"));

                        parkCount++;
                    }
                }
            }
        }, 0, 100);
    }

    /**
     * The route frame is sent only while no path has been selected; the timer task calls this on
     * ticks 15 to 20.
     */
    public void startSendPathData() {
        if (!pathSelect) {
            //选择路径的路线数据
            ParkingBleManager.getInstance().onDataReceive("YF0000060371B70AA", ByteTools.hexStringToBytes("D0A100A0000130202100000000000000000000000000000000000000000000000000000000000000"));
        }
    }


    /**
     * Has the same effect as reset, plus a log line; startSendData must be called again to resume.
     */
    public void cancel() {
        LogUtils.i(this, "取消mock数据");
        timer.cancel();
        startParking = false;
        pathSelect = false;
        currentCount = 0;
        pathMatchCount = 0;
        parkCount = 0;
    }
}
