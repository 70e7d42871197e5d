/*
 * Runs a vehicle-key activation from one entry point: prechecks, a module loaded at runtime,
 * config and network checks, then one of three paths chosen by the vehicle's secure key policy and
 * the SDK activate type. Results that go through onActivateFail or the success paths end in
 * resultCallback, which notifies the caller and posts analytics. The secure path (policy 2) runs
 * SecureKeyActivator, connects over BLE, force-disconnects, and reports success when an
 * ActivateDisconnectThread calls back. The download path fetches an activate key, connects, and
 * writes bind data; the vehicle's reply is sent to the cloud for auth. Activate type 1 asks the
 * cloud to verify with no BLE connection, and the nested listeners share activating,
 * vehicleProperty and connectionThread.
 */
package com.quariria.key.business.activate;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.quariria.DebugFlags;
import com.quariria.ares.AnalyticsValue;
import com.quariria.key.ble.BleConnectManager;
import com.quariria.key.ble.bean.send.BleBindActivateRequest;
import com.quariria.key.ble.receive.BleDataSender;
import com.quariria.key.business.ActivateDisconnectThread;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.business.VehicleConnector;
import com.quariria.key.business.VehicleMacCache;
import com.quariria.key.business.bean.QuaririaVehicleProperty;
import com.quariria.key.business.localkey.ActivateKeyDownloader;
import com.quariria.key.business.localkey.KeyResultListener;
import com.quariria.key.business.registry.BusinessRegistryE;
import com.quariria.key.cache.AccountCache;
import com.quariria.key.cache.CacheContextProvider;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.callback.QuaririaKeyEnabledStateCallback;
import com.quariria.key.compat.stone.business.core.check.PrecheckBuilder;
import com.quariria.key.components.dependence.analytics.AnalyticsReporter;
import com.quariria.key.components.implementation.http.RequestCenter;
import com.quariria.key.components.implementation.http.request.ActAuthRequest;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.inner.callback.CallbackTypes;
import com.quariria.key.securekey.activate.SecureKeyActivator;
import com.quariria.key.sender.BleDataSenderRegistry;
import com.quariria.key.tools.NetTool;
import com.shield.runtime.reflect.ReflectionLoader;

/**
 * Holds the state of one activation at a time: the vehicle in progress, the busy flag, and the
 * disconnect thread of a run that is finishing.
 */
public final class ActivateComponentImpl {
    /**
     * Holds the caller's activate and key-enabled listeners; resultCallback and queryKeyEnabled
     * read them back from here.
     */
    final ActivateCallbackHolder callbackHolder = new ActivateCallbackHolder();
    final ActivateComponent activateComponent = new ActivateComponent();
    /**
     * Set in activateVehicle only after prechecks pass and the runtime module has been invoked;
     * later steps read it, and callbacks fall back to an empty VIN while it is null.
     */
    QuaririaVehicleProperty vehicleProperty;
    /**
     * True from the start of a run until resultCallback fires with either outcome; another
     * activate call while it is set is refused with error 3001.
     */
    private boolean activating;
    /**
     * Created when a successful run force-disconnects BLE, and its listener reports success;
     * release() cancels it, and CloudVerifyResultListener nulls it once it has called back.
     */
    ActivateDisconnectThread connectionThread;
    /**
     * Receives the result of the BLE connection started by connect(); a connection error goes
     * straight to onActivateFail.
     */
    ActivateCallback connectCallback = new ActivateCallback() {
        @Override
        public final void onSuccess() {
            QuaririaVehicleProperty quaririaVehicleProperty = ActivateComponentImpl.this.vehicleProperty;
            String str = "VehicleActivator";
            boolean securePolicy = false;
            // The secure path needs a non-null property whose policy is exactly 2; any other
            // value, or a null property, takes the bind-data path below.
            if (!(quaririaVehicleProperty == null || quaririaVehicleProperty.getVehicleSecureKeyPolicy() != 2)) {
                securePolicy = true;
            }
            if (securePolicy) {
                String vin = ActivateComponentImpl.this.vehicleProperty.getVin();
                // On the secure path the run ends here: the link is dropped, and the disconnect
                // thread's callback reports success, not this method.
                LogUtils.i(str, "enter activate success, now disconnect ble");
                ((VehicleConnector) BusinessRegistryE.getAll().get(vin)).forceDisconnect(ActivateComponentImpl.this.vehicleProperty.getVin());
                ActivateComponentImpl.this.connectionThread = new ActivateDisconnectThread();
                ActivateComponentImpl.this.connectionThread.setListener(new ActivateDisconnectThread.ActivateConnectListener() {
                    @Override
                    public final void onDisConnectResult() {
                        LogUtils.i("VehicleActivator", "ActivateConnectListener onDisConnectResult onSuccess");
                        ActivateComponentImpl.this.resultCallback.onSuccess();
                    }
                });
                ActivateComponentImpl.this.connectionThread.start();
                return;
            }
            // Non-secure connect success schedules the bind-data write; location type 3 waits
            // 1500 ms first, others post with no delay.
            long delay = 0;
            if (3 == SDKConfigManager.getBleLocationType()) {
                delay = 1500L;
            }
            // Message 2050 is handled by handler below, and cancelDelayedConnect can still remove
            // it while it waits; for example, with location type 3 the write runs 1.5 s after the
            // connection succeeds.
            ActivateComponentImpl.this.handler.sendEmptyMessageDelayed(2050, delay);
        }

        @Override
        public final void onError(QuaririaException quaririaException) {
            ActivateComponentImpl.this.onActivateFail(quaririaException);
        }
    };
    /**
     * Bound to the main looper, so the delayed bind-data write always runs on the main thread.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public final void handleMessage(@NonNull Message message) {
            super.handleMessage(message);
            int what = message.what;
            if (what == 2050) {
                // First non-secure step: the bind data goes to the vehicle, and its reply starts the
                // cloud auth in VehicleBindResultListener.
                String vin = ActivateComponentImpl.this.vehicleProperty != null ? ActivateComponentImpl.this.vehicleProperty.getVin() : "";
                LogUtils.d("VehicleActivator", "writeBindActivateData() ");
                // The listener keeps the VIN, so the bind reply, the auth request and any forced
                // disconnect all target the same vehicle.
                VehicleBindResultListener bindListener = new VehicleBindResultListener(ActivateComponentImpl.this, vin);
                // The request carries the VIN and the account's phone number; with an empty VIN no
                // BLE device is looked up and null is passed as the device, and both the write
                // result and the vehicle's reply are routed to bindListener.
                BleBindActivateRequest request = new BleBindActivateRequest();
                request.setVin(vin);
                request.setPhone(AccountCache.getInstance().init(InitBusiness.getAppContext()).getPhoneNumber());
                ((BleDataSender) BleDataSenderRegistry.getInstance().get(vin)).sendByDevice(
                        TextUtils.isEmpty(vin) ? null : BleConnectManager.getInstance().getBleDevice(vin), request,
                        new BindActivateWriteCallback(bindListener), new BindActivateBleListener(bindListener));
            }
        }
    };
    /**
     * Common exit for the success paths and for every failure sent through onActivateFail: clears
     * activating, notifies the stored activate listener with the VIN (empty when there is no
     * property), and posts an analytics event with state 1, or state 0 plus the error code.
     */
    QuaririaCallback resultCallback = new QuaririaCallback() {
        @Override
        public final void onSuccess() {
            // Cleared before the listener runs, so a listener that calls activate again from
            // inside this callback is not refused as busy.
            ActivateComponentImpl.this.activating = false;
            ActivateComponentImpl.this.callbackHolder.getActivateListener().onSuccess(ActivateComponentImpl.this.vehicleProperty != null ? ActivateComponentImpl.this.vehicleProperty.getVin() : "");
            AnalyticsReporter.getInstance().postEvent("001001001", new AnalyticsValue().put("vehicle_id", ActivateComponentImpl.this.vehicleProperty != null ? ActivateComponentImpl.this.vehicleProperty.getVin() : "").put("state", "1"));
        }

        @Override
        public final void onError(QuaririaException quaririaException) {
            ActivateComponentImpl.this.activating = false;
            ActivateComponentImpl.this.callbackHolder.getActivateListener().onError(ActivateComponentImpl.this.vehicleProperty != null ? ActivateComponentImpl.this.vehicleProperty.getVin() : "", quaririaException);
            AnalyticsReporter.getInstance().postEvent("001001001", new AnalyticsValue().put("vehicle_id", ActivateComponentImpl.this.vehicleProperty != null ? ActivateComponentImpl.this.vehicleProperty.getVin() : "").put("state", "0").put("error_code", String.valueOf(quaririaException.getErrorCode())));
        }
    };

    public final boolean isActivating() {
        return this.activating;
    }

    /**
     * Drops a pending bind-data write queued by connectCallback; does nothing if none is queued.
     */
    public final void cancelDelayedConnect() {
        Handler current = this.handler;
        // The check makes the call a no-op when nothing is queued.
        if (current != null && current.hasMessages(2050)) {
            this.handler.removeMessages(2050);
        }
    }

    /**
     * Stores the callback in callbackHolder, then queries the activation state for the VIN; on
     * success an enabled key maps to 0 and a disabled one to 1, otherwise the exception is passed
     * on. A null callback throws IllegalArgumentException before any query starts.
     */
    public final void queryKeyEnabled(String vin, QuaririaKeyEnabledStateCallback quaririaKeyEnabledStateCallback) {
        if (quaririaKeyEnabledStateCallback != null) {
            this.callbackHolder.setKeyEnabledStateCallback(quaririaKeyEnabledStateCallback);
            this.activateComponent.queryActivateState(vin, new ActivateComponent.ActivateResultListener() {
                @Override
                public final void notifyResult(boolean success, boolean enabled, QuaririaException quaririaException) {
                    if (success) {
                        int state = enabled ? 0 : 1;
                        ActivateComponentImpl.this.callbackHolder.getKeyEnabledListener().onSuccess(state);
                        return;
                    }
                    ActivateComponentImpl.this.callbackHolder.getKeyEnabledListener().onError(quaririaException);
                }
            });
            return;
        }
        throw new IllegalArgumentException("You must set enabledStateCallback");
    }

    /**
     * Builds a property from the three strings and delegates; the status code from the other
     * overload is dropped, so callers of this form learn the outcome only through the callback.
     */
    public final void activate(String bleId, String vin, String ven, QuaririaCallback quaririaCallback) {
        activate(new QuaririaVehicleProperty().setVin(vin).setBleId(bleId).setVen(ven), quaririaCallback);
    }

    /**
     * Returns 0 once an asynchronous path has started, 1 when a check fails, and 3001 when a run
     * is already in progress. The callback is stored first, so even a precheck failure reaches it.
     */
    public final int activate(QuaririaVehicleProperty quaririaVehicleProperty, QuaririaCallback quaririaCallback) {
        LogUtils.i(this, "enter key activate");
        this.callbackHolder.setCallback(quaririaCallback);
        return activateVehicle(quaririaVehicleProperty);
    }

    private int activateVehicle(@NonNull QuaririaVehicleProperty quaririaVehicleProperty) {
        try {
            AnalyticsReporter.getInstance().reportStart();
            LogUtils.d("VehicleActivator", quaririaVehicleProperty.getDescription());
            // Checks the VIN, login, network, BLE availability and state, and permissions against
            // the app context; a failure comes back as a non-null exception, which is posted to
            // analytics and converted by toVckException before the run fails.
            QuaririaException check = new PrecheckBuilder().withVin(quaririaVehicleProperty.getVin()).withLogin().withNet().withBle().withBleOn().withPermission().check(InitBusiness.getAppContext());
            if (check != null) {
                AnalyticsReporter.getInstance().reportVehicleState("001001001", quaririaVehicleProperty.getVin(), "0", String.valueOf(check.getErrorCode()), check.getErrorMsg());
                onActivateFail(check.toVckException());
                return 1;
            } else if (quaririaVehicleProperty == null || TextUtils.isEmpty(quaririaVehicleProperty.getVin())) {
                this.callbackHolder.getActivateListener().onError("", new QuaririaException(3000, "车辆信息传输有误"));
                return 1;
            } else if (this.activating) {
                LogUtils.e("VehicleActivator", "激活正在进行中...");
                this.callbackHolder.getActivateListener().onError(quaririaVehicleProperty.getVin(), new QuaririaException(3001));
                return 3001;
            } else {
                boolean securePolicy = true;
                // Set before any asynchronous work, so a second call that arrives while this run
                // waits on a callback takes the 3001 branch.
                this.activating = true;
                // Instantiates a class resolved at runtime and invokes its O00000oO(Context, ResultCallback) method
                Object moduleInstance;
                try {
                    int index = 26 - ImageFormat.getBitsPerPixel(0);
                    int key = 16778313 + Color.rgb(0, 0, 0);
                    long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                    moduleInstance = ((Class) ReflectionLoader.loadClass(index, key,
                            (char) (1 - (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1))))
                            .getDeclaredConstructor(null).newInstance(null);
                } catch (Throwable error) {
                    // Reflection wraps exceptions thrown by the constructor, so the cause is
                    // rethrown in place of the wrapper when there is one; the outer catch then
                    // passes it on unchecked.
                    Throwable cause = error.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw error;
                }
                Context context;
                // Falls back to CacheContextProvider when InitBusiness has no app context, so the
                // module call below gets a context from either source.
                if ((context = InitBusiness.getAppContext()) == null) {
                    CacheContextProvider.getInstance();
                    context = CacheContextProvider.getContext();
                }
                try {
                    // The module is called with the context and a null result callback, so this
                    // run does not wait on the module's outcome.
                    Object[] args = new Object[2];
                    args[1] = null;
                    args[0] = context;
                    int index = 27 - Color.green(0);
                    int key = 1096 - TextUtils.indexOf("", '0', 0);
                    long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                    ((Class) ReflectionLoader.loadClass(index, key,
                            (char) (-1 + (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1))))
                            .getMethod("O00000oO", Context.class, CallbackTypes.ResultCallback.class)
                            .invoke(moduleInstance, args);
                } catch (Throwable error) {
                    // Same unwrapping as above: a failure inside the invoked method surfaces as
                    // its own cause, not as the reflection wrapper.
                    Throwable cause = error.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw error;
                }
                // Stored only now, so the config and network failures below can still report this
                // VIN through resultCallback.
                this.vehicleProperty = quaririaVehicleProperty;
                // checkConfig returns the code of the first missing SDK setting, or 0; a nonzero
                // code becomes the failure exception.
                int checkConfig = checkConfig();
                if (checkConfig != 0) {
                    onActivateFail(new QuaririaException(checkConfig));
                    return 1;
                } else if (!NetTool.isNetOK(InitBusiness.getAppContext())) {
                    onActivateFail(new QuaririaException(4000));
                    return 1;
                } else {
                    LogUtils.d("激活获取车辆信息！");
                    QuaririaVehicleProperty quaririaVehicleProperty2 = this.vehicleProperty;
                    // Same policy test as in connectCallback: only a policy of 2 on a non-null
                    // property selects the secure path.
                    if (quaririaVehicleProperty2 == null || quaririaVehicleProperty2.getVehicleSecureKeyPolicy() != 2) {
                        securePolicy = false;
                    }
                    if (securePolicy) {
                        // The secure key is activated first, and the vehicle is connected only
                        // after that succeeds; connectCallback then disconnects and reports.
                        new SecureKeyActivator().activate(quaririaVehicleProperty.getVin(), new QuaririaCallback() {
                            @Override
                            public final void onSuccess() {
                                ActivateComponentImpl.this.connect();
                            }

                            @Override
                            public final void onError(QuaririaException quaririaException) {
                                ActivateComponentImpl.this.onActivateFail(quaririaException);
                            }
                        });
                    } else if (SDKConfigManager.getActivateType() == 1) {
                        // Activate type 1 requests cloud verification with empty vehicle data and
                        // no BLE connection; CloudVerifyResultListener finishes the run.
                        String vin = ActivateComponentImpl.this.vehicleProperty != null ? ActivateComponentImpl.this.vehicleProperty.getVin() : "";
                        ActivateComponentImpl.this.activateComponent.requestVerify(vin, "", new CloudVerifyResultListener(this, vin));
                    } else {
                        // Downloads the activate key for the VIN and VEN and posts the result to
                        // analytics either way; success leads to connect() and then to the
                        // bind-data write.
                        ActivateKeyDownloader.downloadActivateKey(ActivateComponentImpl.this.vehicleProperty != null ? ActivateComponentImpl.this.vehicleProperty.getVin() : "", ActivateComponentImpl.this.vehicleProperty != null ? ActivateComponentImpl.this.vehicleProperty.getVen() : "", new KeyResultListener() {
                            @Override
                            public final void onUpdate(boolean success, QuaririaException quaririaException) {
                                AnalyticsReporter.getInstance().reportVehicleState("001014001", ActivateComponentImpl.this.vehicleProperty != null ? ActivateComponentImpl.this.vehicleProperty.getVin() : "", success ? "1" : "0", success ? "" : String.valueOf(quaririaException.getErrorCode()), success ? "下载激活钥匙成功" : quaririaException.getErrorMsg());
                                if (!success) {
                                    ActivateComponentImpl.this.onActivateFail(quaririaException);
                                } else {
                                    ActivateComponentImpl.this.connect();
                                }
                            }
                        });
                    }
                    // 0 only means a path has started; success or failure arrives later through
                    // resultCallback.
                    return 0;
                }
            }
        } catch (Throwable thrown) {
            // T is inferred as RuntimeException here, so the original throwable, checked or not,
            // propagates unchanged; the throw statement only satisfies the compiler, because
            // sneakyThrow never returns.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Checks the SDK settings in a fixed order and returns the first error: 6303 when no activate
     * type is set, 6301 for an empty BLE name prefix, 6302 for BLE name type 0, otherwise 0. For
     * example, with type and prefix set but name type 0, it returns 6302.
     */
    private static int checkConfig() {
        String tag = "VehicleActivator";
        if (SDKConfigManager.getActivateType() == 0) {
            LogUtils.e(tag, "未设置车辆激活方式");
            return 6303;
        } else if (TextUtils.isEmpty(SDKConfigManager.getBlePeripheralPrefix())) {
            LogUtils.e(tag, "未设置车辆蓝牙设备名称前缀");
            return 6301;
        } else if (SDKConfigManager.getBleNameType() == 0) {
            LogUtils.e(tag, "未设置蓝牙设备名称的类型");
            return 6302;
        } else {
            return 0;
        }
    }

    /**
     * Logs the error, maps error code 102 to 4009, and passes the result to resultCallback, which
     * clears activating and notifies the listener.
     */
    void onActivateFail(QuaririaException quaririaException) {
        LogUtils.d("VehicleActivator", "actVehicleFail() errorCode:" + quaririaException.getErrorCode() + ",errorMsg:" + quaririaException.getErrorMsg());
        if (quaririaException.getErrorCode() == 102) {
            quaririaException = new QuaririaException(4009);
        }
        this.resultCallback.onError(quaririaException);
    }

    /**
     * Cancels and drops any disconnect thread still held; activating and a queued 2050 message are
     * left untouched.
     */
    public final void release() {
        ActivateDisconnectThread thread = this.connectionThread;
        if (thread != null) {
            thread.cancel();
            this.connectionThread = null;
        }
    }

    // Connects to the vehicle, first resolving its BLE id when the name type requires one
    void connect() {
        // Name types 2 and 3 need a BLE id. If one is already set, or another name type is
        // configured, the connection starts at once; otherwise ensureMacCached runs first and the
        // connection starts from its success callback.
        if (SDKConfigManager.getBleNameType() != 2 && SDKConfigManager.getBleNameType() != 3
                || !TextUtils.isEmpty(this.vehicleProperty.getBleId())) {
            String vin = this.vehicleProperty.getVin();
            // The connector for the VIN comes from BusinessRegistryE; the value returned by
            // connectWithCallback is only logged, and the real outcome arrives through
            // connectCallback.
            LogUtils.d("VehicleActivator", String.valueOf(((VehicleConnector) BusinessRegistryE.getAll().get(vin)).connectWithCallback(this.vehicleProperty, this.connectCallback)));
            return;
        }
        VehicleMacCache.ensureMacCached(this.vehicleProperty.getVin(), new QuaririaCallback() {
            @Override
            public final void onSuccess() {
                LogUtils.d("VehicleActivator", "connectForActivate(): " + ActivateComponentImpl.this.vehicleProperty.getDescription());
                String vin = ActivateComponentImpl.this.vehicleProperty.getVin();
                LogUtils.d("VehicleActivator", String.valueOf(((VehicleConnector) BusinessRegistryE.getAll().get(vin)).connectWithCallback(ActivateComponentImpl.this.vehicleProperty, ActivateComponentImpl.this.connectCallback)));
            }

            @Override
            public final void onError(QuaririaException quaririaException) {
                ActivateComponentImpl.this.onActivateFail(quaririaException);
            }
        });
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Completes the cloud verify step both for activate type 1 and after
     * VehicleVerifyResultListener, and also acts as the disconnect thread's listener, so the same
     * object reports the final success.
     */
    static final class CloudVerifyResultListener extends ActivateComponent.ActivateResultListener implements ActivateDisconnectThread.ActivateConnectListener {
        private String vin;
        private ActivateComponentImpl activateComponentImpl;

        CloudVerifyResultListener(ActivateComponentImpl activateComponentImpl, String vin) {
            this.activateComponentImpl = activateComponentImpl;
            this.vin = vin;
        }

        @Override
        public final void onVerifyResult(boolean success, QuaririaException quaririaException) {
            AnalyticsReporter.getInstance().reportVehicleState("001014003", this.vin, success ? "1" : "0", success ? "" : String.valueOf(quaririaException.getErrorCode()), success ? "下载真实钥匙成功，车辆激活成功了～" : quaririaException.getErrorMsg());
            if (success) {
                LogUtils.d("VehicleActivator", "车辆激活成功了~");
                ((VehicleConnector) BusinessRegistryE.getAll().get(this.vin)).forceDisconnect(this.vin);
                this.activateComponentImpl.connectionThread = new ActivateDisconnectThread();
                this.activateComponentImpl.connectionThread.setListener(this);
                this.activateComponentImpl.connectionThread.start();
                return;
            }
            ((VehicleConnector) BusinessRegistryE.getAll().get(this.vin)).forceDisconnect(this.vin);
            this.activateComponentImpl.onActivateFail(quaririaException);
        }

        @Override
        public final void onDisConnectResult() {
            LogUtils.i("VehicleActivator", "ActivateConnectListener onDisConnectResult onSuccess");
            this.activateComponentImpl.resultCallback.onSuccess();
            // Cleared after success is reported, so a later release() has no thread to cancel.
            this.activateComponentImpl.connectionThread = null;
        }
    }

    /**
     * Handles the vehicle's reply to the bind-data write queued through handler message 2050; when
     * the vehicle reports failure, the link is dropped and the run fails with error 1026.
     */
    static final class VehicleBindResultListener extends ActivateComponent.ActivateResultListener {
        private String vin;
        private ActivateComponentImpl activateComponentImpl;

        VehicleBindResultListener(ActivateComponentImpl activateComponentImpl, String vin) {
            this.activateComponentImpl = activateComponentImpl;
            this.vin = vin;
        }

        @Override
        public final void onActivated(boolean success, String data) {
            AnalyticsReporter.getInstance().reportVehicleState("001014013", this.vin, success ? "1" : "0", success ? "" : "1026", success ? "激活车辆第一步，绑定车辆第一条指令成功" : "激活车辆第一步，绑定车辆指令，车端执行失败");
            if (success) {
                ActivateComponentImpl activateComponentImpl2 = this.activateComponentImpl;
                String vin2 = this.vin;
                LogUtils.i(activateComponentImpl2, "把激活数据发往云端认证! ".concat(String.valueOf(data)));
                boolean debug;
                // Debug mode is on when either the build flag or the SDK debug setting is set.
                if (DebugFlags.debugEnabled || SDKConfigManager.isSupportDebug()) {
                    debug = true;
                } else {
                    debug = false;
                }
                // In debug mode, data longer than 8 characters has its first 8 characters replaced
                // by a fixed prefix; for example, a 20-character reply keeps its last 12
                // characters behind the new 8.
                if (debug && data.length() > 8) {
                    StringBuilder sb = new StringBuilder("F5065A3C");
                    sb.append(data.substring(8));
                    data = sb.toString();
                }
                // The vehicle's data goes to cloud auth through RequestCenter;
                // ActivateComponentImpl$8, wrapped in ActAuthResultListenerWrapper, receives the
                // result.
                ActivateComponentImpl$8 authListener = new ActivateComponentImpl$8(activateComponentImpl2, vin2);
                RequestCenter.requestActAuth(new ActAuthRequest(vin2, data), new ActAuthResultListenerWrapper(authListener));
                return;
            }
            ((VehicleConnector) BusinessRegistryE.getAll().get(this.vin)).forceDisconnect(this.vin);
            this.activateComponentImpl.onActivateFail(new QuaririaException(1026));
        }
    }

    /**
     * Handles the vehicle's answer in the second vehicle step; on failure the link is dropped and
     * the run fails with error 1026.
     */
    static final class VehicleVerifyResultListener extends ActivateComponent.ActivateResultListener {
        private String vin;
        private ActivateComponentImpl activateComponentImpl;

        VehicleVerifyResultListener(ActivateComponentImpl activateComponentImpl, String vin) {
            this.activateComponentImpl = activateComponentImpl;
            this.vin = vin;
        }

        @Override
        public final void onVerityResult(boolean success, String data) {
            // The base handler runs first, then analytics records the outcome of this step before
            // either branch.
            super.onVerityResult(success, data);
            AnalyticsReporter.getInstance().reportVehicleState("001014015", this.vin, success ? "1" : "0", success ? "" : "1026", success ? "激活车辆第二步，车辆验证认证数据成功" : "激活车辆第二步，车辆验证认证数据失败，车辆激活失败");
            if (success) {
                // Passes the vehicle's returned data into the verify request, whose result is handled
                // by CloudVerifyResultListener.
                this.activateComponentImpl.activateComponent.requestVerify(this.vin, data, new CloudVerifyResultListener(this.activateComponentImpl, this.vin));
                return;
            }
            ((VehicleConnector) BusinessRegistryE.getAll().get(this.vin)).forceDisconnect(this.vin);
            this.activateComponentImpl.onActivateFail(new QuaririaException(1026));
        }
    }
}
