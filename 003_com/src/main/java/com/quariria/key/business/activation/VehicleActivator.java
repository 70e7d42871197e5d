/*
 * Drives vehicle key activation from request to result. An activate call checks prerequisites, the
 * busy flag, a security check, SDK configuration and the network. It then picks a path by
 * secure-key policy and activation type: certificate or activation-key download followed by a BLE
 * connect, or a direct verification. Later steps run in separate callback classes that share this
 * object's package-private fields, and each outcome they produce ends in resultCallback.
 */
package com.quariria.key.business.activation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;

import com.guard.runtime.reflect.ClassResolver;
import com.quariria.ares.AnalyticsValue;
import com.quariria.key.business.DelayedTask;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.business.VehicleConnector;
import com.quariria.key.business.VehicleMacLoader;
import com.quariria.key.business.bean.QuaririaVehicleProperty;
import com.quariria.key.business.digitalkey.CertCheckListener;
import com.quariria.key.business.digitalkey.DigitalKeyManager;
import com.quariria.key.business.vehicle.VehicleConnectionPool;
import com.quariria.key.cache.AppStateCache;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.callback.QuaririaKeyEnabledStateCallback;
import com.quariria.key.cert.installer.PkiCertDownloader;
import com.quariria.key.components.dependence.analytics.report.AnalyticsReporter;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.compat.stone.business.precheck.PrerequisiteChecker;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.security.check.SecurityChecker;
import com.quariria.key.tools.NetTool;

public final class VehicleActivator {
    /**
     * Set only after the prerequisite, busy and security checks pass; until then currentVin()
     * returns an empty string.
     */
    QuaririaVehicleProperty vehicleProperty;
    /**
     * Holds the delay pending before success is reported; callbacks create it, and release() wakes
     * and drops it.
     */
    DelayedTask delayedTask;
    /**
     * Set when an activation starts and cleared only by resultCallback, so each failure must go
     * through reportFailure for a new attempt to be accepted.
     */
    private boolean activating = false;
    final ActivateCallbackHub callbackHub = new ActivateCallbackHub();
    final ActivateHelper helper = new ActivateHelper();
    /**
     * One listener instance is reused for every connect, including the one resumed by
     * ActivateConnectCallback.
     */
    ActivateCallback activateCallback = new ActivateConnectListener(this);
    Handler handler = new ActivateMessageHandler(this, Looper.getMainLooper());
    /**
     * Final step for each outcome: clears the busy flag, notifies the caller's listener with the
     * current VIN, and records event 001001001 with state 1 or 0.
     */
    QuaririaCallback resultCallback = new QuaririaCallback() {
        @Override
        public void onSuccess() {
            activating = false;
            callbackHub.getActivateListener().onSuccess(currentVin());
            AnalyticsReporter.getInstance().reportEvent("001001001", new AnalyticsValue().put("vehicle_id", currentVin()).put("state", "1"));
        }

        @Override
        public void onError(QuaririaException exception) {
            activating = false;
            callbackHub.getActivateListener().onError(currentVin(), exception);
            AnalyticsReporter.getInstance().reportEvent("001001001", new AnalyticsValue()
                    .put("vehicle_id", currentVin())
                    .put("state", "0")
                    .put("error_code", String.valueOf(exception.getErrorCode())));
        }
    };

    public boolean isActivating() {
        return activating;
    }

    /**
     * Drops a bind message that has not yet been handled, such as one delayed 1500 ms by
     * ActivateConnectListener, so it is not sent.
     */
    public void cancelPendingMessage() {
        if (handler == null) {
            return;
        }
        if (handler.hasMessages(2050)) {
            handler.removeMessages(2050);
        }
    }

    /**
     * The listener is read from the hub when the result arrives, not captured at this point.
     */
    public final void checkKeyEnabled(String vin, QuaririaKeyEnabledStateCallback enabledStateCallback) {
        if (enabledStateCallback == null) {
            throw new IllegalArgumentException("You must set enabledStateCallback");
        }
        callbackHub.setKeyEnabledCallback(enabledStateCallback);
        helper.checkActState(vin, new ActivateEnabledStateCallback(this));
    }

    public final void activate(String bleId, String vin, String ven, QuaririaCallback activateCallback) {
        activate(new QuaririaVehicleProperty().setVin(vin).setBleId(bleId).setVen(ven), activateCallback);
    }

    /**
     * Returns 0 when the flow has started, 1 for an early failure, and 3001 when an activation is
     * already running; the final result arrives only through the callback.
     */
    public final int activate(QuaririaVehicleProperty vehicleProperty, QuaririaCallback activateCallback) {
        LogUtils.i(this, "enter key activate");
        callbackHub.setCallback(activateCallback);
        return doActivate(vehicleProperty);
    }

    private int doActivate(@NonNull QuaririaVehicleProperty vehicleProperty) {
        AnalyticsReporter.getInstance().markActivateStart();
        LogUtils.d("VehicleActivator", vehicleProperty.getDescription());
        QuaririaException checkResult = new PrerequisiteChecker().withVin(vehicleProperty.getVin()).requireLogin().requireNetwork().requireBle().requireBleEnabled().requirePermissions().check(InitBusiness.getContext());
        // A failed check is logged as result 001001001 and reported in its converted form, which
        // also clears the busy flag.
        if (null != checkResult) {
            AnalyticsReporter.getInstance().reportResult("001001001", vehicleProperty.getVin(), "0",
                    String.valueOf(checkResult.getErrorCode()), checkResult.getErrorMsg());
            reportFailure(checkResult.toVckException());
            return 1;
        }
        if (null == vehicleProperty || TextUtils.isEmpty(vehicleProperty.getVin())) {
            QuaririaException exception = new QuaririaException(3000, "车辆信息传输有误");
            callbackHub.getActivateListener().onError("", exception);
            return 1;
        }
        // The 3001 failure runs resultCallback, which clears the flag, so the next line sets it
        // back to keep the running activation marked busy.
        if (this.activating) {
            LogUtils.e("VehicleActivator", "激活正在进行中...");
            reportFailure(new QuaririaException(3001));
            this.activating = true;
            return 3001;
        }
        this.activating = true;
        // Create the protected checker class by reflection and hand it the context.
        Object securityChecker;
        try {
            securityChecker = ((Class<?>) ClassResolver.resolve((char) (1 + android.os.Process.getGidForName("")),
                    27 + (ViewConfiguration.getKeyRepeatTimeout() >> 16),
                    1116 + (android.os.Process.myPid() >> 22))).getDeclaredConstructor().newInstance();
        } catch (Throwable e) {
            // Reflection wraps failures, so the cause is rethrown when present and the throwable
            // itself otherwise; either way it leaves activate unchecked.
            Throwable cause = e.getCause();
            if (cause != null) {
                throw rethrow(cause);
            }
            throw rethrow(e);
        }
        // Falls back to the app state cache when InitBusiness has no context yet.
        Context context;
        if ((context = InitBusiness.getContext()) == null) {
            AppStateCache.init();
            context = AppStateCache.getContext();
        }
        try {
            Object[] args = new Object[2];
            args[1] = null;
            args[0] = context;
            ((Class<?>) ClassResolver.resolve((char) TextUtils.getTrimmedLength(""),
                    27 + View.MeasureSpec.getMode(0), 1116 + KeyEvent.getDeadChar(0, 0)))
                    .getMethod("O00000oO", Context.class, SecurityChecker.CheckListener.class).invoke(securityChecker, args);
        } catch (Throwable e) {
            Throwable cause = e.getCause();
            if (cause != null) {
                throw rethrow(cause);
            }
            throw rethrow(e);
        }
        // Stored before the configuration and network checks so that their failures report with
        // this VIN.
        this.vehicleProperty = vehicleProperty;
        // 0 means the activation type, BLE name prefix and name type are all set; otherwise it is
        // an error code, for example 6303 when no activation type is set.
        int checkActivateConfig = checkActivateConfig();
        if (checkActivateConfig != 0) {
            reportFailure(new QuaririaException(checkActivateConfig));
            return 1;
        }
        if (!NetTool.isNetOK(InitBusiness.getContext())) {
            reportFailure(new QuaririaException(4000));
            return 1;
        }
        LogUtils.d("激活获取车辆信息！");
        activateWithPolicy(vehicleProperty);
        return 0;
    }

    /**
     * Policy 2 downloads PKI certificates and then connects. Activation type 1 verifies directly
     * with an empty second argument and no connect. Any other case downloads the activation key,
     * logs it as 001014001, and then connects.
     */
    private void activateWithPolicy(QuaririaVehicleProperty vehicleProperty) {
        boolean pkiVehicle = vehicleProperty != null && vehicleProperty.getVehicleSecureKeyPolicy() == 2;
        if (pkiVehicle) {
            new PkiCertDownloader().ensureCerts(vehicleProperty.getVin(), new QuaririaCallback() {
                @Override
                public void onSuccess() {
                    connectForActivate();
                }

                @Override
                public void onError(QuaririaException exception) {
                    reportFailure(exception);
                }
            });
        } else if (SDKConfigManager.getActivateType() == 1) {
            String vin = this.vehicleProperty != null ? this.vehicleProperty.getVin() : "";
            String ven = "";
            helper.verifyActivation(vin, ven, new FirstStepAuthCallback(this, vin));
        } else {
            DigitalKeyManager.activateKey(this.vehicleProperty != null ? this.vehicleProperty.getVin() : "",
                    this.vehicleProperty != null ? this.vehicleProperty.getVen() : "",
                    new CertCheckListener() {

                        @Override
                        public void onResult(boolean success, QuaririaException exception) {
                            AnalyticsReporter.getInstance().reportResult("001014001", currentVin(),
                                    success ? "1" : "0",
                                    success ? "" : String.valueOf(exception.getErrorCode()),
                                    success ? "下载激活钥匙成功" : exception.getErrorMsg());
                            if (success) {
                                connectForActivate();
                            } else {
                                reportFailure(exception);
                            }
                        }
                    });
        }
    }

    /**
     * Checks in a fixed order and returns the code of the first missing setting: 6303, then 6301,
     * then 6302, or 0 when all are set.
     */
    private static int checkActivateConfig() {
        if (SDKConfigManager.getActivateType() == 0) {
            LogUtils.e("VehicleActivator", "未设置车辆激活方式");
            return 6303;
        }
        if (TextUtils.isEmpty(SDKConfigManager.getBlePeripheralPrefix())) {
            LogUtils.e("VehicleActivator", "未设置车辆蓝牙设备名称前缀");
            return 6301;
        }
        if (SDKConfigManager.getBleNameType() == 0) {
            LogUtils.e("VehicleActivator", "未设置蓝牙设备名称的类型");
            return 6302;
        }
        return 0;
    }

    /**
     * Shared failure path for every step; error 102 reaches the caller as 4009.
     */
    void reportFailure(QuaririaException e) {
        LogUtils.d("VehicleActivator", "actVehicleFail() errorCode:" + e.getErrorCode() + ",errorMsg:" + e.getErrorMsg());
        if (e.getErrorCode() == 102) {
            e = new QuaririaException(4009);
        }
        resultCallback.onError(e);
    }

    /**
     * Wakes a pending delayed task early and forgets it; does nothing when no task is pending.
     */
    public final void release() {
        if (null == delayedTask) {
            return;
        }
        delayedTask.wakeUp();
        this.delayedTask = null;
    }
    /**
     * With BLE name type 2 or 3 and no BLE id, the MAC is first cached by VIN and the connect
     * resumes in ActivateConnectCallback. Otherwise it connects at once with the shared
     * activateCallback.
     */
    void connectForActivate() {
        if ((SDKConfigManager.getBleNameType() == 2
                || SDKConfigManager.getBleNameType() == 3)
                && TextUtils.isEmpty(this.vehicleProperty.getBleId())) {
            VehicleMacLoader.cacheMacByVin(this.vehicleProperty.getVin(), new ActivateConnectCallback(this));
            return;
        }
        String vin = this.vehicleProperty.getVin();
        VehicleConnector vehicleConnector = VehicleConnectionPool.getInstance().get(vin);
        int ret = vehicleConnector.connectVehicleWithCallback(this.vehicleProperty, this.activateCallback);
        LogUtils.d("VehicleActivator", String.valueOf(ret));
    }

    /**
     * Returns an empty string instead of null so callbacks and analytics can call it before
     * vehicleProperty is set.
     */
    String currentVin() {
        return vehicleProperty != null ? vehicleProperty.getVin() : "";
    }

    // Throws any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast lets checked exceptions escape. The RuntimeException return type lets
        // callers write throw rethrow(...), so the compiler treats the branch as ending.
        throw (T) thrown;
    }
}
