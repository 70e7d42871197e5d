/*
 * Runs vehicle key activation over BLE as a chain of asynchronous steps on one BleDevice. First an
 * activation-auth request is sent. A successful reply triggers an issue request, whose reply
 * payload is used as CSR content. CertDownloader then downloads certificates using a subject built
 * from the TA device id and the VIN. Finally VehicleCertSender sends the vehicle certificate. Each
 * step starts only from the success callback of the step before it, so callback.onSuccess is
 * reached only after the last step. withProperty and withCallback must run before startAuth,
 * because vehicleProperty and callback are read without null checks.
 */
package com.quariria.key.auth;

import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.recv.BlePKIActivateAuthResponse;
import com.quariria.key.ble.bean.recv.BlePKIActivateIssueResponse;
import com.quariria.key.ble.bean.send.BlePKIActivateAuthRequest;
import com.quariria.key.ble.bean.send.BlePKIActivateIssueRequest;
import com.quariria.key.ble.bean.send.BlePKISendCertRequest;
import com.quariria.key.ble.logic.BleDataSender;
import com.quariria.key.ble.logic.BleOnReceiveCallback;
import com.quariria.key.business.bean.QuaririaVehicleProperty;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.dependence.dkble.fastble.callback.BleWriteCallback;
import com.quariria.key.components.dependence.dkble.fastble.data.BleDevice;
import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.protocol.BleDataSenderManager;
import com.quariria.key.certificate.CertDownloader;
import com.quariria.key.certificate.VehicleCertSender;
import com.quariria.key.security.DKTAHelper;
import com.quariria.key.security.bean.ResponseConfig;
import com.quariria.key.standard.ta.certificate.CertificateInfo;
import com.quariria.key.tools.ByteTools;

/**
 * 负责车钥匙的激活
 */
public final class ActivateAuthActuator {

    /**
     * 激活的回调参数
     */
    public interface ActivateCallback {

        /**
         * 成功回调
         */
        void onSuccess();

        /**
         * 失败回调
         *
         * @param error 失败的原因
         */
        void onError(QuaririaException error);

        /**
         * 证书发生错误
         * @param vin 车的唯一表识
         */
        void onRetry(String vin);
    }

    /**
     * Supplies the VIN for every step. Only the first step captures it once in startAuth; the
     * later steps read it again, so a withProperty call made mid-flow changes the VIN those later
     * steps use.
     */
    QuaririaVehicleProperty vehicleProperty;
    /**
     * Consulted only for retryable failures of the first step. False routes them to onRetry with
     * the VIN; true routes them to onError with the code from AuthErrorHelper.toAuthException.
     */
    boolean autoRetry = false;
    ActivateCallback callback;

    /**
     * Returns this so setup can chain, e.g. withProperty(p,
     * false).withCallback(cb).startAuth(device).
     */
    public ActivateAuthActuator withProperty(QuaririaVehicleProperty vehicleProperty, boolean autoRetry) {
        this.vehicleProperty = vehicleProperty;
        this.autoRetry = autoRetry;
        return this;
    }

    public ActivateAuthActuator withCallback(ActivateCallback callback) {
        this.callback = callback;
        return this;
    }

    public void startAuth(final BleDevice connection) {
        LogUtils.i("ActivateAuthActuator", "---------开始激活-身份认证-------");
        final String vin = vehicleProperty.getVin();

        BlePKIActivateAuthRequest authRequest = new BlePKIActivateAuthRequest();
        authRequest.setVin(vin);
        // The sender is looked up by VIN in BleDataSenderManager and used without a null check, so
        // a channel for this VIN must already be registered.
        BleDataSender bleConnection = BleDataSenderManager.getInstance().get(vin);
        bleConnection.send(connection, authRequest, new BleWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                LogUtils.d("ActivateAuthActuator", "writerAuth onWriteSuccess() current:" + current + ",total:" + total + ",justWrite:" + ByteTools.hexBytes2String(justWrite));
            }

            @Override
            public void onWriteFailure(com.quariria.key.components.dependence.dkble.fastble.exception.BleException exception) {
                LogUtils.d("ActivateAuthActuator", "writerAuth onWriteFailure() exception:" + exception);
                // A failed write of the auth request is reported as code 3002, and no later step
                // is started.
                callback.onError(new QuaririaException(3002));
            }
        }, new BleOnReceiveCallback() {
            @Override
            public void onFail(BleException exception) {
                LogUtils.e("ActivateAuthActuator", "writeAuth onFail:" + exception);
                // Retryability depends on the reply's detail code. For example, detail 96 gives
                // onRetry(vin) when autoRetry is false, and onError with code 2012 when it is
                // true. Any non-retryable failure becomes code 1026.
                if (AuthErrorHelper.isRetryableError(exception)) {
                    if (!autoRetry) {
                        callback.onRetry(vin);
                    } else {
                        callback.onError(AuthErrorHelper.toAuthException(exception));
                    }
                } else {
                    callback.onError(new QuaririaException(1026));
                }
            }

            @Override
            public void onReceive(Object data, BleWholeProtocol protocol) {
                BlePKIActivateAuthResponse response = (BlePKIActivateAuthResponse) data;
                // Only a successful auth reply starts the issue step. Any other reply ends the
                // flow with its auth result code passed through as the error code.
                if (response.isSuccess()) {

                    LogUtils.d("ActivateAuthActuator", "激活认证成功");
                    // Captures the outer instance so the nested callbacks keep using the same
                    // vehicleProperty and callback fields that the first step used.
                    final ActivateAuthActuator issueActuator = ActivateAuthActuator.this;

                    BlePKIActivateIssueRequest issueRequest = new BlePKIActivateIssueRequest();
                    final String issueVin = issueActuator.vehicleProperty.getVin();
                    issueRequest.setVin(issueVin);

                    // The sender is fetched again for the VIN that was just re-read, not reused
                    // from the first step.
                    BleDataSender bleConnection = BleDataSenderManager.getInstance().get(issueVin);

                    bleConnection.send(connection, issueRequest, new BleWriteCallback() {
                        @Override
                        public void onWriteSuccess(int current, int total, byte[] justWrite) {
                            LogUtils.d("ActivateAuthActuator", "writerAuth onWriteSuccess() current:" + current + ",total:" + total + ",justWrite:" + ByteTools.hexBytes2String(justWrite));
                        }

                        @Override
                        public void onWriteFailure(com.quariria.key.components.dependence.dkble.fastble.exception.BleException exception) {
                            LogUtils.d("ActivateAuthActuator", "writerAuth onWriteFailure() exception:" + exception);
                            issueActuator.callback.onError(new QuaririaException(3002));
                        }
                    }, new BleOnReceiveCallback() {
                        @Override
                        public void onFail(BleException exception) {
                            LogUtils.e("ActivateAuthActuator", "writeAuth onFail:" + exception);
                            // In the issue step every receive failure maps to 1026; unlike the
                            // first step, there is no retry branch.
                            issueActuator.callback.onError(new QuaririaException(1026));
                        }

                        @Override
                        public void onReceive(Object data, BleWholeProtocol protocol) {
                            BlePKIActivateIssueResponse response = (BlePKIActivateIssueResponse) data;

                            if (response.isSuccess()) {

                                // The payload of a successful issue reply becomes the CSR content
                                // handed to the certificate download.
                                byte[] csrContent = response.getData();

                                // 证书主题格式: DIGK.OWNR.<ID的十六进制前8位>.<VIN>.FFFFFFFFFFFF
                                CertificateInfo certificateInfo = new CertificateInfo();
                                StringBuilder builder = new StringBuilder();
                                // The return value is discarded; the call is kept only for any
                                // initialisation getInstance performs before getTaDeviceId.
                                DKTAHelper.getInstance();
                                // Takes the first 8 characters of the hex form of the TA device
                                // id's bytes. substring throws StringIndexOutOfBoundsException if
                                // that hex string is shorter than 8 characters.
                                String ownerIdPrefix = ByteTools.hexBytes2String(DKTAHelper.getInstance().getTaDeviceId().getBytes()).substring(0, 8);
                                // For example, prefix 0A1B2C3D and VIN ABC123 produce the common
                                // name DIGK.OWNR.0A1B2C3D.ABC123.FFFFFFFFFFFF.
                                certificateInfo.commonName = builder.append("DIGK.OWNR.").append(ownerIdPrefix).append(".")
                                        .append(issueVin).append(".FFFFFFFFFFFF").toString();

                                // Whether the vehicle certificate is sent depends on the download
                                // result. On download failure, the downloader's error code is
                                // rewrapped in a new QuaririaException.
                                new CertDownloader().downloadVehicleAndDeviceCertsWithDvcsCsr(issueVin, csrContent, certificateInfo, new QuaririaCallback() {
                                    @Override
                                    public void onSuccess() {
                                        LogUtils.d("ActivateAuthActuator", "发送证书到板子端......");
                                        BlePKISendCertRequest request = new BlePKISendCertRequest();
                                        final String certVin = issueActuator.vehicleProperty.getVin();
                                        request.setVin(certVin);
                                        ResponseConfig deviceCertResult = DKTAHelper.getInstance().loadCertificate(certVin, 6);
                                        byte[] deviceCertBytes = deviceCertResult.isSuccess() ? (byte[]) deviceCertResult.getResData() : new byte[0];
                                        request.setData(deviceCertBytes);

                                        // Sends the vehicle certificate over the same connection
                                        // that the auth and issue steps used. Only its success
                                        // completes activation, and any failure here is reported
                                        // as 1026 whatever its cause.
                                        new VehicleCertSender().sendVehicleCert(certVin, connection, new QuaririaCallback() {
                                            @Override
                                            public void onSuccess() {
                                                LogUtils.d("ActivateAuthActuator", "发送车端证书成功!");
                                                issueActuator.vehicleProperty.getVin();
                                                issueActuator.callback.onSuccess();
                                            }

                                            @Override
                                            public void onError(QuaririaException e) {
                                                LogUtils.d("ActivateAuthActuator", e.toString());
                                                issueActuator.callback.onError(new QuaririaException(1026));
                                            }
                                        });
                                    }

                                    @Override
                                    public void onError(QuaririaException e) {
                                        issueActuator.callback.onError(new QuaririaException(e.errorCode));
                                    }
                                });
                            } else {
                                // An unsuccessful issue reply ends the flow with 1026 instead of
                                // passing on any code from the reply.
                                issueActuator.callback.onError(new QuaririaException(1026));
                            }
                        }
                    });
                } else {
                    callback.onError(new QuaririaException(response.getAuthResultCode()));
                }
            }
        });
    }

}
