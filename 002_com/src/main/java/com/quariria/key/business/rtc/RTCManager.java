/*
 * Synchronizes a vehicle's real-time clock using the method chosen by SDK configuration, reporting
 * one success or failure through a caller-supplied callback. Type 1 succeeds at once with the
 * phone's clock; type 3 first asks the vehicle over Bluetooth for a random value and time, then
 * calls the server with them; any other type calls the server with empty values. The server's time
 * string is then written to the vehicle, and the vehicle's reply ends the flow. The callback and
 * device are held in fields because the server step and its follow-ups read them from there, so
 * overlapping calibrate calls on one instance share them.
 */
package com.quariria.key.business.rtc;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.quariria.ares.AnalyticsValue;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.recv.BleGetRTCRandomResponse;
import com.quariria.key.ble.bean.recv.BleSetRTCResponse;
import com.quariria.key.ble.bean.send.BleGetRTCRandomRequest;
import com.quariria.key.ble.bean.send.BleSetRTCRequest;
import com.quariria.key.ble.logic.BleOnReceiveCallback;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.components.dependence.analytics.helper.AnalyticsHelper;
import com.quariria.key.components.dependence.dkble.fastble.callback.BleWriteCallback;
import com.quariria.key.components.dependence.dkble.fastble.data.BleDevice;
import com.quariria.key.components.dependence.dkble.fastble.exception.BleException;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.RequestCenter;
import com.quariria.key.components.implementation.http.request.RTCRequest;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.components.implementation.http.response.bean.RtcTimeBean;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.protocol.BleDataSenderManager;
import com.quariria.key.tools.ByteTools;
import com.quariria.key.tools.MainHandler;
import com.quariria.key.tools.NetTool;
import com.quariria.key.tools.StringUtils;

/**
 * @Description: 系统时间同步(刷新) ~ 使用车云端提供的服务器系统时间
 */
public class RTCManager {
    private static final String TAG = "RTCManager";
    /**
     * Set by calibrate only after a non-null check and read when the server reply leads to the
     * Bluetooth write; in type 1 it is never set.
     */
    private BleDevice bleDevice;
    /**
     * Replaced on every calibrate call; all asynchronous results go to whichever callback was set
     * last.
     */
    private Callback callback;

    /**
     * 回调接口
     */
    public interface Callback {
        /**
         * RTC时间校准成功
         *
         * @param vin     车辆标识码
         * @param rtcTime RTC时间
         */
        void onRTCCalibrateSuccess(String vin, long rtcTime);

        /**
         * RTC时间校准失败
         *
         * @param exception 异常
         */
        void onRTCCalibrateFailure(QuaririaException exception);
    }

    /**
     * 同步系统时间 (STEP 1)
     *
     * @param vin      车辆标识码
     * @param bleDevice 设备信息
     */
    public void calibrate(final String vin, BleDevice bleDevice, Callback callback) {
        // A null callback throws at once, because every outcome, including the immediate type 1
        // success, is delivered through it.
        if (null == callback) {
            throw new IllegalArgumentException("You must set callback");
        }
        this.callback = callback;
        if (SDKConfigManager.getRtcCalibrateType() == 1) {//1.SDK内本地校准
            // Type 1 needs no device or network: the reported time is the phone's current epoch
            // milliseconds and nothing is written to the vehicle, so even a null device succeeds
            // here.
            getCallback().onRTCCalibrateSuccess(vin, getRTCTime());
            return;
        }
        if (null == bleDevice) {
            // Checked after the type 1 branch, so a null device only fails the Bluetooth-based
            // types, with code 3000.
            getCallback().onRTCCalibrateFailure(new QuaririaException(3000));
            return;
        }
        this.bleDevice = bleDevice;
        resetRTCTime(vin, bleDevice);
    }

    /***
     *  重置系统时间：按校准方式经蓝牙获取随机数后调用服务器接口，或直接调用服务器接口，再向车辆写入车云时间
     */

    private void resetRTCTime(final String vin, final BleDevice bleDevice) {
        /**
         * 系统时间初始化 埋点 StartPT启动事件
         */
        AnalyticsHelper.getInstance().startRtc();

        // The start marker is recorded before branching for every non-local type; only the reply
        // callbacks in writeRtcTimeToBle record the matching end event, so earlier failures end
        // without one.
        if (SDKConfigManager.getRtcCalibrateType() == 3) {//3.调用蓝牙校准
            getRtcRandomFromBle(vin, bleDevice);
        } else { //2.调用服务器接口
            // Every type other than 1 and 3 lands here, sending empty random and time values to
            // the server.
            getRtcTimeOnline(vin, "", "");
        }
    }

    /**
     * 调用蓝牙获取Rtc随机数,然后重新使用校准接口重新校准刷新系统时间
     *
     * @param vin
     * @param bleDevice
     */
    private void getRtcRandomFromBle(String vin, final BleDevice bleDevice) {
        final BleGetRTCRandomRequest bleGetRTCRandomRequest = new BleGetRTCRandomRequest();
        bleGetRTCRandomRequest.setVin(vin);
        // Write failures report 3002, while an unsuccessful reply or a reply-layer failure reports
        // 5114.
        BleDataSenderManager.getInstance().get(vin).send(bleDevice, bleGetRTCRandomRequest, new BleWriteCallback() {

            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                LogUtils.i(TAG, "getRtcRandom onWriteSuccess() justWrite:" + ByteTools.hexBytes2String(justWrite));
            }

            @Override
            public void onWriteFailure(BleException exception) {
                LogUtils.i(TAG, "getRtcRandom onWriteFailure() exception:" + exception);
                getCallback().onRTCCalibrateFailure(new QuaririaException(3002)); //写随机数失败
            }
        }, new BleOnReceiveCallback<BleGetRTCRandomResponse>() {
            @Override
            public void onReceive(final BleGetRTCRandomResponse data, BleWholeProtocol wholeProto) {
                LogUtils.i(TAG, "getRtcRandom onReceive() data:" + data + ",onReceivePack:" + wholeProto);
                if (data.isSuccess()) {
                    // The server call is posted to the main thread rather than made inside the
                    // Bluetooth receive callback; the final response object is captured so its
                    // random and time values reach the request unchanged.
                    MainHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            getRtcTimeOnline(vin, data.getRandom(), data.getTime());
                        }
                    });
                } else {
                    getCallback().onRTCCalibrateFailure(new QuaririaException(5114)); //获取随机数失败
                }
            }

            @Override
            public void onFail(com.quariria.key.components.dependence.error.BleException exception) {
                LogUtils.i(TAG, "getRtcRandom  onFail() exception:" + exception);
                getCallback().onRTCCalibrateFailure(new QuaririaException(5114)); //获取随机数失败
            }
        });

    }

    /**
     * 根据服务器获取当前时间，SDK写入车辆
     *
     * @param vin
     * @param random
     * @param sbmTime
     */
    private void getRtcTimeOnline(final String vin, String random, String sbmTime) {
        // Without a network connection the flow stops here with code 4000 and no request is sent.
        if (!NetTool.isNetOK(InitBusiness.getAppContext())) {
            getCallback().onRTCCalibrateFailure(new QuaririaException(4000)); //没网络
            return;
        }

        RTCRequest rtcRequest = new RTCRequest(vin, random, sbmTime);
        RequestCenter.requestRTCTime(rtcRequest, new DisposeDataListener<SimpleResponse>() {
            @Override
            public void onSuccess(SimpleResponse responseObj) {
                LogUtils.d(TAG, "requestRTCTime : onSuccess()");
                String clearJson = responseObj.getClearJson();
                if (TextUtils.isEmpty(clearJson)) {//返回数据为空
                    LogUtils.d(TAG, "Failed to download rtc time：ares data is null");
                    getCallback().onRTCCalibrateFailure(new QuaririaException(3003));
                    return;
                }
                // The Bluetooth write call also sits inside this try, so an exception thrown while
                // starting it is reported as 3003, the same as malformed JSON or a missing
                // rtcTime.
                try {
                    RtcTimeBean resData = new Gson().fromJson(clearJson, RtcTimeBean.class);
                    String rtcTime = resData.getRtcTime();
                    LogUtils.d(TAG, "requestRTCTime : onSuccess() rtcTime:" + rtcTime);
                    if (StringUtils.isEmpty(rtcTime)) {//服务器没有返回车云时间
                        LogUtils.d(TAG, "requestRTCTime:onSuccess rtcTime is null or empty...");
                        getCallback().onRTCCalibrateFailure(new QuaririaException(3003));
                        return;
                    }
                    // The device is read from the field set in calibrate; this method has no
                    // device parameter and is reached from both the direct and the
                    // Bluetooth-random paths.
                    writeRtcTimeToBle(vin, bleDevice, rtcTime);
                } catch (Exception e) {
                    getCallback().onRTCCalibrateFailure(new QuaririaException(3003)); //响应数据有问题
                }
            }

            @Override
            public void onFailure(OkHttpException error) {
                LogUtils.d(TAG, "Failed to download rtc time：" + error);
                // Only the HTTP error code is passed on; the OkHttpException itself is logged but
                // its message is not put into the QuaririaException.
                getCallback().onRTCCalibrateFailure(new QuaririaException(error.getErrorCode()));
            }
        });
    }


    /***
     * 写入系统时间到车辆
     *
     * @param vin
     * @param bleDevice
     * @param rtcTime
     */

    private void writeRtcTimeToBle(final String vin, BleDevice bleDevice, String rtcTime) {
        final BleSetRTCRequest bleSetRTCRequest = new BleSetRTCRequest();
        // Only the time string from the server is set on the request; unlike the random request,
        // no VIN is set on it.
        bleSetRTCRequest.setRtcTime(rtcTime);
        BleDataSenderManager.getInstance().get(vin).send(bleDevice, bleSetRTCRequest, new BleWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                LogUtils.i(TAG, "writeRtcTimeToBle onWriteSuccess() justWrite:" + ByteTools.hexBytes2String(justWrite));
            }

            @Override
            public void onWriteFailure(BleException exception) {
                LogUtils.i(TAG, "writeRtcTimeToBle onWriteFailure() exception:" + exception);
                getCallback().onRTCCalibrateFailure(new QuaririaException(3002)); //设置车辆RTC时间 写入车辆失败
            }
        }, new BleOnReceiveCallback<BleSetRTCResponse>() {
            @Override
            public void onReceive(BleSetRTCResponse data, BleWholeProtocol wholeProto) {
                LogUtils.i(TAG, "writeRtcTimeToBle onReceive() data:" + data + ",onReceivePack:" + wholeProto);
                // Any decoded reply counts as success without checking its content, and the time
                // reported is the phone's clock at this moment, not the server value that was
                // written.
                analyticsRtc(vin, 1, 0);
                getCallback().onRTCCalibrateSuccess(vin, getRTCTime());
            }

            @Override
            public void onFail(com.quariria.key.components.dependence.error.BleException exception) {
                LogUtils.i(TAG, "writeRtcTimeToBle  onFail() exception:" + exception);
                // Failure analytics carries the reply-layer error code, and the caller receives
                // both that code and its description.
                analyticsRtc(vin, 0, exception.getCode());
                getCallback().onRTCCalibrateFailure(new QuaririaException(exception.getCode(), exception.getDescription())); //设置车辆RTC时间 写入车辆失败
            }
        });
    }

    /**
     * Called only from writeRtcTimeToBle's reply callbacks: state 1 with error code 0 on a reply,
     * state 0 with the failure code otherwise; the elapsed value is taken from AnalyticsHelper,
     * not measured here.
     */
    private void analyticsRtc(String vin, int state, int errorCode) {
        /**
         * 系统时间初始化 埋点 EndPT结束事件 集合StartPT时间算出差值
         */
        AnalyticsHelper.getInstance().addSessionExecuteEvent("001014006"
                , new AnalyticsValue().put("vehicle_id", vin)
                        .put("state", state)
                        .put("error_code", errorCode)
                        .put("time", AnalyticsHelper.getInstance().getRtcTimes()));
    }

    private Callback getCallback() {
        return callback;
    }

    private long getRTCTime() {
        // Wall-clock milliseconds since the epoch from the phone, used as the reported calibration
        // time both in the type 1 shortcut and after a successful write.
        return System.currentTimeMillis();
    }
}
