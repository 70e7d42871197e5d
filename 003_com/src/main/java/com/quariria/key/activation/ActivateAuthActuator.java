/*
 * Runs vehicle activation over BLE as a chain of asynchronous steps: an auth request, then an
 * issue request, then a certificate download that uses the issue response's data, then sending the
 * vehicle certificate to the device. Each step starts only from the success callback of the one
 * before, so the order is fixed, and a failure at a step stops the chain with a Listener.onFailure
 * call. setVehicle and setListener must be called before startActivation, because every step reads
 * the vin from the vehicle and reports to the listener. Link failures on the auth request are
 * sorted by ActivationErrors into a retry request or a mapped error code, depending on forceRetry.
 */
package com.quariria.key.activation;

import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.recv.BlePKIActivateAuthResponse;
import com.quariria.key.ble.bean.recv.BlePKIActivateIssueResponse;
import com.quariria.key.ble.bean.send.BlePKIActivateAuthRequest;
import com.quariria.key.ble.bean.send.BlePKIActivateIssueRequest;
import com.quariria.key.ble.bean.send.BlePKISendCertRequest;
import com.quariria.key.ble.resend.BleDataSender;
import com.quariria.key.ble.resend.BleProtocolListener;
import com.quariria.key.business.bean.QuaririaVehicleProperty;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.cert.installer.PkiCertDownloader;
import com.quariria.key.cert.installer.SendCertActuator;
import com.quariria.key.components.dependence.ble.client.callback.BleWriteCallback;
import com.quariria.key.components.dependence.ble.client.exception.WriteError;
import com.quariria.key.components.dependence.ble.client.data.BleCommand;
import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.crypto.DKTAHelper;
import com.quariria.key.crypto.result.Result;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.factory.BleDeviceFactory;
import com.quariria.key.model.cert.TaInfo;
import com.quariria.key.tools.ByteTools;

/**
 * 激活身份认证及下载证书
 */
public final class ActivateAuthActuator {

    /**
     * Receives the outcome of the run; every callback path in startActivation dereferences it, so
     * it must be set before starting.
     */
    Listener listener;
    QuaririaVehicleProperty vehicle;
    /**
     * When true, a retryable auth link failure is reported as a mapped error instead of through
     * onRetry; it defaults to false.
     */
    boolean forceRetry = false;

    public final ActivateAuthActuator setVehicle(QuaririaVehicleProperty v, final boolean forceRetry) {
        this.vehicle = v;
        this.forceRetry = forceRetry;
        return this;
    }

    public final ActivateAuthActuator setListener(Listener l) {
        this.listener = l;
        return this;
    }

    /**
     * The same command is reused for both BLE requests and for the certificate send, and the
     * sender is looked up by vin from BleDeviceFactory and cast to BleDataSender, so a sender must
     * already exist for this vin.
     */
    public final void startActivation(final BleCommand command) {
        LogUtils.i("ActivateAuthActuator", "---------开始激活-身份认证-------");
        final String vin = vehicle.getVin();
        final BlePKIActivateAuthRequest request = new BlePKIActivateAuthRequest();
        request.setVin(vin);
        BleDataSender sender = (BleDataSender) BleDeviceFactory.getInstance().get(vin);
        sender.sendToDevice(command, request, new BleWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                LogUtils.d("ActivateAuthActuator", "writerAuth onWriteSuccess()" + " current:" + current + ",total:" + total + ",justWrite:" + ByteTools.hexBytes2String(justWrite));
            }

            @Override
            public void onWriteFailure(WriteError exception) {
                LogUtils.d("ActivateAuthActuator", "writerAuth onWriteFailure()" + " exception:" + exception);
                // A failed write of the auth request is reported as error 3002; the issue request
                // below uses the same code.
                listener.onFailure(new QuaririaException(3002));
            }
        }, new BleProtocolListener() {
            @Override
            public void onReceive(Object mResponse, BleWholeProtocol protocol) {
                // The response is cast without a check, so this listener relies on the sender
                // decoding the auth reply as a BlePKIActivateAuthResponse.
                BlePKIActivateAuthResponse response = (BlePKIActivateAuthResponse) mResponse;
                if (!response.isSuccess()) {
                    // A rejection passes the device's own auth result code through as the error
                    // code.
                    listener.onFailure(new QuaririaException(response.getAuthResultCode()));
                    return;
                }
                LogUtils.d("ActivateAuthActuator", "激活认证成功");
                final String vin = ActivateAuthActuator.this.vehicle.getVin();
                final BlePKIActivateIssueRequest request = new BlePKIActivateIssueRequest();
                request.setVin(vin);
                BleDataSender sender = (BleDataSender) BleDeviceFactory.getInstance().get(vin);
                sender.sendToDevice(command, request, new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        LogUtils.d("ActivateAuthActuator", "writerAuth onWriteSuccess()" + " current:" + current + ",total:" + total + ",justWrite:" + ByteTools.hexBytes2String(justWrite));
                    }

                    @Override
                    public void onWriteFailure(WriteError exception) {
                        LogUtils.d("ActivateAuthActuator", "writerAuth onWriteFailure()" + " exception:" + exception);
                        listener.onFailure(new QuaririaException(3002));
                    }
                }, new BleProtocolListener() {
                    @Override
                    public void onReceive(Object mResponse, BleWholeProtocol protocol) {
                        BlePKIActivateIssueResponse response = (BlePKIActivateIssueResponse) mResponse;
                        if (!response.isSuccess()) {
                            // Any rejection of the issue request is reported as the generic 1026
                            // rather than a device code.
                            listener.onFailure(new QuaririaException(1026));
                            return;
                        }
                        //发起证书下载流程
                        byte[] data = response.getData();
                        TaInfo taInfo = new TaInfo();
                        // Builds DIGK.OWNR.<first eight characters of the hex form of the device
                        // serial's bytes>.<vin>.FFFFFFFFFFFF; substring throws if that hex string
                        // is shorter than eight characters.
                        String sessionKey = "DIGK.OWNR." + ByteTools.hexBytes2String(DKTAHelper.getInstance().getDeviceSerial().getBytes()).substring(0, 8) + "." + vin + ".FFFFFFFFFFFF";
                        taInfo.sessionKey = sessionKey;
                        // The issue response payload goes to the downloader, and only its
                        // onSuccess starts the final step of sending the certificate.
                        new PkiCertDownloader().downloadVehicleCerts(vin, data, taInfo, new QuaririaCallback() {
                            @Override
                            public void onError(QuaririaException error) {
                                // Only the downloader's error code is kept, wrapped in a new
                                // exception.
                                listener.onFailure(new QuaririaException(error.errorCode));
                            }

                            @Override
                            public void onSuccess() {
                                LogUtils.d("ActivateAuthActuator", "发送证书到板子端......");
                                BlePKISendCertRequest request = new BlePKISendCertRequest();
                                String vin = ActivateAuthActuator.this.vehicle.getVin();
                                request.setVin(vin);
                                Result result = DKTAHelper.getInstance().requestKeyByType(vin, 6);
                                byte[] certData = result.isSuccess() ? (byte[]) result.getData() : new byte[0];
                                request.setData(certData);
                                SendCertActuator actuator = new SendCertActuator();
                                // sendVehicleCert receives only the vin and the command, and its
                                // result decides between onActivated and a 1026 failure.
                                actuator.sendVehicleCert(vin, command, new QuaririaCallback() {
                                    @Override
                                    public void onError(QuaririaException error) {
                                        LogUtils.d("ActivateAuthActuator", error.toString());
                                        listener.onFailure(new QuaririaException(1026));
                                    }

                                    @Override
                                    public void onSuccess() {
                                        LogUtils.d("ActivateAuthActuator", "发送车端证书成功!");
                                        Listener activatedListener = listener;
                                        ActivateAuthActuator.this.vehicle.getVin();
                                        activatedListener.onActivated();
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void onFail(BleException exception) {
                        // A link failure on the issue request is not checked for retry and becomes
                        // 1026.
                        LogUtils.e("ActivateAuthActuator", "writeAuth onFail:" + exception);
                        listener.onFailure(new QuaririaException(1026));
                    }
                });
            }

            @Override
            public void onFail(BleException exception) {
                LogUtils.e("ActivateAuthActuator", "writeAuth onFail:" + exception);
                ActivationErrors errors = new ActivationErrors();
                // Non-retryable errors, which include every error while the RTC calibrate type is
                // 1, end as 1026.
                if (!errors.isRetryable(exception)) {
                    listener.onFailure(new QuaririaException(1026));
                    return;
                }
                // Example: detail 96 with forceRetry false calls onRetry with the vin read at the
                // start; with forceRetry true it becomes error 2012 through toActivationError.
                if (!forceRetry) {
                    listener.onRetry(vin);
                    return;
                }
                listener.onFailure(errors.toActivationError(exception));
            }
        });
    }

    /**
     * Callbacks for one activation run: exactly one of them is invoked on each path that ends the
     * chain.
     */
    public interface Listener {
        void onActivated();

        void onFailure(QuaririaException error);

        void onRetry(String vin);
    }
}
