/*
 * Runs the Bluetooth information-exchange handshake with a vehicle and reports whether the SDK
 * configuration is complete afterwards. startExchange sends an information request through the
 * sender registered for the VIN. The received response is unpacked into feature versions,
 * calibration cache entries and SDK configuration values. The write-failure, response and
 * notify-failure paths all end in checkConfig. checkConfig judges success only from the
 * configuration state at that moment, then posts an ExchangeResult to the stored callback on the
 * main handler. startExchange stores the callback and VIN in fields that the listeners read later,
 * so a new call replaces the target of any pending result.
 */
package com.quariria.key.business.exchange;

import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.recv.BleInformationResponse;
import com.quariria.key.ble.bean.send.BleInformationRequest;
import com.quariria.key.ble.receive.BleDataSender;
import com.quariria.key.ble.receive.BleNotifyListener;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.business.exchange.model.ExchangeResult;
import com.quariria.key.cache.BleCalibrateCache;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.dependence.ble.core.callback.BleWriteCallback;
import com.quariria.key.components.dependence.ble.core.data.BleDevice;
import com.quariria.key.components.dependence.ble.core.exception.BleException;
import com.quariria.key.components.dependence.ble.error.BleError;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.QuaririaSdkConfig;
import com.quariria.key.config.QuaririaVehicleFeatureVersion;
import com.quariria.key.config.QuaririaVersionInfo;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.connection.BleDeviceRegistry;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.tools.ByteTools;
import com.quariria.key.tools.MainHandler;

/**
 * 信息交换逻辑流程
 */
public final class ExchangeInfoBusiness {
    /**
     * Set by startExchange and read when the result is posted; quaririaCallback returns without
     * posting while it is null.
     */
    ExchangeCallback callback;

    /**
     * Changed only when the response carries a synced auth type, so otherwise it keeps its
     * previous value, starting at 0.
     */
    int authType = 0;

    String vin;

    /**
     * Hex text of the bytes most recently reported as written; each successful write callback
     * overwrites it.
     */
    String exchangeData = "";

    /**
     * Requires a BleDataSender to be registered in BleDeviceRegistry under vin, because the lookup
     * result is used without a null check; the outcome arrives later through callback, not as a
     * return value.
     */
    public void startExchange(String vin, final BleDevice bleDevice, @NonNull final ExchangeCallback callback) {
        this.callback = callback;
        this.vin = vin;
        LogUtils.v("ExchangeInfoBusiness", "开始信息交换");
        BleInformationRequest sende = new BleInformationRequest();
        // The request uses the handshake timeout from QuaririaSdkConfig rather than a value passed
        // in.
        sende.setTimeOut(QuaririaSdkConfig.getHandshakeProtocolTimeOut());
        BleDataSender bleDataSender = (BleDataSender) BleDeviceRegistry.getSenderMap().get(vin);
        bleDataSender.sendByDevice(bleDevice, sende, new BleWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrote) {
                // With current/total the write may be reported piecewise, and only the last piece
                // reported survives in exchangeData.
                exchangeData = ByteTools.hexBytes2String(justWrote);
                LogUtils.i(this, "信息交换写数据成功，数据为：" + exchangeData);
            }

            @Override
            public void onWriteFailure(BleException exception) {
                LogUtils.i(this, "信息交换写数据失败，失败原因为：" + exception.toString());
                // Code 100 is only logged as a timeout; it takes the same checkConfig path as any
                // other write failure.
                if (exception.getCode() == 100) {
                    LogUtils.i(this, "信息交换时因为超时导致写数据失败");
                }
                // A failed write does not by itself fail the exchange: if the configuration is
                // already complete, the result is still success.
                checkConfig();
            }
        }, new BleNotifyListener() {
            @Override
            public void onReceive(Object protocol, BleWholeProtocol bleWholeProtocol) {
                // The cast assumes the listener is fed the parsed response to this request; any
                // other protocol object would throw here.
                BleInformationResponse response = (BleInformationResponse) protocol;
                String vehicleHello = ByteTools.hexBytes2String(response.getVehicleHello());

                // An invalid response skips every update below but still falls through to
                // checkConfig, so the outcome then rests on earlier configuration.
                if (response.isResultValid()) {
                    // Only four versions go into this builder: Bluetooth software, secure chip,
                    // location algorithm and module hardware; the other synced fields are only
                    // logged.
                    QuaririaVehicleFeatureVersion.Builder featureVersionBuilder = new QuaririaVehicleFeatureVersion.Builder();

                    if (response.isSyncLiteAuth()) {
                        authType = response.getVehicleAuthType();
                        LogUtils.i(ExchangeInfoBusiness.this, "车端认证类型为：" + authType);
                    } else {
                        LogUtils.i(ExchangeInfoBusiness.this, "车端认证类型未同步");
                    }

                    if (response.isSyncSecurityKit()) {
                        LogUtils.i(ExchangeInfoBusiness.this, "安全套件版本：" + response.getSecurityKit());
                    } else {
                        LogUtils.i(ExchangeInfoBusiness.this, "安全套件版本未同步");
                    }

                    if (response.isSyncCommunicationVersion()) {
                        LogUtils.i(ExchangeInfoBusiness.this, "通讯协议版本：" + "主版本" + response.getCommunicationMainVersion() + "," + "次版本" + response.getCommunicationMinorVersion());
                    } else {
                        LogUtils.i(ExchangeInfoBusiness.this, "通讯协议版本未同步");
                    }

                    if (response.isSyncBleSoftwareVersion()) {
                        // Versions are joined as "main.minor", e.g. main 2 and minor 5 give "2.5".
                        featureVersionBuilder.setBleSoftwareVersion(response.getBleSoftwareMainVersion() + "." + response.getBleSoftwareMinorVersion());
                        LogUtils.i(ExchangeInfoBusiness.this, "蓝牙软件版本：" + "主版本" + response.getBleSoftwareMainVersion() + "," + "次版本" + response.getBleSoftwareMinorVersion());
                    } else {
                        LogUtils.i(ExchangeInfoBusiness.this, "蓝牙软件版本未同步");
                    }

                    if (response.isSyncBleFirmwareVersion()) {
                        LogUtils.i(ExchangeInfoBusiness.this, "蓝牙硬件版本：" + "主版本" + response.getBleHardwareMainVersion() + "," + "次版本" + response.getBleHardwareMinorVersion());
                    } else {
                        LogUtils.i(ExchangeInfoBusiness.this, "蓝牙硬件版本未同步");
                    }

                    if (response.isSyncBleProtocolVersion()) {
                        LogUtils.i(ExchangeInfoBusiness.this, "蓝牙协议栈版本：" + "主版本" + response.getBleProtocolMainVersion() + "," + "次版本" + response.getBleProtocolMinorVersion());
                    } else {
                        LogUtils.i(ExchangeInfoBusiness.this, "蓝牙协议栈版本未同步");
                    }

                    if (response.isSyncSecurityComponentVersion()) {
                        LogUtils.i(ExchangeInfoBusiness.this, "安全组件版本：" + "主版本" + response.getSecurityComponentMainVersion() + "," + "次版本" + response.getSecurityComponentMinorVersion());
                    } else {
                        LogUtils.i(ExchangeInfoBusiness.this, "安全组件版本未同步");
                    }

                    if (response.isSyncSecurityChipVersion()) {
                        featureVersionBuilder.setSecureChipVersion(response.getSecurityChipMainVersion() + "." + response.getSecurityChipMinorVersion());
                        LogUtils.i(ExchangeInfoBusiness.this, "安全芯片版本：" + "主版本" + response.getSecurityChipMainVersion() + "," + "次版本" + response.getSecurityChipMinorVersion());
                    } else {
                        LogUtils.i(ExchangeInfoBusiness.this, "安全芯片版本未同步");
                    }

                    if (response.isSyncBleLocationAlgorithmVersion()) {
                        featureVersionBuilder.setLocationAlgorithmVersion(response.getBleLocationMainVersion() + "." + response.getBleLocationMinorVersion());
                        LogUtils.i(ExchangeInfoBusiness.this, "定位算法版本：" + "主版本" + response.getBleLocationMainVersion() + "," + "次版本" + response.getBleLocationMinorVersion());

                        // Persists the location algorithm version and calibration brand keyed by
                        // vin; unlike the feature-version store below, this runs even when vin is
                        // empty.
                        BleCalibrateCache.getInstance().init(InitBusiness.getContext())
                                .setBleVersion(ExchangeInfoBusiness.this.vin,
                                        String.valueOf(response.getBleLocationMainVersion()).concat(".")
                                                .concat(String.valueOf(response.getBleLocationMinorVersion())))
                                .setCalibrateBrand(ExchangeInfoBusiness.this.vin, response.getBleLocationCalibrateBrand())
                                .onSave(InitBusiness.getContext());
                    } else {
                        LogUtils.i(ExchangeInfoBusiness.this, "定位算法版本未同步");
                    }

                    if (response.isSyncBleModuleHardwareVersion()) {
                        featureVersionBuilder.setMCUHardwareVersion(response.getBleModuleHardwareMainVersion() + "." + response.getBleModuleHardwareMinorVersion());
                        LogUtils.i(ExchangeInfoBusiness.this, "蓝牙模块硬件版本号：" + "主版本" + response.getBleModuleHardwareMainVersion() + "," + "次版本" + response.getBleModuleHardwareMinorVersion());
                    } else {
                        LogUtils.i(ExchangeInfoBusiness.this, "蓝牙模块硬件版本号未同步");
                    }

                    if (response.isSyncBleModuleSoftwareVersion()) {
                        LogUtils.i(ExchangeInfoBusiness.this, "蓝牙模块软件版本号：" + "主版本" + response.getBleModuleSoftwareMainVersion() + "," + "次版本" + response.getBleModuleSoftwareMinorVersion());
                    } else {
                        LogUtils.i(ExchangeInfoBusiness.this, "蓝牙模块软件版本号未同步");
                    }

                    // The GATT version becomes the communication main version; if it is not
                    // synced, the current value stays and checkConfig later replaces -1 with 0.
                    if (response.isSyncCommunicationVersion()) {
                        QuaririaSdkConfig.setGattVersion(response.getCommunicationMainVersion());
                    }

                    // The built feature versions are stored per VIN, so an empty or null vin drops
                    // them.
                    if (!TextUtils.isEmpty(ExchangeInfoBusiness.this.vin)) {
                        QuaririaVersionInfo.getInstance().setVehicleFeatureVersions(ExchangeInfoBusiness.this.vin, featureVersionBuilder.setVin(ExchangeInfoBusiness.this.vin).build());
                    }
                    if (response.isSyncBleAttributes()) {
                        int deviceType = response.getDeviceType();
                        int slaveConnectionType = response.getSlaveConnectionType();
                        int slaveModuleCount = response.getSlaveModuleCount();
                        int availableSlaveModuleCount = response.getAvailableSlaveModuleCount();

                        // Vehicle values fill a setting only while SDKConfigManager reports 0 for
                        // it, so a nonzero value set earlier is kept; a 0 sent by the vehicle
                        // leaves the setting at 0, and checkConfig will fail.
                        if (SDKConfigManager.getBleAdvertisingType() == 0) {
                            QuaririaSdkConfig.setBleAdvertisingType(response.getBleAdvertisingType());
                        }
                        if (SDKConfigManager.getBleLocationType() == 0) {
                            QuaririaSdkConfig.setBleLocationType(response.getBleLocationType());
                        }
                        if (SDKConfigManager.getPersonalizationSettingType() == 0) {
                            QuaririaSdkConfig.setPersonalizationType(response.getPersonalizationType());
                        }
                        if (SDKConfigManager.getRtcCalibrateType() == 0) {
                            QuaririaSdkConfig.setRtcCalibrateType(response.getRtcCalibrationType());
                        }

                        LogUtils.i(ExchangeInfoBusiness.this, "终端类型：" + deviceType);
                        LogUtils.i(ExchangeInfoBusiness.this, "从模块连接：" + slaveConnectionType);
                        LogUtils.i(ExchangeInfoBusiness.this, "从模块总个数：" + slaveModuleCount);
                        LogUtils.i(ExchangeInfoBusiness.this, "从模块可用个数：" + availableSlaveModuleCount);

                        LogUtils.i(ExchangeInfoBusiness.this, "蓝牙广播类型：" + response.getBleAdvertisingType());

                        LogUtils.i(ExchangeInfoBusiness.this, "定位方式：" + response.getBleLocationType());

                        LogUtils.i(ExchangeInfoBusiness.this, "个性化信息同步类型：" + response.getPersonalizationType());

                        LogUtils.i(ExchangeInfoBusiness.this, "登录信息同步：" + response.getSyncLoginInfoType());

                        LogUtils.i(ExchangeInfoBusiness.this, "RTC校准方式：" + response.getRtcCalibrationType());

                    } else {
                        LogUtils.i(ExchangeInfoBusiness.this, "蓝牙属性未同步");
                    }
                }
                checkConfig();
            }

            @Override
            public void onFail(BleError bleError) {
                LogUtils.i(this, "信息交换失败，失败原因为：" + bleError.toString());
                checkConfig();
            }
        });
    }

    /**
     * Turns the checkConfig outcome into an ExchangeResult and delivers it on the main handler, so
     * callback.onResult runs on that thread rather than on the Bluetooth callback thread.
     */
    private QuaririaCallback quaririaCallback = new QuaririaCallback() {
        @Override
        public void onSuccess() {
            if (null == callback) {
                return;
            }
            // A success result still carries a QuaririaException, built with code 0.
            final QuaririaException e = new QuaririaException(0);
            ((Handler) MainHandler.getInstance()).post(new Runnable() {
                @Override
                public void run() {
                    ExchangeResult result = new ExchangeResult();
                    result.setSuccess(true);
                    result.setException(e);
                    callback.onResult(result);
                }
            });
        }

        @Override
        public void onError(final QuaririaException e) {
            if (callback == null) {
                return;
            }
            ((Handler) MainHandler.getInstance()).post(new Runnable() {
                @Override
                public void run() {
                    ExchangeResult result = new ExchangeResult();
                    result.setSuccess(false);
                    result.setException(e);
                    callback.onResult(result);
                }
            });
        }
    };


    /**
     * Each check overwrites e, so when several settings are 0 the reported code is from the last
     * failing check in this order. For example, RTC and advertising both 0 gives 6305, and
     * personalization 0 gives 6307 regardless of the others.
     */
    void checkConfig() {
        QuaririaException e = null;

        if (SDKConfigManager.getRtcCalibrateType() == 0) {
            e = new QuaririaException(6304);
        }

        if (SDKConfigManager.getBleAdvertisingType() == 0) {
            e = new QuaririaException(6305);
        }

        if (SDKConfigManager.getBleLocationType() == 0) {
            e = new QuaririaException(6306);
        }

        if (SDKConfigManager.getPersonalizationSettingType() == 0) {
            e = new QuaririaException(6307);
        }

        // An unset GATT version (-1) never fails the exchange; it falls back to 0 before the
        // result is decided.
        if (SDKConfigManager.getGattVersion() == -1) {
            // GATT 通信版本未设置或未同步时，回退到老版本协议
            LogUtils.i(this, "未设置或同步通信协议，设置为默认的老版本协议");
            QuaririaSdkConfig.setGattVersion(0);
        }

        // Both branches post asynchronously, so checkConfig returns before the caller's callback
        // runs.
        if (null == e) {
            quaririaCallback.onSuccess();
        } else {
            quaririaCallback.onError(e);
        }
    }


    /**
     * Implemented by the caller of startExchange and invoked once per checkConfig run with a
     * non-null result.
     */
    public interface ExchangeCallback {
        void onResult(@NonNull ExchangeResult result);
    }


}
