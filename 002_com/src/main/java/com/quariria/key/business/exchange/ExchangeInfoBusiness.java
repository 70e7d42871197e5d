/*
 * Runs one information-exchange round with a vehicle over BLE and reports the outcome through a
 * caller-supplied callback. exchangeInformation stores the callback and VIN, then sends a request
 * through the sender for that VIN. The vehicle's reply fills the vehicle feature versions, the
 * calibration cache and any SDK config values still unset. Every path (write failure, receive
 * failure, invalid reply or a processed reply) ends in reCheckAllSdkConfig. That method validates
 * the required config and posts the result to the main thread, so the caller's callback runs
 * there.
 */
package com.quariria.key.business.exchange;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.recv.BleInformationResponse;
import com.quariria.key.ble.bean.send.BleInformationRequest;
import com.quariria.key.ble.logic.BleOnReceiveCallback;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.business.exchange.model.ExchangeInfoResults;
import com.quariria.key.cache.BleCalibrateCache;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.dependence.dkble.fastble.callback.BleWriteCallback;
import com.quariria.key.components.dependence.dkble.fastble.data.BleDevice;
import com.quariria.key.components.dependence.dkble.fastble.exception.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.QuaririaSdkConfig;
import com.quariria.key.config.QuaririaVehicleFeatureVersion;
import com.quariria.key.config.QuaririaVersionInfo;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.protocol.BleDataSenderManager;
import com.quariria.key.tools.ByteTools;
import com.quariria.key.tools.MainHandler;

/**
 * Holds per-exchange state in instance fields, so one instance serves one exchange at a time;
 * calling exchangeInformation again replaces the stored callback and VIN.
 */
public class ExchangeInfoBusiness {

    private static final String TAG = "ExchangeInfoBusiness";
    /**
     * Set by exchangeInformation before any request is sent; the inner callback returns early
     * without posting anything while it is still null.
     */
    private CallBack callBack;
    /**
     * Used as the key for the sender lookup, the calibration cache and the in-memory version
     * cache.
     */
    private String vin;

    /**
     * Stays -1 until a reply arrives with synced BLE attributes, then holds the device type
     * reported by the vehicle.
     */
    private int targetPeripheralType = -1;
    /**
     * Stays 0 unless the reply's lite-auth section is synced, in which case it takes the vehicle's
     * auth type.
     */
    private int vehicleAuthType = 0;

    /**
     * Hex string of the bytes actually written for the request, captured in the write-success
     * callback.
     */
    private String appHello = "";
    /**
     * Hex string of the vehicle hello taken from the reply, set before the reply is processed.
     */
    private String vehicleHello = "";
    /**
     * exchangeInnerCallback, not null.
     */
    private QuaririaCallback exchangeInnerCallback = new QuaririaCallback() {
        // Both branches hop to the main thread via MainHandler, so callBack.onExchangeInfoResult
        // never runs on the BLE callback thread. Success is reported with an exception of code 0
        // rather than null, so callers always receive an exception object.
        @Override
        public void onSuccess() {
            if (null == callBack) {
                return;
            }
            final QuaririaException exception = new QuaririaException(0);
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    processExchangeResult(true, exception);
                }
            });
        }

        @Override
        public void onError(final QuaririaException exception) {
            if (callBack == null) {
                return;
            }
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    processExchangeResult(false, exception);
                }
            });
        }
    };

    /**
     * 交换信息结果处理.
     *
     * @param result    结果
     * @param exception 异常
     */
    private void processExchangeResult(boolean result, QuaririaException exception) {
        // Builds a fresh result for each report from the current field values, so it reflects
        // whatever the latest reply stored in vehicleAuthType.
        ExchangeInfoResults exchangeInfoResults = new ExchangeInfoResults();
        exchangeInfoResults.setVehicleAuthType(targetPeripheralType);
        exchangeInfoResults.setVehicleAuthType(vehicleAuthType);
        exchangeInfoResults.setFinish(result);
        exchangeInfoResults.setException(exception);
        // callBack is dereferenced without a null check here; the inner callback's early return is
        // what guards it.
        callBack.onExchangeInfoResult(exchangeInfoResults);
    }

    /**
     * @return return inner callback.
     */
    private QuaririaCallback getExchangeInnerCallback() {
        return exchangeInnerCallback;
    }

    /**
     * @param vin        车辆关键字
     * @param remoteAddr 终端的地址
     * @param callBack   结果回调
     */
    public void exchangeInformation(final String vin, final BleDevice remoteAddr,
            @NonNull final CallBack callBack) {
        // Fields are assigned before onStart so the reply handler and cache writes can read
        // this.vin.
        this.callBack = callBack;
        this.vin = vin;
        onStart(vin, remoteAddr);
    }

    private void onStart(final String vin, final BleDevice remoteAddr) {
        LogUtils.v(TAG, "开始信息交换");
        final BleInformationRequest requestValue = new BleInformationRequest();
        // The request timeout comes from the SDK's handshake timeout setting, shared with the
        // handshake protocol.
        requestValue.setTimeOut(QuaririaSdkConfig.getHandshakeProtocolTimeOut());

        // The sender is looked up by VIN, so each vehicle has its own sender; the write callback
        // and the receive callback are handed over in a single send call.
        BleDataSenderManager.getInstance()
                .get(vin)
                .send(remoteAddr, requestValue,
                        new BleWriteCallback() {
                            @Override
                            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                                appHello = ByteTools.hexBytes2String(justWrite);
                                LogUtils.i(this, "信息交换写数据成功" + "，数据为：" + appHello);
                            }

                            @Override
                            public void onWriteFailure(BleException exception) {
                                LogUtils.i(this,
                                        "信息交换写数据失败" + "，失败原因为：" + exception.toString());
                                // A write-failure code of 100 is only logged as a timeout; every
                                // write failure goes on to the same config recheck.
                                if (exception.getCode() == 100) {
                                    LogUtils.i(this, "信息交换时因为超时导致写数据失败");
                                }
                                // A write failure does not report an error directly; the outcome
                                // depends only on whether the required config is already set
                                // locally.
                                reCheckAllSdkConfig();
                            }
                        },
                        new BleOnReceiveCallback<BleInformationResponse>() {
                            @Override
                            public void onReceive(BleInformationResponse bleResponse,
                                    BleWholeProtocol wholeProto) {
                                vehicleHello = ByteTools
                                        .hexBytes2String(bleResponse.getVehicleHello());
                                // The vehicle hello is stored before processing, so it is set even
                                // when the reply is later judged invalid.
                                processExchangeInfo(bleResponse);
                            }

                            @Override
                            public void onFail(com.quariria.key.components.dependence.error.BleException exception) {
                                LogUtils.i(this, "信息交换失败" + "，失败原因为：" + exception.toString());
                                // A receive failure is treated like a write failure: the config
                                // recheck alone decides between success and error.
                                reCheckAllSdkConfig();
                            }
                        });
    }

    /**
     * 检查某些参数值配置的正确性. 终端应根据实际情况进行配置，否则车机联系终端时可能会出问题.
     *
     * @return the config error found, or null if all required configs are set.
     */
    private QuaririaException checkSettingBleAttribute() {
        // Each check overwrites the previous one, so when several values are unset the last
        // failing check wins. For example, with RTC calibrate type 0 and location type 0 the
        // result is 6306, not 6304. Personalization (6307) has the highest precedence.
        QuaririaException exceptionCheckConfig = null;
        if (SDKConfigManager.getRtcCalibrateType() == 0) {
            exceptionCheckConfig = new QuaririaException(6304);
        }

        if (SDKConfigManager.getBleAdvertisingType() == 0) {
            exceptionCheckConfig = new QuaririaException(6305);
        }

        if (SDKConfigManager.getBleLocationType() == 0) {
            exceptionCheckConfig = new QuaririaException(6306);
        }

        if (SDKConfigManager.getPersonalizationSettingType() == 0) {
            exceptionCheckConfig = new QuaririaException(6307);
        }

        // An unset GATT version (-1) is not an error; it is forced to 0, the old protocol.
        // processExchangeInfo sets it from the reply first when the communication version is
        // synced, so this default applies only otherwise.
        if (SDKConfigManager.getGattVersion() == -1) {
            LogUtils.i(this, "未设置或同步通信协议，设置为默认的老版本协议");
            //设置为默认的老版本协议
            QuaririaSdkConfig.setGattVersion(0);
        }
        return exceptionCheckConfig;
    }

    /**
     * 处理信息交换.
     *
     * @param bleInformationResponse 信息交换响应数据
     */
    private void processExchangeInfo(BleInformationResponse bleInformationResponse) {
        // An invalid reply skips all caching and config filling, yet it can still yield success if
        // every required value was configured before the exchange.
        if (!bleInformationResponse.isResultValid()) {
            reCheckAllSdkConfig();
            return;
        }

        // Collects only the versions the vehicle reports as synced; unsynced sections leave their
        // builder fields untouched.
        QuaririaVehicleFeatureVersion.Builder builder = new QuaririaVehicleFeatureVersion.Builder();

        if (bleInformationResponse.isSyncLiteAuth()) {
            vehicleAuthType = bleInformationResponse.getVehicleAuthType();
            LogUtils.i(this, "车端认证类型为：" + vehicleAuthType);
        } else {
            LogUtils.i(this, "车端认证类型未同步");
        }

        if (bleInformationResponse.isSyncSecurityKit()) {
            LogUtils.i(this, "安全套件版本：" + bleInformationResponse.getSecurityKit());
        } else {
            LogUtils.i(this, "安全套件版本未同步");
        }

        if (bleInformationResponse.isSyncCommunicationVersion()) {
            LogUtils.i(this, "通讯协议版本："
                    + "主版本".concat(bleInformationResponse.getCommunicationMainVersion() + ",")
                    + "次版本".concat(bleInformationResponse.getCommunicationMinorVersion() + "")
            );
        } else {
            LogUtils.i(this, "通讯协议版本未同步");
        }

        if (bleInformationResponse.isSyncBleSoftwareVersion()) {
            // Versions are formatted as main.minor, e.g. main 3 and minor 12 give "3.12".
            builder.setBleSoftwareVersion(bleInformationResponse.getBleSoftwareMainVersion()
                    + "." + bleInformationResponse.getBleSoftwareMinorVersion());

            LogUtils.i(this, "蓝牙软件版本："
                    + "主版本".concat(bleInformationResponse.getBleSoftwareMainVersion() + ",")
                    + "次版本".concat(bleInformationResponse.getBleSoftwareMinorVersion() + "")
            );
        } else {
            LogUtils.i(this, "蓝牙软件版本未同步");
        }

        if (bleInformationResponse.isSyncBleFirmwareVersion()) {
            LogUtils.i(this, "蓝牙硬件版本："
                    + "主版本".concat(bleInformationResponse.getBleHardwareMainVersion() + ",")
                    + "次版本".concat(bleInformationResponse.getBleHardwareMinorVersion() + "")
            );
        } else {
            LogUtils.i(this, "蓝牙硬件版本未同步");
        }

        if (bleInformationResponse.isSyncBleProtocolVersion()) {
            LogUtils.i(this, "蓝牙协议栈版本："
                    + "主版本".concat(bleInformationResponse.getBleProtocolMainVersion() + ",")
                    + "次版本".concat(bleInformationResponse.getBleProtocolMinorVersion() + "")
            );
        } else {
            LogUtils.i(this, "蓝牙协议栈版本未同步");
        }

        if (bleInformationResponse.isSyncSecurityComponentVersion()) {
            LogUtils.i(this, "安全组件版本："
                    + "主版本".concat(bleInformationResponse.getSecurityComponentMainVersion() + ",")
                    + "次版本".concat(bleInformationResponse.getSecurityComponentMinorVersion() + "")
            );
        } else {
            LogUtils.i(this, "安全组件版本未同步");
        }

        if (bleInformationResponse.isSyncSecurityChipVersion()) {
            builder.setSecureChipVersion(bleInformationResponse.getSecurityChipMainVersion()
                    + "." + bleInformationResponse.getSecurityChipMinorVersion());
            LogUtils.i(this, "安全芯片版本："
                    + "主版本".concat(bleInformationResponse.getSecurityChipMainVersion() + ",")
                    + "次版本".concat(bleInformationResponse.getSecurityChipMinorVersion() + "")
            );
        } else {
            LogUtils.i(this, "安全芯片版本未同步");
        }

        if (bleInformationResponse.isSyncBleLocationAlgorithmVersion()) {
            builder.setLocationAlgorithmVersion(bleInformationResponse.getBleLocationMainVersion()
                    + "." + bleInformationResponse.getBleLocationMinorVersion());
            LogUtils.i(this, "定位算法版本："
                    + "主版本".concat(bleInformationResponse.getBleLocationMainVersion() + ",")
                    + "次版本".concat(bleInformationResponse.getBleLocationMinorVersion() + "")
            );

            // 缓存车端算法版本以及车型品牌
            BleCalibrateCache.getInstance().init(InitBusiness.getAppContext())
                    .setBleVersion(this.vin,
                            String.valueOf(bleInformationResponse.getBleLocationMainVersion())
                                    .concat(".").concat(
                                    String.valueOf(bleInformationResponse
                                            .getBleLocationMinorVersion())))
                    .setCalibrateBrand(this.vin,
                            bleInformationResponse.getBleLocationCalibrateBrand())
                    .onSave(InitBusiness.getAppContext());

        } else {
            LogUtils.i(this, "定位算法版本未同步");
        }

        if (bleInformationResponse.isSyncBleModuleHardwareVersion()) {
            builder.setMCUHardwareVersion(
                    bleInformationResponse.getBleModuleHardwareMainVersion()
                    + "." + bleInformationResponse.getBleModuleHardwareMinorVersion());
            LogUtils.i(this, "蓝牙模块硬件版本号："
                    + "主版本".concat(bleInformationResponse.getBleModuleHardwareMainVersion() + ",")
                    + "次版本".concat(bleInformationResponse.getBleModuleHardwareMinorVersion() + "")
            );
        } else {
            LogUtils.i(this, "蓝牙模块硬件版本号未同步");
        }

        if (bleInformationResponse.isSyncBleModuleSoftwareVersion()) {
            LogUtils.i(this, "蓝牙模块软件版本号："
                    + "主版本".concat(bleInformationResponse.getBleModuleSoftwareMainVersion() + ",")
                    + "次版本".concat(bleInformationResponse.getBleModuleSoftwareMinorVersion() + "")
            );
        } else {
            LogUtils.i(this, "蓝牙模块软件版本号未同步");
        }

        // This runs before reCheckAllSdkConfig, so a synced communication main version replaces
        // the GATT version and the -1 default in checkSettingBleAttribute is not reached.
        if (bleInformationResponse.isSyncCommunicationVersion()) {
            QuaririaSdkConfig
                    .setGattVersion(bleInformationResponse.getCommunicationMainVersion());
        }

        //这里进行内存中缓存
        if (!TextUtils.isEmpty(this.vin)) {
            QuaririaVersionInfo.getInstance().setVehicleFeatureVersions(vin,
                    builder.setVin(this.vin).build());
        }

        // Vehicle values fill only settings that are still 0, so anything the app configured
        // itself is kept. Any setting left at 0 after this (the section is unsynced or the vehicle
        // also reports 0) makes the recheck fail with that setting's error code.
        if (bleInformationResponse.isSyncBleAttributes()) {
            targetPeripheralType = bleInformationResponse.getDeviceType();
            if (SDKConfigManager.getBleAdvertisingType() == 0) {
                QuaririaSdkConfig
                        .setBleAdvertisingType(bleInformationResponse.getBleAdvertisingType());
            }
            if (SDKConfigManager.getBleLocationType() == 0) {
                QuaririaSdkConfig
                        .setBleLocationType(bleInformationResponse.getBleLocationType());
            }
            if (SDKConfigManager.getPersonalizationSettingType() == 0) {
                QuaririaSdkConfig
                        .setPersonalizationType(bleInformationResponse.getPersonalizationType());
            }
            if (SDKConfigManager.getRtcCalibrateType() == 0) {
                QuaririaSdkConfig
                        .setRtcCalibrateType(bleInformationResponse.getRtcCalibrationType());
            }

            LogUtils.i(this, "终端类型：" + bleInformationResponse.getDeviceType());
            LogUtils.i(this, "从模块连接：" + bleInformationResponse.getSlaveConnectionType());
            LogUtils.i(this, "从模块总个数：" + bleInformationResponse.getSlaveModuleCount());
            LogUtils.i(this, "从模块可用个数：" + bleInformationResponse.getAvailableSlaveModuleCount());
            LogUtils.i(this, "蓝牙广播类型：" + bleInformationResponse.getBleAdvertisingType());
            LogUtils.i(this, "定位方式：" + bleInformationResponse.getBleLocationType());
            LogUtils.i(this, "个性化信息同步类型：" + bleInformationResponse.getPersonalizationType());
            LogUtils.i(this, "登录信息同步：" + bleInformationResponse.getSyncLoginInfoType());
            LogUtils.i(this, "RTC校准方式：" + bleInformationResponse.getRtcCalibrationType());
        } else {
            LogUtils.i(this, "蓝牙属性未同步");
        }

        // Called last, after every config write above, so the recheck sees the values just filled
        // in from the reply.
        reCheckAllSdkConfig();

    }

    /**
     * Shared end point for all exchange paths: no config error means success, otherwise the
     * first-found-last rule in checkSettingBleAttribute picks the error reported.
     */
    private void reCheckAllSdkConfig() {
        QuaririaException errorException = checkSettingBleAttribute();
        if (null == errorException) {
            getExchangeInnerCallback().onSuccess();
        } else {
            getExchangeInnerCallback().onError(errorException);
        }
    }

    /**
     * Ble信息交互，以及体现蓝牙功能回调
     */
    public interface CallBack {

        /**
         * 蓝牙信息交换结果，车辆及配置信息
         */
        void onExchangeInfoResult(@NonNull ExchangeInfoResults exchangeInfoResults);
    }
}
