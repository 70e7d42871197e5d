/*
 * Fetches a vehicle's approved key list from the server and forwards it to the connected vehicle
 * over BLE, then signals completion. startSync records the callback and vin and, when the network
 * is up, requests the list, handing the response to a shared listener. onProcessResult parses the
 * list and sends a BleApprovedKeySyncRequest; its write and receive callbacks end the flow.
 * Failure paths and the vehicle's reply each end in approvedFinish, which posts onApprovedFinish
 * to the main thread. The singleton keeps vin and callback in fields, so a second startSync before
 * the first finishes replaces them for both.
 */
package com.quariria.key.business.key;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.quariria.key.ble.BleConnectManager;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.recv.BleApprovedKeySyncResponse;
import com.quariria.key.ble.bean.send.BleApprovedKeySyncRequest;
import com.quariria.key.ble.logic.BleOnReceiveCallback;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.business.connect.VehicleConnectManager;
import com.quariria.key.components.dependence.dkble.fastble.callback.BleWriteCallback;
import com.quariria.key.components.dependence.dkble.fastble.exception.BleException;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.RequestCenter;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.components.implementation.http.response.bean.ApprovedKeyList;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.config.vehiclecommand.special.SpecialCommand;
import com.quariria.key.protocol.BleDataSenderManager;
import com.quariria.key.tools.ByteTools;
import com.quariria.key.tools.NetTool;

public class ApprovedKeySyncHelper {

    private ApprovedKeySyncHelper() {
    }

    public static ApprovedKeySyncHelper getInstance() {
        return instance;
    }

    /**
     * The single instance is created eagerly, and the private constructor keeps other instances
     * from being made.
     */
    private static ApprovedKeySyncHelper instance = new ApprovedKeySyncHelper();

    public void startSync(String vin, ApprovedKeyCallback approvedKeyCallback) {
        LogUtils.d(this, "准备同步批准钥匙列表");
        // The callback is stored before vin is validated, so even an empty vin still gets its
        // finish notification.
        this.approvedKeyCallback = approvedKeyCallback;
        if (TextUtils.isEmpty(vin)) {
            LogUtils.e(this, "准备同步批准钥匙列表，参数出错");
            approvedFinish();
            return;
        }
        // Stored on the singleton, because onProcessResult and the BLE request read this field
        // rather than a parameter.
        this.vin = vin;
        if (NetTool.isNetOK(InitBusiness.getAppContext())) {
            RequestCenter.getApprovedKeyList(vin, new DisposeDataListener<SimpleResponse>() {
                @Override
                public void onSuccess(SimpleResponse response) {
                    // Sets the shared field back to this request's vin before processing, since a
                    // later startSync may have overwritten it.
                    ApprovedKeySyncHelper.this.vin = vin;
                    listener.onSuccess(response);
                }

                @Override
                public void onFailure(OkHttpException ex) {
                    listener.onFailure(ex);
                }
            });
        } else {
            // Without network the flow finishes at once and nothing is sent to the vehicle.
            approvedFinish();
            LogUtils.d(this, "无网络，不同步批准钥匙列表");
        }
    }

    private String vin;
    private ApprovedKeyCallback approvedKeyCallback;

    /**
     * Shared by every request. A network failure ends the flow without contacting the vehicle.
     */
    private DisposeDataListener listener = new DisposeDataListener<SimpleResponse>() {
        @Override
        public void onSuccess(SimpleResponse response) {
            LogUtils.d(this, "同步批准钥匙列表返回数据" + response.getClearJson());
            onProcessResult(response.getClearJson());
        }

        @Override
        public void onFailure(OkHttpException ex) {
            LogUtils.d(this, "同步批准钥匙列表获取失败" + ex.toString());
            approvedFinish();
        }
    };

    private void onProcessResult(String data) {
        // A parse failure is only logged and leaves result null, so parse errors and a null parse
        // both end the flow at the check below.
        ApprovedKeyList result = null;
        try {
            result = new Gson().fromJson(data, ApprovedKeyList.class);
        } catch (Exception e) {
            LogUtils.d(this,"同步批准钥匙列表数据转换错误");
        }
        if (null == result) {
            LogUtils.d(this, "批准钥匙列表数据为空");
            approvedFinish();
            return;
        }
        // 车辆未连接
        if (!VehicleConnectManager.getInstance().get(vin).isConnected()) {
            LogUtils.d(this, "车辆未连接，批准钥匙列表数据不发送");
            approvedFinish();
            return;
        }
        // 通知车辆同步批准钥匙列表
        BleApprovedKeySyncRequest bleRequest = new BleApprovedKeySyncRequest(vin);
        bleRequest.setKeyList(result);
        // Sends the request through the per-vin sender to the device that BleConnectManager
        // returns. Completion then comes from commandWriteCallback on write failure, or from
        // onReceiveListener on a reply or a receive error.
        BleDataSenderManager.getInstance().get(vin)
                .send(BleConnectManager.getInstance().getBleDevice(vin), bleRequest,
                        commandWriteCallback, onReceiveListener);
    }

    private BleWriteCallback commandWriteCallback = new BleWriteCallback() {
        @Override
        public void onWriteSuccess(int current, int total, byte[] justWrite) {
            // A successful write does not finish the flow; it waits for the vehicle's reply or a
            // receive failure.
            LogUtils.i(this, "writeCmd onWriteSuccess");
        }

        @Override
        public void onWriteFailure(BleException ex) {
            LogUtils.i(this, "writeCmd onWriteFailure " + ex.toString());
            approvedFinish();
        }
    };

    private BleOnReceiveCallback<BleApprovedKeySyncResponse> onReceiveListener =
            new BleOnReceiveCallback<BleApprovedKeySyncResponse>() {
                @Override
                public void onReceive(BleApprovedKeySyncResponse resp, BleWholeProtocol protocol) {
                    LogUtils.i(this, "writeCmd onReceive " + resp.toString());
                    handleCommandResult(resp);
                    approvedFinish();
                }

                @Override
                public void onFail(com.quariria.key.components.dependence.error.BleException ex) {
                    LogUtils.i(this, "writeCmd onFail " + ex.toString());
                    approvedFinish();
                }
            };

    /**
     * Compares the reply's action byte with the command word that SpecialCommand gives for 1411
     * under the current GATT version. A match only logs the result, and the result is not passed
     * to the callback.
     */
    private void handleCommandResult(BleApprovedKeySyncResponse response) {
        int actionValue =
                ByteTools.byteToInt(response.getAction());
        // 批准钥匙列表同步执行
        if (actionValue ==
                SpecialCommand.getCommandWord(1411,
                        SDKConfigManager.getGattVersion())) {
            LogUtils.d(this, "批准钥匙列表同步结果为："
                    + response.getResult());
        }
    }

    private void approvedFinish() {
        // Posts to the main looper, so the callback runs on the main thread whatever thread calls
        // this. A null callback is skipped.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (approvedKeyCallback != null) {
                    approvedKeyCallback.onApprovedFinish();
                }
            }
        });
    }

    public interface ApprovedKeyCallback {
        void onApprovedFinish();
    }
}
