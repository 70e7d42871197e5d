/*
 * Static entry point of the SDK that keeps no state of its own: each public method hands its
 * arguments to a business singleton, a config holder or a logging helper. Per-vehicle calls first
 * look up an object keyed by VIN in VehicleActivator or VehicleConnectionPool, cast it to
 * ActivateComponent or VehicleConnector, and delegate to it. Results come back either through the
 * callback or listener the caller passes in, or as an int code returned straight from the
 * delegate. Every method except setVehicleCommandListener is static synchronized, so calls share
 * the class lock and run one at a time. logout empties the connection pool and then resets the
 * InitBusiness state.
 */
package com.quariria.key;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quariria.key.business.BluetoothBondManager;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.business.KeyBusiness;
import com.quariria.key.business.KeyManager;
import com.quariria.key.business.KeyShareManager;
import com.quariria.key.business.MobileNoUpdater;
import com.quariria.key.business.VehicleConnector;
import com.quariria.key.business.bean.QuaririaSecureKey;
import com.quariria.key.business.bean.QuaririaSharedSecureKey;
import com.quariria.key.business.bean.QuaririaVehicleCommand;
import com.quariria.key.business.bean.QuaririaVehicleCustomData;
import com.quariria.key.business.bean.QuaririaVehicleProperty;
import com.quariria.key.business.activation.ActivateComponent;
import com.quariria.key.business.activation.VehicleActivator;
import com.quariria.key.business.init.QuaririaConfigBusiness;
import com.quariria.key.business.init.QuaririaInitConfiguration;
import com.quariria.key.business.vehicle.VehicleConnectionPool;
import com.quariria.key.business.calibrate.multi.MultiCalibrator;
import com.quariria.key.business.calibrate.single.SingleCalibrator;
import com.quariria.key.business.command.CustomDataSender;
import com.quariria.key.business.command.VehicleCommandSender;
import com.quariria.key.business.digitalkey.KeyShareAction;
import com.quariria.key.business.digitalkey.LocalKeyManager;
import com.quariria.key.business.personalization.PersonalizationManager;
import com.quariria.key.callback.QuaririaCalibrateLogCallback;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.callback.QuaririaGetProfilesCallback;
import com.quariria.key.callback.QuaririaKeyEnabledStateCallback;
import com.quariria.key.callback.QuaririaKeysCallback;
import com.quariria.key.callback.QuaririaVehicleLogCallback;
import com.quariria.key.components.implementation.http.RequestHelper;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.QuaririaSdkConfig;
import com.quariria.key.config.QuaririaVersionInfo;
import com.quariria.key.config.SDKConfigBusiness;
import com.quariria.key.config.ble.BlePeripheralProperty;
import com.quariria.key.config.log.QuaririaLogListener;
import com.quariria.key.config.vehicleinfo.VehicleInfoRegulation;
import com.quariria.key.config.vehicleinfo.convert.VehicleInfoConvertor;
import com.quariria.key.model.cert.TaInfo;
import com.quariria.key.listener.VehicleCommandListener;
import com.quariria.key.listener.VehicleCommandSendListener;
import com.quariria.key.listener.VehicleConnectListener;
import com.quariria.key.listener.VehicleCustomDataListener;
import com.quariria.key.listener.VehicleStatusDataListener;
import com.quariria.key.proxy.QuaririaSDKNetworkProxy;
import com.quariria.key.sdk.QuaririaSDKVersion;
import com.quariria.key.sdk.SDKDynamicConfiguration;
import com.quariria.key.sdk.SDKInfo;
import com.quariria.key.tools.DKString;
import com.quariria.key.delegate.CalibrateLogDelegate;
import com.quariria.key.delegate.ConnectGlobalDelegate;
import com.quariria.key.custom.CustomCiphertextBusiness;
import com.quariria.key.custom.DebugLogBusiness;
import com.quariria.key.crypto.DKTAHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Because nearly every method is static synchronized, a call blocks the class lock only while the
 * delegate call itself runs; anything a delegate finishes later through a callback runs outside
 * this lock.
 */
public class QuaririaSecureKeyManager {

    /**
     * 初始化SDK
     * @param aContext Application
     * @param aInitConfiguration 初始化参数
     * @param aCallback 回调
     */
    public static synchronized void initSecureKey(@NonNull Context aContext, @NonNull QuaririaInitConfiguration aInitConfiguration, @NonNull QuaririaCallback aCallback) {
        // Initialization goes through init2 on the InitBusiness singleton; its outcome reaches the
        // app only through aCallback, and getInitializationStatus can be polled afterwards.
        InitBusiness.getInstance().init2(aContext, aInitConfiguration, aCallback);
    }

    /**
     * 获取SDK初始化结果
     * @param aContext Application
     * @return 初始化状态
     */
    public static synchronized int getInitializationStatus(@NonNull Context aContext) {
        // This overload asks InitBusiness statically with the given Context, unlike the
        // no-argument overload, which reads the state held by the InitBusiness singleton.
        int lErrorCode = InitBusiness.getInitState(aContext);
        return lErrorCode;
    }

    /**
     * Reads the state field of the InitBusiness singleton; logout resets that object, so the value
     * seen here depends on whether logout ran after initSecureKey.
     */
    public static synchronized int getInitializationStatus() {
        int lErrorCode = InitBusiness.getInstance().getState();
        return lErrorCode;
    }

    /**
     * Legacy activation without a BLE id: it passes an empty string as the BLE id to activate, so
     * it matches the four-argument overload with aBleId set to "".
     */
    @SuppressWarnings("deprecation")
    @Deprecated
    public static synchronized void enableSecureKey(@NonNull String aVin,
                                                    @Nullable String aAuthCode,
                                                    @NonNull QuaririaCallback aCallback) {
        ((ActivateComponent) VehicleActivator.getInstance().get(aVin)).activate("", aVin, aAuthCode, aCallback);
    }

    /**
     * The VIN picks the activation component, and the cast to ActivateComponent throws
     * ClassCastException if VehicleActivator returns any other type for that VIN.
     */
    @SuppressWarnings("deprecation")
    @Deprecated
    public static synchronized void enableSecureKey(@NonNull String aBleId,
                                                    @NonNull String aVin,
                                                    @Nullable String aAuthCode,
                                                    @NonNull QuaririaCallback aCallback) {
        ((ActivateComponent) VehicleActivator.getInstance().get(aVin)).activate(aBleId, aVin, aAuthCode, aCallback);
    }

    /**
     * 激活钥匙
     * @param aVehicleProperty 车辆属性集合
     * @param aCallback 回调，返回激活结果
     */
    public static synchronized int enableSecureKey(@NonNull QuaririaVehicleProperty aVehicleProperty, @NonNull QuaririaCallback aCallback) {
        // Unlike the older overloads, this one returns the int from activateVehicle directly, so
        // callers get an immediate status code as well as the asynchronous result in aCallback.
        return ((ActivateComponent) VehicleActivator.getInstance().get(aVehicleProperty.getVin())).activateVehicle(aVehicleProperty, aCallback);
    }

    /**
     * query vehicle active state
     * @param aVin vin
     * @param aCallback callback
     */
    public static synchronized void getSecureKeyEnabledState(@NonNull String aVin, @NonNull QuaririaKeyEnabledStateCallback aCallback) {
        ((ActivateComponent) VehicleActivator.getInstance().get(aVin)).queryActivateState(aVin, aCallback);
    }

    /**
     * delete key
     * @param aVin vin
     * @param aCallback callback
     */
    public static synchronized void disableSecureKey(@NonNull String aVin, @NonNull QuaririaCallback aCallback) {
        // Removal through the KeyManager singleton reports its result asynchronously, while
        // deleteSecureKey below works on local storage only and returns a code at once.
        KeyManager.getInstance().deleteKey(aVin, aCallback);
    }

    /**
     * delete key
     * @param aContext Application
     * @param aVIN vin
     * @param aKeyId key id
     */
    public static synchronized int deleteSecureKey(@NonNull Context aContext, @NonNull String aVIN, @NonNull String aKeyId) {
        // Static local deletion that needs a Context and a specific key id; it returns the
        // KeyManager code synchronously and takes no callback.
        return KeyManager.deleteKeyLocally(aContext, aVIN, aKeyId);
    }

    /**
     * Download share key without password
     * @param aVin vin
     * @param aCallback callback
     */
    @Deprecated
    public static synchronized void downloadSharedSecureKey(@NonNull String aVin, @NonNull QuaririaCallback aCallback) {
        // Each downloadSharedSecureKey overload ends in KeyBusiness.downloadSharedKey; this one
        // fixes the password to "0000", the share URL id to 1 and the TaInfo to null.
        KeyBusiness.downloadSharedKey(aVin, "0000", 1, null, aCallback);
    }

    // 冻结/解冻电子钥匙
    public static synchronized void updateShareKeyFreezeState(@NonNull String aVin,
                                        KeyShareAction aType,
                                        @NonNull QuaririaCallback aCallback) {
        // Whether the key is frozen or unfrozen is decided by the KeyShareAction value passed
        // through unchanged; it is not annotated NonNull, so a null value is handed on as is.
        KeyBusiness.updateFreezeState(aVin, aType, aCallback);
    }

    /**
     * Download share key
     * @param aVin vin
     * @param aPassword password
     * @param aCallback callback
     */
    @Deprecated
    public static synchronized void downloadSharedSecureKey(@NonNull String aVin, String aPassword, @NonNull QuaririaCallback aCallback) {
        // Same routing as the no-password overload, but with the caller's password; the share URL
        // id stays 1 and no TaInfo is passed.
        KeyBusiness.downloadSharedKey(aVin, aPassword, 1, null, aCallback);
    }

    /**
     * The current overload, which is not deprecated, lets the caller choose the share URL id and
     * TaInfo while keeping the same "0000" password literal as the no-password overload.
     */
    public static synchronized void downloadSharedSecureKey(@NonNull String aVin, int aShareUrlId, TaInfo aTAInfo, @NonNull QuaririaCallback aCallback) {
        KeyBusiness.downloadSharedKey(aVin, "0000", aShareUrlId, aTAInfo, aCallback);
    }

    /**
     * revoke sharded key
     * @param aVin vin
     * @param aKeyId key id
     * @param aCallback callback
     */
    public static synchronized void revokeSharedSecureKey(@NonNull String aVin, @NonNull String aKeyId, @NonNull QuaririaCallback aCallback) {
        // Revocation is a static KeyShareManager call keyed by both VIN and key id; the result
        // arrives only through aCallback.
        KeyShareManager.revokeKey(aVin, aKeyId, aCallback);
    }

    /**
     * Get vehicle connection status
     * @param aVin vin
     * @return connect status
     */
    public static synchronized int getVehicleConnectionStatus(@NonNull String aVin) {
        // The status code comes from the pooled VehicleConnector for this VIN; the VIN is passed
        // again to getConnectStatus even though the pool lookup already used it.
        return ((VehicleConnector) VehicleConnectionPool.getInstance().get(aVin)).getConnectStatus(aVin);
    }

    /**
     * The VIN and mobile argument order is swapped when handed to changeMobileNo, which takes the
     * mobile first; aMobile may be null and is forwarded unchecked.
     */
    public static synchronized void renewMobile(@NonNull String aVin, @Nullable String aMobile, @NonNull QuaririaCallback aCallback) {
        MobileNoUpdater.getInstance().changeMobileNo(aMobile, aVin, aCallback);
    }

    /**
     * release connections and reset the init state.
     *
     * after call, must re-init by call initSecureKey again.
     */
    public static synchronized void logout() {
        // The pool is released before InitBusiness is reset, so every pooled connector is released
        // while the SDK still counts as initialized.
        VehicleConnectionPool.getInstance().releaseAll();
        InitBusiness.getInstance().reset();
    }

    /**
     * disconnect vehicle
     * @param aVin vin
     * @return status
     */
    public static synchronized int disconnectVehicle(@NonNull String aVin) {
        // Looks up the connector through the pool just as connectVehicle does, so disconnect acts
        // on the same per-VIN object that was used to connect.
        VehicleConnector connector = (VehicleConnector) VehicleConnectionPool.getInstance().get(aVin);
        // The VIN is logged only after passing through DKString.captchaString rather than raw.
        LogUtils.d(VehicleConnector.class, "app\u8c03\u7528\u4e86\u4e3b\u52a8\u65ad\u5f00\u8f66\u8f86",
                DKString.captchaString(aVin));
        connector.disconnectVehicle(aVin);
        // Always returns 0, whatever happens inside disconnectVehicle; callers cannot learn of a
        // failure from this value.
        return 0;
    }

    /**
     * 车车分享
     * @param aSharedKey 分享参数
     * @param aCallback 回调你函数
     */
    public static synchronized void shareSecureKey(@NonNull QuaririaSharedSecureKey aSharedKey, @NonNull QuaririaCallback aCallback) {
        // Vehicle-to-vehicle sharing goes through the static KeyShareManager.shareKey with the
        // whole QuaririaSharedSecureKey bean; the outcome is delivered to aCallback.
        KeyShareManager.shareKey(aSharedKey, aCallback);
    }

    /**
     * Positional form of the owned-key query; aBindIds may be null, and level, quota and action go
     * to KeyBusiness.getOwnedKeys unchanged.
     */
    public static synchronized void getOwnedSecureKeys(@Nullable List<String> aBindIds, int aLevel, int aQuota, int aAction, @NonNull QuaririaKeysCallback aCallback) {
        KeyBusiness.getOwnedKeys(aBindIds, aLevel, aQuota, aAction, aCallback);
    }

    /**
     * Map form of the same query, handing the caller's key/value parameters to
     * getOwnedKeysByParams rather than fixed arguments.
     */
    public static synchronized void getOwnedSecureKeys(@NonNull HashMap<String, Object> aMap, @NonNull QuaririaKeysCallback aCallback) {
        KeyBusiness.getOwnedKeysByParams(aMap, aCallback);
    }


    /**
     * Mirrors getOwnedSecureKeys but for keys shared to the user, through
     * KeyBusiness.getSharedKeys with the same positional parameters.
     */
    public static synchronized void getSharedSecureKeys(@Nullable List<String> aBindIds, int aLevel, int aQuota, int aAction, @NonNull QuaririaKeysCallback aCallback) {
        KeyBusiness.getSharedKeys(aBindIds, aLevel, aQuota, aAction, aCallback);
    }

    public static synchronized void getSharedSecureKeys(@NonNull HashMap<String, Object> aMap, @NonNull QuaririaKeysCallback aCallback) {
        KeyBusiness.getSharedKeysByParams(aMap, aCallback);
    }

    /**
     * Multi-BLE calibration runs on the MultiCalibrator singleton and single-BLE calibration on
     * SingleCalibrator, so the two modes keep separate state.
     */
    public static synchronized void calibrateWithMultipleBle(@NonNull String aBleId, @NonNull QuaririaCallback aCallback) {
        MultiCalibrator.getInstance().startCalibrate(aBleId, aCallback);
    }

    /**
     * aEnable is an int rather than a boolean and goes to singleCalibrate unchanged.
     */
    public static synchronized void calibrateWithSingleBle(@NonNull String aBleId, int aEnable, @NonNull QuaririaCallback aCallback) {
        SingleCalibrator.getInstance().singleCalibrate(aBleId, aEnable, aCallback);
    }

    /**
     * Returns the code from QuaririaConfigBusiness; queryProfiles and setProfile go through
     * PersonalizationManager and do not check this flag here.
     */
    public static synchronized int enableProfileSetting(boolean aEnable) {
        return QuaririaConfigBusiness.enableProfileSetting(aEnable);
    }

    public static synchronized void queryProfiles(@NonNull String aVIN, @NonNull QuaririaGetProfilesCallback aCallback) {
        PersonalizationManager.getInstance().fetchProfiles(aVIN, aCallback);
    }

    public static synchronized void setProfile(@NonNull String aVIN,
                                               @NonNull Map<Integer, Boolean> aMap,
                                               @NonNull QuaririaCallback aCallback) {
        PersonalizationManager.getInstance().setProfiles(aVIN, aMap, aCallback);
    }

    /**
     * The flag is stored in SDKDynamicConfiguration and the method returns 0 unconditionally.
     */
    public static synchronized int enableVehicleStatus(boolean aEnable) {
        SDKDynamicConfiguration.setEnableVehicleStatus(aEnable);
        return 0;
    }

    /**
     * Same pattern as enableVehicleStatus: sets a flag in SDKDynamicConfiguration and always
     * returns 0.
     */
    public static synchronized int enableReadBleDevice(boolean aEnable) {
        SDKDynamicConfiguration.setEnableReadBleDevice(aEnable);
        return 0;
    }

    /**
     * Legacy connect that builds a QuaririaVehicleProperty holding only the VIN; the overload
     * below adds the BLE id through the same chained setters.
     */
    @SuppressWarnings("deprecation")
    @Deprecated
    public static synchronized void connectVehicle(String aVin) {
        ((VehicleConnector) VehicleConnectionPool.getInstance().get(aVin)).connectVehicle(new QuaririaVehicleProperty().setVin(aVin));
    }

    @SuppressWarnings("deprecation")
    @Deprecated
    public static synchronized void connectVehicle(String aBleId, String aVin) {
        ((VehicleConnector) VehicleConnectionPool.getInstance().get(aVin)).connectVehicle(new QuaririaVehicleProperty().setBleId(aBleId).setVin(aVin));
    }

    /**
     * A null vehicleProperty throws NullPointerException at getVin; connectVehicleAutomatic below
     * checks for that case first.
     */
    public static synchronized void connectVehicle(QuaririaVehicleProperty vehicleProperty) {
        ((VehicleConnector) VehicleConnectionPool.getInstance().get(vehicleProperty.getVin())).connectVehicle(vehicleProperty);
    }

    /**
     * Unlike connectVehicle, a null property or an empty VIN is logged and ignored, so no pool
     * entry is looked up or created for it.
     */
    public static synchronized void connectVehicleAutomatic(QuaririaVehicleProperty vehicleProperty) {
        if (vehicleProperty == null || TextUtils.isEmpty(vehicleProperty.getVin())) {
            LogUtils.e("VehicleConnectBusiness", "vehicleProperty is invalid");
            return;
        }
        ((VehicleConnector) VehicleConnectionPool.getInstance().get(vehicleProperty.getVin())).connectVehicle(vehicleProperty);
    }

    /**
     * One global connect listener is stored in ConnectGlobalDelegate rather than one per VIN.
     */
    public static synchronized void setVehicleConnectListener(@NonNull VehicleConnectListener listener) {
        ConnectGlobalDelegate.getInstance().setListener(listener);
    }

    /**
     * The only method here that is not synchronized, so it can replace the command listener while
     * another thread holds the class lock.
     */
    public static void setVehicleCommandListener(VehicleCommandListener listener) {
        VehicleCommandSender.getInstance().setCommandListener(listener);
    }

    /**
     * Passes null as the per-send listener; the overload taking a VehicleCommandSendListener sends
     * through the same sendCommand call.
     */
    public static synchronized void sendVehicleCommand(@NonNull QuaririaVehicleCommand command) {
        VehicleCommandSender.getInstance().sendCommand(command, null);
    }

    /**
     * Synchronous form: the code from sendUdpData is returned directly.
     */
    public static synchronized int sendUnreliableData(@NonNull String aTopic, @NonNull byte[] aMsg) {
        return VehicleCommandSender.getInstance().sendUdpData(aTopic, aMsg);
    }

    /**
     * Asynchronous form: returns 0 as soon as sendUdpDataAsync is called, and the real outcome
     * arrives through aCallback.
     */
    public static synchronized int sendUnreliableData(@NonNull String aTopic, @NonNull byte[] aMsg, QuaririaCallback aCallback) {
        VehicleCommandSender.getInstance().sendUdpDataAsync(aTopic, aMsg, aCallback);
        return 0;
    }

    public static synchronized void sendVehicleCommand(@NonNull QuaririaVehicleCommand command, @NonNull VehicleCommandSendListener listener) {
        VehicleCommandSender.getInstance().sendCommand(command, listener);
    }

    public static synchronized void sendBleCalibrationData(@NonNull String aBleId, @NonNull byte[] aData, @NonNull QuaririaCallback aCallback) {
    }

    /**
     * Unpairing through BluetoothBondManager needs a Context; aExtra and aCallback are not NonNull
     * and are forwarded unchecked.
     */
    public static synchronized void resetBle(@NonNull Context aContext, String aExtra, QuaririaCallback aCallback) {
        BluetoothBondManager.getInstance().unpair(aContext, aExtra, aCallback);
    }

    /**
     * Deprecated in favour of getVersionInfo, which takes no Context.
     */
    @SuppressWarnings("deprecation")
    @Deprecated
    public static synchronized QuaririaSDKVersion getVersion(@NonNull Context context) {
        return SDKInfo.getSDKVersion(context);
    }

    /**
     * This and the other setters below return the code produced by QuaririaConfigBusiness rather
     * than a fixed value.
     */
    public static synchronized int setVehicleActivationType(int type) {
        return QuaririaConfigBusiness.setVehicleActivationType(type);
    }

    /**
     * Value is in milliseconds, as the parameter name states; the return code comes from
     * QuaririaConfigBusiness.
     */
    public static synchronized int setShareKeyOfflineUsageTime(int aMillisecond) {
        return QuaririaConfigBusiness.setShareKeyOfflineUsageTime(aMillisecond);
    }

    /**
     * The BLE peripheral settings are handed over as one BlePeripheralProperty object rather than
     * as separate values.
     */
    public static synchronized int setBlePeripheralProperty(@NonNull BlePeripheralProperty blePeripheralProperty) {
        return QuaririaConfigBusiness.setBlePeripheralProperty(blePeripheralProperty);
    }

    public static synchronized int setRtcCalibrationType(int type) {
        return QuaririaConfigBusiness.setRtcCalibrateType(type);
    }

    /**
     * Registers where vehicle debug logs go; enableBleDebug below sends the switch that turns that
     * logging on or off per VIN.
     */
    public static synchronized int setVehicleDebugCallback(@NonNull QuaririaVehicleLogCallback vehicleDebugCallback) {
        return DebugLogBusiness.getInstance().setLogCallback(vehicleDebugCallback);
    }

    /**
     * aCustomLevel is passed through to sendDebugLogSwitch unchanged.
     */
    public static synchronized void enableBleDebug(String aVIN, boolean aEnable, int aCustomLevel, QuaririaCallback aCallback) {
        DebugLogBusiness.getInstance().sendDebugLogSwitch(aVIN, aEnable, aCustomLevel, aCallback);
    }

    public static synchronized int setCalibrateLogCallback(@NonNull QuaririaCalibrateLogCallback callback) {
        return CalibrateLogDelegate.getInstance().setCallback(callback);
    }

    /**
     * The calibration debug switch is sent through CustomCiphertextBusiness.sendCustomCiphertext,
     * not through DebugLogBusiness as with enableBleDebug.
     */
    public static synchronized void enableCalibrateDebug(String aVIN, boolean aEnable, QuaririaCallback callback) {
        CustomCiphertextBusiness.getInstance().sendCustomCiphertext(aVIN, aEnable, callback);
    }

    public static synchronized int setGattVersion(int gattVersion) {
        return QuaririaSdkConfig.setGattVersion(gattVersion);
    }

    /**
     * These logging switches act on static LogUtils state, so they apply to the whole SDK rather
     * than to one vehicle.
     */
    public static synchronized void enableLog(boolean enable) {
        LogUtils.setLogPrintEnable(enable);
    }

    public static synchronized void setLogListener(QuaririaLogListener listener) {
        LogUtils.setLogProxy(listener);
    }

    /**
     * Installs a static proxy on RequestHelper, so every request made through RequestHelper is
     * affected.
     */
    public static synchronized void registerNetworkDataProxy(@NonNull QuaririaSDKNetworkProxy quaririaSDKNetworkProxy) {
        RequestHelper.setProxy(quaririaSDKNetworkProxy);
    }

    /**
     * Calls initSecureKey on the DKTAHelper singleton, which is separate from the SDK-level
     * initSecureKey above.
     */
    public static synchronized void resetSecureData() {
        DKTAHelper.getInstance().initSecureKey();
    }

    /**
     * Path and JSON variants both reload the support configuration through SDKConfigBusiness and
     * return its code.
     */
    public static synchronized int reloadSupportFileWithPath(String filePath) {
        return SDKConfigBusiness.loadSupportFile(filePath);
    }

    public static synchronized int reloadSupportFileWithJson(String jsonValue) {
        return SDKConfigBusiness.loadSupportJson(jsonValue);
    }

    public static synchronized void sendCustomData(@NonNull QuaririaVehicleCustomData customData, @NonNull VehicleCustomDataListener listener) {
        // A new CustomDataSender is created for every call instead of using a shared instance.
        new CustomDataSender().sendCustomData(customData, listener);
    }

    public static synchronized void pushExternalVehicleStatusData(String aVIN, byte[] rawData, VehicleStatusDataListener listener) {
        // With a null listener nothing is converted at all, so the call has no effect.
        if (null != listener) {
            // The raw bytes are decoded with whatever regulation VehicleInfoRegulation holds at
            // the time of the call, and the result is delivered synchronously through onSuccess.
            listener.onSuccess(VehicleInfoConvertor.convert(rawData, VehicleInfoRegulation.get().getRegulation()));
        }
    }

    public static synchronized void enableHandshakeProtocol(boolean isEnable) {
        QuaririaSdkConfig.setEnableHandshakeProtocol(isEnable);
    }

    public static synchronized void setHandshakeProtocolTimeOut(int delayTime) {
        QuaririaSdkConfig.setHandshakeProtocolTimeOut(delayTime);
    }

    public static synchronized QuaririaVersionInfo getVersionInfo() {
        // check is called on the version info before it is returned, so the caller receives the
        // object after that step has run.
        QuaririaVersionInfo.getInstance().check();

        return QuaririaVersionInfo.getInstance();
    }

    /**
     * Reads through LocalKeyManager only and starts no network request.
     */
    public static synchronized QuaririaSecureKey queryLocalKey(@NonNull String vin) {
        QuaririaSecureKey localKey = LocalKeyManager.getInstance().queryLocalKey(vin);
        return localKey;
    }

    public static synchronized void supportAutoPair(boolean autoPair) {
        QuaririaSdkConfig.setSupportAutoPair(autoPair);
    }

    public static synchronized void supportDirectConnect(boolean directConnect) {
        QuaririaSdkConfig.setSupportDirectConnect(directConnect);
    }

    /**
     * Stores the new token through the InitBusiness singleton, the same object that logout resets.
     */
    public static synchronized void updateAppToken(String newToken) {
        InitBusiness.getInstance().saveAppToken(newToken);
    }

    /**
     * Like supportAutoPair and supportDirectConnect, this only writes a static switch in
     * QuaririaSdkConfig and returns nothing.
     */
    public static synchronized void supportInfiniteConnectVehicle(boolean isSupport) {
        QuaririaSdkConfig.setInfiniteConnectVehicle(isSupport);
    }
}
