/*
 * Runs the random-number authentication between the phone and one slave module over BLE. init must
 * come first: it builds the BleService and SlaveConnector and registers the connect callback, and
 * every later method uses the connector. Verification starts from whichever happens second,
 * setRandom or the connector's success callback, so the two may arrive in either order. The
 * slave's own auth data then arrives through onReceiveAuthInfo, is checked against randomB, and is
 * answered. The reply to that answer closes the connector's timing reports.
 */
package com.quariria.key.multi.business.slave;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.quariria.key.ble.resend.BleDataSender;
import com.quariria.key.ble.resend.BleProtocolListener;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.recv.BleStbAuthInfoResponse;
import com.quariria.key.ble.bean.recv.VerifyRandomResponse;
import com.quariria.key.ble.bean.send.AnswerVehicleRandomRequest;
import com.quariria.key.ble.bean.send.VerifyRandomRequest;
import com.quariria.key.components.dependence.ble.write.callback.BleWriteCallback;
import com.quariria.key.components.dependence.ble.write.exception.WriteError;
import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.factory.BleDeviceFactory;
import com.quariria.key.multi.business.core.BleService;
import com.quariria.key.multi.business.slave.connect.SlaveConnector;
import com.quariria.key.tools.ByteTools;

public class SlaveDeviceBusiness {

    private SlaveConnector slaveConnector;

    private BleService bleService;

    /**
     * Passed to startConnectDevice through the connector, and used as the key for BleDeviceFactory
     * lookups when sending.
     */
    private String deviceName;//从模块名称

    /**
     * Both stay null until setRandom; onDeviceConnectSuccess starts verification only when both
     * are non-null.
     */
    private byte[] randomA;
    private byte[] randomB;

    /**
     * 初始化业务对象
     */
    public void init(Context context, String slaveMac, String slaveName) {
        //初始化蓝牙管理服务
        bleService = new BleService(slaveMac);
        //初始化从模块连接器
        slaveConnector = new SlaveConnector(context, bleService,slaveName);
        //设备名
        deviceName = slaveName;
        //设置回调
        slaveConnector.setSlaveConnectCallBack(slaveConnectCallBack);
    }

    /**
     * 从模块连接回调
     */
    private SlaveConnector.SlaveConnectCallBack slaveConnectCallBack = new SlaveConnector.SlaveConnectCallBack() {
        // SlaveConnector calls this only after notifications are enabled and the MTU is set, not
        // when the raw link comes up.
        @Override
        public void onBleConnectSuccess() {
            //从模块连接成功
            onDeviceConnectSuccess();
        }
    };

    /**
     * 开始连接设备
     */
    public void startConnect() {
        // Requires init to have run first, otherwise slaveConnector is still null.
        slaveConnector.startConnect();
    }

    /**
     * 设置随机数
     *
     * @param randomA 发送给从模块验证的随机数
     * @param randomB 用于校验从模块返回数据的随机数
     */
    public void setRandom(byte[] randomA, byte[] randomB) {
        // Stored before the connection check so that, if the link finishes later,
        // onDeviceConnectSuccess finds them and starts verification itself.
        this.randomA = randomA;
        this.randomB = randomB;

        // After logging, the connector records the random time that startAuth compares against.
        // Verification starts now only if the connector has reached its connected state after MTU
        // setup; otherwise it waits for the success callback.
        LogUtils.i(this, "\u8bbe\u7f6e\u4e86\u968f\u673a\u6570\uff0c" + "randomA is " + ByteTools.hexBytes2String(randomA) + " And randomB is " + ByteTools.hexBytes2String(randomB));

        //记录获取随机数的时间
        slaveConnector.setRandom();
        //检查从模块连接
        if (slaveConnector.isConnected()) {
            //如果蓝牙已经连接上，直接开始验证随机数
            startVerifyRandom();
        } else {
            //从模块未连接
            LogUtils.i(this, "\u9a8c\u7b7e\u6570\u636e\u5df2\u8bbe\u7f6e\u597d\uff0c\u7b49\u5f85\u84dd\u7259\u8fde\u63a5\u6210\u529f");
        }
    }

    /**
     * 从蓝牙连接成功入口
     */
    private void onDeviceConnectSuccess() {
        //验证随机数数据
        if (randomA != null && randomB != null) {
            // Verification is posted to the main looper, so it runs on the main thread after the
            // connector callback has returned.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    startVerifyRandom();
                }
            });
        } else {
            // Nothing more happens here. The connector set its status to connected before this
            // callback, so a later setRandom sees isConnected true and starts verification.
            LogUtils.i(this, "\u84dd\u7259\u8fde\u63a5\u6210\u529f\u4e86\uff0c\u4f46\u662f\u9a8c\u7b7e\u6570\u636e\u8fd8\u6ca1\u6709\u8bbe\u7f6e\u597d\uff0c\u7b49\u5f85\u6570\u636e");
        }
    }

    //发送随机数给从模块进行验证
    private void startVerifyRandom(){
        //开始认证
        slaveConnector.startAuth();

        // startAuth above records the auth start time. The request carries randomA and is sent
        // through the sender registered under deviceName, cast to BleDataSender.
        VerifyRandomRequest verifyRandomRequest = new VerifyRandomRequest(randomA);
        ((BleDataSender)BleDeviceFactory.getInstance().get(deviceName)).sendToService(
                bleService,
                verifyRandomRequest,
                new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        LogUtils.i(this, "\u5199\u4ece\u6a21\u5757\u968f\u673a\u6570\u6210\u529f\uff0c\u6570\u636e\u4e3a\uff1a" + ByteTools.hexBytes2String(justWrite));
                    }

                    @Override
                    public void onWriteFailure(WriteError exception) {
                        LogUtils.i(this, "\u5199\u4ece\u6a21\u5757\u968f\u673a\u6570\u5931\u8d25");
                    }
                },
                new BleProtocolListener<VerifyRandomResponse>() {
                    @Override
                    public void onReceive(VerifyRandomResponse data, BleWholeProtocol wholeProtocol) {
                        // Both listeners only log; the slave's returned data is checked later in
                        // onReceiveAuthInfo, not here.
                        LogUtils.i(this, "\u4ece\u6a21\u5757\u624b\u673a\u7aef\u6570\u636e\u8ba4\u8bc1\u6210\u529f");
                    }

                    @Override
                    public void onFail(BleException failException) {
                        LogUtils.i(this, "\u4ece\u6a21\u5757\u624b\u673a\u7aef\u6570\u636e\u8ba4\u8bc1\u5931\u8d25");
                    }
                }
        );
    }


    /**
     * 收到从模块验证数据
     */
    public void onReceiveAuthInfo(BleWholeProtocol wholeProtocol) {
        // Casts the proto to BleStbAuthInfoResponse, so another proto type throws
        // ClassCastException. The answer echoes the incoming message's serial code and id, and its
        // result byte comes from comparing the returned data with randomB.
        LogUtils.i(this, "\u6536\u5230\u4ece\u6a21\u5757\u8ba4\u8bc1\u6570\u636e\uff0c\u6570\u636e\u4e3a\uff1a" + ByteTools.hexBytes2String(((BleStbAuthInfoResponse) wholeProtocol.getProto()).getData()));

        //构建应答请求并发送，结果为 -13 表示校验通过，63 表示失败
        AnswerVehicleRandomRequest answerVehicleRandomRequest = new AnswerVehicleRandomRequest.Builder()
                .setAnswerSerialCode(wholeProtocol.getMsgSerialCode())
                .setAnswerMsgId(wholeProtocol.getMsgId())
                .setResult(isVehicleRandomSucceed(((BleStbAuthInfoResponse) wholeProtocol.getProto()).getData()) ?
                        (byte) -13 : (byte) 63)
                .build();

        ((BleDataSender)BleDeviceFactory.getInstance().get(deviceName)).sendToService(
                bleService,
                answerVehicleRandomRequest,
                new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        LogUtils.i(this, "\u54cd\u5e94\u4ece\u6a21\u5757\u5199\u6570\u636e\u6210\u529f\uff0c\u6570\u636e\u4e3a\uff1a" + ByteTools.hexBytes2String(justWrite));
                    }

                    @Override
                    public void onWriteFailure(WriteError exception) {
                        LogUtils.i(this, "\u54cd\u5e94\u4ece\u6a21\u5757\u5199\u6570\u636e\u5931\u8d25\uff0c" + exception.getDescription());
                    }
                },
                new BleProtocolListener() {
                    @Override
                    public void onReceive(Object data, BleWholeProtocol wholeProtocol) {
                        // The reply to the answer ends the exchange; the connector reports the
                        // auth duration and the total time since its last startConnect.
                        slaveConnector.receiveVehicleAnswer();
                        LogUtils.i("STB_AUTH", "\u4ece\u6a21\u5757" + deviceName + "\u8ba4\u8bc1\u7ed3\u675f");
                    }

                    @Override
                    public void onFail(BleException failException) {

                    }
                }
        );
    }

    //是否验证成功
    private boolean isVehicleRandomSucceed(byte[] data) {
        // Compares hex-string forms, so the check passes only when data renders to the same string
        // as randomB; for example, returned 0A0B against randomB 0A0C fails, and the answer
        // carries 63.
        String resultStr = ByteTools.hexBytes2String(data);
        String originStr = ByteTools.hexBytes2String(randomB);
        return originStr.equals(resultStr);
    }

    /**
     * 主动断开连接
     */
    public void disConnect() {
        // Also resets the connector's status, so a later setRandom waits for the next connection
        // instead of verifying at once.
        slaveConnector.disConnect();
    }

}
