/*
 * Drives activation of a digital vehicle key and answers queries on whether a key is already
 * activated. A public keyActivate overload stores the caller's callback. The private keyActivate
 * then runs environment and configuration checks, marks the run busy and starts an asynchronous
 * chain: a certificate or activate-key download, a BLE connection, and, for non-PKI vehicles, a
 * main-thread message that starts a write, verify, write, check exchange between vehicle and
 * cloud. Most failures go through actVehicleFail, and runs end in innerEnableCallback, which
 * clears the busy flag and forwards to the callback held in callbackCompat. The stored
 * vehicleProperty supplies the vin and BLE id to every later asynchronous step.
 */
package com.quariria.key.business.activate;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.quariria.ares.AnalyticsValue;
import com.quariria.key.business.DisConnectAnnunciator;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.business.VehicleInfoManager;
import com.quariria.key.business.bean.QuaririaVehicleProperty;
import com.quariria.key.business.connect.ConnectTool;
import com.quariria.key.business.connect.VehicleConnectManager;
import com.quariria.key.business.key.DigitalKeyManager;
import com.quariria.key.business.key.KeyManageCallback;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.callback.QuaririaKeyEnabledStateCallback;
import com.quariria.key.compat.stone.business.blebusiness.utils.BizBaseChecker;
import com.quariria.key.compat.stone.callback.VckEnableCallback;
import com.quariria.key.compat.stone.callback.VckEnableStateCallback;
import com.quariria.key.components.dependence.analytics.helper.AnalyticsHelper;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.global.ContextHolder;
import com.quariria.key.pki.cert.PKICertDownloader;
import com.quariria.key.security.runtime.DKRuntime;
import com.quariria.key.tools.NetTool;

public class VehicleActivator {
    private static final String TAG = "VehicleActivator";

    /**
     * The what code of the single handler message that starts the first bind write; release()
     * removes it while it is still pending.
     */
    private static final int START_WRITE_ACTIVATE_DATA = 0x802;

    /**
     * Vehicle of the current run, stored only after the environment checks pass; getVin and getVen
     * read it and return an empty string until a first run stores one.
     */
    private QuaririaVehicleProperty vehicleProperty;

    /**
     * Busy flag: only the private keyActivate sets it, once its environment checks pass, and only
     * innerEnableCallback clears it, so a run must reach that callback before a new activation is
     * accepted.
     */
    private boolean isActivating = false;


    private String getVin() {
        if (null != vehicleProperty) {
            return vehicleProperty.getVin();
        }
        return "";
    }

    private String getVen() {
        if (null != vehicleProperty) {
            return vehicleProperty.getVen();
        }
        return "";
    }

    private void setVehicleProperty(QuaririaVehicleProperty vProperty) {
        vehicleProperty = vProperty;
    }

    public boolean isActivating() {
        return isActivating;
    }

    private void setActivating(boolean activating) {
        isActivating = activating;
    }

    /**
     * Holds the latest caller callbacks. Each new call replaces the stored one, which is why busy
     * rejections use a separate instance and leave the running activation's callback in place.
     */
    private final ActivateCallbackCompat callbackCompat = new ActivateCallbackCompat();

    private final ActivateComponent activateComponent = new ActivateComponent();

    /**
     * Set when a success path starts waiting for BLE disconnection; onReceiveBleDisconnected
     * releases and clears it.
     */
    private DisConnectAnnunciator disConnectAnnunciator;

    /**
     * Cancels a pending START_WRITE_ACTIVATE_DATA so a delayed bind write does not run afterwards;
     * it does not touch isActivating or the stored callbacks.
     */
    public void release() {
        if (null == handler) {
            return;
        }
        if (handler.hasMessages(START_WRITE_ACTIVATE_DATA)) {
            handler.removeMessages(START_WRITE_ACTIVATE_DATA);
        }
    }

    /**
     *  enabled state check, result reported to a stone callback
     */
    public void activateStateCheck(final String vin, final VckEnableStateCallback stateCheckCallback) {
        if (null == stateCheckCallback) {
            throw new IllegalArgumentException("You must set callback");
        }
        // The callback is kept in the shared compat object because checkEnableState reads it from
        // there rather than taking it as an argument.
        callbackCompat.setStoneEnableStateCallback(stateCheckCallback);
        checkEnableState(vin);
    }

    /**
     *   enabled state check, result reported to a bronze callback
     */
    public void activateStateCheck(final String vin, final QuaririaKeyEnabledStateCallback enabledStateCallback) {
        if (null == enabledStateCallback) {
            throw new IllegalArgumentException("You must set enabledStateCallback");
        }

        callbackCompat.setBronzeEnableStateCallback(enabledStateCallback);
        checkEnableState(vin);
    }

    /**
     * Maps the component result to a key status: activated gives 0 and not activated gives 1. A
     * failed query passes the exception to onError instead.
     */
    private void checkEnableState(String vin){
        activateComponent.getActivateState(vin, new ActivateComponent.Callback() {
            @Override
            public void onGetActivateStateResult(boolean result, boolean isActivated, QuaririaException exception) {
                if (result) {
                    int keyStatus = isActivated ? 0 : 1;
                    callbackCompat.getKeyEnabledStateCallback().onSuccess(keyStatus);
                } else {
                    callbackCompat.getKeyEnabledStateCallback().onError(exception);
                }
            }
        });
    }

    public void keyActivate(String vin,String ven, final VckEnableCallback keyActCallback) {
        // A null callback is only logged and the call returns, so nothing is reported anywhere.
        if (null == keyActCallback) {
            LogUtils.e(TAG, "激活接口调用传参有误，callback为空");
            return;
        }
        if (isActivating()) {
            LogUtils.e(TAG, "激活正在进行中...");
            // Rejects with 3001 through a throwaway compat object so the running activation's
            // stored callback is not overwritten.
            ActivateCallbackCompat busyCallback = new ActivateCallbackCompat();
            busyCallback.setStoneActivateCallback(keyActCallback);
            busyCallback.getActivateCallback().onError(vin, new QuaririaException(3001));
            return;
        }
        callbackCompat.setStoneActivateCallback(keyActCallback);
        // Stone callers give no BLE id, so the property carries only vin and ven.
        keyActivate(new QuaririaVehicleProperty().setVin(vin).setVen(ven));
    }

    public void keyActivate(String vin, String ven, final QuaririaCallback keyActCallback) {
        // Delegates with an empty BLE id, which for BLE name types 2 and 3 makes
        // connectForActivate look up vehicle info by vin before connecting.
        keyActivate("",vin,ven,keyActCallback);
    }

    public void keyActivate(String bleId,String vin,String ven,final QuaririaCallback keyActCallback) {
        keyActivate(new QuaririaVehicleProperty()
                .setVin(vin)
                .setBleId(bleId)
                .setVen(ven),keyActCallback);
    }

    /**
     * Returns 3001 when busy. Otherwise it returns the private keyActivate's code: 0 when the
     * asynchronous chain has started, or 1 when a synchronous failure has already been reported to
     * the callback.
     */
    public int keyActivate(QuaririaVehicleProperty vehicleProperty, final QuaririaCallback keyActCallback) {
        LogUtils.i(this, "enter key activate");
        if (isActivating()) {
            LogUtils.e(TAG, "激活正在进行中...");
            ActivateCallbackCompat busyCallback = new ActivateCallbackCompat();
            busyCallback.setBronzeActivateCallback(keyActCallback);
            busyCallback.getActivateCallback().onError(vehicleProperty.getVin(), new QuaririaException(3001));
            return 3001;
        }
        callbackCompat.setBronzeActivateCallback(keyActCallback);
        return keyActivate(vehicleProperty);
    }

    private int keyActivate(@NonNull QuaririaVehicleProperty vehicleProperty) {
        AnalyticsHelper.getInstance().startEnableVehicle();

        LogUtils.d(TAG,vehicleProperty.getDescription());

        // These checks run before the busy flag is set. A failure here is still reported through
        // actVehicleFail, whose innerEnableCallback sets the flag to false.
        QuaririaException result = new BizBaseChecker()
            .setVin(vehicleProperty.getVin())
            .setCheckInit(true)
            .setCheckNet(true)
            .setCheckBLE(true)
            .setCheckBleEnable(true)
            .setCheckLocationPermission(true)
            .onCheck(InitBusiness.getAppContext());
        if (null != result) {
            AnalyticsHelper.getInstance().addSessionExecuteEvent(
                "001001001",
                vehicleProperty.getVin(),
                "0",
                String.valueOf(result.getErrorCode()),
                result.getErrorMsg()
            );
            actVehicleFail(result.toVckException());
            return 1;
        }

        // This error goes straight to the caller's callback, not through actVehicleFail, so no
        // completion analytics event is logged and the busy flag, still false here, is untouched.
        if (null == vehicleProperty || TextUtils.isEmpty(vehicleProperty.getVin())) {
            callbackCompat.getActivateCallback().onError("", new QuaririaException(3000,"车辆信息传输有误"));
            return 1;
        }

        if (isActivating()) {
            LogUtils.e(TAG, "激活正在进行中...");
            actVehicleFail(new QuaririaException(3001));
            return 3001;
        }

        // From here on, each exit must pass through actVehicleFail or innerEnableCallback, or the
        // flag stays true and every later activation is rejected with 3001.
        setActivating(true);

        //dkRuntime检测
        new DKRuntime().check(ContextHolder.get(),null);

        // Stored before any asynchronous step because the download callbacks, connectListener and
        // the handler all read the vin and BLE id from this field.
        setVehicleProperty(vehicleProperty);

        //检测车辆相关配置
        int checkConfigCode = checkBlePeripheralProperty();
        // A nonzero code means a required SDK setting is unset; that code, 6301 to 6303, is
        // reported as the error.
        if (checkConfigCode != 0){
            actVehicleFail(new QuaririaException(checkConfigCode));
            return 1;
        }

        // With no network the run fails with 4000 after the flag and property are already set;
        // actVehicleFail clears the flag again.
        if (!NetTool.isNetOK(InitBusiness.getAppContext())) {
            actVehicleFail(new QuaririaException(4000));
            return 1;
        }

        LogUtils.d("激活获取车辆信息！");

        // A return of 0 only means the chain has started; the outcome arrives later through the
        // stored callback.
        downLoadActivateKey(vehicleProperty);
        return 0;
    }


    private void downLoadActivateKey(QuaririaVehicleProperty vehicleProperty){
        // Picks one of three starts. PKI vehicles check certificates and then connect. Activate
        // type 1 skips both download and BLE connection and goes straight to the cloud result
        // check with empty data. Any other type downloads the activate key and connects on
        // success.
        if (ConnectTool.isPKI(vehicleProperty)){//下载PKI证书
            PKICertDownloader certDownloader = new PKICertDownloader();
            certDownloader.checkCerts(vehicleProperty.getVin(),new QuaririaCallback() {
                @Override
                public void onSuccess() {
                    connectForActivate();
                }

                @Override
                public void onError(QuaririaException exception) {
                    actVehicleFail(exception);
                }
            });
            return;
        }

        //激活方式为1时，不下载激活钥匙，直接校验激活结果
        if(SDKConfigManager.getActivateType() == 1){
            checkVerifyResult(getVin(),"");
            return ;
        }

        DigitalKeyManager.downloadActivateKey(getVin(), getVen(),new KeyManageCallback() {
            @Override
            public void onDownloadActivateKeyResult(boolean result, QuaririaException exception) {
                // Logs the download outcome: on failure the exception's code and message, on
                // success empty code and a success text.
                AnalyticsHelper.getInstance().addSessionExecuteEvent("001014001", getVin(),
                        result?"1":"0", result?"":String.valueOf(exception.getErrorCode()),result?"下载激活钥匙成功":exception.getErrorMsg());
                if (result){
                    connectForActivate();
                }else {
                    actVehicleFail(exception);
                }
            }
        });

    }

    /**
     * 校验 车辆激活 --蓝牙设备外设名（vin/bleId）配置规则 是否设置
     */
    private int checkBlePeripheralProperty(){
        // Checks run in this order and the first unset value decides the code. Activate type 0
        // gives 6303, an empty prefix gives 6301 and name type 0 gives 6302; with all three set it
        // returns 0.
        if (SDKConfigManager.getActivateType() == 0) {
            LogUtils.e(TAG, "未设置车辆激活方式");
            return 6303;
        }

        if (TextUtils.isEmpty(SDKConfigManager.getBlePeripheralPrefix())){
            LogUtils.e(TAG, "未设置车辆蓝牙设备名称前缀");
            return 6301;
        }

        if (SDKConfigManager.getBleNameType() == 0){
            LogUtils.e(TAG, "未设置蓝牙设备名称的类型");
            return 6302;
        }

        return 0;

    }

    private void connectForActivate(){
        // Only name types 2 and 3 with an empty BLE id wait for a vin lookup before connecting.
        // Other name types, or a known id, connect at once.
        if (SDKConfigManager.getBleNameType() == 2 ||
            SDKConfigManager.getBleNameType() == 3){
            //BLE ID没有设置时，先向云端获取车辆信息
            if (TextUtils.isEmpty(vehicleProperty.getBleId())){
                VehicleInfoManager.getVehicleInfoByVin(
                    vehicleProperty.getVin(),
                    new QuaririaCallback() {
                        @Override
                        public void onSuccess() {
                            LogUtils.d(TAG,"connectForActivate(): "+ vehicleProperty.getDescription());
                            // The connect return code is only logged; success or failure arrives
                            // later through connectListener.
                            int code = VehicleConnectManager.getInstance().get(vehicleProperty.getVin())
                                .connectVehicleForActivate(vehicleProperty, connectListener);
                            LogUtils.d(TAG, code + "");
                        }

                        @Override
                        public void onError(QuaririaException exception) {
                            actVehicleFail(exception);
                        }
                    }
                );
                return;
            }
        }

        int code = VehicleConnectManager.getInstance().get(vehicleProperty.getVin())
            .connectVehicleForActivate(vehicleProperty, connectListener);
        LogUtils.d(TAG, code + "");
    }

    private void actVehicleFail(QuaririaException exception) {
        LogUtils.d(TAG, "actVehicleFail() errorCode:" + exception.getErrorCode() + ",errorMsg:" + exception.getErrorMsg());
        // Error 102 is reported to the caller as 4009, and every other code passes through
        // unchanged.
        if (exception.getErrorCode() == 102) {
            exception = new QuaririaException(4009);
        }
        getInnerEnableCallback().onError(exception);
    }

    public void onReceiveBleDisconnected() {
        // Releases any disconnect wait started by a success path and drops the reference.
        if (disConnectAnnunciator != null) {
            disConnectAnnunciator.release();
            disConnectAnnunciator = null;
        }
    }

    private ActivateConnectListener connectListener = new ActivateConnectListener() {
        @Override
        public void onSuccess() {
            // For PKI vehicles a successful connection already completes activation. BLE is
            // disconnected, and success is reported only once DisConnectAnnunciator signals the
            // disconnect, so no bind exchange runs.
            if (ConnectTool.isPKI(vehicleProperty)){//PKI激活成功后断开蓝牙
                String vin = vehicleProperty.getVin();
                LogUtils.i(TAG, "enter activate success, now disconnect ble");
                VehicleConnectManager.getInstance()
                        .get(vin)
                        .disconnectFromActivate(vehicleProperty.getVin());

                disConnectAnnunciator = new DisConnectAnnunciator();
                disConnectAnnunciator.setDisConnectCallBack(new DisConnectAnnunciator.DisConnectCallBack() {
                    @Override
                    public void onDisConnectResult() {
                        LogUtils.i(TAG, "ActivateConnectListener onDisConnectResult onSuccess");
                        getInnerEnableCallback().onSuccess();
                    }
                });
                disConnectAnnunciator.start();
                return;
            }
            long delay = 0;
            //车辆位置类型为3时 延迟1.5s
            if (3 == SDKConfigManager.getBleLocationType()) {
                delay = 1500L;
            }
            handler.sendEmptyMessageDelayed(START_WRITE_ACTIVATE_DATA, delay);
        }

        @Override
        public void onError(QuaririaException exception) {
            actVehicleFail(exception);
        }
    };

    /**
     * Bound to the main looper, so the bind exchange always starts on the main thread, whatever
     * thread connectListener was called on.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == START_WRITE_ACTIVATE_DATA) {
                // The vin is read from the stored property when the message is delivered, not when
                // it was posted.
                writeBindActivateData(getVin());
            }
        }
    };

    private void writeBindActivateData(final String vin) {
        LogUtils.d(TAG, "writeBindActivateData() ");
        // First exchange step: the bind command is written to the vehicle, and on success the
        // vehicle's returned activate data goes to the cloud for verification.
        activateComponent.onWriteBindActivateCommand(vin,new ActivateComponent.Callback(){
            @Override
            public void onWriteBindActivateResult(boolean result, String activateData) {
                AnalyticsHelper.getInstance().addSessionExecuteEvent("001014013",
                        vin,
                        result?"1":"0",
                        result?"":String.valueOf(1026),
                        result?"激活车辆第一步，绑定车辆第一条指令成功":"激活车辆第一步，绑定车辆指令，车端执行失败");
                if (result) {
                    getVerifyInfo(vin, activateData);
                } else {
                    // Each failing step of the exchange disconnects from the vehicle before
                    // reporting. Vehicle-side failures are reported as 1026.
                    VehicleConnectManager.getInstance().get(vin).disconnectFromActivate(vin);
                    actVehicleFail(new QuaririaException(1026));
                }
            }
        });
    }

    private void getVerifyInfo(final String vin, String activateData) {
        LogUtils.i(this, "把激活数据发往云端认证! " + activateData);
        boolean isDebugSupport  = SDKConfigManager.isSupportDebug();
        // In debug mode, data longer than 8 characters has its first 8 replaced by a fixed prefix
        // and keeps the rest. For example, 20 characters become the prefix plus the last 12, still
        // 20 in all. Data of 8 or fewer characters is sent unchanged.
        if (isDebugSupport && activateData.length() > 8){
            activateData = "F5065A3C"+ activateData.substring(8);
        }
        activateComponent.onGetVerifyInfo(vin, activateData,new ActivateComponent.Callback(){
            @Override
            public void onGetActivateVerifyDataResult(boolean result, String activateVerifyData, QuaririaException exception) {
                AnalyticsHelper.getInstance().addSessionExecuteEvent("001014014", vin,
                        result?"1":"0",result?"":String.valueOf(exception.getErrorCode()),
                        result?"激活车辆第一步，服务端验证绑定车辆数据成功":exception.getErrorMsg());
                // On success the cloud's verify data is written back to the vehicle. On failure
                // the cloud's own exception is reported, not 1026.
                if (result) {
                    LogUtils.d(TAG, "获取激活认证数据成功_" + activateVerifyData);
                    writeBindVerityData(vin, activateVerifyData);
                } else {
                    VehicleConnectManager.getInstance().get(vin).disconnectFromActivate(vin);
                    actVehicleFail(exception);
                }
            }
        });
    }

    private void writeBindVerityData(final String vin, String activateVerifyData) {
        // Called through the class name rather than activateComponent, so this is a static method
        // of ActivateComponent.
        ActivateComponent.onWriteBindVerityData(vin, activateVerifyData,new ActivateComponent.Callback(){
            @Override
            public void onWriteBindVerifyResult(boolean result, String verifyResultData) {
                super.onWriteBindVerifyResult(result, verifyResultData);
                AnalyticsHelper.getInstance().addSessionExecuteEvent("001014015", vin,
                        result?"1":"0",result?"":String.valueOf(1026),
                        result?"激活车辆第二步，车辆验证认证数据成功":"激活车辆第二步，车辆验证认证数据失败，车辆激活失败");
                if (result) {
                    // The vehicle's verify result data is passed to the cloud for the final check.
                    checkVerifyResult(vin, verifyResultData);
                } else {
                    VehicleConnectManager.getInstance().get(vin).disconnectFromActivate(vin);
                    actVehicleFail(new QuaririaException(1026));
                }
            }
        });
    }

    private void checkVerifyResult(final String vin, String verifyResultData) {
        // Last step of the exchange, and the only step for activate type 1. A positive result
        // disconnects BLE and reports success only after the disconnect is signalled, so the
        // caller sees success with the link already closed.
        activateComponent.onCheckVerifyResult(vin, verifyResultData,new ActivateComponent.Callback(){
            @Override
            public void onCheckActivateVerifyResult(boolean result, QuaririaException exception) {
                AnalyticsHelper.getInstance().addSessionExecuteEvent("001014003", vin,
                        result?"1":"0",
                        result?"":String.valueOf(exception.getErrorCode()),
                        result?"下载真实钥匙成功，车辆激活成功了～":exception.getErrorMsg());

                if (result) {
                    LogUtils.d(TAG, "车辆激活成功了~");
                    // 断开蓝牙连接
                    VehicleConnectManager.getInstance().get(vin).disconnectFromActivate(vin);

                    disConnectAnnunciator = new DisConnectAnnunciator();
                    disConnectAnnunciator.setDisConnectCallBack(new DisConnectAnnunciator.DisConnectCallBack() {
                        @Override
                        public void onDisConnectResult() {
                            LogUtils.i(TAG, "ActivateConnectListener onDisConnectResult onSuccess");
                            getInnerEnableCallback().onSuccess();
                            // Cleared after reporting, so a later onReceiveBleDisconnected finds
                            // nothing to release.
                            disConnectAnnunciator = null;
                        }
                    });
                    disConnectAnnunciator.start();
                } else {
                    VehicleConnectManager.getInstance().get(vin).disconnectFromActivate(vin);
                    actVehicleFail(exception);
                }
            }
        });
    }

    /**
     * Every outcome except the empty-vin rejection reaches the caller through this accessor.
     */
    private QuaririaCallback getInnerEnableCallback() {
        return innerEnableCallback;
    }

    /**
     * End point of a run. Each branch clears the busy flag before calling the caller's callback,
     * so that callback may start a new activation at once. It then logs a completion event with
     * state 1 on success, or state 0 and the error code on failure.
     */
    private QuaririaCallback innerEnableCallback = new QuaririaCallback() {
        @Override
        public void onSuccess() {
            setActivating(false);
            callbackCompat.getActivateCallback().onSuccess(getVin());
            AnalyticsHelper.getInstance().addExecuteEvent (
                    "001001001",
                    new AnalyticsValue ()
                            .put("vehicle_id",getVin())
                            .put (
                                    "state",
                                    "1"
                            )
            );
        }

        @Override
        public void onError(QuaririaException exception) {
            setActivating(false);
            callbackCompat.getActivateCallback().onError(getVin(), exception);
            AnalyticsHelper.getInstance().addExecuteEvent (
                    "001001001",
                    new AnalyticsValue ()
                            .put(
                                    "vehicle_id",
                                    getVin()
                            )
                            .put (
                                    "state",
                                    "0"
                            )
                            .put (
                                    "error_code",
                                    String.valueOf(exception.getErrorCode())
                            )
            );
        }
    };

}
