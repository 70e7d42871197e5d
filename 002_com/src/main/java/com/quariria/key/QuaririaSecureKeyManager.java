/*
 * Exposes the secure key SDK as one static facade: each method forwards its arguments to a
 * business, configuration or debug singleton and then either returns that call's status code or
 * returns nothing, with the result arriving through a callback or listener. Every method except
 * setVehicleCommandListener is static synchronized, so those calls take the class lock and run one
 * at a time. The expected order is initSecureKey first, then activation, connection and commands
 * for each vin. logout calls VehicleConnectManager.logout and clears the init flag, so
 * initSecureKey has to run again after it.
 */
package com.quariria.key;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quariria.key.business.InitBusiness;
import com.quariria.key.business.KeyShareBusiness;
import com.quariria.key.business.KeyStatusBusiness;
import com.quariria.key.business.PairedListBusiness;
import com.quariria.key.business.ReplaceBusiness;
import com.quariria.key.business.SecureKeyBusiness;
import com.quariria.key.business.activate.VehicleActivateManager;
import com.quariria.key.business.bean.QuaririaSecureKey;
import com.quariria.key.business.bean.QuaririaSharedSecureKey;
import com.quariria.key.business.bean.QuaririaVehicleCommand;
import com.quariria.key.business.bean.QuaririaVehicleCustomData;
import com.quariria.key.business.bean.QuaririaVehicleProperty;
import com.quariria.key.business.calibrate.multi.MultiCalibrateBusiness;
import com.quariria.key.business.calibrate.single.SingleBleCalibrateBusiness;
import com.quariria.key.business.command.CustomDataSender;
import com.quariria.key.business.command.VehicleCommandBusiness;
import com.quariria.key.business.connect.VehicleConnectBusiness;
import com.quariria.key.business.connect.VehicleConnectManager;
import com.quariria.key.business.init.QuaririaConfigBusiness;
import com.quariria.key.business.init.QuaririaInitConfiguration;
import com.quariria.key.business.key.FreezeSharedKeyState;
import com.quariria.key.business.key.LocalKeyBusiness;
import com.quariria.key.business.personalization.PersonalBusiness;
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
import com.quariria.key.debug.BleInnerCustomCiphertextBusiness;
import com.quariria.key.debug.SDKInnerDebugBusiness;
import com.quariria.key.global.ConnectGlobalDelegate;
import com.quariria.key.global.SettingDelegate;
import com.quariria.key.listener.VehicleCommandListener;
import com.quariria.key.listener.VehicleCommandSendListener;
import com.quariria.key.listener.VehicleConnectListener;
import com.quariria.key.listener.VehicleCustomDataListener;
import com.quariria.key.listener.VehicleStatusDataListener;
import com.quariria.key.proxy.QuaririaSDKNetworkProxy;
import com.quariria.key.sdk.QuaririaSDKVersion;
import com.quariria.key.sdk.SDKDynamicConfiguration;
import com.quariria.key.sdk.SDKInfo;
import com.quariria.key.security.DKTAHelper;
import com.quariria.key.standard.ta.certificate.CertificateInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no state of its own; all state lives in the singletons it calls, so calls for different
 * vins still wait on one shared lock.
 */
public class QuaririaSecureKeyManager {
    /**
     * 初始化sdk
     *
     * @param context       [供sdk使用的上下文]
     * @param iConfig       [平台传进来的sdk配置信息]
     * @param pQuaririaCallBack [sdk的回调函数，平台在这里可以根据动作的执行情况进行不同的处理]
     */
    public static synchronized void initSecureKey(@NonNull Context context,
                                                  @NonNull QuaririaInitConfiguration iConfig,
                                                  @NonNull QuaririaCallback pQuaririaCallBack) {
        // The outcome is reported through pQuaririaCallBack, not a return value. Activation methods
        // such as enableSecureKey require this call to have been made first.
        InitBusiness.getInstance().init(context, iConfig, pQuaririaCallBack);
    }

    /**
     * 获取sdk初始化状态
     * @param context [供sdk使用的上下文]
     */
    public static synchronized int getInitializationStatus(@NonNull Context context) {
        // Unlike the overload below, this uses the static InitBusiness.getInitStatus with the
        // caller's context instead of the shared InitBusiness instance.
        return InitBusiness.getInitStatus(context);
    }

    /**
     * 获取sdk初始化状态
     */
    public static synchronized int getInitializationStatus() {
        // Reads from the InitBusiness singleton, the same instance that initSecureKey initialises
        // and logout marks as not successful.
        return InitBusiness.getInstance().getInitStatus();
    }

    /**
     * 功能：实现数字钥匙的激活、更新
     * 参数：
     * @param vin               [数字钥匙所绑定的车型的vin码]
     * @param ven               [可为空]
     * @param iGenericCallBack  [sdk的回调函数，平台在这里可以根据动作的执行情况进行不同的处理]
     */
    @Deprecated
    public static synchronized void enableSecureKey(@NonNull String vin, @Nullable String ven,
                                    @NonNull QuaririaCallback iGenericCallBack) {
        // Picks the activation handler for this vin from VehicleActivateManager, then passes the
        // vin again together with ven, which may be null; the outcome arrives only through
        // iGenericCallBack.
        VehicleActivateManager.getInstance().get(vin)
                .keyActivate(vin, ven, iGenericCallBack);
    }

    /**
     * 功能：实现数字钥匙的激活、更新（本方法增加了ble标识参数）
     * 参数：
     *
     * @param mac [ble标识]
     * @param vin [数字钥匙所绑定的车型的vin码]
     * @param ven [可为空]
     * @param iGenericCallBack [sdk的回调函数，平台在这里可以根据动作的执行情况进行不同的处理]
     */
    @Deprecated
    public static synchronized void enableSecureKey(@NonNull String mac, @NonNull String vin, @Nullable String ven, @NonNull QuaririaCallback iGenericCallBack) {
        // Same as the overload above, but the ble mac is also handed to keyActivate, placed before
        // the vin.
        VehicleActivateManager.getInstance().get(vin).keyActivate(
                mac, vin, ven, iGenericCallBack);
    }

    /**
     * 功能：实现数字钥匙的激活、更新
     * 调用条件：调用了{@link QuaririaSecureKeyManager#initSecureKey}
     * 参数：
     *
     * @param vehicleProperty     [数字钥匙所绑定的车型的车辆信息]
     * @param genericCallBack  [sdk的回调函数，平台在这里可以根据动作的执行情况进行不同的处理]
     *
     * @return 激活状态码
     */
    public static synchronized int enableSecureKey(@NonNull QuaririaVehicleProperty vehicleProperty,
                                   @NonNull QuaririaCallback genericCallBack) {
        // vehicleProperty must not be null, because getVin is called on it to choose the handler;
        // that handler's keyActivate status code is returned unchanged.
        return VehicleActivateManager.getInstance().get(vehicleProperty.getVin())
                .keyActivate(vehicleProperty, genericCallBack);
    }

    /**
     * 功能：获取某车型车钥匙的激活状态
     * 参数：
     * @param vin                       [车型数字钥匙所对应的vin码]
     * @param keyEnabledStateCallBack   [信息获取的回调函数，获取信息结果以参数形式返回]
     */
    public static synchronized void getSecureKeyEnabledState(
            @NonNull String vin,
            @NonNull QuaririaKeyEnabledStateCallback keyEnabledStateCallBack) {
        // The activation state is not returned here; the per-vin handler delivers it to
        // keyEnabledStateCallBack.
        VehicleActivateManager.getInstance().get(vin)
                .activateStateCheck(vin, keyEnabledStateCallBack);
    }

    /**
     * 功能：注销某车型的数字钥匙
     * 参数：
     * @param vin               [数字钥匙所对应车型的vin码]
     * @param iGenericCallBack  [sdk的回调函数，平台在这里可以根据动作的执行情况进行不同的处理]
     *
     */
    public static synchronized void disableSecureKey(@NonNull String vin,
                                                     @NonNull QuaririaCallback iGenericCallBack) {
        // Goes through the KeyStatusBusiness singleton and reports through the callback, whereas
        // deleteSecureKey below uses a static call that returns its status directly.
        KeyStatusBusiness.getInstance().keyCancel(vin, iGenericCallBack);
    }

    /**
     * 功能：删除用户手机上的某钥匙
     * 参数：
     * @param context           [供sdk使用的上下文]
     * @param userId            [用户id]
     * @param vin               [数字钥匙所对应车型的vin码]
     *
     */
    public static synchronized int deleteSecureKey(@NonNull Context context,
                                                    @NonNull String userId,
                                                    @NonNull String vin) {
        // Removes the key for this userId and vin pair and returns KeyStatusBusiness's status code
        // synchronously, with no callback involved.
        return KeyStatusBusiness.keyDelete(context, userId, vin);
    }

    /**
     * 功能：下载别人分享的钥匙
     * 参数：
     * @param keyId             [keyId]
     * @param iGenericCallBack  [sdk的回调函数，平台在这里可以根据动作的执行情况进行不同的处理]
     */
    @Deprecated
    public static synchronized void downloadSharedSecureKey(
                                                @NonNull String keyId,
                                                @NonNull QuaririaCallback iGenericCallBack) {
        // Uses fixed arguments: authCode "0000", policy 1 and a null certificate, which is the
        // same call as downloadSharedSecureKey(keyId, 1, null, callback).
        SecureKeyBusiness.downLoadSharedKey(keyId,
                "0000",
                1,
                null,
                iGenericCallBack);
    }

    /**
     * 功能：更新共享钥匙冻结状态
     * 参数：
     * @param keyId              [keyId]
     * @param freezeState        [冻结或解冻]
     * @param keyFreezeCallBack  [结果回调]
     */
    public static synchronized void updateShareKeyFreezeState(@NonNull String keyId,
                                                              FreezeSharedKeyState freezeState,
                                                              @NonNull QuaririaCallback keyFreezeCallBack) {
        // freezeState carries no @NonNull mark and is passed on as given; its enum value decides
        // whether the shared key is frozen or thawed.
        SecureKeyBusiness.freezeOrThawSharedKey(keyId, freezeState, keyFreezeCallBack);
    }

    /**
     * 功能：下载别人分享的钥匙
     * 参数：
     * @param key                [keyId]
     * @param authCode           [授权码]
     * @param iGenericCallBack   [sdk的回调函数，平台在这里可以根据动作的执行情况进行不同的处理]
     */
    @Deprecated
    public static synchronized void downloadSharedSecureKey(
            @NonNull String key,
            String authCode,
            @NonNull QuaririaCallback iGenericCallBack) {
        // Passes the caller's authCode, which may be null since it is not marked, with policy
        // fixed at 1 and no certificate.
        SecureKeyBusiness.downLoadSharedKey(key,
                authCode,
                1,
                null,
                iGenericCallBack);
    }

    /**
     * 功能：下载被分享的钥匙
     * 参数：
     *
     * @param key          [keyId]
     * @param policy       [策略]
     * @param mCertificate [证书]
     * @param iCallBack    [common call back]
     */
    public static synchronized void downloadSharedSecureKey(
            @NonNull String key,
            int policy,
            CertificateInfo mCertificate,
            @NonNull QuaririaCallback iCallBack) {
        // The authCode is fixed at "0000", while policy and certificate come from the caller; with
        // policy 1 and a null certificate this makes exactly the call of the first deprecated
        // overload.
        SecureKeyBusiness.downLoadSharedKey(key,
                "0000",
                policy,
                mCertificate,
                iCallBack);
    }

    /**
     * 功能：撤销分享的钥匙
     * 参数：
     * @param keyId             [keyId]
     * @param vin               [数字钥匙所对应车型的vin码]
     * @param iGenericCallBack  [sdk的回调函数，平台在这里可以根据动作的执行情况进行不同的处理]
     *
     */
    public static synchronized void revokeSharedSecureKey(@NonNull String keyId, @NonNull String vin,
                                          @NonNull QuaririaCallback iGenericCallBack) {
        // Both keyId and vin go to KeyShareBusiness, and the result comes back only through
        // iGenericCallBack.
        KeyShareBusiness.keyRevoke(keyId, vin, iGenericCallBack);
    }

    /**
     * 功能：获取车辆的连接状态
     * @param vin               [数字钥匙所对应车型的vin码]
     */

    public static synchronized int getVehicleConnectionStatus(@NonNull String vin) {
        // Looks up the connection handler for this vin, passes the vin to it again, and returns
        // its status code.
        return VehicleConnectManager.getInstance().get(vin).getVehicleConnectionStatus(vin);
    }

    /**
     * 功能：更换手机号
     * 参数：
     *
     * @param newMobileNo  [新的手机号]
     * @param authCode     [授权码]
     * @param iGenericCallBack     [common call back]
     */

    public static synchronized void renewMobile(@NonNull String newMobileNo, @Nullable String authCode, @NonNull QuaririaCallback iGenericCallBack) {
        // replaceMobileNo takes authCode first, so the two values are passed in the reverse of
        // this method's parameter order; authCode may be null.
        ReplaceBusiness.getInstance().replaceMobileNo(authCode, newMobileNo, iGenericCallBack);
    }

    /**
     * 功能：注销登录，并将sdk标记为未初始化
     */
    public static synchronized void logout() {
        // VehicleConnectManager.logout runs before the init flag is cleared; afterwards,
        // initSecureKey must be called again before activation, as enableSecureKey requires.
        VehicleConnectManager.getInstance().logout();
        InitBusiness.getInstance().setInitSuc(false);
    }

    /**
     * 功能：与车辆断开BLE连接
     * @param vin [车辆唯一标识码]
     * @return 状态码
     */
    public static synchronized int disconnectVehicle(@NonNull String vin) {
        // Returns the status code from the per-vin handler's externalDisconnectManualWithCallback;
        // this method itself takes no callback.
        return VehicleConnectManager.getInstance().get(vin)
                .externalDisconnectManualWithCallback(vin);
    }

    /**
     * 功能：分享钥匙
     */
    public static synchronized void shareSecureKey(@NonNull QuaririaSharedSecureKey sharedSecureKey,
                                                   @NonNull QuaririaCallback genericCallback) {
        // The shared key description goes to KeyShareBusiness unchanged, and success or failure
        // arrives through genericCallback.
        KeyShareBusiness.keyShare(sharedSecureKey, genericCallback);
    }

    /**
     * 功能：查询某个vin码车辆 拥有的钥匙
     */
    public static synchronized void getOwnedSecureKeys(@Nullable List<String> listVins, int style, int keyStatus, int pageNum, @NonNull QuaririaKeysCallback callback) {
        // listVins may be null; style, keyStatus and pageNum are passed through without checks,
        // and the keys are delivered to callback rather than returned.
        SecureKeyBusiness.getOwnedSecureKeys(listVins, style, keyStatus, pageNum, callback);
    }

    /**
     * hashmap
     *
     * @param parameter [查询条件]
     * @param callback  [sdk回调]
     */
    public static synchronized void getOwnedSecureKeys(@NonNull HashMap<String, Object> parameter, @NonNull QuaririaKeysCallback callback) {
        // The map form carries the query conditions by key and hands them to SecureKeyBusiness as
        // given.
        SecureKeyBusiness.getOwnedSecureKeys(parameter, callback);
    }

    /**
     * 功能：查询某个vin码车辆 分享的钥匙
     */
    public static synchronized void getSharedSecureKeys(@Nullable List<String> listVins, int style, int keyStatus, int pageNum, @NonNull QuaririaKeysCallback callback) {
        // Mirrors getOwnedSecureKeys but calls SecureKeyBusiness.getSharedKeys; listVins may be
        // null and none of the numbers are checked here.
        SecureKeyBusiness.getSharedKeys(listVins, style, keyStatus, pageNum, callback);
    }

    /**
     * hashmap
     *
     * @param parameter [查询条件]
     * @param callback  [sdk回调]
     */
    public static synchronized void getSharedSecureKeys(@NonNull HashMap<String, Object> parameter, @NonNull QuaririaKeysCallback callback) {
        SecureKeyBusiness.getSharedKeys(parameter, callback);
    }

    /**
     * 功能：手机 与车辆 BLE标定
     * */
    public static synchronized void calibrateWithMultipleBle(@NonNull String vin, @NonNull QuaririaCallback callback) {
        // Calibration over several BLE links is run by the MultiCalibrateBusiness singleton, and
        // the result comes through callback.
        MultiCalibrateBusiness.getInstance().onCalibrate(vin, callback);
    }

    /**
     * step is passed to SingleBleCalibrateBusiness without a range check, and the result is
     * reported through callback.
     */
    public static synchronized void calibrateWithSingleBle(@NonNull String vin, int step, @NonNull QuaririaCallback callback) {
        SingleBleCalibrateBusiness.getInstance().onCalibrate(vin, step, callback);
    }

    /**
     * Stores the profile-setting switch through QuaririaConfigBusiness and returns that call's
     * status code.
     */
    public static synchronized int enableProfileSetting(boolean enable) {
        return QuaririaConfigBusiness.enableProfileSetting(enable);
    }

    /**
     * The profiles for the vin are delivered to callback by the PersonalBusiness singleton instead
     * of being returned.
     */
    public static synchronized void queryProfiles(@NonNull String vin, @NonNull QuaririaGetProfilesCallback callback) {
        PersonalBusiness.getInstance().getAllPersonProfiles(vin, callback);
    }

    /**
     * 功能：设置profile
     *
     * @param vin      [车辆唯一标识码]
     * @param profiles [以profileId为key的profile设置]
     * @param callback [结果回调]
     */
    public static synchronized void setProfile(@NonNull String vin,
                                               @NonNull Map<Integer, Boolean> profiles,
                                               @NonNull QuaririaCallback callback) {
        // profiles maps a profileId to a Boolean, for example {1: true, 2: false}, and the map is
        // passed on unchanged.
        PersonalBusiness.getInstance().setPersonProfile(vin, profiles, callback);
    }

    /**
     * 功能：控制是否启用车辆状态
     * */
    public static synchronized int enableVehicleStatus(boolean enable) {
        // The return value is always 0: the flag is only stored in SDKDynamicConfiguration, so the
        // code carries no outcome.
        SDKDynamicConfiguration.setEnableVehicleStatus(enable);
        return 0;
    }

    /**
     * 功能：控制是否读取ble设备
     * */
    public static synchronized int enableReadBleDevice(boolean enable) {
        // Returns 0 in every case, just like enableVehicleStatus, after storing the flag.
        SDKDynamicConfiguration.setEnableReadBleDevice(enable);
        return 0;
    }

    /**
     * 功能：连接特定车辆
     * 警告：即将废弃
     * */
    @Deprecated
    public static synchronized void connectVehicle(String mac, String vin) {
        // The two overloads taking strings are deprecated; connectVehicle(QuaririaVehicleProperty)
        // is the one to use.
        VehicleConnectBusiness.connectVehicle(mac, vin);
    }

    /**
     * 功能：连接特定车辆
     * 警告：即将废弃
     * */
    @Deprecated
    public static synchronized void connectVehicle(String vin) {
        // Passes only the vin to VehicleConnectBusiness, with no mac and no vehicle property.
        VehicleConnectBusiness.connectVehicle(vin);
    }

    /**
     * 功能：连接特定车辆
     * */
    public static synchronized void connectVehicle(QuaririaVehicleProperty vehicleProperty) {
        // Hands the whole vehicle property to VehicleConnectBusiness and returns nothing.
        VehicleConnectBusiness.connectVehicle(vehicleProperty);
    }

    /**
     * 功能：车辆连接自动化
     * */
    public static synchronized void connectVehicleAutomatic(QuaririaVehicleProperty vehicleProperty) {
        // Calls connectVehicleAutomatic instead of connectVehicle, with the same vehicle property.
        VehicleConnectBusiness.connectVehicleAutomatic(vehicleProperty);
    }

    public static synchronized void setVehicleConnectListener(@NonNull VehicleConnectListener listener) {
        // The listener is stored on the ConnectGlobalDelegate singleton rather than per vin.
        ConnectGlobalDelegate.getIns().setVehicleConnectListener(listener);
    }

    /**
     * Unlike every other method here this is not synchronized, so it does not wait for the class
     * lock held by other calls.
     */
    public static void setVehicleCommandListener(VehicleCommandListener iListener) {
        VehicleCommandBusiness.getInstance().setVehicleCommandListener(iListener);
    }

    public static synchronized void sendVehicleCommand(@NonNull QuaririaVehicleCommand commandInfo) {
        // Sends without a send listener; the two-argument overload below is the one that reports
        // the result.
        VehicleCommandBusiness.getInstance().sendCommand(commandInfo);
    }

    /**
     * 功能：同 {@link QuaririaSecureKeyManager#sendUnreliableData(String, byte[], QuaririaCallback)}
     * 返回值: 状态码
     */
    public static synchronized int sendUnreliableData(@NonNull String vin, @NonNull byte[] data) {
        // Returns VehicleCommandBusiness's status code directly, while the overload below returns
        // 0 and reports through its listener.
        return VehicleCommandBusiness.getInstance().sendUnreliableData(vin, data);
    }

    /**
     * 功能：发送非可靠性透传数据
     *
     * @param vin      车辆唯一标识码
     * @param data     原始数据
     * @param listener 发送回调
     */
    public static synchronized int sendUnreliableData(@NonNull String vin, @NonNull byte[] data, QuaririaCallback listener) {
        // listener has no @NonNull mark and is passed on as given.
        VehicleCommandBusiness.getInstance().sendUnreliableData(vin, data, listener);
        // Always 0, because the real result goes to listener.
        return 0;
    }

    /**
     * 功能：发送命令到车机
     * 说明：调用结果通过 sendListener 回调
     */
    public static synchronized void sendVehicleCommand(@NonNull QuaririaVehicleCommand commandInfo,
                                                       @NonNull VehicleCommandSendListener sendListener) {
        // sendListener receives the outcome of this command; nothing is returned.
        VehicleCommandBusiness.getInstance().sendCommand(commandInfo, sendListener);
    }

    /**
     * 功能：向车辆发送标定数据
     * 说明：当前不执行任何操作
     */
    public static synchronized void sendBleCalibrationData(@NonNull String vin, @NonNull byte[] data, @NonNull QuaririaCallback callback) {

    }

    /**
     * 功能：移除已配对的蓝牙设备
     */
    public static synchronized void resetBle(@NonNull Context context, String mac, QuaririaCallback callback) {
        // mac is not checked here; PairedListBusiness does the removal and reports through
        // callback.
        PairedListBusiness.getInstance().removePairDevice(context, mac, callback);
    }

    /**
     * 功能：获取SDK版本信息
     */
    @Deprecated
    public static synchronized QuaririaSDKVersion getVersion(@NonNull Context context) {
        // Reads version data through SDKInfo using the given context.
        return SDKInfo.getSDKVersion(context);
    }

    /**
     * 功能：设置车辆激活方式
     */
    public static synchronized int setVehicleActivationType(int type) {
        // type goes to QuaririaConfigBusiness unchecked, and its status code is returned.
        return QuaririaConfigBusiness.setVehicleActivationType(type);
    }

    /**
     * 设置被分享密钥离线使用时间
     * */
    public static synchronized int setShareKeyOfflineUsageTime(int offlineUsageTime) {
        // offlineUsageTime is passed on without a range check, and QuaririaConfigBusiness's status
        // code is returned.
        return QuaririaConfigBusiness.setShareKeyOfflineUsageTime(offlineUsageTime);
    }

    public static synchronized int setBlePeripheralProperty(@NonNull BlePeripheralProperty property) {
        // Returns QuaririaConfigBusiness's status code for the BLE peripheral settings.
        return QuaririaConfigBusiness.setBlePeripheralProperty(property);
    }

    public static synchronized int setRtcCalibrationType(int type) {
        return QuaririaConfigBusiness.setRtcCalibrateType(type);
    }

    public static synchronized int setVehicleDebugCallback(@NonNull QuaririaVehicleLogCallback logCallback) {
        // Registers logCallback on the SDKInnerDebugBusiness singleton, the same instance
        // enableBleDebug uses, and returns its status code.
        return SDKInnerDebugBusiness.getInstance().setCallback(logCallback);
    }

    /**
     * 开关车辆ble层的打印日志
     */
    public static synchronized void enableBleDebug(String vin, boolean enable, int debugLevel, QuaririaCallback callback) {
        // debugLevel is passed through unchecked, and the outcome comes through callback.
        SDKInnerDebugBusiness.getInstance().enableBleDebug(vin, enable, debugLevel, callback);
    }

    public static synchronized int setCalibrateLogCallback(@NonNull QuaririaCalibrateLogCallback calibrateLogCallback) {
        // Registers on SettingDelegate, not on BleInnerCustomCiphertextBusiness, which is what
        // enableCalibrateDebug below uses.
        return SettingDelegate.getIns().setCalibrateLogCallback(calibrateLogCallback);
    }

    /**
     * 开关车辆标定过程中的打印日志
     */
    public static synchronized void enableCalibrateDebug(String vin, boolean enable, QuaririaCallback callback) {
        // The switch applies to the given vin, and its result arrives through callback.
        BleInnerCustomCiphertextBusiness.getInstance().enableCalibrateDebug(vin, enable, callback);
    }

    /**
     * 功能：设置蓝牙连接接口版本
     */
    public static synchronized int setGattVersion(int version) {
        // version is passed to QuaririaSdkConfig unchecked, and its status code is returned.
        return QuaririaSdkConfig.setGattVersion(version);
    }

    public static synchronized void enableLog(boolean enable) {
        // Turns LogUtils printing on or off for the whole SDK.
        LogUtils.setLogPrintEnable(enable);
    }

    public static synchronized void setLogListener(QuaririaLogListener logListener) {
        // Installs logListener as the LogUtils log proxy; it carries no @NonNull mark.
        LogUtils.setLogProxy(logListener);
    }

    public static synchronized void registerNetworkDataProxy(@NonNull QuaririaSDKNetworkProxy proxy) {
        // Sets proxy as RequestHelper's network proxy, a single setting shared by the whole SDK.
        RequestHelper.setProxy(proxy);
    }

    public static synchronized void resetSecureData() {
        // Resets the data held by the DKTAHelper singleton; nothing is returned, so there is no
        // status to check.
        DKTAHelper.getInstance().resetTAData();
    }

    public static synchronized int reloadSupportFileWithPath(String supportFilePath) {
        // Loads the support file from a path, whereas reloadSupportFileWithJson takes the content
        // itself; both return SDKConfigBusiness's status code.
        return SDKConfigBusiness.loadSupportFile(supportFilePath);
    }

    public static synchronized int reloadSupportFileWithJson(String json) {
        return SDKConfigBusiness.loadSupportJson(json);
    }

    /**
     * 功能：发送自定义数据
     *
     * @param customData                [自定义数据]
     * @param vehicleCustomDataListener [发送结果回调]
     */
    public static synchronized void sendCustomData(@NonNull QuaririaVehicleCustomData customData,
                                                   @NonNull VehicleCustomDataListener vehicleCustomDataListener) {
        // A new CustomDataSender is created on every call, so two sends never share a sender
        // instance.
        new CustomDataSender().onStart(customData, vehicleCustomDataListener);
    }

    public static synchronized void pushExternalVehicleStatusData(String vin, byte[] statusInfo,
                                                                  VehicleStatusDataListener vehicleStatusDataListener) {
        // With a null listener nothing runs, not even the conversion.
        if (null != vehicleStatusDataListener) {
            // statusInfo is decoded with the current VehicleInfoRegulation rules, and the result
            // goes straight to onSuccess; vin is not used.
            vehicleStatusDataListener.onSuccess(VehicleInfoConvertor.convert(statusInfo, VehicleInfoRegulation.get().getRegulation()));
        }
    }

    /**
     * 功能：全局控制是否支持 安全握手 机制
     *
     * @param enable [是否启用]
     */
    public static synchronized void enableHandshakeProtocol(boolean enable) {
        // This is a global QuaririaSdkConfig switch, not a per-vehicle one.
        QuaririaSdkConfig.setEnableHandshakeProtocol(enable);
    }

    public static synchronized void setHandshakeProtocolTimeOut(int timeOutInterval) {
        // timeOutInterval is stored globally without a range check.
        QuaririaSdkConfig.setHandshakeProtocolTimeOut(timeOutInterval);
    }

    public static synchronized QuaririaVersionInfo getVersionInfo() {
        // check() runs on the shared instance before it is returned, so every call hands back that
        // same singleton after checking it.
        QuaririaVersionInfo.getInstance().check();
        return QuaririaVersionInfo.getInstance();
    }

    public static synchronized QuaririaSecureKey queryLocalKey(@NonNull String vin) {
        // Returns LocalKeyBusiness's key for this vin synchronously.
        return LocalKeyBusiness.getInstance().queryLocalKey(vin);
    }

    public static synchronized void supportAutoPair(boolean enable) {
        // A global QuaririaSdkConfig switch, not one per vehicle.
        QuaririaSdkConfig.setSupportAutoPair(enable);
    }

    public static synchronized void supportDirectConnect(boolean enable) {
        // Also a global QuaririaSdkConfig switch, shared by every vehicle.
        QuaririaSdkConfig.setSupportDirectConnect(enable);
    }

    public static synchronized void updateAppToken(String token) {
        // Replaces the token on the InitBusiness singleton; no status or callback comes back.
        InitBusiness.getInstance().updateAppToken(token);
    }

    /**
     * 支持无限次连接同一辆车
     * */
    public static synchronized void supportInfiniteConnectVehicle(boolean infinite) {
        // This is a global QuaririaSdkConfig switch that applies to every vehicle, not a single vin.
        QuaririaSdkConfig.setInfiniteConnectVehicle(infinite);
    }
}
