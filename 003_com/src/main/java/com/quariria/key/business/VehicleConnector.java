/*
 * Runs one vehicle's BLE connection from the first request to a connected, authenticated state,
 * and handles disconnects and retries. connectVehicle checks its inputs and the device state, may
 * first load the BLE MAC, and then calls doConnect. doConnect takes one of two paths: an
 * activation path that needs a downloaded key, or an offline path that checks the local key and
 * may download one on a worker thread. Both paths lead to startBleConnect, and the BLE events in
 * bleCallback then drive a chain of callbacks: handshake, debug log, RTC or authentication,
 * advertising, personalization, calibration and finally onConnectSuccess. Failures go through
 * scheduleReconnect or ConnectFailTask on the main handler. The connected, connecting, active and
 * pendingDisconnect flags are shared across these threads, and onDisconnected asks ReconnectRules
 * whether to start autoConnectVehicle again.
 */
package com.quariria.key.business;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import androidx.annotation.NonNull;

import com.selvarel.util.ClassLookup;
import com.quariria.ares.AnalyticsOps;
import com.quariria.ares.AnalyticsValue;
import com.quariria.key.alive.ReconnectRules;
import com.quariria.key.ble.BleBizConnector;
import com.quariria.key.ble.BleBroadcastReceiverManager;
import com.quariria.key.ble.BleEventDispatcher;
import com.quariria.key.ble.advertising.AdvertisingBusiness;
import com.quariria.key.ble.advertising.BusinessCallback;
import com.quariria.key.ble.receiver.BleSwitchReceiver;
import com.quariria.key.ble.resend.BleDataSender;
import com.quariria.key.business.activation.ActivateCallback;
import com.quariria.key.business.activation.ActivateComponent;
import com.quariria.key.business.activation.VehicleActivator;
import com.quariria.key.business.auth.AesAuthHelper;
import com.quariria.key.business.auth.AuthHelperHolder;
import com.quariria.key.business.bean.QuaririaBleDevice;
import com.quariria.key.business.bean.QuaririaVehicleProperty;
import com.quariria.key.business.calibrate.CalibrateManager;
import com.quariria.key.business.digitalkey.DigitalKeyManager;
import com.quariria.key.business.digitalkey.KeyUpdateChecker;
import com.quariria.key.business.pool.BleObjectPool;
import com.quariria.key.business.infoexchange.InfoExchangeBusiness;
import com.quariria.key.business.operation.OperationResult;
import com.quariria.key.business.personalization.PersonalizationManager;
import com.quariria.key.business.rtc.RtcManager;
import com.quariria.key.business.vehicle.AwayCarAlarm;
import com.quariria.key.business.vehicle.ByteArrayCache;
import com.quariria.key.business.vehicle.OfflineUsageCounter;
import com.quariria.key.business.vehicle.TimeLogger;
import com.quariria.key.business.vehicle.VehicleConnectionPool;
import com.quariria.key.cache.AccountCache;
import com.quariria.key.cache.AppStateCache;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.compat.stone.business.precheck.PrerequisiteChecker;
import com.quariria.key.compat.stone.business.ble.listener.BleListener;
import com.quariria.key.components.dependence.bluetooth.protocol.command.BleCommand;
import com.quariria.key.components.dependence.data.analytics.AnalyticsReporter;
import com.quariria.key.components.dependence.vehicle.VehicleModelHelper;
import com.quariria.key.components.implementation.common.AnalyticsCodes;
import com.quariria.key.components.implementation.http.response.bean.KeyStatusBean;
import com.quariria.key.components.implementation.http.response.bean.KeyStatusResponse;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.ConfigJsonManager;
import com.quariria.key.config.QuaririaSdkConfig;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.container.BleConnectionMap;
import com.quariria.key.crypto.DKTAHelper;
import com.quariria.key.crypto.check.SecurityCheckHelper;
import com.quariria.key.custom.DebugLogBusiness;
import com.quariria.key.delegate.AppContextProvider;
import com.quariria.key.delegate.ConnectGlobalDelegate;
import com.quariria.key.activation.ActivateAuthActuator;
import com.quariria.key.activation.ConnectAuthActuator;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.factory.BleDeviceFactory;
import com.quariria.key.multi.MultiConnect;
import com.quariria.key.multi.MultiConnectManger;
import com.quariria.key.park.internal.ble.ParkingBleManager;
import com.quariria.key.record.BleConnectionRecorder;
import com.quariria.key.tools.BleTool;
import com.quariria.key.tools.DKString;
import com.quariria.key.tools.MainHandler;
import com.quariria.key.tools.NetTool;
import com.quariria.key.tools.SPHelper;
import com.quariria.key.util.AresLog;
import com.quariria.key.util.DLog;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implements three listener interfaces so that the authentication and activation actuators can
 * report back to this object. Their callbacks either continue the connect chain through RTC
 * calibration and startAdvertise, or end it through scheduleReconnect.
 */
public class VehicleConnector implements AesAuthHelper.AuthCallback, ConnectAuthActuator.AuthListener, ActivateAuthActuator.Listener {


    /**
     * Only onConnectSuccess sets this to true. onDisconnected, ConnectFailTask and forceDisconnect
     * clear it, and doConnect skips the whole setup and reports success again while it is true.
     */
    boolean connected = false;
    /**
     * doConnect sets this to true, and it stays true until success, failure or disconnect. While
     * it is set, connectVehicle and autoConnectVehicle return without starting a second attempt,
     * and getConnectStatus reports 3001.
     */
    boolean connecting = false;
    /**
     * Per-VIN flag that picks the connect path. connectVehicleWithCallback stores true and takes
     * the activation route. connectVehicle and autoConnectVehicle store false and take the
     * offline-key route. A VIN that was never stored reads as false.
     */
    private ConcurrentHashMap<String, Boolean> vinActiveMap = new ConcurrentHashMap<>();
    /**
     * Non-null while a delayed failure report is pending. scheduleReconnect ignores further calls
     * until the task's timeout clears this field, so at most one report is queued at a time.
     */
    private DelayedTask reconnectTask;
    /**
     * Set only by connectVehicleWithCallback. Success, failure and disconnect results go to this
     * callback instead of the global listener, but only while the VIN's VehicleActivator reports
     * isActivating.
     */
    private ActivateCallback connectCallback;
    /**
     * Stamped at the start of each doConnect; onConnectSuccess subtracts it to log the connect
     * duration.
     */
    private long connectStartTime;
    /**
     * When true, the Bluetooth STATE_ON broadcast restarts connectVehicle. The false-to-true
     * transition in connectVehicle is also when the bluetoothReceiver is registered.
     */
    private AtomicBoolean infiniteConnect = new AtomicBoolean(false);
    QuaririaVehicleProperty vehicleProperty;
    /**
     * Set when disconnectVehicle arrives while the GATT link is still connecting. onNotifyEvent
     * then drops the new link at once, and connectVehicle refuses with 3001 until a GATT event
     * clears the flag.
     */
    private volatile boolean pendingDisconnect = false;
    // 用于标记当前连接是否为主动断开，如果是主动断开则不重连车辆
    private volatile boolean active = false;
    /**
     * Starts the advertising step for the current VIN; startBleConnection passes it the callback
     * that decides what follows.
     */
    private AdvertisingBusiness bleConnector = new AdvertisingBusiness();

    public ActivateCallback getConnectCallback() {
        return connectCallback;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isInfiniteConnect() {
        return infiniteConnect.get();
    }

    /**
     * Reads the flag from vinActiveMap. An empty VIN or an unknown VIN gives false; for example,
     * right after connectVehicleWithCallback for "V1" this returns true for "V1".
     */
    private boolean isVinActive(String vin) {
        if (TextUtils.isEmpty(vin)) {
            return false;
        }
        if (vinActiveMap.get(vin) == null) {
            return false;
        }
        return vinActiveMap.get(vin);
    }

    /**
     * Synchronized writer for the volatile flag; callbacks on BLE, worker and main threads all
     * change it.
     */
    private synchronized void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Creates an empty property on demand, so callers never see null. Returns "" when no VIN is
     * set, and callers such as the RTC and auth steps test for that with TextUtils.isEmpty.
     */
    final String getVin() {
        if (vehicleProperty == null) {
            vehicleProperty = new QuaririaVehicleProperty();
        }
        if (null != vehicleProperty && null != vehicleProperty.getVin()) {
            if (vehicleProperty == null) {
                vehicleProperty = new QuaririaVehicleProperty();
            }
            return vehicleProperty.getVin();
        }
        return "";
    }

    /**
     * Same lazy creation as getVin, so callbacks can dereference the result directly.
     */
    public QuaririaVehicleProperty getVehicleProperty() {
        if (vehicleProperty == null) {
            vehicleProperty = new QuaririaVehicleProperty();
        }
        return vehicleProperty;
    }

    /**
     * Synchronized writer; onPropertyEvent, onStatusChanged and onNotifyEvent reset the flag from
     * BLE callbacks.
     */
    private synchronized void setPendingDisconnect(boolean pendingDisconnect) {
        this.pendingDisconnect = pendingDisconnect;
    }

    public AdvertisingBusiness getBleConnector() {
        return bleConnector;
    }

    /**
     * Activation entry point. It marks the VIN active, turns infinite reconnect and the retry
     * limit off, refreshes the command config and stores the property. It then calls doConnect
     * directly, without the initialization, permission and pending-disconnect checks that
     * connectVehicle makes. The property is dereferenced at once, so it must be non-null.
     */
    public int connectVehicleWithCallback(QuaririaVehicleProperty vehicleProperty, ActivateCallback callback) {
        connectCallback = callback;
        String vin = vehicleProperty.getVin();
        if (!TextUtils.isEmpty(vin)) {
            vinActiveMap.put(vin, true);
        }
        infiniteConnect.set(false);
        ReconnectRules.getInstance().setRetryLimit(vehicleProperty.getVin(), false);
        // 重新解析指令配置信息
        ConfigJsonManager.updateConfig(vehicleProperty.getVehicleModel());
        // 统计车型数据
        VehicleModelHelper.saveVehicleModel(vehicleProperty.getVin(), vehicleProperty.getVehicleModel());
        this.vehicleProperty = vehicleProperty;
        return doConnect(vehicleProperty);
    }

    /**
     * Normal entry point. It returns 1 when the request is refused: missing VIN 3000, pending
     * disconnect 3001, SDK not initialized 1010, prefix 6301, name type 6302, or a failed
     * prerequisite. Each of these refusals also posts a ConnectFailTask to the main thread. It
     * also returns 1 with no report when a connect is already running. It returns 0 once the
     * connect has started.
     */
    public int connectVehicle(final QuaririaVehicleProperty vehicleProperty) {
        LogUtils.i(this, "enter connect vehicle");
        if (vehicleProperty == null || TextUtils.isEmpty(vehicleProperty.getVin())) {
            final QuaririaException quaririaException = new QuaririaException(3000);
            LogUtils.i(this, "enter vehicle connect fail");
            final Handler mHandler = (Handler) MainHandler.getInstance();
            mHandler.post(new ConnectFailTask(quaririaException));
            return 1;
        }
        // 重新解析指令配置信息
        ConfigJsonManager.updateConfig(vehicleProperty.getVehicleModel());
        // 统计车型数据
        VehicleModelHelper.saveVehicleModel(vehicleProperty.getVin(), vehicleProperty.getVehicleModel());
        // The property is stored before the remaining checks, so a ConnectFailTask posted below
        // reports this VIN through getVin.
        this.vehicleProperty = vehicleProperty;
        if (pendingDisconnect) {
            final QuaririaException quaririaException = new QuaririaException(3001);
            LogUtils.i(this, "enter vehicle connect fail");
            final Handler mHandler = (Handler) MainHandler.getInstance();
            mHandler.post(new ConnectFailTask(quaririaException));
            return 1;
        }
        // 判断SDK初始化是否成功
        if (!InitBusiness.isInitialized()) {
            final QuaririaException quaririaException = new QuaririaException(1010);
            LogUtils.i(this, "enter vehicle connect fail");
            final Handler mHandler = (Handler) MainHandler.getInstance();
            mHandler.post(new ConnectFailTask(quaririaException));
            return 1;
        }
        // 判断车辆是否正在连接中
        if (connecting) {
            LogUtils.i(this, "now is connecting");
            return 1;//车辆正在连接中
        }
        // 判断车辆蓝牙设备名称前缀配置错误
        int errorCode = 0;
        // The prefix check comes first. A missing prefix gives 6301 even when the name type is
        // also unset, because the name-type test is an else branch.
        if (TextUtils.isEmpty(SDKConfigManager.getBlePeripheralPrefix())) {
            LogUtils.e("VehicleConnector", "未设置车辆蓝牙设备名称前缀");
            errorCode = 6301;//车辆蓝牙设备名称前缀配置错误
        }
        // 判断蓝牙设备名称类型是否配置
        else if (SDKConfigManager.getBleNameType() == 0) {
            LogUtils.e("VehicleConnector", "未设置蓝牙设备名称的类型");
            errorCode = 6302;//蓝牙设备名称类型配置错误
        }
        if (errorCode != 0) {
            final QuaririaException quaririaException = new QuaririaException(errorCode);
            LogUtils.i(this, "enter vehicle connect fail");
            final Handler mHandler = (Handler) MainHandler.getInstance();
            mHandler.post(new ConnectFailTask(quaririaException));
            return 1;
        }

        // The checker returns null when Bluetooth, permissions and location are all available, and
        // otherwise returns the first error it finds, which is reported as the failure.
        final QuaririaException quaririaException = new PrerequisiteChecker()
                .requireBleEnabled()
                .requirePermissions()
                .requireLocationEnabled()
                .check(InitBusiness.getContext());
        if (quaririaException != null) {
            LogUtils.i(this, "enter vehicle connect fail");
            final Handler mHandler = (Handler) MainHandler.getInstance();
            mHandler.post(new ConnectFailTask(quaririaException));
            return 1;
        }
        AnalyticsReporter.getInstance().markConnectStart();
        final String vin = vehicleProperty.getVin();
        if (!TextUtils.isEmpty(vin)) {
            // Storing false sends doConnect down the offline-key route instead of the activation
            // route.
            vinActiveMap.put(vin, false);
        }
        if (QuaririaSdkConfig.isInfiniteConnectVehicle()) {
            // The receiver is registered only when infinite connect was off. Repeated calls while
            // it is on therefore do not register the same receiver again.
            if (!infiniteConnect.get()) {
                LogUtils.d(this, "初始化广播");
                final IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
                InitBusiness.getContext().registerReceiver(bluetoothReceiver, intentFilter);
            }
            infiniteConnect.set(true);
            ReconnectRules.getInstance().setRetryLimit(vehicleProperty.getVin(), true);
        } else {
            infiniteConnect.set(false);
            ReconnectRules.getInstance().setRetryLimit(vehicleProperty.getVin(), false);
        }
        // For name types 2 and 3 without a BLE id, the MAC is first loaded by VIN and then read
        // back from SPHelper under "KEY_LOCAL_MAC_ADDRESS_PRE" plus the VIN. doConnect runs inside
        // the callback, so the return value below comes before the connect actually starts.
        if ((SDKConfigManager.getBleNameType() == 2
                || SDKConfigManager.getBleNameType() == 3)
                && TextUtils.isEmpty(vehicleProperty.getBleId())) {//此时根据vin获取ble地址
            VehicleMacLoader.cacheMacByVin(vehicleProperty.getVin(), new QuaririaCallback() {
                @Override
                public void onSuccess() {
                    vehicleProperty.setBleId(SPHelper.getIns(InitBusiness.getContext())
                            .getValue("KEY_LOCAL_MAC_ADDRESS_PRE" + vehicleProperty.getVin()));
                    doConnect(vehicleProperty);
                }

                @Override
                public void onError(QuaririaException e) {
                    LogUtils.i(VehicleConnector.this, "enter vehicle connect fail");
                    final Handler mHandler = (Handler) MainHandler.getInstance();
                    mHandler.post(new ConnectFailTask(e));
                }
            });
        } else {
            doConnect(vehicleProperty);
        }
        // Still 0 when the MAC lookup fails later; that failure reaches the listener only through
        // ConnectFailTask.
        return 0; // 连接开始
    }

    /**
     * Watches adapter state changes. Only STATE_ON has an effect: it calls connectVehicle again
     * with the stored property while infiniteConnect is set. The other states are only logged.
     */
    private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null) {
                return;
            }
            String action = intent.getAction();
            LogUtils.d(BleSwitchReceiver.class, "action:" + action);
            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // A missing EXTRA_STATE reads as 0, which matches none of the cases, so
                    // nothing happens.
                    int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (blueState) {
                        case BluetoothAdapter.STATE_TURNING_ON:
                            LogUtils.d(this, "蓝牙正在打开");
                            break;
                        case BluetoothAdapter.STATE_ON:
                            LogUtils.d(this, "蓝牙已经打开" + infiniteConnect.get());
                            if (infiniteConnect.get()) {
                                connectVehicle(vehicleProperty);
                            }
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            LogUtils.d(this, "蓝牙正在关闭");
                            break;
                        case BluetoothAdapter.STATE_OFF:
                            LogUtils.d(this, "蓝牙已经关闭");
                            break;
                    }
                    break;
            }
        }
    };

    /**
     * 自动连接入口
     *
     * @param vehicleProperty 车辆信息
     */
    public void autoConnectVehicle(@NonNull QuaririaVehicleProperty vehicleProperty) {
        DLog.d("VehicleConnector", "autoConnectVehicle : " + DKString.captchaString(vehicleProperty.getVin()));
        if (connecting)
            return;
        infiniteConnect.set(true);
        final String vin = vehicleProperty.getVin();
        if (!TextUtils.isEmpty(vin)) {
            vinActiveMap.put(vin, false);
        }
        doConnect(vehicleProperty);
    }

    /**
     * 连接车辆
     */
    private int doConnect(final QuaririaVehicleProperty vehicleProperty) {
        try {
            connectStartTime = System.currentTimeMillis();
            LogUtils.d("VehicleConnector", "开始连接车辆: ", vehicleProperty.getDescription());
            // A repeated request while connected does not rebuild the link; it only repeats the
            // success notifications.
            if (connected) {
                LogUtils.e("VehicleConnector", "车辆已经连接，又调用连接");
                onConnectSuccess();
                return 0;
            }
            // Clears the flag before the new attempt, so a later GATT disconnect on this link is
            // reported by onPropertyEvent.
            setActive(false);
            connecting = true;
            String vin = vehicleProperty.getVin();
            String bleId = vehicleProperty.getBleId();
            // The analytics value falls back to the VIN when no BLE id is known yet.
            AnalyticsOps.addSdkExtParam("ble_mac", TextUtils.isEmpty(bleId) ? vin : bleId);
            AliveServiceBroadcaster.broadcastStartConnect(InitBusiness.getContext(), vin);
            VehicleModelHelper.loadVehicleModel(vin);
            SPHelper.getIns(InitBusiness.getContext()).setVinNO(vin);
            //清除之前的授权信息
            AesAuthHelper authHelper = (AesAuthHelper) AuthHelperHolder.getInstance().get(vin);
            authHelper.reset();

            Object securityChecker;
            // Creates an instance, with its no-argument constructor, of the class that ClassLookup
            // returns. If the reflective call wraps the real exception, that cause is thrown
            // instead, so the caller sees the original error.
            try {
                securityChecker = ((Class) ClassLookup.getImplementation((char) Color.blue(0),
                        27 - ExpandableListView.getPackedPositionGroup(0L), 1116 - View.MeasureSpec.getMode(0)))
                        .getDeclaredConstructor((Class[]) null).newInstance((Object[]) null);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // Falls back to the context from AppStateCache when InitBusiness has none.
            Context securityContext = InitBusiness.getContext();
            if (securityContext == null) {
                securityContext = AppStateCache.getInstance().getAppContext();
            }
            // Calls the method on that instance that takes a Context and a
            // SecurityCheckHelper.Callback, passing the context and a null callback. Failures are
            // unwrapped the same way as above.
            try {
                Object[] args = new Object[2];
                args[1] = null;
                args[0] = securityContext;
                double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                ((Class) ClassLookup.getImplementation((char) (degrees > 0.0 ? 1 : degrees == 0.0 ? 0 : -1),
                        26 - android.os.Process.getGidForName(""), 1116 + (ViewConfiguration.getTouchSlop() >> 8)))
                        .getMethod("O00000oO", Context.class, SecurityCheckHelper.Callback.class)
                        .invoke(securityChecker, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }

            // Activated VINs connect only when a key has already been downloaded, and otherwise
            // fail with 2017. Other VINs go through the local key validity check.
            if (isVinActive(vin)) {
                if (DigitalKeyManager.isKeyDownloaded(vehicleProperty)) {
                    startBleConnect(vehicleProperty);
                } else {
                    final QuaririaException quaririaException;
                    quaririaException = QuaririaException.get(2017, "激活钥匙不存在");
                    LogUtils.i(this, "enter vehicle connect fail");
                    final Handler mHandler = (Handler) MainHandler.getInstance();
                    mHandler.post(new ConnectFailTask(quaririaException));
                }

            } else {
                LogUtils.i(this, "connect vehicle by offline");
                connectOffline();
            }

            return 0;
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * 脱机状态连接钥匙
     */
    private void connectOffline() {
        // 检查本地是否存在钥匙
        final int keyState;
        int checkKeyState = DigitalKeyManager.checkKeyValidity(vehicleProperty);
        keyState = checkKeyState;

        switch (keyState) {
            case 0:
                ensureVehicle();
                startBleConnect(vehicleProperty);
                break;
            case 1:
                // The second argument is true only for secure-key policy 2.
                DKTAHelper.getInstance().deleteKey(getVin(), this.vehicleProperty != null &&
                        vehicleProperty.getVehicleSecureKeyPolicy() == 2);
            default:
                // 联网从服务器同步钥匙
                checkOnlineAndDownloadKey();
                break;
        }
    }

    /**
     * Makes vehicleProperty non-null before code that reads it directly.
     */
    private void ensureVehicle() {
        if (vehicleProperty == null) {
            vehicleProperty = new QuaririaVehicleProperty();
        }
    }

    /**
     * Without network it turns the retry limit off and posts failure 4000. Otherwise it starts
     * OnlineKeyDownloadTask on a new thread, because that task calls queryKeyStatus, which returns
     * the server response synchronously.
     */
    private void checkOnlineAndDownloadKey() {
        LogUtils.i(this, "local key can not use, now execute online check and download key");
        if (!NetTool.isNetOK(AppContextProvider.getAppContext())) {
            ReconnectRules.getInstance().setRetryLimit(getVin(), false);
            final QuaririaException quaririaException = QuaririaException.get(4000);
            LogUtils.i(this, "enter vehicle connect fail");
            final Handler mHandler = (Handler) MainHandler.getInstance();
            mHandler.post(new ConnectFailTask(quaririaException));
            return;
        }

        new Thread(new OnlineKeyDownloadTask()).start();

    }

    /**
     * 开始蓝牙连接
     *
     * @param vehicleProperty 车辆信息
     */
    private void startBleConnect(QuaririaVehicleProperty vehicleProperty) {
        String vin = vehicleProperty.getVin();
        String bleId = vehicleProperty.getBleId();

        // resolveBleId may still return an empty id, for name types other than 2; the scan then
        // gets that empty value.
        bleId = resolveBleId(bleId, vin);

        BleBizConnector bleBizConnector = (BleBizConnector) BleEventDispatcher.getInstance().get(vin);
        //初始化BleBizConnector
        BleBizConnector.bleInit(AppStateCache.getInstance().getAppContext());
        //释放BleDataSender
        BleDataSender bleDataSender = (BleDataSender) BleDeviceFactory.getInstance().get(vin);
        bleDataSender.release(vin);
        //设置连接回调
        bleBizConnector.setCallback(bleCallback);
        //开始搜索bluetooth
        bleBizConnector.startScanBle(bleId, vin);
        //注册监听器
        BleBroadcastReceiverManager.getInstance().registerSwitchReceiver();
    }

    /**
     * Deletes the local key, disconnects as a deliberate disconnect, and reports the key state as
     * the connect failure with the retry limit turned off.
     */
    private void disconnectInvalidKey(int keyState) {
        LogUtils.i(this, "server key is invalid, now disconnect, the key state is " + keyState);
        DKTAHelper.getInstance().deleteKey(getVin(), this.vehicleProperty != null &&
                vehicleProperty.getVehicleSecureKeyPolicy() == 2);
        disconnectVehicle(getVin());
        onServerKeyInvalid(keyState);
    }


    /**
     * Connecting is checked before connected. For example, getVin() "V1" with connecting true
     * gives 3001 even if connected is also true. An empty VIN or a different VIN gives 1.
     */
    public int getConnectStatus(String vin) {
        if (TextUtils.isEmpty(vin)) {
            return 1;
        }
        if (vin.equals(getVin()) && connecting) {
            return 3001;
        }
        if (vin.equals(getVin()) && connected) {
            return 0;
        }
        return 1;
    }


    /* 数据传输 */
    public void onVehicleStatusData(final String vin, final byte[] data) {
        ByteArrayCache.getInstance().put(vin, data);
        if (!SDKConfigManager.isEnableVehicleStatus())//不能接受车辆状态通知
            return;
        // Listener callbacks are delivered on the main thread through MainHandler.
        final Handler mHandler = (Handler) MainHandler.getInstance();
        mHandler.post(new VehicleStatusTask(data, vin));
    }

    /**
     * Messages are always forwarded, with no config check, on the main thread.
     */
    public void onVehicleMessage(final String vin, final byte[] message) {
        final Handler mHandler = (Handler) MainHandler.getInstance();
        mHandler.post(new VehicleMessageTask(message, vin));
    }

    /**
     * True only for the VIN this connector holds, and only while it is connected.
     */
    final boolean isVehicleConnected(String vin) {
        if (TextUtils.isEmpty(vin)) {
            return false;
        }
        if (vin.equals(getVin()) && connected) {
            return true;
        }
        return false;
    }

    /**
     * Sets active first, so the GATT disconnect that follows is not reported a second time by
     * onPropertyEvent. A live link is closed and reported at once. A link still connecting is only
     * marked with pendingDisconnect, which onNotifyEvent acts on later. Otherwise it only logs.
     * Always returns 0.
     */
    public int disconnectVehicle(final String vin) {
        LogUtils.d("VehicleConnector", "主动断开车辆", DKString.captchaString(vin));
        setActive(true);
        boolean bleState = ((BleBizConnector) BleEventDispatcher.getInstance().get(vin)).isConnected();
        //蓝牙已连接或有蓝牙GATT连接时，主动断开连接
        if (connected || bleState) {
            AliveServiceBroadcaster.broadcastManualDisconnect(InitBusiness.getContext(), vin);
            ((BleBizConnector) BleEventDispatcher.getInstance().get(vin)).disconnect();
            // Passing true turns the retry limit off and skips every reconnect in onDisconnected.
            onDisconnected(true, new QuaririaException(0));
        } else {
            //gatt 状态是连接中
            if (connecting) {
                LogUtils.e(this, "disconnect vehicle when ble gatt is connecting");
                setPendingDisconnect(true);
            } else {
                LogUtils.i(this, "app error disconnect");
            }
        }
        return 0;
    }

    /**
     * Drops the link and clears both flags without calling onDisconnected, so no listener,
     * analytics or reconnect step runs.
     */
    public void forceDisconnect(final String vin) {
        setActive(true);
        ((BleBizConnector) BleEventDispatcher.getInstance().get(vin)).disconnect();
        connected = false;
        connecting = false;
    }

    /**
     * 清除车辆钥匙，已连接时先断开
     */
    public final void clearVehicleKey() {
        // Returns silently when Bluetooth is off, before disconnecting or clearing anything.
        QuaririaException quaririaException = new PrerequisiteChecker()
                .requireBleEnabled()
                .check(InitBusiness.getContext());
        if (quaririaException != null) {
            return;
        }
        if (connected) {
            disconnectVehicle(getVin());
        }
        VehicleKeyCleaner.clearKey(InitBusiness.getContext(), AccountCache.getInstance().getAccountId(), getVin());
        // Clears the stored secure-key state for the VIN after the key itself is removed.
        SPHelper.getIns(InitBusiness.getContext()).setSecureKeyEnabledState(getVin(), "");
    }

    /**
     * Receives BLE layer events and turns them into connect-chain steps or listener calls.
     */
    private final BleListener bleCallback = new BleListener() {

        @Override
        public void onDeviceFound(QuaririaBleDevice quaririaBleDevice) {
            // Both listener overloads receive the device, the second one together with the current
            // VIN.
            ConnectGlobalDelegate.getInstance().getListener().onReadBleDevice(quaririaBleDevice);
            ConnectGlobalDelegate.getInstance().getListener().onReadBleDevice(getVin(), quaririaBleDevice);
        }

        @Override
        public void onPropertyEvent(String deviceId, int gattStatus) {
            LogUtils.e("VehicleConnector", "enter gatt disconnect, isActive:" + active + ", gattStatus:" + gattStatus);
            BleBizConnector bleBizConnector = (BleBizConnector) BleEventDispatcher.getInstance().get(deviceId);
            setPendingDisconnect(false);//已经被ble gatt disconnect，这里重置pendingDisconnect标志位
            //主动断开车辆时，不发送车辆断开广播
            if (!active) {
                onDisconnected(false, new QuaririaException(0));
            }
            if (reconnectTask != null) {
                reconnectTask.wakeUp();
            }
            bleBizConnector.cancelDisconnect();
            BleBroadcastReceiverManager.getInstance().unregisterBondReceiver();
            if (ActivateComponent.getInstance().get(deviceId) != null) {
                LogUtils.i("VehicleConnector", "onGattDisconnect connectListener VehicleActivateManager release");
                VehicleActivator activateManager = (VehicleActivator) ActivateComponent.getInstance().get(deviceId);
                activateManager.release();
            }

        }

        @Override
        public void onDeviceEvent(String vin, String code) {
            // The pair code is sent to both listener methods.
            ConnectGlobalDelegate.getInstance().getListener().onPairCode(vin, code);
            ConnectGlobalDelegate.getInstance().getListener().onReceivePairCode(vin, code);
        }

        @Override
        public void onDeviceError(String message) {
            // Both pair-completed overloads are called, the second one with the message.
            ConnectGlobalDelegate.getInstance().getListener().onPairCompleted();
            ConnectGlobalDelegate.getInstance().getListener().onPairCompleted(message);
        }

        @Override
        public void onStatusChanged(int errorCode) {
            LogUtils.d("VehicleConnector", "onBleConnectFail()," +
                    "errorCode:" + errorCode);
            setActive(false);
            setPendingDisconnect(false);
            QuaririaException mException = new QuaririaException(errorCode);
            LogUtils.i(VehicleConnector.this, "enter vehicle connect fail");
            final Handler mHandler = (Handler) MainHandler.getInstance();
            mHandler.post(new ConnectFailTask(mException));
        }

        @Override
        public void onNotifyEvent(BleCommand commands, String deviceId) {
            LogUtils.e(VehicleConnector.this, "enter ble connect success");
            if (pendingDisconnect) {
                LogUtils.e(VehicleConnector.this, "ble connect success, but pending disconnect flag is true, now execute ble disconnect");
                setPendingDisconnect(false);
                BleBizConnector bleBizConnector = (BleBizConnector) BleEventDispatcher.getInstance().get(deviceId);
                bleBizConnector.disconnect();
                onDisconnected(true, new QuaririaException(0));
                return;
            }
            // 握手协议由开关控制
            if (QuaririaSdkConfig.isEnableHandshakeProtocol()) {
                TimeLogger.logLap("开始信息交换");
                InfoExchangeBusiness handshake = new InfoExchangeBusiness();
                handshake.exchangeInfo(deviceId, commands, handshakeCallback);
            } else {
                startDebugLog();
            }

            if (!isVinActive(getVin())) {
                // 检查服务端钥匙状态
                new Thread(new KeyStateCheckTask()).start();
            }
        }
    };

    /**
     * When RTC calibration is ready, it records the current time under "<vin>_LastSetRtcTime",
     * which debugLogCallback compares with its seven-day window. It then authenticates: policy 2
     * goes through startKeyAuth with checkMcuKey true, and other policies use AES writeAuth. The
     * AES helper lookup and writeAuth both receive the version value passed in.
     */
    private final RtcManager.RtcCallback rtcCallback = new RtcManager.RtcCallback() {
        @Override
        public void onRtcTimeReady(String version, long rtcTime) {
            String vin = getVin();
            if (!TextUtils.isEmpty(vin)) {
                // 记录最后一次设置rtc的时间
                SPHelper.getIns(InitBusiness.getContext()).setValue(vin + "_LastSetRtcTime", String.valueOf(System.currentTimeMillis()));
            }

            AnalyticsReporter.getInstance().markStepStart();
            TimeLogger.logLap("开始检查钥匙有效期");

            ensureVehicle();
            if (vehicleProperty.getVehicleSecureKeyPolicy() == 2) {
                startKeyAuth(version, true);
            } else {
                TimeLogger.logLap("开始身份认证");
                AesAuthHelper authHelper = (AesAuthHelper) AuthHelperHolder.getInstance().get(version);
                BleConnectionMap bleConnectionMap = BleEventDispatcher.getInstance();
                String connectedVin = getVin();
                // The connection argument is null when no VIN is set; otherwise it is the GATT
                // connection of the VIN's BleBizConnector.
                authHelper.writeAuth(TextUtils.isEmpty(connectedVin) ? null
                                : ((BleBizConnector) bleConnectionMap.get(connectedVin)).getConnection(),
                        version, VehicleConnector.this);
            }
        }

        @Override
        public void onRtcError(QuaririaException e) {
            scheduleReconnect(e);
        }
    };

    /**
     * Used after activation through onActivated. It reports event 001014010, then either finishes
     * with onConnectSuccess, skipping personalization and calibration, or fails through
     * scheduleReconnect.
     */
    private final BusinessCallback connectStateCallback = new BusinessCallback() {
        @Override
        public void onResult(boolean success, QuaririaException e) {
            AnalyticsReporter.getInstance().report("001014010", new AnalyticsValue()
                    .put("vehicle_id", getVin())
                    .put("state", success ? "1" : "0")
                    .put("error_code", success ? "" : String.valueOf(e.getErrorCode()))
                    .put("time", AnalyticsReporter.getInstance().getConnectElapsed()));

            if (success) {
                onConnectSuccess();
            } else {
                scheduleReconnect(e);
            }
        }
    };

    /**
     * Used after normal authentication. It reports the same event and then always continues to
     * personalization, even when advertising failed to start.
     */
    private final BusinessCallback advertiseCallback = new BusinessCallback() {
        @Override
        public void onResult(boolean success, QuaririaException exception) {
            AnalyticsReporter.getInstance().report("001014010", new AnalyticsValue()
                    .put("vehicle_id", getVin())
                    .put("state", success ? "1" : "0")
                    .put("error_code", success ? "" : String.valueOf(exception.getErrorCode()))
                    .put("time", AnalyticsReporter.getInstance().getConnectElapsed()));
            LogUtils.i("VehicleConnector", success ? "advertise start success" : "advertise start failed");
            PersonalizationManager.getInstance().sendPersonalizedInfo(getVin(), personalizationCallback);
        }
    };

    /**
     * 个性化设置结果，结束后进行校准
     */
    private final QuaririaCallback personalizationCallback = new QuaririaCallback() {
        // Reports success with the authentication elapsed time, then calibrates. The isVinActive
        // result tells CalibrateManager whether this is an activated VIN.
        @Override
        public void onSuccess() {
            LogUtils.d("VehicleConnector", "个性化设置成功");
            TimeLogger.logLap("开始上传登录信息");
            AnalyticsReporter.getInstance().report("001998002", new AnalyticsValue()
                    .put("vehicle_id", getVin())
                    .put("state", 1)
                    .put("error_code", 0)
                    .put("time", AnalyticsReporter.getInstance().getAuthElapsed()));
            new CalibrateManager().calibrate(getVehicleProperty(), isVinActive(getVehicleProperty().getVin()),
                    calibrateCallback);

        }

        @Override
        public void onError(QuaririaException e) {
            LogUtils.d("VehicleConnector", "个性化设置失败:" + e.toString());
            AnalyticsReporter.getInstance().report("001998002", new AnalyticsValue()
                    .put("vehicle_id", getVin())
                    .put("state", 0)
                    .put("error_code", e.getErrorCode())
                    .put("time", AnalyticsReporter.getInstance().getAuthElapsed()));
            // Error 5110 ends the attempt through scheduleReconnect. Other errors are reported and
            // the chain still moves on to calibration.
            if (e.getErrorCode() == 5110) {
                scheduleReconnect(e);
                return;
            }

            if ("OEM_A".equals("OEM_B") && e.getErrorCode() == 48) {
                onDisconnected(false, new QuaririaException(4016));

            } else {
                new CalibrateManager().calibrate(getVehicleProperty(), isVinActive(getVehicleProperty().getVin()),
                        calibrateCallback);
            }
        }
    };

    /**
     * 校准结束后进入连接成功流程
     */
    private final QuaririaCallback calibrateCallback = new QuaririaCallback() {
        @Override
        public void onSuccess() {
            onConnectSuccess();
        }

        @Override
        public void onError(QuaririaException e) {
            scheduleReconnect(e);
        }
    };

    /**
     * When the exchange succeeds, the chain moves on to the debug-log step; when it fails, the
     * attempt ends through scheduleReconnect. The analytics report is sent after either branch and
     * reads the error only when the exchange failed.
     */
    private final InfoExchangeBusiness.ExchangeResultCallback handshakeCallback =
            new InfoExchangeBusiness.ExchangeResultCallback() {
                @Override
                public void onResult(@NonNull OperationResult result) {
                    AnalyticsReporter.getInstance().getHandshakeElapsed();
                    if (result.isSucceeded()) {
                        BleObjectPool.getInstance().get(getVin());
                        TimeLogger.logLap("开始设置车端日志开关");
                        startDebugLog();
                    } else {
                        scheduleReconnect(result.getError());
                    }
                    AnalyticsReporter.getInstance().report("001014005", new AnalyticsValue()
                            .put("vehicle_id", getVehicleProperty().getVin())
                            .put("state", result.isSucceeded() ? "1" : "0")
                            .put("error_code", result.isSucceeded() ? "" : result.getError().getErrorCode())
                            .put("msg", result.isSucceeded() ? "信息交换成功" : result.getError().getErrorMsg())
                            .put("time", AnalyticsReporter.getInstance().getHandshakeElapsed()));
                }
            };

    /**
     * When vehicle debug logging is disabled, the completion callback is called directly. Both
     * branches therefore continue in debugLogCallback.onComplete, the first one only after
     * DebugLogBusiness finishes.
     */
    private void startDebugLog() {
        if (SDKConfigManager.isEnableVehicleDebug()) {
            DebugLogBusiness.getInstance().enableDebugLog(getVin(), SDKConfigManager.getVehicleDebugLogLevel(), debugLogCallback);
        } else {
            DebugLogBusiness.CompletionCallback completionCallback = debugLogCallback;
            new QuaririaException();
            completionCallback.onComplete();
        }
    }

    /**
     * Chooses between RTC calibration and direct authentication. RTC runs only when the calibrate
     * type is not 1, the network is up and more than seven days (604,800,000 ms) have passed since
     * the last stamp. For example, a stamp 8 days old gives 691,200,000 ms, which is over the
     * limit, so RTC is sent. An empty VIN uses 0 as the stamp.
     */
    private final DebugLogBusiness.CompletionCallback debugLogCallback = new DebugLogBusiness.CompletionCallback() {
        @Override
        public void onComplete() {
            LogUtils.i(this, "重认证模式，执行标准的认证流程");
            AnalyticsReporter.getInstance().markStepStart();
            TimeLogger.logLap("开始身份认证");
            // 距离上次下发rtc超过一周时重新下发
            String vin = getVin();
            boolean needSetRtcTime = false; // 用于标记是否需要进行rtc下发
            if (SDKConfigManager.getRtcCalibrateType() != 1 && NetTool.isNetOK(InitBusiness.getContext())) {
                long lastTime = TextUtils.isEmpty(vin) ? 0 : DKString.toLong(SPHelper.getIns(InitBusiness.getContext())
                        .getValue(vin + "_LastSetRtcTime"));
                if ((System.currentTimeMillis() - lastTime) > 7 * 24 * 60 * 60 * 1000L) {
                    // 一周的毫秒数
                    needSetRtcTime = true;
                }
            }
            // After RTC, rtcCallback performs the authentication; without RTC it runs here with
            // checkMcuKey false.
            if (needSetRtcTime) {
                // 下发RTC
                RtcManager rtcManager = new RtcManager();
                String rtcVin = getVin();
                BleConnectionMap bleConnectionMap = BleEventDispatcher.getInstance();
                String connectedVin = getVin();
                rtcManager.calibrate(rtcVin, TextUtils.isEmpty(connectedVin) ? null
                        : ((BleBizConnector) bleConnectionMap.get(connectedVin)).getConnection(), rtcCallback);
            } else {
                ensureVehicle();
                if (vehicleProperty.getVehicleSecureKeyPolicy() == 2) {
                    startKeyAuth(getVin(), false);
                } else {
                    // Resets the AES helper before writing, so no state is left from an earlier
                    // attempt on this link.
                    AesAuthHelper authHelper = (AesAuthHelper) AuthHelperHolder.getInstance().get(getVin());
                    authHelper.reset();
                    BleConnectionMap bleConnectionMap = BleEventDispatcher.getInstance();
                    String connectedVin = getVin();
                    authHelper.writeAuth(TextUtils.isEmpty(connectedVin) ? null
                                    : ((BleBizConnector) bleConnectionMap.get(connectedVin)).getConnection(),
                            getVin(), VehicleConnector.this);
                }
            }
        }
    };

    /**
     * An authentication failure reported to this object ends the attempt through the delayed
     * failure report.
     */
    @Override
    public void onFailure(QuaririaException quaririaException) {
        scheduleReconnect(quaririaException);
    }

    /**
     * A retry request runs RTC calibration again with the vehicle version. rtcCallback then
     * repeats the authentication, so retries loop until success or failure.
     */
    @Override
    public void onRetry(String vehicleVersion) {
        RtcManager rtcManager = new RtcManager();
        BleConnectionMap bleConnectionMap = BleEventDispatcher.getInstance();
        String connectedVin = getVin();
        rtcManager.calibrate(vehicleVersion, TextUtils.isEmpty(connectedVin) ? null
                : ((BleBizConnector) bleConnectionMap.get(connectedVin)).getConnection(), rtcCallback);
    }

    /**
     * Activation finished; advertising starts with connectStateCallback, which ends in
     * onConnectSuccess without personalization or calibration.
     */
    @Override
    public void onActivated() {
        startBleConnection(connectStateCallback);
    }

    @Override
    public void onError2(QuaririaException quaririaException) {
        scheduleReconnect(quaririaException);
    }

    /**
     * A certificate update is handled the same way as a retry: RTC calibration and then
     * authentication again.
     */
    @Override
    public void onNeedCertUpdate(String version) {
        RtcManager rtcManager = new RtcManager();
        BleConnectionMap bleConnectionMap = BleEventDispatcher.getInstance();
        String connectedVin = getVin();
        rtcManager.calibrate(version, TextUtils.isEmpty(connectedVin) ? null
                : ((BleBizConnector) bleConnectionMap.get(connectedVin)).getConnection(), rtcCallback);
    }

    /**
     * Successful authentication moves on to advertising.
     */
    @Override
    public void onAuthSuccess(String version) {
        startAdvertise(version);
    }

    @Override
    public void onAuthFailure(QuaririaException quaririaException) {
        scheduleReconnect(quaririaException);
    }

    @Override
    public void onRetry2(String vehicleVersion) {
        RtcManager rtcManager = new RtcManager();
        BleConnectionMap bleConnectionMap = BleEventDispatcher.getInstance();
        String connectedVin = getVin();
        rtcManager.calibrate(vehicleVersion, TextUtils.isEmpty(connectedVin) ? null
                : ((BleBizConnector) bleConnectionMap.get(connectedVin)).getConnection(), rtcCallback);
    }

    @Override
    public void onAuthSuccess2(String version) {
        startAdvertise(version);
    }

    /**
     * Activated VINs go through ActivateAuthActuator and other VINs through ConnectAuthActuator.
     * Each runs on the current VIN's GATT connection, or on null when no VIN is set, and reports
     * back through this object's listener methods.
     */
    private void startKeyAuth(String vin, boolean checkMcuKey) {
        if (isVinActive(vin)) {
            ActivateAuthActuator authActuator = new ActivateAuthActuator();
            ensureVehicle();
            BleConnectionMap bleConnectionMap = BleEventDispatcher.getInstance();
            String connectedVin = getVin();
            authActuator.setVehicle(vehicleProperty, checkMcuKey).setListener(this)
                    .startActivation(TextUtils.isEmpty(connectedVin) ? null
                            : ((BleBizConnector) bleConnectionMap.get(connectedVin)).getConnection());
        } else {
            ConnectAuthActuator connectAuthActuator = new ConnectAuthActuator();
            ensureVehicle();
            BleConnectionMap bleConnectionMap = BleEventDispatcher.getInstance();
            String connectedVin = getVin();
            connectAuthActuator.setVehicleProperty(vehicleProperty, checkMcuKey)
                    .setListener(this)
                    .connectAuth(TextUtils.isEmpty(connectedVin) ? null
                            : ((BleBizConnector) bleConnectionMap.get(connectedVin)).getConnection());
        }
    }

    /**
     * A non-owner key used without network consumes one offline use. For example, with 3 uses left
     * the log then shows 2. The current time is stored under the key id looked up with the
     * argument, and then advertising starts with advertiseCallback.
     */
    private void startAdvertise(final String vin) {
        ensureVehicle();
        // 非车主钥匙离线时消耗一次可用次数
        if (!DigitalKeyManager.isOwnerKey(vehicleProperty)
                && (!NetTool.isNetOK(AppContextProvider.getAppContext()))) {
            OfflineUsageCounter.create(getVin()).consume();
            LogUtils.i("VehicleConnector", "非车主PKI钥匙剩余可使用" + OfflineUsageCounter.create(vehicleProperty.getVin()).getCount());
        }
        TimeLogger.logLap("start advertiser");
        BleObjectPool.getInstance().get(vin);

        SPHelper.getIns(InitBusiness.getContext()).setValue(DKTAHelper.getInstance().getKeyIdByVin(vin),
                String.valueOf(System.currentTimeMillis()));

        startBleConnection(advertiseCallback);
    }

    /**
     * Marks the analytics start time. In multi-peripheral multi-connect mode, random data is
     * verified first and advertising starts only from that callback; otherwise it starts at once.
     */
    private void startBleConnection(BusinessCallback callback) {
        AnalyticsReporter.getInstance().markBleConnectStart();
        if (SDKConfigManager.isMultiPeripheralMultiConnect()) {
            MultiConnect multiConnect = MultiConnectManger.getInstance().get(getVin());
            multiConnect.verifyRandomData(getVin(), new MultiConnect.GetRandomCallback() {
                @Override
                public void onGetRandomResult() {
                    bleConnector.start(getVin(), callback);
                }
            });
        } else {
            bleConnector.start(getVin(), callback);
        }
    }

    /**
     * Clears both flags and reports the disconnect. isActive marks a deliberate disconnect: it
     * turns the retry limit off and prevents any reconnect. After an unexpected drop with
     * Bluetooth still on, ReconnectRules decides whether autoConnectVehicle runs again.
     */
    private void onDisconnected(boolean isActive, QuaririaException quaririaException) {
        connecting = false;
        connected = false;
        String vin = getVin();
        AnalyticsReporter.getInstance().reportEvent("001008002", new AnalyticsValue()
                .put("vehicle_id", vin)
                .put("state", "1")
                .put("error_code", AnalyticsCodes.ERROR_CODE_DEFAULT)
                .put("msg", "车辆断开连接成功")
                .put("connect_id", AnalyticsReporter.getInstance().getConnectId()));

        //车辆处于激活流程中,将连接失败回调
        if (null != ((VehicleConnector) VehicleConnectionPool.getInstance().get(vin)).connectCallback
                && ((VehicleActivator) ActivateComponent.getInstance().get(vin)).isActivating()) {
            ((VehicleConnector) VehicleConnectionPool.getInstance().get(vin)).connectCallback.onError(new QuaririaException(4009));
            return;
        }

        // 全局监听
        ConnectGlobalDelegate.getInstance().getListener().onDisconnect(vin);
        ConnectGlobalDelegate.getInstance().getListener().onDisconnect(vin, quaririaException);

        // Called after the listener notifications; it runs on both disconnect and success.
        VehicleConnectionPool.getInstance().disconnectIfIdle();
        ParkingBleManager.getInstance().onVehicleDisconnect(getVin());
        // 主动断开蓝牙不进行重连操作
        if (isActive) {
            ReconnectRules.getInstance().setRetryLimit(vin, false);
        } else {
            //非主动断开车辆情况下，进入预警判断
            new AwayCarAlarm().checkWarnings(vin);
        }

        // Replaces the cached status with an empty array, so readers of ByteArrayCache do not get
        // data from the lost link.
        ByteArrayCache.getInstance().put(vin, new byte[0]);
        BleConnectionRecorder.setState(InitBusiness.getContext(), 0);

        boolean isBleDisable = BleTool.isBleNotEnable(InitBusiness.getContext());
        // 主动断开||蓝牙已关闭 情况下，不进行重连
        if (isActive || isBleDisable) {
            DLog.d("VehicleConnector", "主动断开连接，不进行重连：" + isActive + " " + isBleDisable);
            return;
        }

        //判断重连规则，是否需要重连
        if (ReconnectRules.getInstance().consumeRetry(vin)) {
            ensureVehicle();
            autoConnectVehicle(vehicleProperty);
        } else {
            DLog.d("VehicleConnector", "ReconnectRules判定不满足重连条件");
        }
    }

    /**
     * 连接成功
     */
    final void onConnectSuccess() {
        LogUtils.e(this, "enter vehicle connect success");
        AnalyticsReporter.getInstance().markConnectSuccess(getVin());
        connected = true;
        connecting = false;
        //车辆处于激活流程中,将连接成功回调
        if (null != connectCallback
                && ((VehicleActivator) ActivateComponent.getInstance().get(getVin())).isActivating()) {
            connectCallback.onSuccess();
            return;
        }
        // 连接成功以后全局监听
        ConnectGlobalDelegate.getInstance().getListener().onConnected(getVin());
        ReconnectRules.getInstance().setRetryLimit(getVin(), true);
        // 广播通知保活进程，蓝牙已连接
        AliveServiceBroadcaster.broadcastConnectSuccess(InitBusiness.getContext(), getVin());
        // 添加车辆连接状态本地化管理
        BleConnectionRecorder.setState(InitBusiness.getContext(), 1);
        BleConnectionRecorder.recordVin(InitBusiness.getContext(), getVin());
        VehicleConnectionPool.getInstance().disconnectIfIdle();

        long elapsed = System.currentTimeMillis() - connectStartTime;
        DKTAHelper dktaHelper = DKTAHelper.getInstance();
        ensureVehicle();
        String keyId = dktaHelper.getKeyIdByProperty(vehicleProperty);
        AresLog.logConnectSuccess(getVin(), keyId, elapsed);
    }

    /**
     * 根据蓝牙名称类型解析车辆蓝牙地址
     *
     * @param bleId 原始Id
     * @param vin   车辆vin
     */
    private String resolveBleId(String bleId, String vin) {
        if (TextUtils.isEmpty(bleId)) {
            VehicleConnector mVehicleConnector = (VehicleConnector) VehicleConnectionPool.getInstance().get(vin);
            if (mVehicleConnector.vehicleProperty == null) {
                mVehicleConnector.vehicleProperty = new QuaririaVehicleProperty();
            }
            boolean isOffline = mVehicleConnector.vehicleProperty != null && mVehicleConnector.vehicleProperty.getVehicleSecureKeyPolicy() != 2;
            if (isOffline && SDKConfigManager.getBleNameType() == 2) {
                bleId = DKTAHelper.getInstance().getBleMac(vin);
            } else {
                VehicleConnector vehicleConnector = (VehicleConnector) VehicleConnectionPool.getInstance().get(vin);
                if (vehicleConnector.vehicleProperty == null)
                    vehicleConnector.vehicleProperty = new QuaririaVehicleProperty();
                boolean isOnline = vehicleConnector.vehicleProperty != null && vehicleConnector.vehicleProperty.getVehicleSecureKeyPolicy() == 2;
                //在线模式下取本地缓存mac地址
                if (isOnline && SDKConfigManager.getBleNameType() == 2) {
                    bleId = SPHelper.getIns(InitBusiness.getContext()).getValue("KEY_LOCAL_MAC_ADDRESS_PRE" + vin);
                }
            }
        }
        if (vehicleProperty != null) {
            vehicleProperty.setBleId(bleId);
        }
        return bleId;
    }

    /**
     * Ends the current attempt. It marks the disconnect as deliberate so that onPropertyEvent
     * neither reports it nor starts a ReconnectRules retry, drops the link, and reports the
     * failure on the main thread when the DelayedTask times out. Calls made while a task is
     * pending do nothing.
     */
    private void scheduleReconnect(final QuaririaException exception) {
        if (reconnectTask != null) return;
        setActive(true);
        ((BleBizConnector) BleEventDispatcher.getInstance().get(getVin())).disconnect();
        reconnectTask = new DelayedTask();
        reconnectTask.setCallback(new DelayedTask.Callback() {
            @Override
            public void onTimeout() {
                // Cleared before reporting, so the next failure can schedule a new task.
                reconnectTask = null;
                LogUtils.i(VehicleConnector.this, "enter vehicle connect fail");
                final Handler mHandler = (Handler) MainHandler.getInstance();
                mHandler.post(new ConnectFailTask(exception));
            }
        });
        reconnectTask.start();
    }

    /**
     * Turns the retry limit off so that no automatic reconnect follows, then reports the error
     * code as a connect failure on the main thread.
     */
    private void onServerKeyInvalid(int errorCode) {
        LogUtils.i(this, "server key invalid, cancel auto connect");
        ReconnectRules.getInstance().setRetryLimit(getVin(), false);
        QuaririaException quaririaException = new QuaririaException(errorCode);
        LogUtils.i(this, "enter vehicle connect fail");
        final Handler mHandler = (Handler) MainHandler.getInstance();
        mHandler.post(new ConnectFailTask(quaririaException));
    }

    /**
     * 连接成功后检查服务端钥匙状态
     */
    private void checkKeyStateAfterConnect() {
        LogUtils.i(this, "enter check key sate after connect success");
        Context context = InitBusiness.getContext();
        if (context == null) {
            context = AppStateCache.getInstance().getAppContext();
        }
        if (!NetTool.isNetOK(context)) {
            LogUtils.d(this, "网络不通，当前不检查钥匙状态");
            return;
        }
        KeyStatusResponse response = DigitalKeyManager.queryKeyStatus(getVin());
        int errorCode = response.getErrorCode();
        if (errorCode == 2017 || errorCode == 2002 || errorCode == 2023) {
            disconnectInvalidKey(errorCode);
            return;
        }
        KeyStatusBean keyStatusBean = response.getKeyStatusBean();
        if (response.getKeyStatusBean() == null) {
            LogUtils.i(this, "server key status is null, do nothing");
            return;
        }
        int keyState = DigitalKeyManager.getKeyState(keyStatusBean);
        if (keyState != 0) {
            disconnectInvalidKey(keyState);
            return;
        }
        ensureVehicle();
        if (!DigitalKeyManager.isOwnerKey(vehicleProperty)) {
            LogUtils.i("VehicleConnector", "非车主钥匙使用次数重置");
            OfflineUsageCounter.create(getVin()).reset();
        }
        String vin = getVin();
        // The comparison ignores case; for example, a server id "AB12" matches a local "ab12".
        boolean sameKeyId = keyStatusBean.getKeyId()
                .equalsIgnoreCase(DKTAHelper.getInstance().getKeyIdByVin(vin));
        boolean needUpdate;
        ensureVehicle();
        // Policy 2 updates when the server flag is set or either KeyUpdateChecker check asks for
        // it. Other policies update when the server flag is set or the key ids differ.
        if (vehicleProperty.getVehicleSecureKeyPolicy() == 2) {
            if (keyStatusBean.needUpdate()) {
                needUpdate = true;
            } else {
                ensureVehicle();
                QuaririaVehicleProperty property = vehicleProperty;
                new KeyUpdateChecker();
                if (KeyUpdateChecker.needsUpdate(property)) {
                    needUpdate = true;
                } else {
                    ensureVehicle();
                    needUpdate = new KeyUpdateChecker().needsUpdateForVin(vehicleProperty.getVin());
                }
            }
        } else {
            needUpdate = keyStatusBean.needUpdate() || !sameKeyId;
        }
        if (needUpdate) {
            LogUtils.i(this, "need update local key");
            ensureVehicle();
            // The update runs in the background of a live connection; KeyUpdateCallback only logs
            // the result.
            DigitalKeyManager.updateKey(vehicleProperty, keyStatusBean, new KeyUpdateCallback());
        }
    }

    /**
     * Throws any Throwable without declaring it, because T is inferred as an unchecked type at the
     * call site. The RuntimeException return type lets doConnect write throw rethrow(t); the
     * method itself never returns.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * 在主线程通知连接失败
     */
    private class ConnectFailTask implements Runnable {
        private final QuaririaException exception;

        ConnectFailTask(QuaririaException exception) {
            this.exception = exception;
        }

        @Override
        public void run() {
            connecting = false;
            connected = false;
            if (null != connectCallback
                    && ((VehicleActivator) ActivateComponent.getInstance().get(getVin())).isActivating()) {
                connectCallback.onError(exception);
                return;
            }
            ConnectGlobalDelegate.getInstance().getListener().onConnectFail(getVin(), exception);
        }
    }

    /**
     * 联网查询并下载钥匙，成功后开始蓝牙连接
     */
    private class OnlineKeyDownloadTask implements Runnable {
        @Override
        public void run() {
            KeyStatusResponse response = DigitalKeyManager.queryKeyStatus(getVin());
            KeyStatusBean keyStatusBean = response.getKeyStatusBean();
            if (keyStatusBean == null) {
                onServerKeyInvalid(response.getErrorCode());
                return;
            }
            int keyState = DigitalKeyManager.getKeyState(keyStatusBean);
            if (keyState != 0) {
                onServerKeyInvalid(keyState);
                return;
            }
            DigitalKeyManager.updateKey(getVehicleProperty(), keyStatusBean, new QuaririaCallback() {
                @Override
                public void onSuccess() {
                    startBleConnect(getVehicleProperty());
                }

                @Override
                public void onError(QuaririaException e) {
                    onServerKeyInvalid(e.getErrorCode());
                }
            });
        }
    }

    /**
     * Moves the post-connect server check off the BLE callback thread.
     */
    private class KeyStateCheckTask implements Runnable {
        @Override
        public void run() {
            checkKeyStateAfterConnect();
        }
    }

    /**
     * Carries a message to the main thread; it holds the array reference it was given.
     */
    private static class VehicleMessageTask implements Runnable {
        private final byte[] message;
        private final String vin;

        VehicleMessageTask(byte[] message, String vin) {
            this.message = message;
            this.vin = vin;
        }

        @Override
        public void run() {
            ConnectGlobalDelegate.getInstance().getListener().onVehicleMessage(vin, message);
        }
    }

    /**
     * Carries status bytes to the main thread for onVehicleStatus; ByteArrayCache keeps its own
     * entry for the same data.
     */
    private static class VehicleStatusTask implements Runnable {
        private final byte[] data;
        private final String vin;

        VehicleStatusTask(byte[] data, String vin) {
            this.data = data;
            this.vin = vin;
        }

        @Override
        public void run() {
            ConnectGlobalDelegate.getInstance().getListener().onVehicleStatus(vin, data);
        }
    }

    /**
     * Only logs the update result; a failed update does not disconnect or change the connection
     * state.
     */
    private static class KeyUpdateCallback implements QuaririaCallback {
        @Override
        public void onSuccess() {
            LogUtils.i("VehicleConnector", "update local key success");
        }

        @Override
        public void onError(QuaririaException e) {
            LogUtils.i("VehicleConnector", "update local key failed: " + e);
        }
    }

}
