/*
 * Drives one vehicle's Bluetooth connection from a connect request to a connected, failed or
 * disconnected state, and reports each outcome to the global vehicle listener or to an activation
 * listener. connectVehicle, connectVehicleForActivate and autoConnectVehicle all lead into
 * startConnectVehicle. That method checks the local or activation key and starts a BLE scan. When
 * GATT connects, each step's callback starts the next: optional info exchange, vehicle debug
 * setup, RTC calibration or PKI/AES authentication, advertising, personalization, calibration and
 * success. Shared state is the connecting and connected flags, the pending and initiative
 * disconnect flags, the per-VIN activation map and the current vehicleProperty that getVin reads.
 * Failures after the link is up go through disconnectThenConnectFail, and a disconnect the code
 * did not start may trigger a reconnect, subject to ReconnectRules.
 */
package com.quariria.key.business;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.quariria.ares.AnalyticsOps;
import com.quariria.ares.AnalyticsValue;
import com.quariria.key.alive.ReconnectRules;
import com.quariria.key.ble.BleBroadcastReceiverManager;
import com.quariria.key.ble.BleConnectManager;
import com.quariria.key.ble.advertising.BleAdvertisingBusiness;
import com.quariria.key.ble.advertising.StartAdAndSyncCallback;
import com.quariria.key.ble.receiver.BleSwitchReceiver;
import com.quariria.key.business.activate.ActivateConnectListener;
import com.quariria.key.business.activate.VehicleActivateManager;
import com.quariria.key.business.auth.AESAuthHelper;
import com.quariria.key.business.auth.AESAuthWrapper;
import com.quariria.key.business.bean.QuaririaBleDevice;
import com.quariria.key.business.bean.QuaririaVehicleCustomData;
import com.quariria.key.business.bean.QuaririaVehicleCustomDataResponse;
import com.quariria.key.business.bean.QuaririaVehicleProperty;
import com.quariria.key.business.calibrate.BleCalibrateHelper;
import com.quariria.key.business.command.CustomDataSender;
import com.quariria.key.business.connect.AwayCarAlarm;
import com.quariria.key.business.connect.ConnectTool;
import com.quariria.key.business.connect.TimeLog;
import com.quariria.key.business.connect.VehicleCache;
import com.quariria.key.business.connect.VehicleConnectHelper;
import com.quariria.key.business.connect.VehicleConnectManager;
import com.quariria.key.business.exchange.ExchangeInfoBusiness;
import com.quariria.key.business.exchange.model.ExchangeInfoResults;
import com.quariria.key.business.key.DigitalKeyManager;
import com.quariria.key.business.key.DigitalKeyValidityChecker;
import com.quariria.key.business.key.KeyManageCallback;
import com.quariria.key.business.lite.auth.LiteAuthManager;
import com.quariria.key.business.personalization.PersonalBusiness;
import com.quariria.key.business.rtc.RTCManager;
import com.quariria.key.cache.AccountCache;
import com.quariria.key.cache.InitCache;
import com.quariria.key.cache.OfflineUsageCache;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.compat.stone.business.blebusiness.callback.BleConnectListener;
import com.quariria.key.compat.stone.business.blebusiness.rtc.BleRTCHelper;
import com.quariria.key.compat.stone.business.blebusiness.utils.BizBaseChecker;
import com.quariria.key.components.dependence.analytics.business.VehicleModelAnalytics;
import com.quariria.key.components.dependence.analytics.helper.AnalyticsHelper;
import com.quariria.key.components.dependence.dkble.fastble.data.BleDevice;
import com.quariria.key.components.implementation.ares.AnalysisEvent;
import com.quariria.key.components.implementation.http.response.bean.KeyStatusBean;
import com.quariria.key.components.implementation.http.response.bean.KeyStatusResponse;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.ConfigJsonManager;
import com.quariria.key.config.QuaririaSdkConfig;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.config.vehicleinfo.VehicleInfoRegulation;
import com.quariria.key.config.vehicleinfo.convert.VehicleInfoConvertor;
import com.quariria.key.debug.SDKInnerDebugBusiness;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.global.ConnectGlobalDelegate;
import com.quariria.key.global.ContextHolder;
import com.quariria.key.global.ContextProvider;
import com.quariria.key.listener.VehicleCustomDataListener;
import com.quariria.key.multi.MultiConnect;
import com.quariria.key.multi.MultiConnectManger;
import com.quariria.key.park.internal.ble.ParkingBleManager;
import com.quariria.key.pki.auth.ActivateAuthActuator;
import com.quariria.key.pki.auth.ConnectAuthActuator;
import com.quariria.key.protocol.BleDataSenderManager;
import com.quariria.key.security.DKTAHelper;
import com.quariria.key.security.runtime.DKRuntime;
import com.quariria.key.tools.BleTool;
import com.quariria.key.tools.DKString;
import com.quariria.key.tools.MainHandler;
import com.quariria.key.tools.NetTool;
import com.quariria.key.tools.SPHelper;
import com.quariria.key.util.AresLog;
import com.quariria.key.util.DLog;
import com.quariria.key.widget.WidgetHelper;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 车辆连接相关操作封装类
 */

public class VehicleConnector implements ActivateAuthActuator.Callback, ConnectAuthActuator.Callback,
        AESAuthHelper.Callback, DigitalKeyValidityChecker.Callback{

    private static final String TAG = "VehicleConnector";

    /**
     * Set true only in onVehicleConnectSuccess. It is cleared by onVehicleConnectFailed,
     * onVehicleDisConnected and disconnectFromActivate, and getVehicleConnectionStatus and
     * disconnectVehicle read it.
     */
    private boolean isConnected = false;
    /**
     * Set true in startConnectVehicle and cleared on success, failure or disconnect. While it is
     * true, connectVehicle and autoConnectVehicle return without starting a second attempt.
     */
    private boolean isConnecting = false;
    /**
     * True when the BLE connect starts on a local key that passed its check without a server round
     * trip. It is false when the key was refreshed from the server first, and for activation
     * connects.
     */
    private boolean offlineConnect = false;

    /**
     * Set only by connectVehicleForActivate and never cleared in this class. Success goes to it
     * instead of the global listener only while VehicleActivateManager reports activating.
     */
    private ActivateConnectListener activateConnectListener;

    /**
     * Stamped at the start of every attempt, reconnects included. onVehicleConnectSuccess
     * subtracts it from the current time to log the connect duration.
     */
    private long startConnectTime;
    /**
     * Besides marking auto-reconnect, it gates receiver registration: connectVehicle registers
     * bleStatusReceiver only while this is still false, and bleStatusReceiver calls connectVehicle
     * on Bluetooth ON only while it is true.
     */
    private AtomicBoolean isAutoConnect = new AtomicBoolean(false);

    /**
     * The vehicle of the current or last attempt. connectVehicle and connectVehicleForActivate
     * replace it, while autoConnectVehicle connects the property it is given without storing it
     * here.
     */
    private QuaririaVehicleProperty vehicleProperty;

    /**
     * One instance serves all advertising done by startAdvertiser, for both activation and normal
     * connects.
     */
    private BleAdvertisingBusiness bleAdvertisingBusiness = new BleAdvertisingBusiness();

    // 待断开标记
    private volatile boolean pendingDisconnectFlag = false;
    // 主动断开标记
    private volatile boolean initiativeDisconnectFlag = false;

    public ActivateConnectListener getActivateConnectListener() {
        return activateConnectListener;
    }

    private void setActivateConnectListener(ActivateConnectListener activateConnectListener) {
        this.activateConnectListener = activateConnectListener;
    }

    public boolean isConnected() {
        return isConnected;
    }

    private void setConnected(boolean connected) {
        isConnected = connected;
    }

    private boolean isConnecting() {
        return isConnecting;
    }

    private void setConnecting(boolean connecting) {
        isConnecting = connecting;
    }

    // 是否是自动连接，断开后触发重连使用
    public boolean isAutoConnect() {
        return isAutoConnect.get();
    }

    private void setIsAutoConnect(boolean value) {
        isAutoConnect.set(value);
    }

    /**
     * VIN-keyed marks for activation connects. A true mark makes startConnectVehicle require the
     * activation key, makes onPKIKeyValid use ActivateAuthActuator and skips the server key check
     * after GATT connects. connectVehicle and autoConnectVehicle reset it to false.
     */
    private ConcurrentHashMap<String, Boolean> isActivateConnect = new ConcurrentHashMap<>();

    private void setActivateConnect(String vin, boolean activateConnect) {
        // An empty VIN is never stored, so it always reads as not activating.
        if (TextUtils.isEmpty(vin)) {
            return;
        }
        isActivateConnect.put(vin, activateConnect);
    }

    private boolean isActivateConnect(String vin) {
        if (TextUtils.isEmpty(vin)) {
            return false;
        }
        // A VIN with no entry reads as false, the same as an explicit normal connect.
        return isActivateConnect.get(vin) == null ? false : isActivateConnect.get(vin).booleanValue();
    }

    private String getVin() {
        // Returns an empty string instead of null, so callers can use the result as a map key or
        // in string concatenation directly.
        if (null == getVehicleProperty() || null == getVehicleProperty().getVin()) {
            return "";
        }
        return getVehicleProperty().getVin();
    }

    public QuaririaVehicleProperty getVehicleProperty() {
        // Created empty on first use so callers never get null. Until a real property is stored,
        // getVin on it returns an empty string.
        if (null == vehicleProperty) {
            vehicleProperty = new QuaririaVehicleProperty();
        }
        return vehicleProperty;
    }

    /**
     * 获取广播接口
     */
    public BleAdvertisingBusiness getBleAdvertisingBusiness() {
        return bleAdvertisingBusiness;
    }

    public boolean isOfflineConnect() {
        return offlineConnect;
    }

    private void setOfflineConnect(boolean offlineConnect) {
        this.offlineConnect = offlineConnect;
    }

    public long getStartConnectTime() {
        return startConnectTime;
    }

    /**
     * 改变主动断开标记
     *
     * @param flag true 为主动断开
     */
    private synchronized void setInitiativeDisconnectFlag(boolean flag) {
        // Set true by disconnectVehicle, disconnectFromActivate and disconnectThenConnectFail. It
        // is reset at the start of each attempt and on GATT failure. While it is true,
        // onGattDisconnect does not report a passive disconnect.
        initiativeDisconnectFlag = flag;
    }

    public boolean isInitiativeDisconnect() {
        return initiativeDisconnectFlag;
    }

    public synchronized void setPendingDisconnectFlag(boolean flag) {
        // Set when disconnectVehicle arrives during connecting before any BLE link exists.
        // onGattConnectSuccess consumes it by dropping the new link, connectVehicle refuses with
        // 3001 while it is set, and GATT failure or disconnect clear it.
        pendingDisconnectFlag = flag;
    }

    public boolean isPendingDisconnect() {
        return pendingDisconnectFlag;
    }

    /**
     * Loads the connection config for the vehicle model and caches the model per VIN for
     * analytics. Both callers run it before storing the property, and connectVehicle runs it
     * before its refusal checks.
     */
    private void updateConnectConfig(QuaririaVehicleProperty vehicleProperty) {
        // 更新连接配置信息
        ConfigJsonManager.updateConfig(vehicleProperty.getVehicleModel());
        VehicleModelAnalytics.putVehicleModelCache(vehicleProperty.getVin(), vehicleProperty.getVehicleModel());
    }
    /******************** public method ************************/

    /**
     * 连接车辆蓝牙激活时使用，此方法不会自动重连
     */
    public int connectVehicleForActivate(QuaririaVehicleProperty vehicleProperty, ActivateConnectListener activateConnectListener) {
        setActivateConnectListener(activateConnectListener);
        // The activation mark makes startConnectVehicle require the activation key and skip the
        // local key and server checks.
        setActivateConnect(vehicleProperty.getVin(), true);
        setIsAutoConnect(false);
        // Reconnect is switched off both locally and in ReconnectRules, so a link lost during
        // activation is not retried. Unlike connectVehicle, no init, pending-disconnect,
        // permission or peripheral checks run here. The return value comes from
        // startConnectVehicle, which returns 0 on every path.
        ReconnectRules.getSingleton().setSupportReconnect(vehicleProperty.getVin(), false);
        updateConnectConfig(vehicleProperty);
        this.vehicleProperty = vehicleProperty;
        return startConnectVehicle(vehicleProperty);
    }

    /**
     * 实现车辆连接逻辑，无须考虑配置项，入口方法，最终连接车辆从这里开始
     * Connect the vehicle logic, without considering the configuration items, entry method, and finally connect the vehicle from here
     *
     * @param vehicleProperty 车辆属性
     * @return 0数字钥匙校验通过，执行连接车辆逻辑，1连接车辆条件不满足
     */
    public int connectVehicle(QuaririaVehicleProperty vehicleProperty) {
        LogUtils.i(this, "enter connect vehicle");
        // A null property or empty VIN fails with code 3000 before anything is stored. The failure
        // callback is posted to the main thread, while the 1 is returned right away.
        if (null == vehicleProperty || TextUtils.isEmpty(vehicleProperty.getVin())) {
            onVehicleConnectFailed(new QuaririaException(3000));
            return 1;
        }

        updateConnectConfig(vehicleProperty);
        // The property is stored before the remaining checks, so even a refused attempt replaces
        // the current vehicle that getVin reports.
        this.vehicleProperty = vehicleProperty;
        // A disconnect asked for during the last attempt has not been consumed yet, so new
        // attempts are refused with 3001 until a GATT result clears the flag.
        if (isPendingDisconnect()) {
            onVehicleConnectFailed(new QuaririaException(3001));
            return 1;
        }

        // SDK未初始化，无需处理
        // SDK not initialized, no need to process
        if (!InitBusiness.isInitSuccess()) {
            onVehicleConnectFailed(new QuaririaException(1010));
            return 1;
        }

        // Returns 1 without a failure callback, so only the attempt already running reports a
        // result.
        if (isConnecting()) {
            LogUtils.i(this,"now is connecting");
            return 1;
        }

        // A nonzero result, 6301 or 6302, is used directly as the failure code.
        int resultCode = checkBlePeripheralProperty();
        if (resultCode != 0) {
            onVehicleConnectFailed(new QuaririaException(resultCode));
            return 1;
        }

        // 检查蓝牙、蓝牙开关及位置权限
        // Check bluetooth, bluetooth switch and location permission
        QuaririaException exception = new BizBaseChecker().setCheckBLE(true)
                .setCheckBleEnable(true)
                .setCheckLocationPermission(true).onCheck(InitBusiness.getAppContext());

        // The checker returns null when Bluetooth support, the Bluetooth switch and the location
        // permission all pass.
        if (null != exception) {
            onVehicleConnectFailed(exception);
            return 1;
        }

        // Connect analytics start only after every precheck has passed.
        AnalyticsHelper.getInstance().startConnectVehicle();
        // Clears any activation mark left for this VIN, so this attempt uses the normal key flow.
        setActivateConnect(vehicleProperty.getVin(), false);

        // In infinite-connect mode the receiver is registered only while isAutoConnect is still
        // false, which is why the check comes before setIsAutoConnect(true). After that, Bluetooth
        // turning ON re-runs connectVehicle, and ReconnectRules allows reconnects for this VIN.
        if (QuaririaSdkConfig.isInfiniteConnectVehicle()) {
            if (!isAutoConnect.get()) {
                LogUtils.d(this,"初始化广播");
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
                InitBusiness.getAppContext().registerReceiver(this.bleStatusReceiver, intentFilter);
            }

            setIsAutoConnect(true);
            ReconnectRules.getSingleton().setSupportReconnect(vehicleProperty.getVin(), true);
        } else {
            setIsAutoConnect(false);
            ReconnectRules.getSingleton().setSupportReconnect(vehicleProperty.getVin(), false);
        }

        // Name types 2 and 3 need a BLE id. When none is given, vehicle info is fetched first, and
        // on success the MAC is read from preferences under the fixed prefix plus the VIN before
        // connecting. The connect then starts asynchronously and its return value is dropped.
        if ((SDKConfigManager.getBleNameType() == 2 || SDKConfigManager.getBleNameType() == 3)
                && TextUtils.isEmpty(vehicleProperty.getBleId())) {
            VehicleInfoManager.getVehicleInfoByVin(vehicleProperty.getVin(), new QuaririaCallback() {
                @Override
                public void onSuccess() {
                    vehicleProperty.setBleId(SPHelper.getIns(InitBusiness.getAppContext()).getValue("KEY_LOCAL_MAC_ADDRESS_PRE".concat(vehicleProperty.getVin())));
                    startConnectVehicle(vehicleProperty);
                }

                @Override
                public void onError(QuaririaException exception) {
                    onVehicleConnectFailed(exception);
                }
            });
        } else {
            startConnectVehicle(vehicleProperty);
        }

        // 0 means a connect was started or queued, not that it succeeded. Later failures arrive
        // only through onVehicleConnectFailed.
        return 0;
    }

    /**
     * 断开后自动重连时使用
     */
    public void autoConnectVehicle(@NonNull QuaririaVehicleProperty vehicleProperty) {
        // Called by onVehicleDisConnected for reconnects. It skips every precheck in
        // connectVehicle and does not replace the stored vehicleProperty.
        DLog.d(TAG, "autoConnectVehicle : " + DKString.captchaString(vehicleProperty.getVin()));
        if (isConnecting()) {
            return;
        }
        setIsAutoConnect(true);
        setActivateConnect(vehicleProperty.getVin(), false);

        startConnectVehicle(vehicleProperty);
    }

    private int startConnectVehicle(QuaririaVehicleProperty vehicleProperty) {
        // The timestamp is set before the already-connected check, so even the early return below
        // restamps it.
        startConnectTime = System.currentTimeMillis();

        LogUtils.d(TAG, "开始连接车辆: ", vehicleProperty.getDescription());
        // 车辆已连接立即返回
        if (isConnected()) {
            LogUtils.e(TAG, "车辆已经连接，又调用连接");
            onVehicleConnectSuccess();
            return 0;
        }

        // reset initiative disconnect flag
        setInitiativeDisconnectFlag(false);

        // From here until success, failure or disconnect, new calls to connectVehicle and
        // autoConnectVehicle are refused.
        setConnecting(true);
        // 连接前做的数据存储或者全局变量赋值
        String vin = vehicleProperty.getVin();
        String bleMac = vehicleProperty.getBleId();
        // The analytics MAC parameter falls back to the VIN when no BLE id is known.
        AnalyticsOps.addSdkExtParam("ble_mac", TextUtils.isEmpty(bleMac) ? vin : bleMac);
        VehicleAliveNotifier.connectStart(InitBusiness.getAppContext(), vin);
        //获取埋点车型名称
        VehicleModelAnalytics.getVehicleModel(vin);

        SPHelper.getIns(InitBusiness.getAppContext()).setVinNO(vin);

        // 初始化AES
        AESAuthWrapper.init().get(vin).init();
        // 运行环境检查
        DKRuntime dkRuntime = new DKRuntime();
        // The result of the runtime check is not inspected here, and the flow continues whatever
        // it finds.
        dkRuntime.check(ContextHolder.get(), null);

        // 用户在激活时会调用此方法连接，这里不需要走权限与埋点逻辑
        if (isActivateConnect(vin)) {
            // Activation connects need only the activation key and connect with the offline flag
            // false. Without that key the attempt fails with code 2017, and no server query is
            // made.
            if (DigitalKeyManager.hasActivateKey(vehicleProperty)) {
                connectToVehicleBle(vehicleProperty, false);
            } else {
                onVehicleConnectFailed(QuaririaException.get(2017, "激活钥匙不存在"));
            }
            return 0;
        }

        LogUtils.i(this, "connect vehicle by offline");
        // Normal connects check the local key first and may fall back to the server.
        checkLocalKeyBeforeConnect();
        return 0;
    }

    /**
     * 连接车辆前检查数字钥匙是否在有效期内
     */
    private void checkLocalKeyBeforeConnect() {
        // State 0 connects at once on the local key as an offline connect. State 1 deletes the
        // local key before the server fallback. Any other nonzero state, for example 2, goes to
        // the fallback without deleting anything.
        int keyState = DigitalKeyManager.checkLocalKeyAvailable(this.vehicleProperty);
        if (keyState == 0) {
            connectToVehicleBle(getVehicleProperty(), true);
        } else {
            if (keyState == 1) {
                DKTAHelper.getInstance().deleteDigitalKey(getVin(), ConnectTool.isPKI(getVehicleProperty()));
            }
            processLocalKeyUnavailable();
        }
    }

    private void processLocalKeyUnavailable() {
        LogUtils.i(this, "local key can not use, now execute online check and download key");
        // Without network no key can be fetched, so reconnect is disabled and the attempt fails
        // with 4000 until the user connects again.
        if (!NetTool.isNetOK(ContextProvider.context())) {
            // No longer attempted to reconnect, wait for the user to reconnect
            ReconnectRules.getSingleton().setSupportReconnect(getVin(), false);
            onVehicleConnectFailed(QuaririaException.get(4000));
            return;
        }

        // getServerKeyStatus returns its response directly, so the query and any key update run on
        // a new thread instead of the caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                KeyStatusResponse response = DigitalKeyManager.getServerKeyStatus(getVin());
                // A server error code becomes the failure code itself. A missing status bean fails
                // with 3003 instead.
                if (response.getErrorCode() != 0) {
                    LogUtils.i(this, "server key status is null, do nothing");
                    processServerKeyInValid(response.getErrorCode());
                    return;
                }

                if (response.getKeyStatusBean() == null) {
                    LogUtils.i(this, "server key status is null, do nothing");
                    processServerKeyInValid(3003);
                    return;
                }

                // Translated state 0 refreshes the local key and then connects with the offline
                // flag false. Any nonzero state becomes the failure code, and a failed update
                // reports the update's error code.
                int keyState = DigitalKeyManager.translateServerKeyState(response.getKeyStatusBean());
                if (keyState == 0) {
                    DigitalKeyManager.updateLocalKey(getVehicleProperty(), response.getKeyStatusBean(), new KeyManageCallback() {
                        @Override
                        public void onUpdateLocalKeyResult(boolean isSuccess, QuaririaException exception) {
                            if (isSuccess) {
                                connectToVehicleBle(getVehicleProperty(), false);
                            } else {
                                processServerKeyInValid(exception.getErrorCode());
                            }
                        }
                    });
                } else {
                    processServerKeyInValid(keyState);
                }
            }
        }).start();
    }

    /**
     * Used before any BLE link exists, so it only disables reconnect and reports failure.
     * processServerKeyInvalid, which differs only in case, is the post-GATT variant that also
     * deletes the key and disconnects.
     */
    private void processServerKeyInValid(int keyState) {
        LogUtils.i(this, "server key invalid, cancel auto connect");
        ReconnectRules.getSingleton().setSupportReconnect(getVin(), false);
        onVehicleConnectFailed(new QuaririaException(keyState));
    }

    /**
     * 检查外围设备设置
     */
    private int checkBlePeripheralProperty() {
        // 未设置设备名称前缀
        if (TextUtils.isEmpty(SDKConfigManager.getBlePeripheralPrefix())) {
            // The prefix is checked before the name type, so a config missing both reports 6301.
            LogUtils.e(TAG, "未设置车辆蓝牙设备名称前缀");
            return 6301;
        }

        if (SDKConfigManager.getBleNameType() == 0) {
            LogUtils.e(TAG, "未设置蓝牙设备名称的类型");
            return 6302;
        }
        return 0;
    }

    /**
     * 连接车辆蓝牙
     *
     * @param vehicleProperty  车辆属性
     * @param isOfflineConnect 是否是离线连接
     */
    private void connectToVehicleBle(QuaririaVehicleProperty vehicleProperty,
                                     boolean isOfflineConnect) {
        String vin = vehicleProperty.getVin();

        // Resolves the MAC, possibly from a cache, and also writes the result into the stored
        // property's BLE id.
        String bleMac = getMacFromVehicleInfo(vehicleProperty.getBleId(), vin);

        // The per-VIN connect and data-sender managers are initialized before the listener is
        // attached and the scan starts.
        BleConnectManager.getInstance().get(vin).init(InitCache.getInstance().getAppContext());
        BleDataSenderManager.getInstance().get(vin).init(vin);
        setOfflineConnect(isOfflineConnect);

        // The listener must be set before startScanBle, or the scan results would not reach the
        // GATT handlers below.
        BleConnectManager.getInstance().get(vin).setBleConnectListener(bleConnectListener);
        // Start scanning to connect
        BleConnectManager.getInstance().get(vin).startScanBle(bleMac, vin);
        // The Bluetooth switch receiver is registered on every scan start.
        BleBroadcastReceiverManager.getSingleton().registerBleSwitchReceiver();
    }

    //********************************* BLE Connect Callback **************************************//

    private final BleConnectListener bleConnectListener = new BleConnectListener() {
        @Override
        public void onBlePairCodeReturn(String bleMac, String pinCode) {
            // Both overloads of the global listener receive the pair code, with and without the
            // MAC.
            ConnectGlobalDelegate.getIns().getVehicleConnectListener().onPairCode(bleMac, pinCode);
            ConnectGlobalDelegate.getIns().getVehicleConnectListener().onReceivePairCode(bleMac, pinCode);
        }

        @Override
        public void onBlePairResult(String bleMac, boolean isPairSuccess) {
            // Pair completion is forwarded whatever isPairSuccess says; the success flag itself is
            // not passed on.
            ConnectGlobalDelegate.getIns().getVehicleConnectListener().onPairCompleted();
            ConnectGlobalDelegate.getIns().getVehicleConnectListener().onPairCompleted(bleMac);
        }

        @Override
        public void onBleConnectSuccess(BleDevice bleDevice, String vinCode, String phoneMac) {
            // The VIN from the callback is what onGattConnectSuccess uses as the key for
            // BleConnectManager and for the info exchange.
            onGattConnectSuccess(bleDevice, vinCode);
        }

        @Override
        public void onBleConnectFailure(int exception) {
            LogUtils.d(TAG, "onBleConnectFail(),errorCode:" + exception);
            onGattConnectFailure(exception);
        }

        @Override
        public void onBleDisconnect(String vin, boolean isActive, int gattStatus) {
            // The isActive argument is ignored. Whether the disconnect is reported as passive
            // depends on the connector's own initiative flag.
            onGattDisconnect(vin, gattStatus);
        }

        @Override
        public void onBleDeviceInfoUpdate(QuaririaBleDevice bleDevice) {
            // Device info goes to both listener overloads, and the second one is tagged with the
            // current VIN.
            ConnectGlobalDelegate.getIns().getVehicleConnectListener().onReadBleDevice(bleDevice);
            ConnectGlobalDelegate.getIns().getVehicleConnectListener().onReadBleDevice(getVin(), bleDevice);
        }
    };

    /**
     * BLE Gatt连接成功回调
     *
     * @param bleDevice 蓝牙gatt
     * @param mac 连接车辆的vin
     */
    private void onGattConnectSuccess(final BleDevice bleDevice, final String mac) {
        LogUtils.e(this, "enter ble connect success");
        // A disconnect asked for while connecting is carried out now. The flag is cleared, the
        // fresh link dropped and an active disconnect reported, which also disables reconnect.
        if (isPendingDisconnect()) {
            LogUtils.e(this, "ble connect success, but pending disconnect flag is true, now execute ble disconnect");
            setPendingDisconnectFlag(false);
            BleConnectManager.getInstance().get(mac).disConnect();
            onVehicleDisConnected(true);
            return;
        }

        // 信息交换
        if (QuaririaSdkConfig.isEnableHandshakeProtocol()) {
            // With the handshake enabled, its callback goes on to setVehicleDebugConfig. Without
            // it, the debug setup starts directly, and both paths then reach startAuth.
            TimeLog.dot("开始信息交换");
            ExchangeInfoBusiness exchangeInfoBusiness = new ExchangeInfoBusiness();
            exchangeInfoBusiness.exchangeInformation(mac, bleDevice, exchangeInfoCallBack);
        } else {
            // 设置车端Debug开关
            setVehicleDebugConfig();
        }

        // The server key check runs only for normal connects, in parallel with the handshake. Only
        // an invalid server key ends this connection; no other outcome blocks it.
        if (!isActivateConnect(getVin())) {
            // Activation connects skip this check entirely. The thread starts without waiting for
            // the handshake or authentication to finish.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    checkKeyStateAfterGattConnectSuccess();
                }
            }).start();
        }
    }

    private void onGattConnectFailure(int errorCode) {
        // Both disconnect flags are cleared so the next attempt starts clean before failure is
        // reported.
        setInitiativeDisconnectFlag(false);
        setPendingDisconnectFlag(false);
        onVehicleConnectFailed(new QuaririaException(errorCode));
    }

    private void onGattDisconnect(String vin, int gattStatus) {
        LogUtils.e(TAG, "enter gatt disconnect, isActive:" + initiativeDisconnectFlag + ", gattStatus:" + gattStatus);
        // Any pending disconnect request is dropped, since the link is already gone.
        setPendingDisconnectFlag(false);

        // Initiative disconnects have already reported their outcome: disconnectVehicle reports an
        // active disconnect, and disconnectThenConnectFail reports a failure. Only a disconnect
        // nobody asked for goes through the passive path, which may reconnect.
        if (!isInitiativeDisconnect()) {
            onVehicleDisConnected(false);
        }

        if (disConnectAnnunciator != null) {
            // disconnectThenConnectFail created the annunciator, and its callback reports the
            // failure and clears the field.
            disConnectAnnunciator.release();
        }

        BleConnectManager.getInstance().get(vin).releaseConnectCallback();
        BleBroadcastReceiverManager.getSingleton().unregisterBlePairReceiver();

        // An activation in progress for this VIN is told the BLE link is gone.
        if (VehicleActivateManager.getInstance().get(vin) != null) {
            LogUtils.i(TAG, "onGattDisconnect connectListener VehicleActivateManager release");
            VehicleActivateManager.getInstance().get(vin).onReceiveBleDisconnected();
        }
    }

    private void processUploadKeyId() {
        String slotNo = SPHelper.getIns(InitBusiness.getAppContext()).getKeySlotNo(getVin() + AccountCache.getInstance().init(InitBusiness.getAppContext()).getUserId());
        if (null != getVin() && !TextUtils.isEmpty(slotNo)) {
            LogUtils.d(TAG, "upload slot no:" + slotNo);
            QuaririaVehicleCustomData quaririaVehicleCustomData = new QuaririaVehicleCustomData();
            quaririaVehicleCustomData.setCipher(false);
            quaririaVehicleCustomData.setVin(getVin());
            quaririaVehicleCustomData.setCustomData(new byte[]{0x06, 0x01, (byte) Integer.parseInt(slotNo)});
            new CustomDataSender().onStart(quaririaVehicleCustomData, new VehicleCustomDataListener() {
                @Override
                public void onSuccess(QuaririaVehicleCustomDataResponse response) {
                    LogUtils.i("upload");
                }

                @Override
                public void onFailure(QuaririaVehicleCustomDataResponse response, QuaririaException ex) {
                    TimeLog.end("车辆连接完成");
                }
            });
        }
    }

    /**
     * Business for check key state after vehicle's GATT connect success.
     */
    private void checkKeyStateAfterGattConnectSuccess() {
        LogUtils.i(this, "enter check key sate after connect success");
        // Without network the check returns quietly, and the connection goes on with the local
        // key.
        if (!NetTool.isNetOK(ContextHolder.get())) {
            LogUtils.d(this, "网络不通，当前不检查钥匙状态");
            return;
        }

        KeyStatusResponse response = DigitalKeyManager.getServerKeyStatus(getVin());

        // These three server codes end the connection, delete the local key and disable reconnect.
        // Any other error code falls through to the bean checks and does not end the connection.
        switch (response.getErrorCode()) {
            case 2017:
            case 2002:
            case 2023:
                // 已删除，不可使用， 失效，删除本地钥匙，本地钥匙不存在不会对副钥匙造成影响
                processServerKeyInvalid(response.getErrorCode());
                return;
            default:
                break;
        }

        KeyStatusBean keyStatusBean = response.getKeyStatusBean();

        // A missing bean on a reply with no matching error code only logs, and the connection
        // continues.
        if (response.getKeyStatusBean() == null) {
            LogUtils.i(this, "server key status is null, do nothing");
            return;
        }

        int keyState = DigitalKeyManager.translateServerKeyState(keyStatusBean);

        // A nonzero translated state is used as the failure code when the connection is ended.
        if (keyState != 0) {
            processServerKeyInvalid(keyState);
            return;
        }

        // For a non-owner key, reset the offline usage count.
        if (!DigitalKeyManager.isVehicleMaster(getVehicleProperty())) {
            // This reset on each successful online check pairs with the decrement in
            // onAuthenticateSuccess, which counts non-owner uses made without network.
            LogUtils.i(TAG, "非车主钥匙使用次数重置");
            OfflineUsageCache.get(getVin()).reset();
        }

        // Computed for both key types, but only the AES branch below reads it.
        boolean isServerKeyEqualsLocalKey = DigitalKeyManager.checkServerKeyEqualsLocalKey(getVin(), keyStatusBean.getKeyId());

        boolean isNeedUpdateKey;
        // pki is judging the master-slave key dimension
        if (ConnectTool.isPKI(getVehicleProperty())) { // Check the effectiveness of offline master slaves
            // PKI updates when the server flags it or when either certificate check asks for it.
            // AES updates on the server flag or a key-id mismatch. For example, an AES key with
            // needUpdate false but a different server key id is still updated.
            isNeedUpdateKey = keyStatusBean.needUpdate()
                    || DigitalKeyManager.checkNeedUpdateCertOffLine(getVehicleProperty())
                    || DigitalKeyManager.checkNeedUpdateCertOnLine(getVehicleProperty());
        }else { // aes In the key dimension
            isNeedUpdateKey = keyStatusBean.needUpdate() || !isServerKeyEqualsLocalKey;
        }

        if (isNeedUpdateKey) {
            LogUtils.i(this, "need update local key");
            // The update result is only logged and never affects the live connection.
            DigitalKeyManager.updateLocalKey(getVehicleProperty(), keyStatusBean, new KeyManageCallback() {
                @Override
                public void onUpdateLocalKeyResult(boolean isSuccess, QuaririaException exception) {
                    LogUtils.e(TAG, "更新钥匙结果： " + isSuccess);
                }
            });
        }
    }

    // Business for check key state after vehicle's GATT connect success.
    private void processServerKeyInvalid(int keyState) {
        LogUtils.i(this, "server key is invalid, now disconnect, the key state is " + keyState);
        // The local key is deleted and reconnect disabled first, so the failure reported after the
        // disconnect is not followed by a retry.
        DKTAHelper.getInstance().deleteDigitalKey(getVin(), ConnectTool.isPKI(getVehicleProperty()));
        ReconnectRules.getSingleton().setSupportReconnect(getVin(), false);
        disconnectThenConnectFail(new QuaririaException(keyState));
    }

    /**
     * 判断车辆是否已经连接
     *
     * @param vin vin
     * @return 1 未连接， 0 已连接， 3001 连接中
     */
    public int getVehicleConnectionStatus(String vin) {
        // Only the current vehicle is tracked. Connecting is checked before connected, so 3001
        // wins if both flags are set. For example, with current VIN "A" connecting, "A" returns
        // 3001 and "B" returns 1.
        if (TextUtils.isEmpty(vin)) {
            return 1;
        }
        if (vin.equals(getVin()) && isConnecting()) {
            return 3001;
        }
        if (vin.equals(getVin()) && isConnected()) {
            return 0;
        }
        return 1;
    }

    /**
     * 车辆状态更新
     *
     * @param statusInfo 车辆状态
     */
    public void onVehicleInfoUpdated(final String vin, final byte[] statusInfo) {
        // The status is cached before the config check, so the cache is refreshed even when status
        // notifications are off.
        VehicleCache.get().storeVehicleStatus(vin, statusInfo);

        if (!SDKConfigManager.isEnableVehicleStatus()) {
            return;
        }

        // Listener calls are posted to the main thread, and each one is made in both the untagged
        // and the VIN-tagged form.
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                ConnectGlobalDelegate.getIns().getVehicleConnectListener().onReceiveVehicleStatus(statusInfo);
                ConnectGlobalDelegate.getIns().getVehicleConnectListener().onReceiveVehicleStatus(vin, statusInfo);
                // The raw status is converted only with a valid regulation. Otherwise an empty map
                // is sent, so onReceiveVehicleInfo fires for every status update either way.
                if (null != VehicleInfoRegulation.get().getRegulation() && VehicleInfoRegulation.get().getRegulation().isValid()) {
                    ConnectGlobalDelegate.getIns().getVehicleConnectListener().onReceiveVehicleInfo(vin, VehicleInfoConvertor.convert(statusInfo, VehicleInfoRegulation.get().getRegulation()));
                } else {
                    ConnectGlobalDelegate.getIns().getVehicleConnectListener().onReceiveVehicleInfo(vin, new HashMap<String, String>());
                }
            }
        });
    }

    /**
     * 泊车信息更新回调
     *
     * @param vin 车辆车架号
     * @param dkCert 泊车信息
     */
    public void onVehiclePilotedParkingInfoUpdated(final String vin, final byte[] dkCert) {
        // Posted to the main thread and delivered to both listener overloads.
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                ConnectGlobalDelegate.getIns().getVehicleConnectListener().onReceivePilotedParking(dkCert);
                ConnectGlobalDelegate.getIns().getVehicleConnectListener().onReceivePilotedParking(vin, dkCert);
            }
        });
    }

    /**
     * 当前是否保持连接状态
     *
     * @param vin 车辆车架号
     */
    boolean isNowConnected(String vin) {
        // An empty VIN is false, and any VIN other than the current one is false.
        if (TextUtils.isEmpty(vin)) {
            return false;
        }
        return vin.equals(getVin()) && isConnected();
    }

    /******************** public method ************************/

    /**
     * 外部应用的调用，主动断开车辆
     */
    public int externalDisconnectManualWithCallback(String vin) {
        // Delegates to disconnectVehicle and returns 0 whatever happens.
        LogUtils.d(VehicleConnector.class, "app调用了主动断开车辆",DKString.captchaString(vin));
        disconnectVehicle(vin);
        return 0;
    }

    /**
     * 主动断开车辆
     *
     * @param vin 车辆车架号
     */
    public int disconnectVehicle(String vin) {
        LogUtils.d(TAG, "主动断开车辆",DKString.captchaString(vin));
        // The initiative flag is set first so that the GATT disconnect callback neither reports a
        // second, passive disconnect nor starts a reconnect.
        setInitiativeDisconnectFlag(true);
        // The BLE manager is asked too, because the link can be up during authentication before
        // isConnected becomes true.
        boolean isBleConnected = BleConnectManager.getInstance().get(vin).isBleConnected();

        // A live link is recorded as a manual disconnect, closed, and reported at once as an
        // active disconnect, which disables reconnect.
        if (isConnected() || isBleConnected) {
            // 主动断开，重连接管理，记录主动断开Status
            VehicleAliveNotifier.disConnectManual(InitBusiness.getAppContext(), vin);
            BleConnectManager.getInstance().get(vin).disConnect();
            onVehicleDisConnected(true);
            return 0;
        }

        // While connecting with no link yet, the request is deferred. onGattConnectSuccess drops
        // the link as soon as it appears.
        if (isConnecting()) {
            LogUtils.e(this, "disconnect vehicle when ble gatt is connecting");
            setPendingDisconnectFlag(true);
            return 0;
        }

        // Neither connected nor connecting, so nothing is done. Every branch returns 0.
        LogUtils.i(this, "app error disconnect");
        return 0;
    }

    /**
     * 设置断开标志，不走断开回调
     */
    public void disconnectFromActivate(String vin) {
        // No disconnect callback is raised here, and because the initiative flag is set,
        // onGattDisconnect will not report one either.
        setInitiativeDisconnectFlag(true);
        BleConnectManager.getInstance().get(vin).disConnect();
        setConnected(false);
        setConnecting(false);
    }

    /**
     * 注销数字钥匙
     */
    public void logout() {
        BizBaseChecker bizBaseChecker = new BizBaseChecker();
        // If the Bluetooth check fails, logout returns without disconnecting or deleting the key.
        QuaririaException baseCheckResult = bizBaseChecker.setCheckBLE(true).onCheck(InitBusiness.getAppContext());
        if (null != baseCheckResult) {
            return;
        }
        if (isConnected()) {
            disconnectVehicle(getVin());
        }
        // The key deletion runs after any disconnect, for the current VIN and account user.
        KeyStatusBusiness.keyDelete(InitBusiness.getAppContext(), AccountCache.getInstance().getUserId(), getVin());
    }

    /**
     * 连接车辆失败回调
     */
    private void onVehicleConnectFailed(final QuaririaException errorMessage) {
        LogUtils.i(this, "enter vehicle connect fail");
        // The flags change only when the posted runnable runs on the main thread, so isConnecting
        // stays true until then.
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                setConnecting(false);
                setConnected(false);

                VehicleConnectHelper.onVehicleConnectFailed(getVehicleProperty(), errorMessage);
            }
        });
    }

    private BleDevice getConnectDevice() {
        return BleConnectManager.getInstance().getBleDevice(getVin());
    }

    /**
     * Entered after an RTC calibration succeeds. PKI retries its actuator with the RTC-retry flag
     * true. AES goes straight to writing auth, without the AES re-init that startAuth does.
     */
    private void startCheckKeyTime(String vin, long mobileTime) {
        // 开始身份认证
        AnalyticsHelper.getInstance().startAuth();
        //检查时间是否有效，有效的话才会进入加密流程。
        TimeLog.dot("开始检查钥匙有效期");

        if (ConnectTool.isPKI(getVehicleProperty())) {
            onPKIKeyValid(vin, true);
        } else {
            onAESKeyValid(vin);
        }
    }

    /**
     * 向车辆写入广播数据，广播后会进行时间同步逻辑
     */
    private void startAdvertiser(StartAdAndSyncCallback callback) {
        // 开始广播
        AnalyticsHelper.getInstance().startAdvertise();
        // For multi-peripheral multi-connect, the random data is verified first and advertising
        // starts only from its callback.
        if (SDKConfigManager.isMultiPeripheralMultiConnect()) {
            // verify random data, key exchange for multi peripheral multi connect
            MultiConnectManger.getInstance().get(getVin()).verifyRandomData(getVin(), new MultiConnect.GetRandomCallback() {
                @Override
                public void onGetRandomResult() {
                    bleAdvertisingBusiness.startAdAndSync(getVin(), callback);
                }
            });
        } else {
            bleAdvertisingBusiness.startAdAndSync(getVin(), callback);
        }
    }

    /**
     * 重置车端日志等级
     */
    private void setVehicleDebugConfig() {
        // When vehicle debug is off, the callback is invoked directly with success, so startAuth
        // is reached the same way in both cases.
        if (SDKConfigManager.isEnableVehicleDebug()) {
            SDKInnerDebugBusiness.getInstance().innerEnableBleDebug(getVin(), true, SDKConfigManager.getVehicleDebugLogLevel(), vehicleDebugConfigCallback);
        } else {
            vehicleDebugConfigCallback.onDebugEnableResult(true, new QuaririaException());
        }
    }

    /**************************** begin on AuthCallBack *****************************/
    @Override
    public void onPKIActivateAuthFailure(QuaririaException ex) {
        // Authentication failures of every kind close the link and then report failure, through
        // the same path.
        disconnectThenConnectFail(ex);
    }

    @Override
    public void onPKIActivateAuthFailureCauseOfRtc(String vin) {
        // An RTC-caused failure calibrates the clock. Its success callback re-enters key checking
        // through startCheckKeyTime.
        new RTCManager().calibrate(vin, getConnectDevice(), rtcCalibrateCallback);
    }

    @Override
    public void onPKIActivateAuthSuccess(String vin) {
        // A successful activation goes straight to advertising with the activation callback, which
        // finishes the connection without personalization or calibration.
        startAdvertiser(activateAdvertisingCallback);
    }

    @Override
    public void onPKIConnectAuthFailure(QuaririaException ex) {
        disconnectThenConnectFail(ex);
    }

    @Override
    public void onPKIConnectAuthFailureCauseOfRtc(String vin) {
        new RTCManager().calibrate(vin, getConnectDevice(), rtcCalibrateCallback);
    }

    @Override
    public void onPKIConnectAuthSuccess(String vin) {
        // A successful normal PKI connect continues through onAuthenticateSuccess to advertising,
        // personalization and calibration.
        onAuthenticateSuccess(vin);
    }

    @Override
    public void onAESAuthFailureCauseOfRtc(String vin) {
        new RTCManager().calibrate(vin, getConnectDevice(), rtcCalibrateCallback);
    }

    @Override
    public void onAESAuthFailure(QuaririaException ex) {
        disconnectThenConnectFail(ex);
    }

    @Override
    public void onAESAuthSuccess(String vin) {
        onAuthenticateSuccess(vin);
    }

    @Override
    public void onAESKeyInValid(QuaririaException ex) {
        disconnectThenConnectFail(ex);
    }

    @Override
    public void onAESKeyValid(String vin) {
        //开始身份认证
        TimeLog.dot("开始身份认证");
        // Passes this connector as the callback, so the result comes back through
        // onAESAuthSuccess, onAESAuthFailure or onAESAuthFailureCauseOfRtc.
        AESAuthWrapper.init().get(vin).writeAuth(getConnectDevice(), vin, this);
    }
    /**************************** end on AuthCallBack *****************************/

    private void onPKIKeyValid(String vin, boolean isRetryCauseOfRTC) {
        // The actuator is chosen by the activation mark, and the RTC-retry flag is passed through
        // unchanged.
        if (isActivateConnect(vin)) {
            new ActivateAuthActuator().init(getVehicleProperty(), isRetryCauseOfRTC).listen(this).start(getConnectDevice());
        } else {
            new ConnectAuthActuator().init(getVehicleProperty(), isRetryCauseOfRTC).listen(this).start(getConnectDevice());
        }
    }

    private void onAuthenticateSuccess(String vin) {
        // 非车主钥匙，在线下使用时，使用次数减 1
        if (!DigitalKeyManager.isVehicleMaster(getVehicleProperty())) {
            // Only offline uses of a non-owner key are counted. For example, a remaining count of
            // 3 becomes 2 after one connect made without network.
            if (!NetTool.isNetOK(ContextProvider.context())) {
                OfflineUsageCache.get(getVin()).decrease();
                LogUtils.i(TAG, "非车主PKI钥匙剩余可使用"
                        + OfflineUsageCache.get(getVehicleProperty().getVin()).getUsableTime());
            }
        }

        //写入广播
        TimeLog.dot("start advertiser");
        // The fill-auth time is updated before advertising starts.
        LiteAuthManager.getInstance().get(vin).updateFillAuthTime(InitBusiness.getAppContext(), vin);
        startAdvertiser(advertisingCallback);
    }

    private final RTCManager.Callback rtcCalibrateCallback = new RTCManager.Callback() {
        @Override
        public void onRTCCalibrateSuccess(String vin, long mobileTimeStamp) {
            // The calibration time is recorded for the current VIN before key checking is re-run
            // with the calibrated clock.
            BleRTCHelper.setLastSetRtcTime(getVin());
            startCheckKeyTime(vin, mobileTimeStamp);
        }

        @Override
        public void onRTCCalibrateFailure(QuaririaException ex) {
            // A calibration failure ends the attempt by disconnecting and then reporting failure.
            disconnectThenConnectFail(ex);
        }
    };

    /**
     * The error code is read only on failure, because the exception is not used when isSuccess is
     * true.
     */
    private final StartAdAndSyncCallback activateAdvertisingCallback = new StartAdAndSyncCallback() {
        @Override
        public void onResult(boolean isSuccess, final QuaririaException exception) {
            // 001014010 广播
            AnalyticsValue data = new AnalyticsValue()
                    .put("vehicle_id", getVin())
                    .put("state", isSuccess ? "1" : "0")
                    .put("error_code", isSuccess ? "" : String.valueOf(exception.getErrorCode()))
                    .put("time", AnalyticsHelper.getInstance().getAdvertiseTime());
            AnalyticsHelper.getInstance().addSessionExecuteEvent("001014010", data);

            // For activation, advertising success is the final step and reports the vehicle
            // connected. Failure closes the link and reports failure.
            if (isSuccess) {
                onVehicleConnectSuccess();
            } else {
                disconnectThenConnectFail(exception);
            }
        }
    };

    private final StartAdAndSyncCallback advertisingCallback = new StartAdAndSyncCallback() {
        @Override
        public void onResult(boolean isSuccess, QuaririaException exception) {
            // 001014010 广播
            AnalyticsValue data = new AnalyticsValue()
                    .put("vehicle_id", getVin())
                    .put("state", isSuccess ? "1" : "0")
                    .put("error_code", isSuccess ? "" : String.valueOf(exception.getErrorCode()))
                    .put("time", AnalyticsHelper.getInstance().getAdvertiseTime());
            AnalyticsHelper.getInstance().addSessionExecuteEvent("001014010", data);

            // Unlike activation, a normal connect goes on to personalization whether advertising
            // succeeded or not.
            LogUtils.i(TAG, isSuccess ? "advertise start success" : "advertise start failed");
            // whatever the advertise result, continue with the personalized profile setting

            PersonalBusiness.getInstance().sendPersonalizedInfo(getVin(), personalProfileSetCallback);
        }
    };

    private final QuaririaCallback personalProfileSetCallback = new QuaririaCallback() {
        @Override
        public void onSuccess() {
            LogUtils.d(TAG, "个性化设置成功");
            TimeLog.dot("开始上传登录信息");
            analyticsPersonal(1, 0);
            new BleCalibrateHelper().onProcessCalibration(getVehicleProperty(),isActivateConnect(getVehicleProperty().getVin()), processCalibrateCallback);
        }

        @Override
        public void onError(QuaririaException exception) {
            LogUtils.d(TAG, "个性化设置失败:" + exception.toString());
            analyticsPersonal(0, exception.getErrorCode());

            // Only error 5110 ends the connection. Any other personalization error still moves on
            // to calibration.
            if (exception.getErrorCode() == 5110) {
                disconnectThenConnectFail(exception);
                return;
            }

            new BleCalibrateHelper().onProcessCalibration(getVehicleProperty(),isActivateConnect(getVehicleProperty().getVin()), processCalibrateCallback);
        }
    };

    /******************* 001998002 登录 *******************/
    private void analyticsPersonal(int state, int errorCode) {
        // Records the personalization result with its elapsed time. An error code of 0 means
        // success.
        AnalyticsValue data = new AnalyticsValue()
                .put("vehicle_id", getVin())
                .put("state", state)
                .put("error_code", errorCode)
                .put("time", AnalyticsHelper.getInstance().getPersonalUsedTime());
        AnalyticsHelper.getInstance().addSessionExecuteEvent("001998002", data);
    }

    private final QuaririaCallback processCalibrateCallback = new QuaririaCallback() {
        @Override
        public void onSuccess() {
            // 校准
            AnalyticsHelper.getInstance().processCalibrateUsedTime(getVin());

            // 连接完成
            AnalyticsHelper.getInstance().processVehicleConnectUsedTime(getVin());

            // upload key slot
            String slotNo = SPHelper.getIns(InitBusiness.getAppContext()).getKeySlotNo(getVin() + AccountCache.getInstance().init(InitBusiness.getAppContext()).getUserId());
            // The slot number is stored under the VIN followed by the user id. Without one, the
            // connection completes at once.
            if (null != getVin() && !TextUtils.isEmpty(slotNo)) {
                LogUtils.d(TAG, "upload slot no:" + slotNo);
                QuaririaVehicleCustomData quaririaVehicleCustomData = new QuaririaVehicleCustomData();
                quaririaVehicleCustomData.setCipher(false);
                quaririaVehicleCustomData.setVin(getVin());
                // The slot string is parsed and placed in the third byte of an unencrypted
                // payload. For example, slot "3" gives a third byte of 0x03.
                quaririaVehicleCustomData.setCustomData(new byte[]{0x01, 0x01, (byte) Integer.parseInt(slotNo)});
                new CustomDataSender().onStart(quaririaVehicleCustomData, new VehicleCustomDataListener() {
                    @Override
                    public void onSuccess(QuaririaVehicleCustomDataResponse response) {
                        TimeLog.end("车辆连接完成");
                        // Success is reported whether the slot upload succeeds or fails, so the
                        // upload never blocks the connection.
                        onVehicleConnectSuccess();
                    }

                    @Override
                    public void onFailure(QuaririaVehicleCustomDataResponse response, QuaririaException ex) {
                        TimeLog.end("车辆连接完成");
                        onVehicleConnectSuccess();
                    }
                });
            } else {
                TimeLog.end("车辆连接完成");
                onVehicleConnectSuccess();
            }
        }

        @Override
        public void onError(QuaririaException exception) {
            // A calibration error ends the attempt by disconnecting and then reporting failure.
            disconnectThenConnectFail(exception);
        }
    };

    /**
     * 交换信息回调
     */
    private final ExchangeInfoBusiness.CallBack exchangeInfoCallBack = new ExchangeInfoBusiness.CallBack() {
        @Override
        public void onExchangeInfoResult(@NonNull ExchangeInfoResults exchangeInfoResults) {
            //结束埋点
            AnalyticsHelper.getInstance().getExchangeInfoUsedTime();

            // A finished exchange sets the vehicle auth type to 0 and continues to the debug
            // setup. Otherwise the link is closed and the exchange's exception reported. The
            // analytics event is recorded after either branch.
            if (exchangeInfoResults.isFinish()) {
                // 交换信息成功
                LiteAuthManager.getInstance().get(getVin()).setVehicleAuthType(0);
                TimeLog.dot("开始设置车端日志开关");
                // 设置车端Debug开关
                setVehicleDebugConfig();
            } else {
                // 交换信息失败
                disconnectThenConnectFail(exchangeInfoResults.getException());
            }

            // 001014005 交换信息
            addExchangeInfoAnalytics(exchangeInfoResults.isFinish(), exchangeInfoResults.getException());
        }
    };

    private void addExchangeInfoAnalytics(boolean isSuccess, QuaririaException exception) {
        // The error code and message are read only on failure; on success an empty code and a
        // fixed success message are used.
        AnalyticsValue data = new AnalyticsValue()
                .put("vehicle_id", getVehicleProperty().getVin())
                .put("state", isSuccess ? "1" : "0")
                .put("error_code", isSuccess ? "" : exception.getErrorCode())
                .put("msg", isSuccess ? "信息交换成功" : exception.getErrorMsg())
                .put("time", AnalyticsHelper.getInstance().getExchangeInfoUsedTime());
        AnalyticsHelper.getInstance().addSessionExecuteEvent("001014005", data);
    }

    private final SDKInnerDebugBusiness.Callback vehicleDebugConfigCallback = new SDKInnerDebugBusiness.Callback() {
        @Override
        public void onDebugEnableResult(boolean isSuccess, QuaririaException exception) {
            // 不论上面的结果如何处理，都不影响正常的连接流程
            // 执行原始的认证流程
            LogUtils.i(this, "重认证模式，执行标准的认证流程");
            // The debug-enable result is ignored, and authentication always starts.
            startAuth();
        }
    };

    /**
     * 开始认证，写入认证数据，并向车辆发送时间
     */
    private void startAuth() {
        // 开始身份认证
        AnalyticsHelper.getInstance().startAuth();
        TimeLog.dot("开始身份认证");

        // When an RTC update is due, the calibration runs first, and its success reaches PKI or
        // AES auth through startCheckKeyTime. Otherwise PKI runs its actuator, or AES re-inits its
        // wrapper and then writes auth.
        if (BleRTCHelper.needSetRTCAfter7Day(getVin())) {
            // 7天更新RTC
            RTCManager rtcManager = new RTCManager();
            rtcManager.calibrate(getVin(), getConnectDevice(), rtcCalibrateCallback);
        } else if (ConnectTool.isPKI(getVehicleProperty())) {
            // 注入 PKI 校验流程
            onPKIKeyValid(getVin(), false);
        } else {
            AESAuthWrapper.init().get(getVin()).init();
            AESAuthWrapper.init().get(getVin()).writeAuth(getConnectDevice(), getVin(), this);
        }
    }

    // *****************  VehicleConnect state change **********************
    private void onVehicleDisConnected(boolean isActive) {
        // A disconnect with no specific cause is reported with error code 0.
        onVehicleDisConnected(isActive, new QuaririaException(0));
    }

    private void onVehicleDisConnected(boolean isActive, QuaririaException exception) {
        // Both flags are cleared first, so a reconnect started at the end of this method is not
        // blocked by isConnecting.
        setConnecting(false);
        setConnected(false);

        String vin = getVin();

        // 断开连接 埋点
        AnalyticsHelper.getInstance().addExecuteEvent("001008002",
                new AnalyticsValue()
                        .put("vehicle_id", vin)
                        .put("state", "1")
                        .put("error_code", AnalysisEvent.ERROR_CODE_VALUE_NULL)
                        .put("msg", "车辆断开连接成功")
                        .put("connect_id", AnalyticsHelper.getInstance().getConnectId())
        );

        // During an activation, the activation listener receives error 4009 and the method
        // returns. The global listeners, parking, cache reset and reconnect logic are all skipped.
        if (null != VehicleConnectManager.getInstance().get(vin).getActivateConnectListener() && VehicleActivateManager.getInstance().get(vin).isActivating()) {
            VehicleConnectManager.getInstance().get(vin).getActivateConnectListener().onError(new QuaririaException(4009));
            return;
        }
        ConnectGlobalDelegate.getIns().getVehicleConnectListener().onDisconnect(vin);
        ConnectGlobalDelegate.getIns().getVehicleConnectListener().onDisconnect(vin, exception);
        VehicleConnectManager.getInstance().onConnectStateUpdate();
        ParkingBleManager.getInstance().onVehicleDisconnect(getVin());

        // An active disconnect disables reconnect. A passive one runs the away-from-car check for
        // the VIN.
        if (isActive) {
            // do not reconnect the car
            ReconnectRules.getSingleton().setSupportReconnect(vin, false);
        } else {
            new AwayCarAlarm().checkVehicleStateWhenDisconnect(vin);
        }
        // reset vehicle real time state
        VehicleCache.get().storeVehicleStatus(vin, new byte[0]);
        // The widget is set to disconnected, with state 0.
        WidgetHelper.updateConnectStatus(InitBusiness.getAppContext(), 0);

        boolean isBleDisable = BleTool.isBleNotEnable(InitBusiness.getAppContext());
        // 主动断开连接，不在进行重连
        // Disconnect, do not reconnect
        if (!isActive && !isBleDisable) {
            // Reconnect is tried only for a passive disconnect with Bluetooth on and
            // ReconnectRules agreeing. For example, a passive drop with Bluetooth off does not
            // reconnect here; in infinite-connect mode, turning Bluetooth on lets
            // bleStatusReceiver connect again.
            if (ReconnectRules.getSingleton().shouldReconnect(vin)) {
                autoConnectVehicle(getVehicleProperty());
            } else {
                DLog.d(TAG, "ReconnectRules判定不满足重连条件");
            }
        } else {
            DLog.d(TAG, "主动断开连接，不进行重连：" + isActive + " " + isBleDisable);
        }
    }

    /**
     * 车辆连接成功
     */
    private void onVehicleConnectSuccess() {
        LogUtils.e(this, "enter vehicle connect success");
        // Connect time analytics are recorded before the flags change.
        AnalyticsHelper.getInstance().processVehicleConnectUsedTime(getVin());
        setConnected(true);
        setConnecting(false);

        // During activation, only the activation listener is told. Reconnect enabling, liveness,
        // widgets and success logging are skipped.
        if (null != getActivateConnectListener() && VehicleActivateManager.getInstance().get(getVin()).isActivating()) {
            getActivateConnectListener().onSuccess();
            return;
        }
        ConnectGlobalDelegate.getIns().getVehicleConnectListener().onConnected(getVin());
        // Each normal success re-enables reconnect for this VIN, undoing any earlier disable.
        ReconnectRules.getSingleton().setSupportReconnect(getVin(), true);
        // 进行存活维护（ART）
        // Maintain liveness (ART)
        VehicleAliveNotifier.connectSuccess(InitBusiness.getAppContext(), getVin());
        WidgetHelper.updateConnectStatus(InitBusiness.getAppContext(), 1);
        WidgetHelper.cacheLastConnectVin(InitBusiness.getAppContext(), getVin());
        VehicleConnectManager.getInstance().onConnectStateUpdate();
        // 连接时长
        long costTime = System.currentTimeMillis() - getStartConnectTime();
        // The key id and the time since startConnectTime are logged with the VIN.
        String keyId = DKTAHelper.getInstance().getKeyId(getVehicleProperty());
        // 车辆连接成功，记录连接时长
        AresLog.logConnectSuccess(getVin(), keyId, costTime);
    }

    private String getMacFromVehicleInfo(String mac, String vin) {
        String macAddress = mac;

        // get mac address from cache if not from push or parameter.
        if (TextUtils.isEmpty(macAddress) && !ConnectTool.isPKI(VehicleConnectManager.getInstance().get(vin).getVehicleProperty()) && SDKConfigManager.getBleNameType() == 2) { // aes keys
            macAddress = DKTAHelper.getInstance().getBleMacFromVckInfo(vin);
        } else if (TextUtils.isEmpty(macAddress) && ConnectTool.isPKI(VehicleConnectManager.getInstance().get(vin).getVehicleProperty()) && SDKConfigManager.getBleNameType() == 2) {
            macAddress = SPHelper.getIns(InitBusiness.getAppContext()).getValue("KEY_LOCAL_MAC_ADDRESS_PRE".concat(vin));
        }

        // The result, even when empty, overwrites the stored property's BLE id.
        if (null != vehicleProperty) {
            vehicleProperty.setBleId(macAddress);
        }

        return macAddress;
    }

    /**
     * Non-null while a disconnect-then-fail is in progress. onGattDisconnect releases it, and its
     * callback clears the field.
     */
    private DisConnectAnnunciator disConnectAnnunciator;

    private void disconnectThenConnectFail(final QuaririaException exception) {
        // a disconnect is already in progress
        if (disConnectAnnunciator != null) {
            return;
        }
        // The initiative flag keeps onGattDisconnect from reporting a passive disconnect or
        // reconnecting. Failure is reported only from the annunciator callback.
        setInitiativeDisconnectFlag(true);
        BleConnectManager.getInstance().get(getVin()).disConnect();

        disConnectAnnunciator = new DisConnectAnnunciator();
        disConnectAnnunciator.setDisConnectCallBack(new DisConnectAnnunciator.DisConnectCallBack() {
            @Override
            public void onDisConnectResult() {
                disConnectAnnunciator = null;
                onVehicleConnectFailed(exception);
            }
        });
        disConnectAnnunciator.start();
    }

    /**
     * Registered only by connectVehicle in infinite-connect mode, and it listens only for
     * Bluetooth state changes.
     */
    private BroadcastReceiver bleStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            if (null == context || null == intent) {
                return;
            }

            final String action = intent.getAction();
            LogUtils.d(BleSwitchReceiver.class, "action:" + action);
            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // A missing extra reads as 0, which matches no adapter state and ends in the
                    // default branch.
                    int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (blueState) {
                        case BluetoothAdapter.STATE_TURNING_ON:
                            LogUtils.d(this, "蓝牙正在打开");
                            break;
                        case BluetoothAdapter.STATE_ON:
                            LogUtils.d(this, "蓝牙已经打开" + isAutoConnect.get());
                            // Bluetooth coming back ON re-runs the full connectVehicle with the
                            // stored property, prechecks included. Other states are only logged.
                            if (isAutoConnect.get()) {
                                connectVehicle(vehicleProperty);
                            }
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            LogUtils.d(this, "蓝牙正在关闭");
                            break;
                        case BluetoothAdapter.STATE_OFF:
                            LogUtils.d(this, "蓝牙已经关闭");
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
