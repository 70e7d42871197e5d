/*
 * Drives the BLE connection to one slave module through a fixed chain. startConnect scans for and
 * connects the named device. On success it opens notifications, then requests an MTU of 200, and
 * only then marks itself connected and calls back its owner. Scan or connect failures retry at
 * once; notify or MTU failures retry after 2000 ms. SlaveRetryManager limits retries and is reset
 * whenever a stage succeeds. Each stage is also timed, and each duration is broadcast as a
 * StatisticsTimeModel whose type is chosen by the device name's suffix.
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


    /**
     * Android context
     */
    private WeakReference<Context> contextWeakReference;

    /**
     * BleService
     */
    private BleService bleService;


    /**
     * 从模块名称
     */
    private String deviceName;

    /**
     * 连接重试管理器
     */
    private SlaveRetryManager slaveRetryManager;

    /**
     * 从模块连接情况通知接口
     */
    private SlaveConnectCallBack slaveConnectCallBack;

    /**
     * Only the fields are stored here. No connection starts until startConnect, and the retry
     * counter starts at 0.
     */
    public SlaveConnector(Context context, BleService bleService, String deviceName) {
        this.contextWeakReference = new WeakReference<>(context);
        this.bleService = bleService;
        this.deviceName = deviceName;
        slaveRetryManager = new SlaveRetryManager();
    }

    public void setSlaveConnectCallBack(SlaveConnectCallBack slaveConnectCallBack) {
        this.slaveConnectCallBack = slaveConnectCallBack;
    }

    /**
     * The application context is used only when the reference field itself is null. Once the
     * referenced context has been collected, this returns null.
     */
    private Context getContext() {
        if (null != contextWeakReference) {
            return contextWeakReference.get();
        } else {
            return InitBusiness.getAppContext();
        }
    }


    /**
     * 连接结果回调
     */
    private DKConnectCallback connectCallback = new DKConnectCallback() {

        @Override
        public void onScanResult(ScanResult scanResult) {
            // Marks when the device was found. Type 0 reports the search time measured from the
            // last startConnect.
            timeFindDevice = System.currentTimeMillis();
            processUseTime(timeStart, timeFindDevice, 0);
            LogUtils.i(this, "搜索到了从模块：" + scanResult.getDevice().getName());
        }

        @Override
        public void onScanFailed() {
            // After a scan failure the code reconnects immediately, with no delay, for as long as
            // the retry limit allows.
            processUseTime(0, 0, 6);
            if (slaveRetryManager.canRetryConnect()) {
                LogUtils.i(this, "未搜索到从模块，重新开始连接设备");
                startConnect();
            }
        }

        @Override
        public void onConnectResult(int status) {
            // The code treats 4 as connected, 5 as failed and 2 as disconnected. Any other status
            // is ignored.
            if (status == 4) {
                onBleConnectSuccess();
            } else if (status == 5) {
                onBleConnectFailed();
            } else if (status == 2) {
                onBleDisconnected();
            }
        }
    };

    private void onBleConnectSuccess() {
        LogUtils.i(this, "从模块" + deviceName + "物理蓝牙连接成功，开始打开通知");
        // Resetting the counter here gives each later stage its own full set of retries.
        bleService.startNotify(notifyCallback);
        slaveRetryManager.init();
    }

    private DKNotifyCallback notifyCallback = new DKNotifyCallback() {
        @Override
        public void onNotifyResult(boolean succeed) {
            onBleNotifyResult(succeed);
        }
    };

    private void onBleConnectFailed() {
        processUseTime(0, 0, 5);
        LogUtils.i(this, "从模块" + deviceName + "连接失败，继续重新连接");
        // A failed connect retries immediately and does not go through retryConnect's 2000 ms
        // delay.
        if (slaveRetryManager.canRetryConnect()) {
            startConnect();
        }
    }

    /**
     * A disconnect reports type 4 and clears the connected state; no reconnection is started from here.
     */
    private void onBleDisconnected() {
        connectStatus = 0;
        processUseTime(0, 0, 4);
        LogUtils.i(this, "从模块" + deviceName + "断开连接");
    }


    /**
     * 打开通知是否成功
     *
     * @param succeed 是否成功
     */
    private void onBleNotifyResult(boolean succeed) {
        LogUtils.i(this, "从模块" + deviceName + "打开通知" + (succeed ? "成功" : "失败"));
        // On success the MTU step follows. On failure the link is dropped first, then a delayed
        // retry is scheduled if the limit allows.
        if (succeed) {
            slaveRetryManager.init();
            bleService.setMtu(200, mtuCallback);
        } else {
            disConnect();
            if (slaveRetryManager.canRetryConnect()) {
                retryConnect();
            }
        }
    }


    /**
     * MTU是否设置成功回调接口
     */
    private DKMtuCallback mtuCallback = new DKMtuCallback() {
        @Override
        public void onSetMtuResult(boolean succeed) {
            onBleSetMtuResult(succeed);
        }
    };


    private void onBleSetMtuResult(boolean succeed) {
        LogUtils.i(this, "从模块" + deviceName + "MTU设置" + (succeed ? "成功" : "失败"));
        // This is the only place connectStatus becomes 4 and the owner is told the link is usable.
        // Type 1 measures from device found to here.
        if (succeed) {
            slaveRetryManager.init();

            timeConnected = System.currentTimeMillis();
            processUseTime(timeFindDevice, timeConnected, 1);

            connectStatus = 4;
            processSetMtuSucceed();

        } else {
            // Unlike a notify failure, an MTU failure retries without first calling disConnect.
            if (slaveRetryManager.canRetryConnect()) {
                retryConnect();
            }
        }

    }

    private void retryConnect() {
        LogUtils.i(this, "从模块连接失败，重新连接");
        // The retry runs on the main looper after 2000 ms and restarts the whole scan-connect
        // chain.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                startConnect();
            }
        }, 2000);
    }


    /**
     * 开始连接从模块
     */
    public void startConnect() {
        // Type 10 with both times 0 reports a zero duration that marks a start. timeStart is then
        // reset, so every retry restarts the measured span.
        processUseTime(0, 0, 10);
        timeStart = System.currentTimeMillis();
        bleService.startConnectDevice(getContext(), deviceName,
                "STB", connectCallback);
    }

    /**
     * 连接状态，4 表示已连接
     */
    private int connectStatus;

    private void processSetMtuSucceed() {
        if (null != slaveConnectCallBack) {
            slaveConnectCallBack.onBleConnectSuccess();
        }
    }

    public boolean isConnected() {
        // This is true only between a successful MTU step and the next disconnect or disConnect
        // call.
        return connectStatus == 4;
    }

    public void disConnect() {
        LogUtils.i(this, "主动断开连接");
        // The connected state is cleared and type 4 reported before the BLE link is closed. The
        // null check guards the service.
        connectStatus = 0;
        processUseTime(0, 0, 4);
        if (null != bleService) {
            bleService.disConnect();
        }
    }




    /**
     * The single event fires after notify and MTU have both succeeded.
     */
    public interface SlaveConnectCallBack {
        /**
         * 从模块已经连接成功，可以进行认证操作
         */
        void onBleConnectSuccess();
    }




    // 统计参数
    private long timeStart = 0;
    /**
     * These are millisecond timestamps and stay zero until set. For example, with timeStartAuth
     * still 0, receiveVehicleAnswer reports the current epoch time itself as the auth duration.
     */
    private long timeFindDevice = 0;
    private long timeConnected = 0;
    private long timeGetRandom = 0;
    private long timeStartAuth = 0;

    /**
     * Read by startAuth to decide which span counts as app processing time.
     */
    public void setRandom() {
        // 记录获取随机数的时间
        timeGetRandom = System.currentTimeMillis();
    }

    /**
     * 发送认证数据
     */
    public void startAuth() {
        // If the connection finished after the randoms arrived, the span from randoms to auth is
        // reported as type 9. Otherwise the span from connection to auth is reported as type 8.
        // For example, randoms at 1000, connected at 1500 and auth at 1520 give type 9 with 520.
        timeStartAuth = System.currentTimeMillis();
        // APP处理时间
        if (timeConnected > timeGetRandom) {
            processUseTime(timeGetRandom, timeStartAuth, 9);
        } else {
            processUseTime(timeConnected, timeStartAuth, 8);
        }

    }

    /**
     * 处理认证结果
     */
    public void receiveVehicleAnswer() {
        // Two spans end at the same moment: type 2 runs from auth start, and type 3 runs from the
        // last startConnect.
        long timeAuthEnd = System.currentTimeMillis();
        // 收到车端认证结果
        processUseTime(timeStartAuth, timeAuthEnd, 2);
        // 从开始连接到认证结束时长
        processUseTime(timeStart, timeAuthEnd, 3);
    }


    /**
     * 根据从模块名称后缀获取统计类型
     */
    private int getType(int type) {
        // The name suffix DD, PD, TC or BC selects a block of codes, and types 0 to 10 map into
        // it, with type 6 getting the block's lowest code. For example, a name ending in PD with
        // type 3 gives 36. Any other suffix or type gives 0.
        int returnType = 0;
        if (deviceName.endsWith("DD")) {
            if (type == 0) {
                returnType = 17;
            } else if (type == 1) {
                returnType = 18;
            } else if (type == 2) {
                returnType = 19;
            } else if (type == 3) {
                returnType = 20;
            } else if (type == 4) {
                returnType = 21;
            } else if (type == 5) {
                returnType = 22;
            } else if (type == 6) {
                returnType = 16;
            } else if (type == 7) {
                returnType = 23;
            } else if (type == 8) {
                returnType = 24;
            } else if (type == 9) {
                returnType = 25;
            } else if (type == 10) {
                returnType = 26;
            }
        } else if (deviceName.endsWith("PD")) {
            if (type == 0) {
                returnType = 33;
            } else if (type == 1) {
                returnType = 34;
            } else if (type == 2) {
                returnType = 35;
            } else if (type == 3) {
                returnType = 36;
            } else if (type == 4) {
                returnType = 37;
            } else if (type == 5) {
                returnType = 38;
            } else if (type == 6) {
                returnType = 32;
            } else if (type == 7) {
                returnType = 39;
            } else if (type == 8) {
                returnType = 40;
            } else if (type == 9) {
                returnType = 41;
            } else if (type == 10) {
                returnType = 42;
            }
        } else if (deviceName.endsWith("TC")) {
            if (type == 0) {
                returnType = 49;
            } else if (type == 1) {
                returnType = 50;
            } else if (type == 2) {
                returnType = 51;
            } else if (type == 3) {
                returnType = 52;
            } else if (type == 4) {
                returnType = 53;
            } else if (type == 5) {
                returnType = 54;
            } else if (type == 6) {
                returnType = 48;
            } else if (type == 7) {
                returnType = 55;
            } else if (type == 8) {
                returnType = 56;
            } else if (type == 9) {
                returnType = 57;
            } else if (type == 10) {
                returnType = 58;
            }
        } else if (deviceName.endsWith("BC")) {
            if (type == 0) {
                returnType = 65;
            } else if (type == 1) {
                returnType = 66;
            } else if (type == 2) {
                returnType = 67;
            } else if (type == 3) {
                returnType = 68;
            } else if (type == 4) {
                returnType = 69;
            } else if (type == 5) {
                returnType = 70;
            } else if (type == 6) {
                returnType = 64;
            } else if (type == 7) {
                returnType = 71;
            } else if (type == 8) {
                returnType = 72;
            } else if (type == 9) {
                returnType = 73;
            } else if (type == 10) {
                returnType = 74;
            }
        }
        return returnType;
    }

    /**
     * The duration is end minus start, so calls passing 0 and 0 report 0. The broadcast goes
     * through InitBusiness's application context, not the weakly held one.
     */
    private void processUseTime(long startTime, long endTime, int type) {
        int realType = getType(type);
        long useTime = endTime - startTime;
        StatisticsTimeModel statisticsTimeModel = new StatisticsTimeModel(realType, useTime);

        Intent intent = new Intent();
        intent.setAction(StatisticsTimeModel.KEY_SEND_TIME_ACTION);
        intent.putExtra("use_time", statisticsTimeModel);
        InitBusiness.getAppContext().sendBroadcast(intent);

    }


}
