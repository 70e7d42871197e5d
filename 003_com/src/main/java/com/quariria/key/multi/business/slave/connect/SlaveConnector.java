/*
 * Drives the BLE connection of one slave module through fixed stages: connect via BleService,
 * enable notifications, set the MTU to 200, and only then mark itself connected and call
 * SlaveConnectCallBack. Scan, connect, notify and MTU failures ask SlaveRetryManager before
 * retrying. Scan and connect failures retry at once; notify and MTU failures retry after a 2
 * second delay on the main thread. Each stage is timestamped, and processUseTime broadcasts a
 * StatisticsTimeModel whose type code depends on the stage and the device name's suffix.
 * setRandom, startAuth and receiveVehicleAnswer let the business layer add authentication timing
 * to the same reports.
 */
package com.quariria.key.multi.business.slave.connect;

import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.quariria.key.business.InitBusiness;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.multi.business.StatisticsTimeModel;
import com.quariria.key.multi.business.core.BleService;
import com.quariria.key.multi.business.core.callback.DKConnectCallback;
import com.quariria.key.multi.business.core.callback.DKMtuCallback;
import com.quariria.key.multi.business.core.callback.DKNotifyCallback;

import java.lang.ref.WeakReference;

public class SlaveConnector {

    private String deviceName;//设备名

    private BleService bleService;// 蓝牙服务
    private SlaveConnectCallBack slaveConnectCallBack;//连接回调
    /**
     * init() is called after each successful stage and canRetryConnect() is asked before each
     * retry; how attempts are counted lives in SlaveRetryManager.
     */
    private SlaveRetryManager slaveRetryManager;

    /**
     * Stage timestamps in milliseconds, 0 until first set; processUseTime reports end minus start
     * for pairs of them.
     */
    private long timeStart = 0;
    private long timeFindDevice = 0;
    private long timeConnected = 0;
    private long timeGetRandom = 0;
    private long timeStartAuth = 0;

    public SlaveConnector(Context context, BleService bleService, String name) {

        // Held weakly so a caller's Context is not kept alive; getContext falls back to the
        // application context once it is collected.
        this.contextWeakReference = new WeakReference<>(context);//上下文
        this.bleService = bleService;//蓝牙服务

        deviceName = name;//设备名

        slaveRetryManager = new SlaveRetryManager();//重试管理器
    }

    //设置callback
    public void setSlaveConnectCallBack(SlaveConnectCallBack callBack) {
        this.slaveConnectCallBack = callBack;
    }

    /**
     * 获取连接设备所需上下文
     */
    private Context getContext() {
        Context context = contextWeakReference != null ? contextWeakReference.get() : null;
        if (context != null) {
            return context;
        } else {
            return InitBusiness.getContext();
        }
    }

    private WeakReference<Context> contextWeakReference;//上下文引用

    /**
     * Defaults to 0. It is set to 4 only after MTU setup succeeds and back to 0 on disconnect or
     * disConnect. The link callback's own status 4 does not set it, so isConnected stays false
     * until the MTU step.
     */
    private int connectStatus;//连接状态，4 表示已连接

    //连接回调
    private DKConnectCallback connectCallback = new DKConnectCallback() {
        @Override
        public void onScanResult(ScanResult result) {
            // Scan duration, from the last startConnect to this result, is reported as stage 0.
            timeFindDevice = System.currentTimeMillis();
            processUseTime(timeStart, timeFindDevice, 0);
            LogUtils.i(this, "\u641c\u7d22\u5230\u4e86\u4ece\u6a21\u5757\uff1a" + result.getDevice().getName());
        }

        @Override
        public void onScanFailed() {
            // Failure reports pass 0 and 0, so they carry a zero duration and only the stage code
            // matters.
            processUseTime(0, 0, 6);
            if (slaveRetryManager.canRetryConnect()) {
                LogUtils.i(this, "\u672a\u641c\u7d22\u5230\u4ece\u6a21\u5757\uff0c\u91cd\u65b0\u5f00\u59cb\u8fde\u63a5\u8bbe\u5907");
                // Retries immediately, without the delay that retryConnect adds.
                startConnect();
            }
        }

        @Override
        public void onConnectResult(int status) {
            // 4：已连接，5：连接失败，2：断开连接
            if (status == 4) {
                // Any status other than 4, 5 or 2 is ignored.
                onBleConnectSuccess();
            } else if (status == 5) {
                onBleConnectFailed();
            } else if (status == 2) {
                onBleDisconnected();
            }
        }
    };

    // 连接成功
    private void onBleConnectSuccess() {
        LogUtils.i(this, "\u4ece\u6a21\u5757" + deviceName + "\u7269\u7406\u84dd\u7259\u8fde\u63a5\u6210\u529f\uff0c\u5f00\u59cb\u6253\u5f00\u901a\u77e5");
        // Notifications are enabled before the MTU request, and the retry counter is reset because
        // this stage succeeded.
        bleService.startNotify(notifyCallback);
        slaveRetryManager.init();
    }

    //回调
    private DKNotifyCallback notifyCallback = new DKNotifyCallback() {
        @Override
        public void onNotifyResult(boolean result) {
            onBleNotifyResult(result);
        }
    };

    // 连接失败
    private void onBleConnectFailed() {
        processUseTime(0, 0, 5);

        LogUtils.i(this, "\u4ece\u6a21\u5757" + deviceName + "\u8fde\u63a5\u5931\u8d25\uff0c\u7ee7\u7eed\u91cd\u65b0\u8fde\u63a5");
        if (slaveRetryManager.canRetryConnect()) {
            startConnect();
        }
    }

    // 连接断开
    private void onBleDisconnected() {
        processUseTime(0, 0, 4);
        LogUtils.i(this, "\u4ece\u6a21\u5757" + deviceName + "\u65ad\u5f00\u8fde\u63a5");
        // Only clears the status and reports stage 4; no reconnect is attempted here.
        connectStatus = 0;
    }

    // 打开通知回调
    private void onBleNotifyResult(boolean result) {
        LogUtils.i(this, "\u4ece\u6a21\u5757" + deviceName + "\u6253\u5f00\u901a\u77e5" + (result ? "\u6210\u529f" : "\u5931\u8d25"));
        if (result) {
            slaveRetryManager.init();
            //设置MTU
            bleService.setMtu(200, mtuCallback);
        } else {
            //断开连接
            disConnect();
            // disConnect above has already cleared the status and reported stage 4 before the
            // delayed retry is scheduled.
            if (slaveRetryManager.canRetryConnect()) {
                //重试连接
                retryConnect();
            }
        }
    }

    //回调
    private DKMtuCallback mtuCallback = new DKMtuCallback() {
        @Override
        public void onSetMtuResult(boolean result) {
            onBleSetMtuResult(result);
        }
    };

    private void onBleSetMtuResult(boolean success) {
        LogUtils.i(this, "\u4ece\u6a21\u5757" + deviceName + "MTU\u8bbe\u7f6e" + (success ? "\u6210\u529f" : "\u5931\u8d25"));
        if (success) {
            slaveRetryManager.init();

            timeConnected = System.currentTimeMillis();
            // Connect time is measured from the scan result to MTU success and reported as stage
            // 1. The status becomes 4 before the callback fires, so code reached from the callback
            // sees isConnected true.
            processUseTime(timeFindDevice, timeConnected, 1);
            //更新连接状态
            connectStatus = 4;
            //连接成功回调
            processSetMtuSucceed();
        } else {
            if (slaveRetryManager.canRetryConnect()) {
                //重试连接
                retryConnect();
            }
        }
    }

    private void retryConnect() {
        LogUtils.i(this, "\u4ece\u6a21\u5757\u8fde\u63a5\u5931\u8d25\uff0c\u91cd\u65b0\u8fde\u63a5");
        //重新连接
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 2000 ms later on the main thread; startConnect restarts from the scan stage
                // and resets timeStart.
                startConnect();
            }
        }, 2000);
    }

    /**
     * 开始连接
     */
    public void startConnect() {
        // Stage 10 is reported with zero duration before timeStart is reset for this attempt.
        processUseTime(0, 0, 10);
        timeStart = System.currentTimeMillis();
        // Connects by device name with the fixed type STB_TYPE; connectCallback receives the scan
        // and link events.
        bleService.startConnectDevice(getContext(), deviceName, STB_TYPE, connectCallback);
    }

    private void processSetMtuSucceed() {
        if (slaveConnectCallBack != null) {
            slaveConnectCallBack.onBleConnectSuccess();
        }
    }

    public boolean isConnected() {
        if (connectStatus == 4) {
            return true;
        }
        return false;
    }

    /**
     * 主动断开连接
     */
    public void disConnect() {
        // Clears the status and reports stage 4 before asking the service to drop the link.
        LogUtils.i(this, "\u4e3b\u52a8\u65ad\u5f00\u8fde\u63a5");
        connectStatus = 0;
        processUseTime(0, 0, 4);
        //断开连接
        if (bleService != null) {
            bleService.disConnect();
        }
    }

    public interface SlaveConnectCallBack {
        void onBleConnectSuccess();
    }

    public void setRandom() {
        // Read by startAuth to tell whether the random values or the connection came first.
        timeGetRandom = System.currentTimeMillis();
    }

    public void startAuth() {
        timeStartAuth = System.currentTimeMillis();
        // Measures from whichever of random time and connect time came earlier. For example,
        // connected at 1000, random at 1500 and auth at 1500 give stage 8 with 500 ms. Random at
        // 1000, connected at 1500 and auth at 1600 give stage 9 with 600 ms. Equal times fall to
        // stage 8.
        if (timeConnected > timeGetRandom) {
            processUseTime(timeGetRandom, timeStartAuth, 9);
        } else {
            processUseTime(timeConnected, timeStartAuth, 8);
        }
    }

    public void receiveVehicleAnswer(){
        long endTime = System.currentTimeMillis();
        // Reports the auth time since startAuth as stage 2 and the total time since the last
        // startConnect as stage 3.
        processUseTime(timeStartAuth, endTime, 2);
        processUseTime(timeStart, endTime, 3);
    }

    /**
     * Sent as the connection type on every startConnectDevice call.
     */
    private static final String STB_TYPE = "STB";

    private static final String DD_POSFIX = "DD";

    // 根据设备名后缀把统计阶段映射为上报的类型值
    private int getType(int type){
        // Suffixes are tried in the order DD, PD, TC, BC, with bases 16, 32, 48 and 64. Stage 6
        // maps to the base, stages 0 to 5 to base+1 to base+6, and stages 7 to 10 to base+7 to
        // base+10. For example, a name ending in PD with stage 1 gives 34. A name with none of
        // these suffixes, or a stage outside 0 to 10, gives 0.
        int typeValue = 0;
        if(deviceName.endsWith(DD_POSFIX)){
            if(type == 0){
                typeValue = 17;
            }else if(type == 1){
                typeValue = 18;
            }else if(type == 2){
                typeValue = 19;
            }else if(type == 3){
                typeValue = 20;
            }else if(type == 4){
                typeValue = 21;
            }else if(type == 5){
                typeValue = 22;
            }else if(type == 6){
                typeValue = 16;
            }else if(type == 7){
                typeValue = 23;
            }else if(type == 8){
                typeValue = 24;
            }else if(type == 9){
                typeValue = 25;
            }else if(type == 10){
                typeValue = 26;
            }
        }else if(deviceName.endsWith("PD")){
            if(type == 0){
                typeValue = 33;
            }else if(type == 1){
                typeValue = 34;
            }else if(type == 2){
                typeValue = 35;
            }else if(type == 3){
                typeValue = 36;
            }else if(type == 4){
                typeValue = 37;
            }else if(type == 5){
                typeValue = 38;
            }else if(type == 6){
                typeValue = 32;
            }else if(type == 7){
                typeValue = 39;
            }else if(type == 8){
                typeValue = 40;
            }else if(type == 9){
                typeValue = 41;
            }else if(type == 10){
                typeValue = 42;
            }
        }else if(deviceName.endsWith("TC")){
            if(type == 0){
                typeValue = 49;
            }else if(type == 1){
                typeValue = 50;
            }else if(type == 2){
                typeValue = 51;
            }else if(type == 3){
                typeValue = 52;
            }else if(type == 4){
                typeValue = 53;
            }else if(type == 5){
                typeValue = 54;
            }else if(type == 6){
                typeValue = 48;
            }else if(type == 7){
                typeValue = 55;
            }else if(type == 8){
                typeValue = 56;
            }else if(type == 9){
                typeValue = 57;
            }else if(type == 10){
                typeValue = 58;
            }
        }else if(deviceName.endsWith("BC")){
            if(type == 0){
                typeValue = 65;
            }else if(type == 1){
                typeValue = 66;
            }else if(type == 2){
                typeValue = 67;
            }else if(type == 3){
                typeValue = 68;
            }else if(type == 4){
                typeValue = 69;
            }else if(type == 5){
                typeValue = 70;
            }else if(type == 6){
                typeValue = 64;
            }else if(type == 7){
                typeValue = 71;
            }else if(type == 8){
                typeValue = 72;
            }else if(type == 9){
                typeValue = 73;
            }else if(type == 10){
                typeValue = 74;
            }
        }
        return typeValue;
    }

    private void processUseTime(long start, long end, int type) {
        // Duration is end minus start. The model goes as extra use_time on a broadcast with action
        // KEY_SEND_TIME_ACTION, sent through InitBusiness's context rather than the weakly held
        // one.
        int typeValue = getType(type);
        StatisticsTimeModel model = new StatisticsTimeModel(typeValue, end-start);
        Intent intent = new Intent();
        intent.setAction(StatisticsTimeModel.KEY_SEND_TIME_ACTION);
        intent.putExtra("use_time",model);
        InitBusiness.getContext().sendBroadcast(intent);
    }

}
