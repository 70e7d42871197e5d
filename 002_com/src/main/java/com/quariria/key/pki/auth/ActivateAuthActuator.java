/*
 * Activates a vehicle key over BLE in a fixed chain. It sends an activate-auth request, then an
 * activate-issue request whose response data is the vehicle's certificate request, then downloads
 * the vehicle and device certificates, then sends the vehicle certificate back over BLE. Each
 * stage starts only from the success callback of the stage before, and the caller hears
 * onPKIActivateAuthSuccess only after the last one. init and listen must run before start, because
 * start reads vehicleProperty and every failure path calls callback. A failure at any stage ends
 * the chain with onPKIActivateAuthFailure, or with onPKIActivateAuthFailureCauseOfRtc for a first
 * RTC-related auth failure.
 */
package com.quariria.key.pki.auth;

import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.recv.BlePKIActivateAuthResponse;
import com.quariria.key.ble.bean.recv.BlePKIActivateIssueResponse;
import com.quariria.key.ble.bean.send.BlePKIActivateAuthRequest;
import com.quariria.key.ble.bean.send.BlePKIActivateIssueRequest;
import com.quariria.key.ble.bean.send.BlePKISendCertRequest;
import com.quariria.key.ble.logic.BleOnReceiveCallback;
import com.quariria.key.business.bean.QuaririaVehicleProperty;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.dependence.dkble.fastble.callback.BleWriteCallback;
import com.quariria.key.components.dependence.dkble.fastble.data.BleDevice;
import com.quariria.key.components.dependence.dkble.fastble.exception.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.pki.cert.CertManager;
import com.quariria.key.pki.cert.PKICertDownloader;
import com.quariria.key.pki.cert.SendVCertToBleAndUploadVI;
import com.quariria.key.protocol.BleDataSenderManager;
import com.quariria.key.security.DKTAHelper;
import com.quariria.key.standard.ta.certificate.CertificateInfo;
import com.quariria.key.tools.ByteTools;

/**
 * 激活-身份认证执行器
 */
public class ActivateAuthActuator {

    private static final String TAG = "ActivateAuthActuator";

    /**
     * 车辆相关信息
     */
    private QuaririaVehicleProperty vehicleProperty;

    /**
     * 是否有过由于RTC时间导致的失败重试
     */
    private boolean hasRetryCauseOfRtc = false;


    /**
     * 传递车辆相关信息
     */
    public ActivateAuthActuator init(QuaririaVehicleProperty vehicleProperty, boolean hasRetryCauseOfRtc) {
        this.vehicleProperty = vehicleProperty;
        // The flag matters only in start's onFail, where it decides whether an RTC-related failure
        // is handed back through onPKIActivateAuthFailureCauseOfRtc or reported as a mapped
        // failure.
        this.hasRetryCauseOfRtc = hasRetryCauseOfRtc;
        return this;
    }

    /**
     * 回调监听器设置
     */
    public ActivateAuthActuator listen(Callback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * 开始激活--身份认证
     */
    public void start(final BleDevice bleDevice) {
        LogUtils.i(TAG, "---------开始激活-身份认证-------");
        final String vin = vehicleProperty.getVin();
        BlePKIActivateAuthRequest blePKIRequest = new BlePKIActivateAuthRequest();
        blePKIRequest.setVin(vin);

        // The write callback reports only whether the bytes went out; the vehicle's answer arrives
        // in the receive callback, which moves the chain on.
        BleDataSenderManager.getInstance().get(vin).send(bleDevice, blePKIRequest, new BleWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                LogUtils.d(TAG, "writerAuth onWriteSuccess()" + " current:" + current
                        + ",total:" + total + ",justWrite:" + ByteTools.hexBytes2String(justWrite));
            }

            @Override
            public void onWriteFailure(BleException exception) {
                LogUtils.d(TAG, "writerAuth onWriteFailure() exception:" + exception);
                // A failed BLE write ends activation with code 3002.
                callback.onPKIActivateAuthFailure(new QuaririaException(3002));
            }
        }, new BleOnReceiveCallback<BlePKIActivateAuthResponse>() {
            @Override
            public void onReceive(BlePKIActivateAuthResponse blePKIResponse, BleWholeProtocol wholeProto) {
                if (blePKIResponse.isSuccess()) {
                    LogUtils.d(TAG, "激活认证成功");
                    // Only a successful auth answer sends the issue request, on the same device.
                    sendActivateCommand(bleDevice);
                } else {
                    // A negative answer passes the vehicle's own auth result code through as the
                    // error code.
                    callback.onPKIActivateAuthFailure(new QuaririaException(blePKIResponse.getAuthResultCode()));
                }
            }

            @Override
            public void onFail(com.quariria.key.components.dependence.error.BleException exception) {
                LogUtils.e(TAG, "writeAuth onFail:" + exception);
                if (new PKIRtcTimeUtils().isCauseOfRTC(exception)) {
                    // Without a recorded RTC retry, the caller gets the VIN through
                    // onPKIActivateAuthFailureCauseOfRtc and decides what follows; once init has
                    // set the flag, the same failure is mapped by getRtcErrorException.
                    if (!hasRetryCauseOfRtc) {
                        callback.onPKIActivateAuthFailureCauseOfRtc(vin);
                    } else {
                        callback.onPKIActivateAuthFailure(new PKIRtcTimeUtils().getRtcErrorException(exception));
                    }
                } else {
                    // Every failure not classed as RTC-related is reported as 1026.
                    callback.onPKIActivateAuthFailure(new QuaririaException(1026));
                }
            }
        });
    }

    /**
     * 正式发送激活车辆指令
     */
    private void sendActivateCommand(final BleDevice bleDevice) {
        BlePKIActivateIssueRequest blePKIRequest = new BlePKIActivateIssueRequest();
        final String vin = vehicleProperty.getVin();
        blePKIRequest.setVin(vin);

        BleDataSenderManager.getInstance().get(vin).send(bleDevice, blePKIRequest, new BleWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                LogUtils.d(TAG, "writerAuth onWriteSuccess()" + " current:" + current
                        + ",total:" + total + ",justWrite:" + ByteTools.hexBytes2String(justWrite));
            }

            @Override
            public void onWriteFailure(BleException exception) {
                LogUtils.d(TAG, "writerAuth onWriteFailure() exception:" + exception);
                callback.onPKIActivateAuthFailure(new QuaririaException(3002));
            }
        }, new BleOnReceiveCallback<BlePKIActivateIssueResponse>() {
            @Override
            public void onReceive(BlePKIActivateIssueResponse blePKIResponse, BleWholeProtocol wholeProto) {
                if (blePKIResponse.isSuccess()) {
                    // The issue response's data is handed to the certificate download as
                    // vehicleCertReqData.
                    genCertificateInfoAndDownloadCerts(vin, blePKIResponse.getData(), bleDevice);
                } else {
                    callback.onPKIActivateAuthFailure(new QuaririaException(1026));
                }
            }

            @Override
            public void onFail(com.quariria.key.components.dependence.error.BleException exception) {
                LogUtils.e(TAG, "writeAuth onFail:" + exception);
                // Unlike the auth stage, a receive failure here gets no RTC check and always maps
                // to 1026.
                callback.onPKIActivateAuthFailure(new QuaririaException(1026));
            }
        });
    }


    /**
     * 生成证书请求内容，并发送下载证书请求
     *
     * @param vin               车辆VIN
     * @param vehicleCertReqData 车端证书请求内容
     * @param bleDevice         蓝牙设备
     */
    private void genCertificateInfoAndDownloadCerts(final String vin, byte[] vehicleCertReqData, final BleDevice bleDevice) {

        CertificateInfo certificateInfo = new CertificateInfo();
        StringBuilder commonName = new StringBuilder();
        // Takes the first eight characters of the hex text of the TA device id's bytes; substring
        // throws if that text is shorter than eight characters.
        String manufacturerId = ByteTools.hexBytes2String(DKTAHelper.getInstance().getTaDeviceId().getBytes()).substring(0, 8);
        String owner = "OWNR";
        String pId = "DIGK";
        // The common name has five dot-separated parts: pId, owner, the manufacturer id, the VIN
        // and a fixed literal tail.
        commonName.append(pId).append(".").append(owner).append(".").append(manufacturerId).append(".").append(vin).append(".").append("FFFFFFFFFFFF");
        certificateInfo.commonName = commonName.toString();
        new PKICertDownloader().downloadVehicleAndDeviceCertWithDVCsr(vin, vehicleCertReqData, certificateInfo, new QuaririaCallback() {
            @Override
            public void onSuccess() {
                LogUtils.d(TAG, "发送证书到板子端......");
                sendDeviceCert(bleDevice);
            }

            @Override
            public void onError(QuaririaException exception) {
                // The download error's code is kept, but the exception is rebuilt from that code
                // alone.
                callback.onPKIActivateAuthFailure(new QuaririaException(exception.errorCode));
            }
        });
    }

    /**
     * 发送车端证书给车端
     */
    private void sendDeviceCert(final BleDevice bleDevice) {
        BlePKISendCertRequest blePKICertRequest = new BlePKISendCertRequest();
        final String vin = vehicleProperty.getVin();
        blePKICertRequest.setVin(vin);
        blePKICertRequest.setData(CertManager.getDeviceCert(vin));
        SendVCertToBleAndUploadVI sendCertToBle = new SendVCertToBleAndUploadVI();
        // SendVCertToBleAndUploadVI sends the vehicle certificate, and its success is the only
        // path to onPKIActivateAuthSuccess.
        sendCertToBle.sendVehicleCertToBle(vin, bleDevice, new QuaririaCallback() {
            @Override
            public void onSuccess() {
                LogUtils.d(TAG, "发送车端证书成功!");
                callback.onPKIActivateAuthSuccess(vehicleProperty.getVin());
            }

            @Override
            public void onError(QuaririaException exception) {
                LogUtils.d(TAG, exception.toString());
                // The send error is only logged; the caller always gets 1026.
                callback.onPKIActivateAuthFailure(new QuaririaException(1026));
            }
        });
    }


    /**
     * 回调接口
     */
    private Callback callback;

    /**
     * Receives the outcome of start: success comes only from the last stage, and failures can come
     * from any stage.
     */
    public interface Callback {

        /**
         * 身份认证成功
         */
        void onPKIActivateAuthSuccess(String vin);

        /**
         * 身份认证失败
         */
        void onPKIActivateAuthFailure(QuaririaException exception);

        /**
         * 身份认证失败, 但原因是RTC时间导致的
         */
        void onPKIActivateAuthFailureCauseOfRtc(String vin);
    }
}
