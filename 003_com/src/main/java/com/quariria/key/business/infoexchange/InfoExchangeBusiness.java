/*
 * Runs one information exchange with a vehicle over BLE and reports the outcome on the main
 * thread. exchangeInfo stores the VIN and result callback in fields, then sends an information
 * request through the sender registered for that VIN and waits for a write failure, a protocol
 * failure or a response. A valid response is copied into the SDK's global configuration, the
 * per-VIN feature version registry and the calibration cache. Every failure and every received
 * response ends in checkConfig, which judges success from the global configuration rather than
 * from the response itself. checkConfig passes its verdict to an inner callback that posts an
 * OperationResult to the main handler.
 */
package com.quariria.key.business.infoexchange;

import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.recv.BleInformationResponse;
import com.quariria.key.ble.bean.send.BleInformationRequest;
import com.quariria.key.ble.resend.BleDataSender;
import com.quariria.key.ble.resend.BleProtocolListener;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.business.operation.OperationResult;
import com.quariria.key.cache.BleCalibrateCache;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.dependence.ble.core.callback.BleWriteCallback;
import com.quariria.key.components.dependence.ble.core.data.BleCommand;
import com.quariria.key.components.dependence.ble.core.exception.WriteError;
import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.QuaririaSdkConfig;
import com.quariria.key.config.QuaririaVehicleFeatureVersion;
import com.quariria.key.config.QuaririaVersionInfo;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.factory.BleDeviceFactory;
import com.quariria.key.tools.ByteTools;
import com.quariria.key.tools.MainHandler;

/**
 * @desc ：信息交换的逻辑 （包含蓝牙广播等信息的交换 以及版本信息的交换）
 */
public final class InfoExchangeBusiness {
    /**
     * 当前车辆的VIN码
     */
    String vin;
    /**
     * 车端认证类型
     */
    int vehicleAuthType = 0;
    /**
     * 回调接口
     */
    ExchangeResultCallback callback;
    /**
     * 写入的数据
     */
    String writtenData = "";

    /**
     * Starts an exchange and returns at once; the outcome arrives later through callback. The VIN
     * and callback are kept in fields because the anonymous listeners and checkConfig read them
     * after this method returns, so a second call on the same instance before the first finishes
     * replaces both values for both exchanges.
     */
    public final void exchangeInfo(String vin, BleCommand bleCommand, final
    @NonNull ExchangeResultCallback callback) {
        this.callback = callback;
        this.vin = vin;
        LogUtils.v("ExchangeInfoBusiness", "开始信息交换");
        BleInformationRequest request = new BleInformationRequest();
        // The request uses the handshake protocol timeout from QuaririaSdkConfig, read at send time.
        request.setTimeOut(QuaririaSdkConfig.getHandshakeProtocolTimeOut());
        ((BleDataSender) BleDeviceFactory.getInstance().get(vin)).sendToDevice
                (bleCommand, request,
                        new BleWriteCallback() {
                            // A successful write only records the sent bytes as hex in writtenData
                            // for logging; it does not finish the exchange, which still waits for
                            // onReceive or onFail.
                            @Override
                            public final void onWriteSuccess(int i, int i1, byte[]
                                    bytes) {
                                InfoExchangeBusiness.this.writtenData = ByteTools.hexBytes2String
                                        (bytes);
                                LogUtils.i(this, "信息交换写数据成功，数据为：" + InfoExchangeBusiness
                                        .this.writtenData);
                            }

                            @Override
                            public final void onWriteFailure(WriteError writeError) {
                                LogUtils.i(this, "信息交换写数据失败，失败原因为：" + writeError
                                        .toString());
                                // 100：写数据超时
                                if (writeError.getCode() == 100) {
                                    LogUtils.i(this, "信息交换时因为超时导致写数据失败");
                                }

                                // Even after a failed write, checkConfig still runs, so the caller
                                // gets success if all four configuration types were already set by
                                // an earlier exchange or by local settings.
                                checkConfig();
                            }
                        }, new BleProtocolListener() {
                            @Override
                            public final void onFail(BleException e) {
                                LogUtils.i(this, "信息交换失败，失败原因为：" + e.toString());
                                // A protocol failure is handled like a write failure: nothing from
                                // the vehicle is applied, and the result depends only on the
                                // configuration as it already stands.
                                checkConfig();
                            }

                            @Override
                            public final void onReceive(Object o,
                                                        BleWholeProtocol bleWholeProtocol) {
                                // The cast assumes the sender delivers a BleInformationResponse
                                // for this request; any other type would throw ClassCastException
                                // here and checkConfig would not run.
                                BleInformationResponse response = (BleInformationResponse) o;
                                ByteTools.hexBytes2String(response
                                        .getVehicleHello());

                                // 以下日志均以业务对象本身作为标签
                                if (response.isResultValid()) {
                                    // Each section below reads one sync flag and uses its fields
                                    // only when that flag is set. Just four versions go into the
                                    // builder (BLE software, secure chip, location algorithm,
                                    // module hardware), each formatted as main.minor, so main 2
                                    // and minor 5 give "2.5"; the other versions are only logged.
                                    QuaririaVehicleFeatureVersion.Builder bd = new
                                            QuaririaVehicleFeatureVersion.Builder();

                                    // When the auth type is not synced, vehicleAuthType keeps its
                                    // previous value, which is 0 on a fresh instance.
                                    if (response.isSyncLiteAuth()) {
                                        vehicleAuthType = response.getVehicleAuthType();
                                        LogUtils.i(InfoExchangeBusiness.this, "车端认证类型为：" + vehicleAuthType);
                                    } else {
                                        LogUtils.i(InfoExchangeBusiness.this, "车端认证类型未同步");
                                    }

                                    // The security kit, communication, firmware, protocol stack,
                                    // security component and module software sections only log;
                                    // the communication version is applied to the configuration in
                                    // a separate check further down.
                                    if (response.isSyncSecurityKit()) {
                                        LogUtils.i(InfoExchangeBusiness.this, "安全套件版本：" + response
                                                .getSecurityKit());
                                    } else {
                                        LogUtils.i(InfoExchangeBusiness.this, "安全套件版本未同步");
                                    }

                                    if (response.isSyncCommunicationVersion()) {
                                        LogUtils.i(InfoExchangeBusiness.this, "通讯协议版本：" + (
                                                "主版本" + response.getCommunicationMainVersion
                                                        () + ",") +
                                                ("次版本" + response
                                                        .getCommunicationMinorVersion()));
                                    } else {
                                        LogUtils.i(InfoExchangeBusiness.this, "通讯协议版本未同步");
                                    }

                                    if (response.isSyncBleSoftwareVersion()) {
                                        bd.setBleSoftwareVersion(response
                                                .getBleSoftwareMainVersion() + "." +
                                                response.getBleSoftwareMinorVersion());
                                        LogUtils.i(InfoExchangeBusiness.this, "蓝牙软件版本：" + (
                                                "主版本" + response.getBleSoftwareMainVersion() +
                                                        ",") +
                                                ("次版本" + response.getBleSoftwareMinorVersion()));
                                    } else {
                                        LogUtils.i(InfoExchangeBusiness.this, "蓝牙软件版本未同步");
                                    }

                                    if (response.isSyncBleFirmwareVersion()) {
                                        LogUtils.i(InfoExchangeBusiness.this, "蓝牙硬件版本：" + (
                                                "主版本" +
                                                        response.getBleHardwareMainVersion() +
                                                        ",") +
                                                ("次版本" +
                                                        response.getBleHardwareMinorVersion()));
                                    } else {
                                        LogUtils.i(InfoExchangeBusiness.this, "蓝牙硬件版本未同步");
                                    }

                                    if (response.isSyncBleProtocolVersion()) {
                                        LogUtils.i(InfoExchangeBusiness.this, "蓝牙协议栈版本：" + (
                                                "主版本" +
                                                        response.getBleProtocolMainVersion() +
                                                        ",") +
                                                ("次版本" +
                                                        response.getBleProtocolMinorVersion()));
                                    } else {
                                        LogUtils.i(InfoExchangeBusiness.this, "蓝牙协议栈版本未同步");
                                    }

                                    if (response.isSyncSecurityComponentVersion()) {
                                        LogUtils.i(InfoExchangeBusiness.this, "安全组件版本：" + (
                                                "主版本" +
                                                        response.getSecurityComponentMainVersion()
                                                        + ",") +
                                                ("次版本" + response
                                                        .getSecurityComponentMinorVersion()));
                                    } else {
                                        LogUtils.i(InfoExchangeBusiness.this, "安全组件版本未同步");
                                    }

                                    if (response.isSyncSecurityChipVersion()) {
                                        bd.setSecureChipVersion(response
                                                .getSecurityChipMainVersion() + "." +
                                                response.getSecurityChipMinorVersion());
                                        LogUtils.i(InfoExchangeBusiness.this, "安全芯片版本：" + (
                                                "主版本" +
                                                        response.getSecurityChipMainVersion() +
                                                        ",") +
                                                ("次版本" + response.getSecurityChipMinorVersion()));
                                    } else {
                                        LogUtils.i(InfoExchangeBusiness.this, "安全芯片版本未同步");
                                    }

                                    if (response.isSyncBleLocationAlgorithmVersion()) {
                                        bd.setLocationAlgorithmVersion(response
                                                .getBleLocationMainVersion() + "." +
                                                response.getBleLocationMinorVersion());
                                        LogUtils.i(InfoExchangeBusiness.this, "定位算法版本：" + (
                                                "主版本" +
                                                        response.getBleLocationMainVersion() +
                                                        ",") +
                                                ("次版本" + response.getBleLocationMinorVersion()));

                                        // The location algorithm version is also stored per VIN in
                                        // BleCalibrateCache, in the same main.minor form, together
                                        // with the calibrate brand. init is called with the
                                        // application context before the setters, and onSave is
                                        // called last with that same context.
                                        BleCalibrateCache.getInstance().init(InitBusiness
                                                .getContext())
                                                .setBleVersion(InfoExchangeBusiness.this.vin, String
                                                        .valueOf(response
                                                                .getBleLocationMainVersion
                                                                        ()).concat(".")
                                                        .concat(String.valueOf(response
                                                                .getBleLocationMinorVersion
                                                                        ())))
                                                .setCalibrateBrand(InfoExchangeBusiness.this.vin,
                                                        response
                                                                .getBleLocationCalibrateBrand())
                                                .onSave(InitBusiness
                                                        .getContext());

                                    } else {
                                        LogUtils.i(InfoExchangeBusiness.this, "定位算法版本未同步");
                                    }

                                    if (response.isSyncBleModuleHardwareVersion()) {
                                        bd.setMCUHardwareVersion(response
                                                .getBleModuleHardwareMainVersion() +
                                                "." +
                                                response.getBleModuleHardwareMinorVersion());
                                        LogUtils.i(InfoExchangeBusiness.this, "蓝牙模块硬件版本号：" + (
                                                "主版本" +
                                                        response.getBleModuleHardwareMainVersion()
                                                        + ",") +
                                                ("次版本" + response
                                                        .getBleModuleHardwareMinorVersion()));
                                    } else {
                                        LogUtils.i(InfoExchangeBusiness.this, "蓝牙模块硬件版本号未同步");
                                    }

                                    if (response.isSyncBleModuleSoftwareVersion()) {
                                        LogUtils.i(InfoExchangeBusiness.this, "蓝牙模块软件版本号：" + (
                                                "主版本" +
                                                        response
                                                                .getBleModuleSoftwareMainVersion
                                                                        () +
                                                        ",") +
                                                ("次版本" +
                                                        response
                                                                .getBleModuleSoftwareMinorVersion
                                                                        ()));
                                    } else {
                                        LogUtils.i(InfoExchangeBusiness.this, "蓝牙模块软件版本号未同步");
                                    }

                                    // The communication main version becomes the GATT version; if
                                    // it is not synced, checkConfig later sets 0 when the stored
                                    // value is still -1.
                                    if (response.isSyncCommunicationVersion()) {
                                        QuaririaSdkConfig.setGattVersion(response
                                                .getCommunicationMainVersion());
                                    }

                                    // The feature versions are registered under the VIN only when
                                    // it is non-empty; with a null or empty VIN the builder's
                                    // collected versions are discarded.
                                    if (!TextUtils.isEmpty(InfoExchangeBusiness.this.vin)) {
                                        QuaririaVersionInfo.getInstance()
                                                .setVehicleFeatureVersions(InfoExchangeBusiness
                                                .this.vin, bd.setVin
                                                        (InfoExchangeBusiness.this
                                                                .vin).build());
                                    }

                                    // Device attributes fill each of the four configuration types
                                    // only while it is still 0, so a value already set locally or
                                    // by an earlier exchange takes precedence over the vehicle's.
                                    // These are the same four values that checkConfig tests right
                                    // afterwards.
                                    if (response.isSyncBleAttributes()) {
                                        response.getDeviceType();

                                        if (SDKConfigManager.getBleAdvertisingType() == 0) {
                                            QuaririaSdkConfig.setBleAdvertisingType(response
                                                    .getBleAdvertisingType());
                                        }

                                        if (SDKConfigManager.getBleLocationType() == 0) {
                                            QuaririaSdkConfig.setBleLocationType(response
                                                    .getBleLocationType());
                                        }

                                        if (SDKConfigManager.getPersonalizationSettingType() ==
                                                0) {
                                            QuaririaSdkConfig.setPersonalizationType(response
                                                    .getPersonalizationType());
                                        }

                                        if (SDKConfigManager.getRtcCalibrateType() == 0) {
                                            QuaririaSdkConfig.setRtcCalibrateType(response
                                                    .getRtcCalibrationType());
                                        }

                                        // The attribute logs run after the configuration updates
                                        // and report the vehicle's values, which may differ from
                                        // what the configuration keeps.
                                        LogUtils.i(InfoExchangeBusiness.this, "终端类型：" + response
                                                .getDeviceType());
                                        LogUtils.i(InfoExchangeBusiness.this, "从模块连接：" + response
                                                .getSlaveConnectionType());
                                        LogUtils.i(InfoExchangeBusiness.this, "从模块总个数：" + response
                                                .getSlaveModuleCount());
                                        LogUtils.i(InfoExchangeBusiness.this, "从模块可用个数：" + response
                                                .getAvailableSlaveModuleCount());
                                        LogUtils.i(InfoExchangeBusiness.this, "蓝牙广播类型：" + response
                                                .getBleAdvertisingType());
                                        LogUtils.i(InfoExchangeBusiness.this, "定位方式：" + response
                                                .getBleLocationType());
                                        LogUtils.i(InfoExchangeBusiness.this, "个性化信息同步类型：" + response
                                                .getPersonalizationType());
                                        LogUtils.i(InfoExchangeBusiness.this, "登录信息同步：" + response
                                                .getSyncLoginInfoType());
                                        LogUtils.i(InfoExchangeBusiness.this, "RTC校准方式：" + response
                                                .getRtcCalibrationType());
                                    } else {
                                        LogUtils.i(InfoExchangeBusiness.this, "蓝牙属性未同步");
                                    }
                                }

                                // checkConfig runs for valid and invalid responses alike; an
                                // invalid response changes no configuration, so the outcome rests
                                // on what was set before.
                                checkConfig();
                            }
                        });
    }

    /**
     * Derives the exchange outcome from SDKConfigManager, not from the response. Each unset type
     * overwrites result, so the last failing check wins: with the RTC and location types both
     * unset, 6304 is replaced by 6306, and the personalization check, which runs last, takes
     * precedence over all others.
     */
    final void checkConfig() {
        final QuaririaException errorResult;
        ///判断配置项是否已成功设置，如果未设置，则需要进行同步
        QuaririaException result = null;
        // Zero means unset for every type checked here; onReceive uses the same convention to
        // decide whether to adopt the vehicle's value.
        if (SDKConfigManager.getRtcCalibrateType() == 0) {
            result = new QuaririaException(6304);
        }

        if (SDKConfigManager.getBleAdvertisingType() == 0) {
            result = new QuaririaException(6305);
        }
        if (SDKConfigManager.getBleLocationType() == 0) {
            result = new QuaririaException(6306);
        }

        if (SDKConfigManager.getPersonalizationSettingType() == 0) {
            result = new QuaririaException(6307);
        }

        ///如果未设置通讯协议版本，则设置默认通讯协议为老版本
        if (SDKConfigManager.getGattVersion() == -1) {
            LogUtils.i(this, "未设置或同步通信协议，设置为默认的老版本协议");
            QuaririaSdkConfig.setGattVersion(0);
        }

        // The GATT fallback above has already run whether or not an error was found, and it never
        // affects the outcome; a null result is the only success case.
        errorResult = result;
        if (result == null) {
            ///设置成功时的回调触发
            quaririaCallback.onSuccess();
        } else {
            ///设置失败时的回调触发
            quaririaCallback.onError(errorResult);
        }
    }

    /**
     * Bridges checkConfig to the caller's ExchangeResultCallback. Both methods post to
     * MainHandler, so onResult runs on that handler's thread, and both return without doing
     * anything when no callback has been set.
     */
    private QuaririaCallback quaririaCallback = new QuaririaCallback() {
        @Override
        public final void onSuccess() {
            // callback is null only if checkConfig runs before any exchangeInfo call, since
            // exchangeInfo always assigns it.
            if (null == callback) {
                return;
            }
            // Success also carries an error object, built with code 0, so the error is non-null on
            // both paths and only the succeeded flag tells them apart.
            final QuaririaException quaririaException = new QuaririaException(0);
            ((Handler) MainHandler.getInstance()).post(new Runnable() {
                @Override
                public final void run() {
                    OperationResult result = new OperationResult();
                    result.setSucceeded(true);
                    result.setError(quaririaException);
                    // callback is read when the Runnable runs, not when it is posted, so a newer
                    // exchangeInfo call in between sends this result to the newer callback.
                    callback.onResult(result);
                }
            });
        }

        @Override
        public final void onError(final QuaririaException errorResult) {
            if (callback == null) {
                return;
            }

            ((Handler) MainHandler.getInstance()).post(new Runnable() {
                @Override
                public final void run() {
                    // The failure result carries the exception chosen in checkConfig, one of the
                    // four configuration codes, with succeeded set to false.
                    OperationResult result = new OperationResult();
                    result.setSucceeded(false);
                    result.setError(errorResult);
                    callback.onResult(result);
                }
            });
        }
    };

    /**
     * Receives the exchange outcome on the main handler; succeeded is true only when all four
     * configuration types were non-zero at the moment checkConfig ran.
     */
    public interface ExchangeResultCallback {
        void onResult(@NonNull OperationResult result);
    }
}
