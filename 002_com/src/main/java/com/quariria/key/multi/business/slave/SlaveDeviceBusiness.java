/*
 * Runs connection and random-number authentication with one slave module. init builds a BleService
 * from the vin and a SlaveConnector, then listens for the connector's connect-success signal.
 * Authentication needs two things: the link must be up and setRandom must have supplied both
 * randoms. Whichever of these arrives second starts startVerifyRandom, which sends randomA to the
 * slave. onReceiveAuthInfo is called from outside when the slave's auth data arrives; it compares
 * that data with randomB and writes back a result. init must run before any other method, because
 * the others dereference the connector.
 */
package com.quariria.key.multi.business.slave;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.recv.BleStbAuthInfoResponse;
import com.quariria.key.ble.bean.recv.VerifyRandomResponse;
import com.quariria.key.ble.bean.send.AnswerVehicleRandomRequest;
import com.quariria.key.ble.bean.send.VerifyRandomRequest;
import com.quariria.key.ble.logic.BleOnReceiveCallback;
import com.quariria.key.components.dependence.dkble.fastble.callback.BleWriteCallback;
import com.quariria.key.components.dependence.dkble.fastble.exception.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.multi.business.core.BleService;
import com.quariria.key.multi.business.slave.connect.SlaveConnector;
import com.quariria.key.protocol.BleDataSenderManager;
import com.quariria.key.tools.ByteTools;

public class SlaveDeviceBusiness {

    /**
     * Created in init. It is the only link to connection state and timing statistics.
     */
    private SlaveConnector slaveConnector;

    /**
     * Built from the vin in init and handed to the connector. Every request in this class is sent
     * through this same instance.
     */
    private BleService bleService ;

    /**
     * 连接的从模块名称
     */
    private String deviceName;


    /**
     * 保存的随机数A
     */
    private byte[] randomA;


    /**
     * 保存的随机数B
     */
    private byte[] randomB;

    /**
     * Nothing connects here. startConnect must be called afterwards to begin scanning.
     */
    public void init(Context context, String vin, String deviceName) {
        bleService = new BleService(vin);
        slaveConnector = new SlaveConnector(context, bleService, deviceName);
        this.deviceName = deviceName;
        slaveConnector.setSlaveConnectCallBack(slaveConnectCallBack);
    }

    /**
     * The connector fires this only after notifications and the MTU have both been set
     * successfully, so the link can carry requests.
     */
    private final SlaveConnector.SlaveConnectCallBack slaveConnectCallBack = new SlaveConnector.SlaveConnectCallBack() {
        @Override
        public void onBleConnectSuccess() {
            onDeviceConnectSuccess();
        }
    };

    public void startConnect() {
        slaveConnector.startConnect();
    }


    /**
     * 设置随机数
     *
     * @param randomA 随机数A
     * @param randomB 随机数B
     */
    public void setRandom(byte[] randomA, byte[] randomB) {
        this.randomA = randomA;
        this.randomB = randomB;
        LogUtils.i(this, "设置了随机数，" + "randomA is " + ByteTools.hexBytes2String(this.randomA) + " And randomB is " + ByteTools.hexBytes2String(this.randomB));
        // Stamps the arrival time of the randoms, which startAuth compares with the connect time
        // to choose a statistic type.
        slaveConnector.setRandom();
        // If the link is already up, verification starts now on the caller's thread. Otherwise
        // onDeviceConnectSuccess starts it once the connection finishes.
        if (slaveConnector.isConnected()) {
            startVerifyRandom();
        } else {
            LogUtils.i(this, "验签数据已设置好，等待蓝牙连接成功");
        }
    }

    private void onDeviceConnectSuccess() {

        // This is the other half of the two-condition start: a connection without both randoms
        // only logs and waits for setRandom.
        if (null != randomA && null != randomB) {
            // Verification is posted to the main looper's thread rather than run inside the
            // connector callback.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    startVerifyRandom();
                }
            });

        } else {
            LogUtils.i(this, "蓝牙连接成功了，但是验签数据还没有设置好，等待数据");
        }
    }


    private void startVerifyRandom() {
        //先开始计算时间
        slaveConnector.startAuth();

        VerifyRandomRequest request = new VerifyRandomRequest(randomA);
        // The sender is looked up by this module's name. The response callback only logs, because
        // the next step is driven by onReceiveAuthInfo.
        BleDataSenderManager.getInstance().get(deviceName).send(bleService, request,
                new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        LogUtils.i(this, "写从模块随机数成功，数据为：" + ByteTools.hexBytes2String(justWrite));
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        LogUtils.i(this, "写从模块随机数失败");
                    }
                },
                new BleOnReceiveCallback<VerifyRandomResponse>() {
                    @Override
                    public void onReceive(VerifyRandomResponse data, BleWholeProtocol wholeProto) {
                        LogUtils.i(this, "从模块手机端数据认证成功");
                    }

                    @Override
                    public void onFail(com.quariria.key.components.dependence.error.BleException e) {
                        LogUtils.i(this, "从模块手机端数据认证失败");
                    }
                });
    }


    /**
     * 在Notify收到了相关数据之后去进行相应
     *
     * @param bleWholeProtocol 收到的从模块认证数据
     */
    public void onReceiveAuthInfo(BleWholeProtocol bleWholeProtocol) {
        // The proto is cast to BleStbAuthInfoResponse here and again below, so any other proto
        // type throws ClassCastException.
        LogUtils.i(this, "收到从模块认证数据，数据为：" + ByteTools.hexBytes2String(((BleStbAuthInfoResponse) bleWholeProtocol.getProto()).getData()));
        // The reply echoes the received frame's serial code and message id. The result byte is one
        // value when the slave's data equals randomB and the other value otherwise.
        AnswerVehicleRandomRequest request = new AnswerVehicleRandomRequest.Builder().setAnswerSerialCode(bleWholeProtocol.getMsgSerialCode())
                .setAnswerMsgId(bleWholeProtocol.getMsgId())
                .setResult(isVehicleRandomSucceed(((BleStbAuthInfoResponse) bleWholeProtocol.getProto()).getData()) ? (byte) -13 :
                        (byte) 63).build();

        // When the slave responds to this reply, the connector reports the auth and total
        // connection durations.
        BleDataSenderManager.getInstance().get(deviceName).send(bleService, request,
                new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        LogUtils.i(this, "响应从模块写数据成功，数据为：" + ByteTools.hexBytes2String(justWrite));
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        LogUtils.i(this, "响应从模块写数据失败，" + exception.getDescription());
                    }
                }, new BleOnReceiveCallback() {
                    @Override
                    public void onReceive(Object data, BleWholeProtocol wholeProto) {
                        slaveConnector.receiveVehicleAnswer();
                        LogUtils.i("STB_AUTH", "从模块" + deviceName + "认证结束");
                    }

                    @Override
                    public void onFail(com.quariria.key.components.dependence.error.BleException e) {
                    }
                });
    }


    /**
     * 判断从模块返回的随机数是否与保存的随机数B相同
     *
     * @return 是否相同
     */
    private boolean isVehicleRandomSucceed(byte[] vehicleRandom) {
        // The two arrays are turned into hex strings with ByteTools, and string equality of those
        // strings decides the result.
        return ByteTools.hexBytes2String(randomB).equals(ByteTools.hexBytes2String(vehicleRandom));

    }


    public void disConnect() {
        // This also clears the connector's connected state, so a later setRandom will wait for a
        // new connection.
        slaveConnector.disConnect();
    }


}
