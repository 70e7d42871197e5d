/*
 * Drives one vehicle's Bluetooth connection from a connect request through to an authenticated,
 * personalized and calibrated link, then handles disconnects and reconnects. The three entry
 * points (connectWithCallback, connectVehicle, autoConnectVehicle) set the per-VIN flag and call
 * doConnect, which runs a reflectively loaded initializer and then either starts the BLE scan at
 * once or first checks the local key and, if needed, the server key. After the link comes up,
 * pairListener starts a chain of callbacks: optional handshake, debug-log setup, authentication
 * with optional RTC calibration, advertising, personalization, calibration and finally
 * onConnectSuccess. Failures go through onConnectFail and link losses through onDisconnected,
 * which may call autoConnectVehicle again. The connected, connecting, gattActive and
 * pendingBleDisconnect flags and vehicleProperty are shared by all these steps.
 */
package com.quariria.key.business;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import androidx.annotation.NonNull;

import com.guard.runtime.loader.ClassResolver;
import com.quariria.ares.AnalyticsOps;
import com.quariria.ares.AnalyticsValue;
import com.quariria.key.alive.ReconnectRules;
import com.quariria.key.ble.BleConnectWatcher;
import com.quariria.key.ble.BleConnector;
import com.quariria.key.ble.BleDeviceRegistry;
import com.quariria.key.ble.advertise.AdvertiseListener;
import com.quariria.key.ble.advertise.Advertiser;
import com.quariria.key.ble.receive.BleDataSender;
import com.quariria.key.business.activate.ActivateCallback;
import com.quariria.key.business.activate.ActivateComponentHolder;
import com.quariria.key.business.activate.ActivateComponentImpl;
import com.quariria.key.business.auth.Authenticator;
import com.quariria.key.business.auth.AuthenticatorRegistry;
import com.quariria.key.business.bean.QuaririaBleDevice;
import com.quariria.key.business.bean.QuaririaVehicleProperty;
import com.quariria.key.business.calibrate.VehicleCalibrator;
import com.quariria.key.business.connect.BusinessLog;
import com.quariria.key.business.connect.BusinessRegistryE;
import com.quariria.key.business.connect.ConnectResultNotifier;
import com.quariria.key.business.connect.FSMReconnectRules;
import com.quariria.key.business.connect.KeyUsageCounter;
import com.quariria.key.business.connect.VehicleDataMonitor;
import com.quariria.key.business.device.holder.DeviceManagerHolder;
import com.quariria.key.business.exchange.ExchangeInfoBusiness;
import com.quariria.key.business.exchange.model.ExchangeResult;
import com.quariria.key.business.key.KeyChecker;
import com.quariria.key.business.key.KeyValidator;
import com.quariria.key.business.personal.KeyCache;
import com.quariria.key.business.rtc.RtcManager;
import com.quariria.key.cache.AccountCache;
import com.quariria.key.cache.CacheContextProvider;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.compat.stone.business.core.check.PrecheckBuilder;
import com.quariria.key.compat.stone.business.connect.listener.PairPeripheralListener;
import com.quariria.key.components.dependence.analytics.info.KeyStatus;
import com.quariria.key.components.dependence.analytics.AnalyticsReporter;
import com.quariria.key.components.dependence.ble.scan.device.BleDevice;
import com.quariria.key.components.implementation.constant.ErrorCodes;
import com.quariria.key.components.implementation.http.response.bean.KeyStatusBean;
import com.quariria.key.components.implementation.http.response.bean.KeyStatusResponse;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.ConfigJsonManager;
import com.quariria.key.config.QuaririaSdkConfig;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.core.AppContext;
import com.quariria.key.core.CalibrationNotifier;
import com.quariria.key.debug.QuaririaDebug;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.keystore.KeyManager;
import com.quariria.key.keystore.init.KeyInitializer;
import com.quariria.key.multi.MultiConnectManger;
import com.quariria.key.multi.SendRandomDataListener;
import com.quariria.key.park.internal.ble.ParkingBleManager;
import com.quariria.key.sender.BleDataSenderRegistry;
import com.quariria.key.status.BleStatusStore;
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
 * Implements the authenticator callback, so passing this to authenticate routes RTC calibration,
 * advertising and errors back into this class through calibrateRtc, startAdvertise and
 * onConnectError.
 */
public class VehicleConnector implements Authenticator.CheckRequiredExceptionCallback {

    /**
     * Set true only in onConnectSuccess; onConnectFail, onDisconnected and forceDisconnect clear
     * it.
     */
    private boolean connected = false;
    /**
     * Set by doConnect; connectVehicle and autoConnectVehicle refuse to start while it is true,
     * and getConnectState reports it as 3001.
     */
    private boolean connecting = false;
    /**
     * Per-VIN mode flag: connectWithCallback stores true, while connectVehicle and
     * autoConnectVehicle store false. doConnect reads it to skip the local and server key checks,
     * pairListener reads it to skip the post-connect key check, and the calibrator receives it.
     */
    private ConcurrentHashMap<String, Boolean> vinConnectState = new ConcurrentHashMap<>();

    /**
     * Activation callback; it is used instead of the general listeners only while the VIN's
     * ActivateComponentImpl reports isActivating.
     */
    private ActivateCallback connectCallback;
    /**
     * Stamped at the start of doConnect; onConnectSuccess subtracts it to log the connect
     * duration, e.g. start 1000 and success 4500 give 3500 ms.
     */
    private long connectStartTime;
    /**
     * True only for attempts started by autoConnectVehicle; both explicit connect methods reset it
     * to false.
     */
    private AtomicBoolean autoConnecting = new AtomicBoolean(false);

    /**
     * 车辆属性
     */
    QuaririaVehicleProperty vehicleProperty;

    public final ActivateCallback getConnectCallback() {
        return connectCallback;
    }

    public final boolean isConnected() {
        return connected;
    }

    /**
     * Reports the auto-connect flag, not the connecting field that getConnectState and the connect
     * guards use.
     */
    public final boolean isConnecting() {
        return autoConnecting.get();
    }

    /**
     * An empty VIN or a VIN never stored in the map yields false, so an unknown VIN takes the path
     * with local and server key checks.
     */
    private boolean isVinConnected(String vin) {
        if (TextUtils.isEmpty(vin)) {
            return false;
        }

        if (vinConnectState.get(vin) == null) {
            return false;
        }

        return vinConnectState.get(vin);
    }


    /**
     * Creates an empty property when none is set, so callers get "" instead of null when no VIN is
     * known; the rest of the class treats the result as the current VIN.
     */
    final String getVin2() {
        if (vehicleProperty == null) vehicleProperty = new QuaririaVehicleProperty();
        return null != vehicleProperty && vehicleProperty.getVin() != null ? vehicleProperty.getVin() : "";
    }

    public final QuaririaVehicleProperty getVehicleProperty() {
        if (vehicleProperty == null) vehicleProperty = new QuaririaVehicleProperty();
        return vehicleProperty;
    }

    /**
     * Exposes the advertiser that startAdvertise uses for this connection.
     */
    public final Advertiser getConnector() {
        return connector;
    }

    /**
     * Set by disconnectVehicle while a connect is still running; pairListener.onConnected consumes
     * it by dropping the fresh link, and connectVehicle refuses to start with 3001 while it is
     * set.
     */
    private volatile boolean pendingBleDisconnect = false;
    /**
     * True marks the next GATT disconnect as started by the app, so pairListener.onStep skips
     * onDisconnected; doConnect and a BLE connect failure clear it.
     */
    private volatile boolean gattActive = false;
    Advertiser connector = new Advertiser();

    private synchronized void setGattActive(boolean active) {
        this.gattActive = active;
    }

    private synchronized void setPendingBleDisconnect(boolean pending) {
        this.pendingBleDisconnect = pending;
    }

    /**
     * 显示传入的激活流程回调，执行设置即连接属性
     *
     * @param property 车辆属性
     * @param callback 激活流程回调
     * @return 启动是否成功
     */
    public final int connectWithCallback(QuaririaVehicleProperty property, ActivateCallback callback) {
        // Skips the initialization, name-prefix, precheck and connecting checks that
        // connectVehicle runs. Storing true for the VIN makes doConnect go straight to the
        // key-usable check and BLE scan. The return value is doConnect's, which is 0 whenever it
        // returns at all.
        this.connectCallback = callback;
        String targetVin = property.getVin();
        if (!TextUtils.isEmpty(targetVin)) {
            vinConnectState.put(targetVin, true);
        }
        autoConnecting.set(false);
        // Turns retries off for this VIN during an explicit attempt; onConnectSuccess turns them
        // back on, and onDisconnected asks consumeRetry before reconnecting.
        ReconnectRules.getInstance().setRetryPolicy(property.getVin(), false);
        // Loads the model configuration before any connect step reads it.
        ConfigJsonManager.updateConfig(property.getVehicleModel());
        KeyStatus.setVehicleInfo(property.getVin(), property.getVehicleModel());
        this.vehicleProperty = property;
        return doConnect(property);
    }

    /**
     * 连接车辆
     *
     * @param property 车辆属性
     * @return 是否成功 0成功 1失败
     */
    public final int connectVehicle(QuaririaVehicleProperty property) {
        LogUtils.i(this, "enter connect vehicle");
        // The checks run in a fixed order: missing VIN gives 3000, a pending disconnect 3001, no
        // initialization 1010, an attempt already running a silent 1, missing name prefix 6301,
        // name type 0 gives 6302, then the precheck. Every failure except the silent one goes
        // through onConnectFail, which posts notifyConnectFail.
        if (property == null || TextUtils.isEmpty(property.getVin())) {
            onConnectFail(new QuaririaException(3000), false);
            return 1;
        }
        ConfigJsonManager.updateConfig(property.getVehicleModel());
        KeyStatus.setVehicleInfo(property.getVin(), property.getVehicleModel());

        // The property is stored before the remaining checks, so failures from those checks are
        // reported against this vehicle through getVehicleProperty.
        this.vehicleProperty = property;

        if (pendingBleDisconnect) {
            onConnectFail(new QuaririaException(3001), false);
            return 1;
        }


        if (!InitBusiness.isInitialized()) {
            onConnectFail(new QuaririaException(1010), false);
            return 1;
        }

        autoConnecting.set(false);
        ReconnectRules.getInstance().setRetryPolicy(property.getVin(), false);

        // Returns 1 without notifying any listener, unlike the other failure cases.
        if (connecting) {
            LogUtils.i(this, "now is connecting");
            return 1;
        }

        int errorCode = 0;
        if (TextUtils.isEmpty(SDKConfigManager.getBlePeripheralPrefix())) {
            LogUtils.e("VehicleConnector", "未设置车辆蓝牙设备名称前缀");
            errorCode = 6301;
        } else if (SDKConfigManager.getBleNameType() == 0) {
            LogUtils.e("VehicleConnector", "未设置蓝牙设备名称的类型");
            errorCode = 6302;
        }

        if (errorCode != 0) {
            onConnectFail(new QuaririaException(errorCode), false);
            return 1;
        }

        // Checks that BLE is supported, that it is on, and that permissions are granted; a
        // non-null exception describes the first problem found.
        QuaririaException exception = new PrecheckBuilder().withBle().withBleOn().withPermission().check(InitBusiness.getContext());
        if (null != exception) {
            onConnectFail(exception, false);
            return 1;
        }

        // A fresh connect id is generated only here; onDisconnected includes it in its analytics
        // event.
        AnalyticsReporter.getInstance().generateConnectId();

        String targetVin = property.getVin();
        if (!TextUtils.isEmpty(targetVin)) {
            // False sends doConnect through connectOffline, so the local key and possibly the
            // server key are checked before scanning.
            vinConnectState.put(targetVin, false);
        }
        // Returns 0 once the attempt has started; the outcome arrives later through the listeners.
        doConnect(property);
        return 0;
    }


    /**
     * 自动连接车辆
     *
     * @param property 自动连接车辆属性
     */
    public final void autoConnectVehicle(@NonNull QuaririaVehicleProperty property) {
        // Called from onDisconnected when a retry is granted. It runs no prechecks and does
        // nothing while another attempt is connecting.
        DLog.d("VehicleConnector", "autoConnectVehicle : " + DKString.captchaString(property.getVin()));

        if (connecting) {
            return;
        }

        autoConnecting.set(true);
        this.vehicleProperty = property;
        String targetVin = property.getVin();
        if (!TextUtils.isEmpty(targetVin)) {
            vinConnectState.put(targetVin, false);
        }
        doConnect(property);
    }

    /**
     * Every step runs inside one try block, and any Throwable, including checked ones from
     * reflection, is rethrown unchecked through sneakyThrow.
     */
    private int doConnect(QuaririaVehicleProperty property) {
        try {
            connectStartTime = System.currentTimeMillis();
            LogUtils.d("VehicleConnector", "开始连接车辆: ", property.getDescription());
            // A second connect on an already connected link reports success again instead of
            // reconnecting.
            if (connected) {
                LogUtils.e("VehicleConnector", "车辆已经连接，又调用连接");
                onConnectSuccess();
                return 0;
            }

            // Clears the flag so that a GATT drop during this new attempt is handled as
            // unexpected.
            setGattActive(false);

            connecting = true;
            String vin = property.getVin();
            String bleMac = property.getBleId();
            // Analytics records the BLE id, or the VIN when no BLE id is given.
            AnalyticsOps.addSdkExtParam("ble_mac", TextUtils.isEmpty(bleMac) ? vin : bleMac);

            VehicleAliveNotifier.sendConnectStart(InitBusiness.getContext(), vin);
            KeyStatus.onConnectStart(vin);

            // Persists the VIN as the current vehicle number.
            SPHelper.getIns(InitBusiness.getContext()).setVinNO(vin);

            ((Authenticator) AuthenticatorRegistry.getInstance().get(vin)).reset();

            // 通过反射创建对象并调用其方法
            Object target;
            // Resolves a class through ClassResolver and creates it with its no-argument
            // constructor; the arguments are computed at runtime.
            try {
                long elapsedRealtime = SystemClock.elapsedRealtime();
                target = ((Class) ClassResolver.resolve(28
                        - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1),
                        1097 + TextUtils.indexOf("", "", 0, 0), (char) (ViewConfiguration.getEdgeSlop() >> 16)))
                        .getDeclaredConstructor(null).newInstance(null);
            } catch (Throwable e) {
                // Reflection failures wrap the real error, so the cause is rethrown when there is
                // one and the wrapper only when there is no cause.
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // Falls back to the cached context when InitBusiness has none.
            Context context = InitBusiness.getContext();
            if (context == null) {
                CacheContextProvider.getInstance();
                context = CacheContextProvider.getContext();
            }
            // The array order matches the (Context, InitCallback) signature looked up below: the
            // context first and a null callback second.
            try {
                Object[] args = new Object[2];
                args[1] = null;
                args[0] = context;
                ((Class) ClassResolver.resolve(27 + ExpandableListView.getPackedPositionType(0L),
                        1097 - TextUtils.indexOf("", ""), (char) (ViewConfiguration.getKeyRepeatTimeout() >> 16)))
                        .getMethod("O00000oO", Context.class, KeyInitializer.InitCallback.class).invoke(target, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }

            // Activation mode only checks that the key is usable; when it is not, the attempt
            // fails with 2017 and no scan starts.
            if (isVinConnected(vin)) {
                if (KeyChecker.isKeyUsable(property)) {
                    initBleAndConnect(property);
                } else {
                    setPendingBleDisconnect(false);
                    onConnectFail(QuaririaException.get(2017, "激活钥匙不存在"), false);
                }
                return 0;
            }
            // All other modes validate the key before scanning.
            LogUtils.i(this, "connect vehicle by offline");
            connectOffline();
            return 0;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * 离线请求，连接车辆
     */
    private void connectOffline() {
        //本地离线连接
        int checkResult = KeyChecker.checkLocalKey(vehicleProperty);
        // A local check result of 0 scans at once. A result of 1 deletes the local key, passing
        // true for secure-key policy 2, before the online check. Any other result goes online
        // directly.
        if (checkResult == 0) {
            initBleAndConnect(getVehicleProperty());
        } else if (checkResult == 1) {//delete local key and execute online check
            KeyManager.getInstance().deleteKey(getVin2(), vehicleProperty != null && vehicleProperty.getVehicleSecureKeyPolicy() == 2);
            checkOnlineAndDownloadKey();
        } else {
            checkOnlineAndDownloadKey();
        }
    }

    private void checkOnlineAndDownloadKey() {
        LogUtils.i(this, "local key can not use, now execute online check and download key");
        // Without a network the attempt fails with 4000 and retries for the VIN are switched off.
        if (!NetTool.isNetOK(AppContext.getContext())) {
            ReconnectRules.getInstance().setRetryPolicy(getVin2(), false);
            setPendingBleDisconnect(false);
            onConnectFail(QuaririaException.get(4000), false);
            return;
        }

        // The server query runs on a new thread; onConnectFail posts its notification to the main
        // handler, so listeners are still called on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                KeyStatusResponse response = KeyChecker.queryKeyStatus(getVin2());
                KeyStatusBean keyStatusBean = response.getKeyStatusBean();
                // A missing status bean means the query failed, so the response's own error code
                // is reported.
                if (keyStatusBean == null) {
                    onServerKeyInvalid(response.getErrorCode());
                    return;
                }
                // A non-zero key state is itself used as the failure code.
                int keyState = KeyChecker.getKeyState(keyStatusBean);
                if (keyState != 0) {
                    onServerKeyInvalid(keyState);
                    return;
                }
                // The local key is refreshed from the server status, and the scan starts only
                // after the update succeeds.
                KeyChecker.updateKey(getVehicleProperty(), keyStatusBean, new QuaririaCallback() {
                    @Override
                    public void onSuccess() {
                        initBleAndConnect(getVehicleProperty());
                    }

                    @Override
                    public void onError(QuaririaException e) {
                        onServerKeyInvalid(e.getErrorCode());
                    }
                });
            }
        }).start();
    }

    /**
     * Reports the failure without tearing down GATT, because no link exists yet on the paths that
     * call it directly; it also switches retries off and clears any pending disconnect.
     */
    private void onServerKeyInvalid(int errorCode) {
        LogUtils.i(this, "server key invalid, cancel auto connect");
        ReconnectRules.getInstance().setRetryPolicy(getVin2(), false);
        setPendingBleDisconnect(false);
        onConnectFail(new QuaririaException(errorCode), false);
    }

    /**
     * Resolves the scan id, initializes the connector, resets the data sender, installs
     * pairListener and starts the scan. The listener is set before startScan, so scan and connect
     * events are delivered to pairListener.
     */
    private void initBleAndConnect(QuaririaVehicleProperty property) {
        String vin = property.getVin();
        String bleMac = resolveBleId(property.getBleId(), vin);

        BleConnector bleConnector = (BleConnector) BleDeviceRegistry.getInstance().get(vin);
        CacheContextProvider.getInstance();
        bleConnector.init(CacheContextProvider.getContext());
        ((BleDataSender) BleDataSenderRegistry.getInstance().get(vin)).resetForDevice(vin);

        ((BleConnector) BleDeviceRegistry.getInstance().get(vin)).setCallback(this.pairListener);

        ((BleConnector) BleDeviceRegistry.getInstance().get(vin)).startScan(bleMac, vin);

        BleConnectWatcher.getInstance().start();
    }

    /**
     * Used after the link is up: the local key is deleted and the vehicle disconnected before the
     * failure is reported with the server's status code.
     */
    private void handleInvalidKey(int keyStatus) {
        LogUtils.i(this, "server key is invalid, now disconnect, the key state is " + keyStatus);
        KeyManager.getInstance().deleteKey(getVin2(), vehicleProperty != null && vehicleProperty.getVehicleSecureKeyPolicy() == 2);
        disconnectVehicle(getVin2());
        onServerKeyInvalid(keyStatus);
    }

    /**
     * Connecting is checked before connected. For example, with current VIN "A" and connecting
     * true, "A" gives 3001, and any other VIN gives 1.
     */
    public final int getConnectState(String vin) {
        if (TextUtils.isEmpty(vin)) return 1;
        if (vin.equals(getVin2()) && connecting) {
            return 3001;
        } else if (vin.equals(getVin2()) && connected) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * The data monitor always receives the bytes; listeners get them only when vehicle status is
     * enabled, and always on the main thread.
     */
    public final void onVehicleData(final String vin, final byte[] data) {
        VehicleDataMonitor.getInstance().onVehicleStandardStatusChanged(vin, data);
        if (SDKConfigManager.isEnableVehicleStatus()) {
            ((Handler) MainHandler.getInstance()).post(new Runnable() {
                @Override
                public void run() {
                    CalibrationNotifier.getInstance().getListener().onVehicleStatusChanged(vin, data);
                }
            });
        }
    }

    /**
     * Forwards raw vehicle data to the listener on the main thread with no config check.
     */
    public final void postVehicleData(final String vin, final byte[] data) {
        ((Handler) MainHandler.getInstance()).post(new Runnable() {
            @Override
            public void run() {
                CalibrationNotifier.getInstance().getListener().onReceiveVehicleData(vin, data);
            }
        });
    }

    final boolean isConnectedTo(String vin) {
        if (TextUtils.isEmpty(vin)) return false;
        if (vin.equals(getVin2()) && connected) {
            return true;
        }

        return false;
    }

    /**
     * gattActive is set first, so the GATT disconnect this call causes does not run onDisconnected
     * a second time through onStep. If the link is up or GATT is ready, the method notifies,
     * disconnects and calls onDisconnected(true), which switches retries off. While a connect is
     * still running, it only sets the pending flag for onConnected to act on. The method always
     * returns 0.
     */
    public final int disconnectVehicle(String vin) {

        LogUtils.d("VehicleConnector", "主动断开车辆", DKString.captchaString(vin));
        setGattActive(true);

        boolean isGattConnected = ((BleConnector) BleDeviceRegistry.getInstance().get(vin)).isGattReady();
        if (connected || isGattConnected) {

            VehicleAliveNotifier.sendManualDisconnect(InitBusiness.getContext(), vin);

            ((BleConnector) BleDeviceRegistry.getInstance().get(vin)).disconnect();

            onDisconnected(true, new QuaririaException(0));

        } else if (connecting) {
            LogUtils.e(this, "disconnect vehicle when ble gatt is connecting");
            setPendingBleDisconnect(true);
        } else {
            LogUtils.i(this, "app error disconnect");
        }

        return 0;

    }

    /**
     * Drops the link and clears both flags without notifying listeners or touching retry rules.
     */
    public final void forceDisconnect(final String vin) {
        setGattActive(true);
        ((BleConnector) BleDeviceRegistry.getInstance().get(vin)).disconnect();
        connected = false;
        connecting = false;
    }

    /**
     * Needs only BLE support. It disconnects a connected vehicle first, then revokes the key share
     * for the current user and VIN and sets the secure-key enabled state to 0.
     */
    public final void refreshKeyState() {

        QuaririaException exception = new PrecheckBuilder().withBle().check(InitBusiness.getContext());
        if (null != exception) {
            return;
        }

        if (connected) {
            disconnectVehicle(getVin2());
        }

        KeyShareRevokeHelper.revokeKey(InitBusiness.getContext(), AccountCache.getInstance().getUserId(), getVin2());
        SPHelper.getIns(InitBusiness.getContext()).setSecureKeyEnabledState(getVin2(), 0);
    }

    /**
     * When true, the GATT link is already up, so gattActive is set before syncDisconnect and
     * onStep will not also run onDisconnected. The flags are cleared at once, but listeners are
     * notified later on the main thread.
     */
    private void onConnectFail(final QuaririaException e, boolean isGattConnect) {
        LogUtils.i(this, "enter vehicle connect fail, gattConnect flag " + isGattConnect);
        if (isGattConnect) {
            setGattActive(true);
            ((BleConnector) BleDeviceRegistry.getInstance().get(getVin2())).syncDisconnect();
        }
        connecting = false;
        connected = false;

        ((Handler) MainHandler.getInstance()).post(new Runnable() {
            @Override
            public void run() {
                ConnectResultNotifier.notifyConnectFail(getVehicleProperty(), e);
            }
        });
    }

    /**
     * With vehicle debugging enabled, the debug level is sent together with debugCallback;
     * otherwise onReAuth is called directly. Both routes lead to startAuthentication.
     */
    private void updateDebugLog() {
        if (SDKConfigManager.isEnableVehicleDebug()) {
            QuaririaDebug.getInstance().updateQuaririaVehicleDebugLog(getVin2(), SDKConfigManager.getVehicleDebugLogLevel(), debugCallback);
        } else {
            QuaririaException exception = new QuaririaException();
            debugCallback.onReAuth();
        }
    }

    @Override
    public final void calibrateRtc(String vin) {
        String connectedVin = getVin2();
        new RtcManager().calibrate(vin, TextUtils.isEmpty(connectedVin) ? null
                : ((BleConnector) BleDeviceRegistry.getInstance().get(connectedVin)).getConnection(), rtcListener);
    }

    /**
     * rtc回调
     */
    private final RtcManager.RtcCallback rtcListener = new RtcManager.RtcCallback() {
        // After a successful RTC calibration, the time is stored under "<vin>_LastSetRtcTime",
        // which startAuthentication reads for its age check, and authentication then runs with
        // this class as callback. Unlike startAuthentication, this path does not reset the
        // authenticator first.
        @Override
        public void onSuccess(String vin, long rtc) {
            String vinNO = getVin2();
            if (!TextUtils.isEmpty(vinNO)) {
                SPHelper.getIns(InitBusiness.getContext()).setValue(vinNO + "_LastSetRtcTime", String.valueOf(System.currentTimeMillis()));
            }
            AnalyticsReporter.getInstance().markStepF();
            BusinessLog.logStep("开始检查钥匙有效期");
            BusinessLog.logStep("开始身份认证");
            Authenticator authenticator = (Authenticator) AuthenticatorRegistry.getInstance().get(vin);
            String connectedVin = getVin2();
            authenticator.authenticate(TextUtils.isEmpty(connectedVin) ? null
                    : ((BleConnector) BleDeviceRegistry.getInstance().get(connectedVin)).getConnection(),
                    vin, VehicleConnector.this);
        }

        // A calibration error tears down the GATT link through onConnectFail.
        @Override
        public void onError(QuaririaException e) {
            VehicleConnector.this.onConnectFail(e, true);
        }
    };

    /**
     * Authentication errors arrive with the link up, so GATT is torn down as well.
     */
    @Override
    public final void onConnectError(QuaririaException error) {
        onConnectFail(error, true);
    }

    /**
     * 开始广播
     */
    @Override
    public final void startAdvertise(String vin) {
        // A non-owner key used offline has one use taken from its counter, e.g. 3 remaining
        // becomes 2; checkKeyStateAfterConnect resets the counter once the server is reachable.
        if (!KeyChecker.isOwnerKey(getVehicleProperty())) {
            if (!NetTool.isNetOK(AppContext.getContext())) {
                KeyUsageCounter.of(getVin2()).decrease();
                LogUtils.i("VehicleConnector", "非车主PKI钥匙剩余可使用" + KeyUsageCounter.of(getVehicleProperty().getVin()).getRemaining());
            }
        }

        BusinessLog.logStep("start advertiser");
        DeviceManagerHolder.getInstance().get(vin);

        // Records the advertising start time under the VIN's key id.
        SPHelper.getIns(InitBusiness.getContext()).setValue(
                KeyManager.getInstance().getKeyId(vin), String.valueOf(System.currentTimeMillis()));
        final AdvertiseListener advertiseListener = this.advertiseListener;
        AnalyticsReporter.getInstance().markStepI();
        // In multi-peripheral mode, advertising starts only after the random-data check succeeds;
        // a check failure ends the attempt and tears down the link.
        if (SDKConfigManager.isMultiPeripheralMultiConnect()) {
            MultiConnectManger.getInstance().get(getVin2()).verifyRandomData(getVin2(),
                    new SendRandomDataListener() {
                        @Override
                        public void onSendResult(QuaririaException exception) {
                            if (null == exception) {
                                connector.advertise(getVin2(), advertiseListener);
                            } else {
                                onConnectFail(exception, true);
                            }
                        }
                    });
        } else {
            connector.advertise(getVin2(), advertiseListener);
        }
    }

    /**
     * 广播结果回调
     */
    private final AdvertiseListener advertiseListener = new AdvertiseListener() {
        /**
         * 广播回调
         *
         * @param ok    状态
         * @param error 错误信息
         */
        @Override
        public void onAdvertiseResult(boolean ok, QuaririaException error) {
            // The error code is read only when ok is false; on success an empty string is
            // reported.
            AnalyticsReporter.getInstance().reportProcess("001014010",
                    new AnalyticsValue().put("vehicle_id", getVin2()).put("state", ok ? "1" : "0")
                            .put("error_code", ok ? "" : String.valueOf(error.getErrorCode()))
                            .put("time", AnalyticsReporter.getInstance().elapsedSinceStepG()));

            LogUtils.i("VehicleConnector", ok ? "advertise start success" : "advertise start failed");
            // Personalization runs whether advertising started or not, so an advertise failure
            // does not end the attempt by itself.
            KeyCache.getInstance().personalize(getVin2(), activateCallback);
        }
    };

    /**
     * 个性化设置回调
     */
    private final QuaririaCallback activateCallback = new QuaririaCallback() {
        // After personalization succeeds, state 1 is reported and calibration runs;
        // calibrateCallback then completes or fails the connection.
        @Override
        public void onSuccess() {
            LogUtils.d("VehicleConnector", "个性化设置成功");

            BusinessLog.logStep("开始上传登录信息");

            reportPersonalSetting(1, 0);

            new VehicleCalibrator().calibrate(getVehicleProperty(), isVinConnected(getVehicleProperty().getVin()), VehicleConnector.this.calibrateCallback);
        }

        @Override
        public void onError(QuaririaException e) {
            LogUtils.d("VehicleConnector", "个性化设置失败:" + e.toString());

            reportPersonalSetting(0, e.getErrorCode());

            // Only 5110 ends the attempt here; other personalization errors are reported and the
            // flow still goes on to calibration.
            if (e.getErrorCode() == 5110) {
                VehicleConnector.this.onConnectFail(e, true);
                return;
            }

            // GWM 特殊处理：个性化报错48时断开连接
            if ("GAC".equals("GWM") && e.getErrorCode() == 48) {
                VehicleConnector.this.onDisconnected(false, new QuaririaException(4016));
                return;
            }

            new VehicleCalibrator().calibrate(getVehicleProperty(), isVinConnected(getVehicleProperty().getVin()), VehicleConnector.this.calibrateCallback);
        }
    };

    /**
     * Last link in the chain: calibration success marks the vehicle connected, and a failure tears
     * down the link.
     */
    private final QuaririaCallback calibrateCallback = new QuaririaCallback() {
        @Override
        public void onSuccess() {
            VehicleConnector.this.onConnectSuccess();
        }

        @Override
        public void onError(QuaririaException quaririaException) {
            VehicleConnector.this.onConnectFail(quaririaException, true);
        }
    };

    /**
     * A successful exchange moves on to debug-log setup and then authentication, and a failed one
     * ends the attempt. The result is reported to analytics in both cases.
     */
    private final ExchangeInfoBusiness.ExchangeCallback handshakeCallback = new ExchangeInfoBusiness.ExchangeCallback() {
        @Override
        public void onResult(@NonNull ExchangeResult exchangeResult) {
            AnalyticsReporter.getInstance().elapsedSinceStepA();
            if (exchangeResult.isSuccess()) {
                DeviceManagerHolder.getInstance().get(VehicleConnector.this.getVin2());
                BusinessLog.logStep("开始设置车端日志开关");
                VehicleConnector.this.updateDebugLog();
            } else {
                VehicleConnector.this.onConnectFail(exchangeResult.getException(), true);
            }
            reportHandshake(exchangeResult.isSuccess(), exchangeResult.getException());
        }
    };

    /**
     * Entry from the debug step into authentication.
     */
    private final QuaririaDebug.DebugCallback debugCallback = new QuaririaDebug.DebugCallback() {
        @Override
        public void onReAuth() {
            LogUtils.i(this, "重认证模式，执行标准的认证流程");
            startAuthentication();
        }
    };

    /**
     * Clears both flags and reports the disconnect. During activation the activation callback gets
     * 4009 and nothing else runs. Otherwise listeners are told, and retry handling depends on
     * actually: true switches retries off, false syncs the FSM rules. A reconnect happens only
     * when actually is false, BleTool.isBleNotEnable returns false and consumeRetry grants a
     * retry.
     */
    private void onDisconnected(boolean actually, QuaririaException error) {
        connecting = false;
        connected = false;
        final String vin = getVin2();
        AnalyticsReporter.getInstance().reportEvent("001008002",
                new AnalyticsValue().put("vehicle_id", vin).put("state", "1")
                        .put("error_code", ErrorCodes.SUCCESS)
                        .put("msg", "车辆断开连接成功")
                        .put("connect_id", AnalyticsReporter.getInstance().getConnectId()));

        // Reads connectCallback from the instance that BusinessRegistryE holds for this VIN, not
        // from this object's field.
        if (null != ((VehicleConnector) BusinessRegistryE.getInstance().get(vin)).connectCallback && ((ActivateComponentImpl) ActivateComponentHolder.getInstance().get(vin)).isActivating()) {
            ((VehicleConnector) BusinessRegistryE.getInstance().get(vin)).connectCallback.onError(new QuaririaException(4009));
        } else {
            CalibrationNotifier.getInstance().getListener().onDisconnect(vin);
            CalibrationNotifier.getInstance().getListener().onDisconnect(vin, error);

            BusinessRegistryE.getInstance().onConnectionChanged();

            ParkingBleManager.getInstance().onVehicleDisconnect(getVin2());
            if (actually) {
                ReconnectRules.getInstance().setRetryPolicy(vin, false);
            } else {
                new FSMReconnectRules().syncFsmReconnect(vin);
            }

            // A zero-length byte array pushes an empty status to the data monitor.
            VehicleDataMonitor.getInstance().onVehicleStandardStatusChanged(vin, new byte[0]);
            BleStatusStore.setBleStatus(InitBusiness.getContext(), 0);
            boolean bleAvailable = BleTool.isBleNotEnable(InitBusiness.getContext());
            if (actually || bleAvailable) {
                DLog.d("VehicleConnector", "主动断开连接，不进行重连：" + actually + " " + bleAvailable);
            } else {
                if (ReconnectRules.getInstance().consumeRetry(vin)) {
                    autoConnectVehicle(getVehicleProperty());
                } else {
                    DLog.d("VehicleConnector", "ReconnectRules判定不满足重连条件");
                }
            }
        }
    }

    /**
     * During activation, only the activation callback is called. Otherwise listeners are told,
     * retries are switched back on for the VIN, the BLE status is stored as 1 with the VIN, and
     * the time since connectStartTime is logged with the key type.
     */
    final void onConnectSuccess() {

        LogUtils.e(this, "enter vehicle connect success");

        AnalyticsReporter.getInstance().logConnectTime(getVin2());

        connected = true;
        connecting = false;
        if (null != connectCallback && ((ActivateComponentImpl) ActivateComponentHolder.getInstance().get(getVin2())).isActivating()) {
            connectCallback.onSuccess();
        } else {
            CalibrationNotifier.getInstance().getListener().onConnected(getVin2());

            ReconnectRules.getInstance().setRetryPolicy(getVin2(), true);
            VehicleAliveNotifier.sendConnectSuccess(InitBusiness.getContext(), getVin2());
            BleStatusStore.setBleStatus(InitBusiness.getContext(), 1);
            BleStatusStore.setConnectedVin(InitBusiness.getContext(), getVin2());
            BusinessRegistryE.getInstance().onConnectionChanged();
            final long time = System.currentTimeMillis() - connectStartTime;

            final String keyType = KeyManager.getInstance().getKeyType(getVehicleProperty());

            AresLog.logConnectSuccess(getVin2(), keyType, time);
        }

    }

    /**
     * 确定用于扫描的蓝牙标识
     */
    private String resolveBleId(String bleMac, String vin) {
        // Fills an empty BLE id only when the BLE name type is 2. Policy other than 2 takes the
        // MAC stored by KeyManager; policy 2 takes the value saved under
        // "KEY_LOCAL_MAC_ADDRESS_PRE" plus the VIN. For example, policy 1, type 2 and an empty id
        // give KeyManager's MAC, while type 1 leaves the id empty for startScan.
        final boolean requiresMacResolve = TextUtils.isEmpty(bleMac)
                && ((VehicleConnector) BusinessRegistryE.getInstance().get(vin))
                .getVehicleProperty().getVehicleSecureKeyPolicy() != 2;
        if (requiresMacResolve) {
            final boolean miniPkiRequest =
                    SDKConfigManager.getBleNameType() == 2;
            if (miniPkiRequest) {
                bleMac = KeyManager.getInstance().getBleMac(vin);
            }
        }

        // The first block fills the id only for policies other than 2 and this block only for
        // policy 2, so at most one of them changes it.
        final boolean secureKeyEnabled = TextUtils.isEmpty(bleMac)
                && ((VehicleConnector) BusinessRegistryE.getInstance().get(vin))
                .getVehicleProperty().getVehicleSecureKeyPolicy() == 2;
        if (secureKeyEnabled) {
            final boolean restoredMac =
                    SDKConfigManager.getBleNameType() == 2;
            if (restoredMac) {
                bleMac = SPHelper.getIns(InitBusiness.getContext())
                        .getValue("KEY_LOCAL_MAC_ADDRESS_PRE".concat(vin));
            }
        }

        // The resolved id, empty or not, is written back so later reads of the property see the id
        // used for scanning.
        if (null != vehicleProperty) {
            vehicleProperty.setBleId(bleMac);
        }
        return bleMac;
    }

    /**
     * 返回app与车端连接状态监听的回调
     */
    private final PairPeripheralListener pairListener = new PairPeripheralListener() {

        @Override
        public void onPairCode(String vin, String pairCode) {
            CalibrationNotifier.getInstance().getListener().onPairCode(vin, pairCode);
            CalibrationNotifier.getInstance().getListener().onReceivePairCode(vin, pairCode);
        }

        @Override
        public void onPairCompleted(String vin) {
            CalibrationNotifier.getInstance().getListener().onPairCompleted();
            CalibrationNotifier.getInstance().getListener().onPairCompleted(vin);
        }

        /**
         * 蓝牙连接成功
         */
        @Override
        public void onConnected(BleDevice device, String vin) {

            // If a disconnect was requested while connecting, the new link is dropped at once and
            // reported as an app-initiated disconnect. Otherwise the handshake, or debug setup
            // when the handshake is disabled, starts. For non-activation modes, a server key check
            // also runs on a worker thread alongside it.
            LogUtils.e(VehicleConnector.this, "enter ble connect success");
            if (pendingBleDisconnect) {
                LogUtils.e(VehicleConnector.this, "ble connect success, but pending disconnect flag is true, now execute ble disconnect");

                setPendingBleDisconnect(false);
                ((BleConnector) BleDeviceRegistry.getInstance().get(vin)).disconnect();

                onDisconnected(true, new QuaririaException(0));

            } else {
                if (QuaririaSdkConfig.isEnableHandshakeProtocol()) {
                    BusinessLog.logStep("开始信息交换");
                    new ExchangeInfoBusiness().startExchange(vin, device, handshakeCallback);
                } else {
                    updateDebugLog();
                }
                if (!isVinConnected(getVin2())) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            checkKeyStateAfterConnect();
                        }
                    }).start();

                }
            }
        }

        /**
         * 蓝牙连接失败
         *
         * @param errorCode    错误码
         */
        @Override
        public void onStateChanged(int errorCode) {
            // A BLE connect failure happens before any link exists, so both flags are cleared and
            // no GATT teardown is requested.
            LogUtils.d("VehicleConnector", "onBleConnectFail(),errorCode:" + errorCode);
            setGattActive(false);
            setPendingBleDisconnect(false);
            onConnectFail(new QuaririaException(errorCode), false);
        }

        /**
         * Gatt断开
         *
         * @param vin        车辆唯一标志
         * @param gattStatus Gatt状态
         */
        @Override
        public void onStep(String vin, int gattStatus) {
            // An unexpected drop (gattActive false) goes through onDisconnected(false), which may
            // reconnect. In every case the connect watcher is stopped and the VIN's activation
            // component is released.
            LogUtils.e("VehicleConnector", "enter gatt disconnect, isActive:" +
                    gattActive + ", gattStatus:" + gattStatus);
            setPendingBleDisconnect(false);
            if (!gattActive) {
                // 非主动断开时处理断开流程
                onDisconnected(false, new QuaririaException(0));
            }

            BleConnectWatcher.getInstance().stop();

            if (((ActivateComponentImpl) ActivateComponentHolder.getInstance().get(vin)) != null) {
                LogUtils.i("VehicleConnector", "onGattDisconnect connectListener VehicleActivateManager release");
                ((ActivateComponentImpl) ActivateComponentHolder.getInstance().get(vin)).release();
            }

        }

        /**
         * 读取到蓝牙设备
         *
         * @param device 蓝牙设备信息
         */
        @Override
        public void onDeviceFound(QuaririaBleDevice device) {
            // Both listener overloads receive the found device.
            CalibrationNotifier.getInstance().getListener().onReadBleDevice(device);
            CalibrationNotifier.getInstance().getListener().onReadBleDevice(getVin2(), device);
        }
    };

    /**
     * Runs on a worker thread after the link is up and is skipped without a network. Unlike the
     * pre-connect check, a missing status bean leaves the link as it is. The three listed codes
     * and any non-zero key state delete the key and disconnect.
     */
    private void checkKeyStateAfterConnect() {
        LogUtils.i(this, "enter check key sate after connect success");
        Context context = InitBusiness.getContext();
        if (context == null) {
            CacheContextProvider.getInstance();
            context = CacheContextProvider.getContext();
        }
        if (!NetTool.isNetOK(context)) {
            LogUtils.d(this, "网络不通，当前不检查钥匙状态");
            return;
        }
        KeyStatusResponse response = KeyChecker.queryKeyStatus(getVin2());
        int errorCode = response.getErrorCode();
        // These three server codes delete the local key, close the link and report the failure.
        if (errorCode == 2017 || errorCode == 2002 || errorCode == 2023) {
            handleInvalidKey(errorCode);
            return;
        }
        KeyStatusBean keyStatusBean = response.getKeyStatusBean();
        if (response.getKeyStatusBean() == null) {
            LogUtils.i(this, "server key status is null, do nothing");
            return;
        }
        int keyState = KeyChecker.getKeyState(keyStatusBean);
        if (keyState != 0) {
            handleInvalidKey(keyState);
            return;
        }
        if (!KeyChecker.isOwnerKey(getVehicleProperty())) {
            LogUtils.i("VehicleConnector", "非车主钥匙使用次数重置");
            KeyUsageCounter.of(getVin2()).reset();
        }
        // The key-id comparison ignores case and decides the update only for policies other than
        // 2.
        boolean sameKeyId = keyStatusBean.getKeyId()
                .equalsIgnoreCase(KeyManager.getInstance().getKeyId(getVin2()));
        boolean needUpdateKey;
        QuaririaVehicleProperty property = getVehicleProperty();
        // For policy 2, the key is refreshed when the server asks for it, when KeyValidator
        // reports it needs renewal, or when it needs a sync; otherwise only the server request or
        // a different key id triggers the update.
        if (property != null && property.getVehicleSecureKeyPolicy() == 2) {
            needUpdateKey = keyStatusBean.needUpdate()
                    || new KeyValidator().needsRenewal(getVehicleProperty())
                    || new KeyValidator().needsSync(getVehicleProperty().getVin());
        } else {
            needUpdateKey = keyStatusBean.needUpdate() || !sameKeyId;
        }
        if (needUpdateKey) {
            LogUtils.i(this, "need update local key");
            // The update runs with empty callbacks, so its result does not affect the current
            // connection.
            KeyChecker.updateKey(getVehicleProperty(), keyStatusBean, new QuaririaCallback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(QuaririaException e) {
                }
            });
        }
    }

    /**
     * Reports the personalization outcome with the time since step H.
     */
    private void reportPersonalSetting(int state, int errorCode) {
        AnalyticsReporter.getInstance().reportProcess("001998002",
                new AnalyticsValue().put("vehicle_id", getVin2()).put("state", state)
                        .put("error_code", errorCode)
                        .put("time", AnalyticsReporter.getInstance().elapsedSinceStepH()));
    }

    /**
     * The error is read only on failure; on success the code is empty and the message is fixed
     * text.
     */
    private void reportHandshake(boolean success, QuaririaException error) {
        AnalyticsReporter reporter = AnalyticsReporter.getInstance();
        AnalyticsValue value = new AnalyticsValue();
        reporter.reportProcess("001014005",
                value.put("vehicle_id", getVehicleProperty().getVin()).put("state", success ? "1" : "0")
                        .put("error_code", success ? "" : error.getErrorCode())
                        .put("msg", success ? "信息交换成功" : error.getErrorMsg())
                        .put("time", AnalyticsReporter.getInstance().elapsedSinceStepA()));
    }

    /**
     * RTC calibration is needed only when the calibrate type is not 1 and the network is up. A
     * missing VIN counts as a stamp of 0, so calibration is always due. For example, a stamp eight
     * days old gives 691200000 ms, which is more than the limit, so calibration runs and
     * authentication continues in rtcListener.onSuccess. Otherwise the authenticator is reset and
     * authentication starts directly.
     */
    private void startAuthentication() {
        AnalyticsReporter.getInstance().markStepF();
        BusinessLog.logStep("开始身份认证");
        String vin = getVin2();
        boolean needCalibrateRtc;
        if (SDKConfigManager.getRtcCalibrateType() != 1 && NetTool.isNetOK(InitBusiness.getContext())) {
            long lastSetRtcTime = TextUtils.isEmpty(vin) ? 0L
                    : DKString.toLong(SPHelper.getIns(InitBusiness.getContext()).getValue(vin + "_LastSetRtcTime"));
            // 距上次校准超过7天时重新校准RTC
            needCalibrateRtc = System.currentTimeMillis() - lastSetRtcTime > 604800000L;
        } else {
            needCalibrateRtc = false;
        }
        if (needCalibrateRtc) {
            String rtcVin = getVin2();
            String connectedVin = getVin2();
            new RtcManager().calibrate(rtcVin, TextUtils.isEmpty(connectedVin) ? null
                    : ((BleConnector) BleDeviceRegistry.getInstance().get(connectedVin)).getConnection(), rtcListener);
            return;
        }
        ((Authenticator) AuthenticatorRegistry.getInstance().get(getVin2())).reset();
        Authenticator authenticator = (Authenticator) AuthenticatorRegistry.getInstance().get(getVin2());
        String connectedVin = getVin2();
        authenticator.authenticate(TextUtils.isEmpty(connectedVin) ? null
                : ((BleConnector) BleDeviceRegistry.getInstance().get(connectedVin)).getConnection(),
                getVin2(), this);
    }

    /**
     * The unchecked cast to T is erased, so any Throwable is thrown without being declared; the
     * RuntimeException return type lets callers write throw sneakyThrow(e).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
