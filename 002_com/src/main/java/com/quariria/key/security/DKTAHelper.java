/*
 * Gives the key business layer a single process-wide helper over the trusted application (TA)
 * reached through TAProxy. It covers TA install and removal, digital key storage, certificate
 * handling, authentication and session setup, and packing and parsing vehicle commands. Most
 * operations follow one path: derive a store id from the VIN and the cached account user id, pass
 * it to the TA, then turn the TAResponse into a ResponseConfig success or failure. Key metadata
 * (BLE MAC, validity times, style, key id, phone number) comes from slicing fixed offsets of the
 * stored key info bytes. Store-id calls made before a user id is cached throw
 * IllegalArgumentException; callers that catch exceptions report it as a failure instead.
 */
package com.quariria.key.security;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.quariria.key.business.InitBusiness;
import com.quariria.key.business.bean.QuaririaVehicleProperty;
import com.quariria.key.business.connect.ConnectTool;
import com.quariria.key.business.connect.VehicleConnectManager;
import com.quariria.key.cache.AccountCache;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.pki.bean.DigitalCert;
import com.quariria.key.pki.cert.CertManager;
import com.quariria.key.security.bean.ResponseConfig;
import com.quariria.key.security.callback.TaExecuteCallback;
import com.quariria.key.standard.ta.DigitalKey;
import com.quariria.key.standard.ta.TAProxy;
import com.quariria.key.standard.ta.TAResponse;
import com.quariria.key.standard.ta.certificate.CertificateInfo;
import com.quariria.key.tools.ByteTools;
import com.quariria.key.tools.DKString;
import com.quariria.key.tools.StringUtils;

import java.io.UnsupportedEncodingException;

/**
 * 在数字钥匙TEE环境下的业务逻辑类
 */
public final class DKTAHelper {

    private final static String TAG = "DKTAHelper";

    /**
     * Private so that instances come only from getInstance.
     */
    private DKTAHelper() {
    }

    /**
     * Double-checked locking: the unsynchronized first check avoids taking the lock once the
     * instance exists, and the second check inside the lock stops two threads that both saw null
     * from creating two helpers.
     */
    public static DKTAHelper getInstance() {
        if (singleton == null) {
            synchronized (DKTAHelper.class) {
                if (singleton == null) {
                    singleton = new DKTAHelper();
                }
            }
        }
        return singleton;
    }

    /**
     * 安装/初始化TA应用
     *
     * @param context 上下文
     * @param userId 用户ID
     * @param callback TA安装回调
     */
    public void installTA(Context context, String userId, TaExecuteCallback callback) {
        // A missing callback throws here, because every other outcome of this method, including
        // errors, is delivered through the callback rather than returned.
        if (null == callback) {
            throw new IllegalArgumentException("the callback can't be null");
        }
        if (TextUtils.isEmpty(userId)) {
            // An empty user id is reported as error code 3000 through the callback, and the TA is
            // not touched.
            callback.onFailure(3000);
            return;
        }
        //清理缓存
        TAProxy.getInstance().resetTA();
        // The TA cache is reset before install so installation starts from fresh state; the result
        // arrives only through the callback.
        TAProxy.getInstance().getTA().installTAWhiteBox(context, callback);
    }

    /**
     * 卸载TA
     *
     * @param callback 结果回调
     */
    public void unInstallTA(Context context, TaExecuteCallback callback) {
        if (null == callback) {
            throw new IllegalArgumentException("the callback can't be null");
        }
        TAProxy.getInstance().getTA().uninstallTAWhiteBox(context, callback);
    }

    /*
     * 检测TEE环境下TA环境是否安装
     */
    public boolean isTAInstalled(Context context) {
        return TAProxy.getInstance().getTA().isTAInstalled(context);
    }

    /**
     * 重置TA数据
     */
    public void resetTAData() {
        TAProxy.getInstance().getTA().resetTA();
    }

    /*
     * 获取TEE内SDK版本号
     */
    public String getTaSdkVersion() {
        // Each of these TA info getters asks the TA for a fresh getTAInfo() result on every call;
        // nothing is cached in this helper.
        return TAProxy.getInstance().getTA().getTAInfo().getTaSDKVersion();
    }

    /*
     * 获取TEE内TA的版本号
     */
    public String getTaVersion() {
        return TAProxy.getInstance().getTA().getTAInfo().getTaVersion();
    }

    /*
     * 获取TEE内TA的UUID
     */
    public String getTaUUID() {
        return TAProxy.getInstance().getTA().getTAInfo().getTaUUID();
    }

    /*
     * 获取设备的DeviceId
     */
    public String getTaDeviceId() {
        return TAProxy.getInstance().getTA().getTAInfo().getTaDeviceId();
    }

    /*
     * 获取TEE的Uuid
     */
    public String getTeeUUID() {
        return TAProxy.getInstance().getTA().getTAInfo().getTeeUUID();
    }

    /**
     * 存储数字钥匙
     * @param vin          车辆标识号
     * @param vckInfo      vck内容
     * @param encryptVck   加密后的vck内容
     * @param fingerPrint  VCK指纹
     * @return 结果
     */
    public ResponseConfig storeDigitalKey(String vin, byte[] vckInfo, byte[] encryptVck, byte[] fingerPrint, String keyId) {
        // The IllegalArgumentException that getStoreId throws when no user id is cached is caught
        // below, so that case becomes a failure carrying the exception message.
        try {
            DigitalKey digitalKey = new DigitalKey();
            digitalKey.setVckInfo(vckInfo);
            digitalKey.setCiphertext(encryptVck);
            digitalKey.setDf(fingerPrint);
            digitalKey.setKeyId(keyId);
            LogUtils.d(TAG, "存储钥匙");
            TAResponse response = TAProxy.getInstance().getTA().storeDigitalKey(getStoreId(vin), digitalKey);
            boolean success = response.isSuccess();
            // On TA failure only the error code is forwarded; unlike the certificate methods, no
            // error message is attached.
            return success ? new ResponseConfig().success() : new ResponseConfig().fail(response.getErrorCode());
        } catch (Exception e) {
            e.printStackTrace();
            return new ResponseConfig().fail(e.getMessage());
        }
    }

    /**
     * Returns an empty string when no key info is stored, or when walking the records throws
     * before a MAC is formatted.
     */
    public String getBleMacFromVckInfo(String vin) {
        String macAddress = "";
        byte[] vckInfo = loadKeyInfo(getStoreId(vin));
        if (null == vckInfo) {
            LogUtils.e(DKTAHelper.class, "getBleMac return -1 ");
            return macAddress;
        }
        try {
            // TLV 数据位于固定长度的钥匙信息之后，类型 0 为蓝牙MAC
            int tlvPosition = KEY_INFO_LENGTH;
            int sectionType, sectionLength;
            int BleMacLength = 6;
            byte[] macAddressBytes = new byte[BleMacLength];
            // Each record is one type byte, one length byte read unsigned via & 0xFF (so 0 to
            // 255), then the value. Example: bytes 00 06 11 22 33 44 55 66 at offset 147 give type
            // 0 and length 6; six bytes are copied, and the position moves to 155.
            while (vckInfo.length > tlvPosition) {
                sectionType = vckInfo[tlvPosition++];
                sectionLength = vckInfo[tlvPosition++] & 0xFF;
                // When several type-0 records are present, each copy overwrites the last, so the
                // final one wins.
                if (sectionType == 0) {
                    System.arraycopy(vckInfo, tlvPosition, macAddressBytes, 0, sectionLength);
                }
                tlvPosition += sectionLength;
            }
            macAddress = ByteTools.hexBytes2String(macAddressBytes);
            // The regex appends a colon after every two hex characters and substring(0, 17) drops
            // the trailing one. Example: "112233445566" becomes "11:22:33:44:55:66:" and then
            // "11:22:33:44:55:66".
            macAddress = macAddress.replaceAll("(.{2})", "$1:").substring(0, 17);
        } catch (Exception e) {
            LogUtils.e(TAG, "get ble mac form vck info with exception:" + e.toString());
        }
        return macAddress;
    }

    /**
     * True only when the base, vehicle and device certificates are all present for this VIN; any
     * missing one gives false.
     */
    public boolean isStoredConnectCert(String vin) {
        return CertManager.hasBaseCert(vin) && CertManager.hasVehicleCert(vin) && CertManager.hasDeviceCert(vin);
    }

    public ResponseConfig storeCertificate(String vin, DigitalCert cert) {
        try {
            LogUtils.d(TAG, "storeCertificate vin ====" + DKString.captchaString(vin) + "===" + cert.getType());
            // The certificate's own type selects the store id, so callers need not pass it
            // separately.
            byte[] storeId = getPKIStoreId(vin, cert.getType());
            TAResponse response = TAProxy.getInstance().getTA().storeCertificate(storeId, cert);
            boolean success = response.isSuccess();
            // Failures carry both the TA error code and the TA error message.
            return success ? new ResponseConfig().success() : new ResponseConfig().fail(response.getErrorCode()).setErrorMsg(response.getErrorMsg());
        } catch (Exception e) {
            e.printStackTrace();
            return new ResponseConfig().fail(e.getMessage());
        }
    }

    /**
     * 获取证书
     *
     * @param vin      车辆标识号
     * @param certType 证书类型
     * @return 结果
     */
    public ResponseConfig loadCertificate(String vin, int certType) {
        try {
            byte[] storeId = getPKIStoreId(vin, certType);
            TAResponse response = TAProxy.getInstance().getTA().getCertificate(storeId, certType);
            boolean success = response.isSuccess();
            // The certificate data comes back through setResData on success rather than through
            // the success(...) argument.
            return success ? new ResponseConfig().success()
                    .setResData(response.getResData()) : new ResponseConfig().fail(response.getErrorCode())
                    .setErrorMsg(response.getErrorMsg());
        } catch (Exception e) {
            e.printStackTrace();
            return new ResponseConfig().fail(e.getMessage());
        }
    }

    /**
     * 以证书的方式请求安全认证第一步
     *
     * @param vin 车辆标识号
     * @return 结果
     */
    public ResponseConfig requestAuthWithCert(String vin) {
        try {
            LogUtils.d(TAG, "requestAuthWithCert vin ====" + DKString.captchaString(vin));
            // The literal 6 is also used by requestSessionWithCert, pkiEncrypt, pkiDecrypt and
            // deleteDeviceCertificate, so all of them address the same TA record.
            byte[] storeId = getPKIStoreId(vin, 6);
            TAResponse response = TAProxy.getInstance().getTA().requestAuthWithCertificate(storeId);
            boolean success = response.isSuccess();
            return success ? new ResponseConfig().success(response.getResData()) : new ResponseConfig().fail(
                    response.getErrorCode()).setErrorMsg(response.getErrorMsg());
        } catch (Exception e) {
            e.printStackTrace();
            return new ResponseConfig().fail(e.getMessage());
        }
    }

    /**
     * 以证书方式协商SK第二步
     * @param vin 车辆标识号
     * @return 结果
     */
    public ResponseConfig requestSessionWithCert(String vin, byte[] authBytes) {
        // Sends the second-step bytes (authBytes) to the TA under the same store id as
        // requestAuthWithCert, so both steps act on one TA record.
        try {
            LogUtils.d(TAG, "requestSessionCert vin ====" + DKString.captchaString(vin));
            byte[] storeId = getPKIStoreId(vin, 6);
            TAResponse response = TAProxy.getInstance().getTA().requestSessionWithCertificate(storeId, authBytes);
            boolean success = response.isSuccess();
            return success ? new ResponseConfig().success(response.getResData()) : new ResponseConfig()
                    .fail(response.getErrorCode()).setErrorMsg(response.getErrorMsg());
        } catch (Exception e) {
            e.printStackTrace();
            return new ResponseConfig().fail(e.getMessage());
        }
    }

    /**
     * 以SE根证书方式请求认证
     *
     * @param vin 车辆标识号
     * @return 结果
     */
    public ResponseConfig requestAuthWithSERootCert(String vin) {
        try {
            LogUtils.d(TAG, "requestAuthWithSERootCert vin ====" + DKString.captchaString(vin));
            // The literal 5 is shared with requestSessionWithSERootCert, pairing the two SE root
            // steps on one store id.
            byte[] storeId = getPKIStoreId(vin, 5);
            TAResponse response = TAProxy.getInstance().getTA().requestAuthWithSERootCertificate(storeId);
            boolean success = response.isSuccess();
            return success ? new ResponseConfig().success(response.getResData()) : new ResponseConfig().fail(
                    response.getErrorCode()).setErrorMsg(response.getErrorMsg());
        } catch (Exception e) {
            e.printStackTrace();
            return new ResponseConfig().fail(e.getMessage());
        }
    }

    /**
     * Second step of the SE root certificate flow: hands data to the TA under the same type-5
     * store id as requestAuthWithSERootCert and returns the TA result data on success.
     */
    public ResponseConfig requestSessionWithSERootCert(String vin, byte[] data) {
        try {
            LogUtils.d(TAG, "requestSessionWithSERootCert vin ====" + DKString.captchaString(vin));
            byte[] storeId = getPKIStoreId(vin, 5);
            TAResponse response = TAProxy.getInstance().getTA().requestSessionWithSERootCertificate(storeId, data);
            boolean success = response.isSuccess();
            return success ? new ResponseConfig().success(response.getResData()) : new ResponseConfig().fail(
                    response.getErrorCode()).setErrorMsg(response.getErrorMsg());
        } catch (Exception e) {
            e.printStackTrace();
            return new ResponseConfig().fail(e.getMessage());
        }
    }

    /**
     * certType is passed both to build the store id and to the TA itself; on success the request
     * bytes from the TA are the payload.
     */
    public ResponseConfig generateCSR(String vin, int certType, CertificateInfo info) {
        try {
            LogUtils.d(TAG, "generateCSR vin ====" + DKString.captchaString(vin) + "===" + certType);
            byte[] storeId = getPKIStoreId(vin, certType);
            TAResponse response = TAProxy.getInstance().getTA().generateCSR(storeId, certType, info);
            boolean success = response.isSuccess();
            return success ? new ResponseConfig().success(response.getResData()) : new ResponseConfig().fail(
                    response.getErrorCode()).setErrorMsg(response.getErrorMsg());
        } catch (Exception e) {
            e.printStackTrace();
            return new ResponseConfig().fail(e.getMessage());
        }
    }

    /**
     * Encrypts data in the TA under the type-6 store id; the ciphertext is returned as the success
     * payload.
     */
    public ResponseConfig pkiEncrypt(String vin, byte[] data) {
        try {
            TAResponse response = TAProxy.getInstance().getTA().encryptWithCertificate(
                    getPKIStoreId(vin, 6), data);
            boolean success = response.isSuccess();
            return success ? new ResponseConfig().success(response.getResData()) : new ResponseConfig().fail(
                    response.getErrorCode()).setErrorMsg(response.getErrorMsg());
        } catch (Exception e) {
            e.printStackTrace();
            return new ResponseConfig().fail(e.getMessage());
        }
    }

    /**
     * Decrypts data in the TA under the type-6 store id; the plaintext is returned as the success
     * payload.
     */
    public ResponseConfig pkiDecrypt(String vin, byte[] data) {
        try {
            TAResponse response = TAProxy.getInstance().getTA().decryptWithCertificate(
                    getPKIStoreId(vin, 6), data);
            boolean success = response.isSuccess();
            return success ? new ResponseConfig().success(response.getResData()) : new ResponseConfig().fail(
                    response.getErrorCode()).setErrorMsg(response.getErrorMsg());
        } catch (Exception e) {
            e.printStackTrace();
            return new ResponseConfig().fail(e.getMessage());
        }
    }

    private String getPKIKeyId(QuaririaVehicleProperty property) {
        return "";
    }

    /**
     * Returns null in three cases: the TA reports failure, it returns no data, or the data is not
     * a CertificateInfo. In the last case the ClassCastException from the cast is caught below.
     */
    public CertificateInfo getPKICertInfo(String vin, int certType) {
        byte[] storeId = getPKIStoreId(vin, certType);
        TAResponse taResponse = TAProxy.getInstance().getTA().getCertificateInfo(storeId, certType);
        if (taResponse.isSuccess()) {
            Object resData = taResponse.getResData();
            if (resData == null) {
                return null;
            }
            try {
                return (CertificateInfo) resData;
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Passes the VIN itself to the TA rather than a derived store id. A null TA response is turned
     * into a failure, so callers always receive a ResponseConfig.
     */
    public ResponseConfig deleteVehicleCertificate(String vin) {
        try {
            TAResponse response = TAProxy.getInstance().getTA().deleteVehicleCertificate(vin);
            if (response == null) {
                return new ResponseConfig().fail("本安全方案无本地证书需要删除");
            } else {
                boolean success = response.isSuccess();
                return success ? new ResponseConfig().success(response.getResData()) : new ResponseConfig().fail(response.getErrorCode()).setErrorMsg(response.getErrorMsg());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new ResponseConfig().fail(e.getMessage());
        }
    }


    /**
     * Deletes the certificate under the type-6 store id; as in deleteVehicleCertificate, a null TA
     * response becomes a failure.
     */
    public ResponseConfig deleteDeviceCertificate(String vin) {
        try {
            TAResponse response = TAProxy.getInstance().getTA().deleteDeviceCertificate(getPKIStoreId(vin, 6));
            if (response == null){
                return new ResponseConfig().fail("本安全方案，无本地证书需要删除");
            }
            return response.isSuccess() ? new ResponseConfig().success(response.getResData()) : new ResponseConfig().fail(
                    response.getErrorCode()).setErrorMsg(response.getErrorMsg());
        } catch (Exception e) {
            e.printStackTrace();
            return new ResponseConfig().fail(e.getMessage());
        }
    }

    /**
     * 本地是否已存储该车辆的数字钥匙
     * @param vin 车辆标识号
     * @return 是否已存储
     */
    public boolean isStoredDigitalKey(String vin){
        // An empty array counts as not stored. When no user id is cached, getStoreId throws here
        // and nothing in this method catches it.
        byte[] vckBytes = loadKeyInfo(getStoreId(vin));
        return (vckBytes != null) && (vckBytes.length > 0);
    }

    /**
     * 检查本地是否存在匹配的钥匙
     * @param vin 车辆标识
     * @param phone 手机号
     * @return 是否匹配
     */
    public boolean isValidDigitalKey(String vin, String phone) {
        // The phone number comes from the 11 bytes at offset 119 of the key info. Either side
        // being empty gives false; otherwise the comparison ignores case.
        String phoneFromKey = getPhoneNumFromKey(vin);
        if (TextUtils.isEmpty(phoneFromKey)) {
            return false;
        }
        if (TextUtils.isEmpty(phone)) {
            return false;
        }
        return phone.equalsIgnoreCase(phoneFromKey);
    }

    /**
     * 删除数字钥匙
     *
     * @param vin 车辆标识号
     * @return 结果
     */
    public ResponseConfig deleteDigitalKey(String vin) {
        // Uses the application context and the cached user id; the three-argument overload turns
        // an empty user id into a failure instead of throwing.
        return deleteDigitalKey(InitBusiness.getAppContext(), vin, AccountCache.getInstance().getUserId());
    }

    /**
     * For PKI keys the device certificate is deleted first. If that fails, its result is returned
     * and the vehicle certificate is left in place; otherwise the vehicle deletion result is
     * returned.
     */
    public ResponseConfig deleteDigitalKey(String vin, boolean isPkiKey) {
        if (isPkiKey) {
            ResponseConfig deleteDeviceRsponse = deleteDeviceCertificate(vin);
            if (!deleteDeviceRsponse.isSuccess()) {
                return deleteDeviceRsponse;
            } else {
                ResponseConfig deleteVehicleResponse = deleteVehicleCertificate(vin);
                LogUtils.i(this, "delete vehicle response is " + deleteVehicleResponse.getErrorCode());
                return deleteVehicleResponse;
            }
        } else {
            return deleteDigitalKey(InitBusiness.getAppContext(), vin, AccountCache.getInstance().getUserId());
        }
    }

    public ResponseConfig deleteDigitalKey(Context context, String vin, String userId) {
        // Null context, empty VIN or empty user id return a failure before any TA call.
        if (null == context || TextUtils.isEmpty(vin) || TextUtils.isEmpty(userId)) {
            return new ResponseConfig().fail("The input is error");
        }
        LogUtils.d(TAG, "deleteDigitalKey:" + DKString.captchaString(vin));
        try {
            // The store id is built from the userId argument rather than the cached account, so a
            // caller can target a specific user's key.
            TAResponse response = TAProxy.getInstance().getTA().deleteDigitalKey(context, getStoreId(vin, userId));
            boolean success = response.isSuccess();
            return success ? new ResponseConfig().success() : new ResponseConfig().fail(response.getErrorCode());
        } catch (Exception e) {
            e.printStackTrace();
            return new ResponseConfig().fail(e.getMessage());
        }
    }

    /**
     * 获取钥匙开始时间
     * @param vin 车辆标识号
     * @return 时间戳
     */
    public long getDigitalKeyStartTime(@NonNull String vin) {
        // Returns 0 when no key is stored or no key info comes back.
        if (!isStoredDigitalKey(vin)) {
            return 0;
        }
        byte[] vckBytes = loadKeyInfo(getStoreId(vin));
        if (vckBytes == null) {
            return 0;
        }
        byte[] startTime = new byte[16];
        // The start time is the 16 bytes at offset 38; the end time follows at 38 + 16 = 54. Key
        // info shorter than 54 bytes makes this copy throw ArrayIndexOutOfBoundsException, which
        // is not caught.
        System.arraycopy(vckBytes, 38, startTime, 0, startTime.length);
        String timeData =ByteTools.bytesToString(startTime).trim();
        LogUtils.d(TAG,"钥匙开始时间timeData：>>>>>>："+timeData);
        // The trimmed text is rebuilt as year:month:day hour:minute:second. Characters 0-3, 4-5
        // and 6-7 form the date, index 8 is skipped, 9-10 and 11-12 give hour and minute, and
        // seconds run from 13 up to, but not including, the last character. For 16 characters that
        // is substring(13, 15). Text shorter than 14 characters throws
        // StringIndexOutOfBoundsException.
        String timeDataFormat1 = timeData.substring(0, 4);
        timeDataFormat1 += ":" + timeData.substring(4, 6);
        timeDataFormat1 += ":" + timeData.substring(6, 8);
        timeDataFormat1 += " " + timeData.substring(9, 11);
        timeDataFormat1 += ":" + timeData.substring(11, 13);
        timeDataFormat1 += ":" + timeData.substring(13, timeData.length() - 1);
        long startStamp= StringUtils.dateToStamp(timeDataFormat1);
        return startStamp;
    }

    /**
     * 获取钥匙结束时间
     * @param vin 车辆标识号
     * @return 时间戳
     */
    public long getDigitalKeyEndTime(@NonNull String vin) {
        if (!isStoredDigitalKey(vin)) {
            return 0;
        }
        byte[] vckBytes = loadKeyInfo(getStoreId(vin));
        if (vckBytes == null) {
            return 0;
        }
        byte[] endTime = new byte[16];
        // Same layout and parsing as the start time, read from the 16 bytes at offset 54; key info
        // shorter than 70 bytes throws here.
        System.arraycopy(vckBytes, 54, endTime, 0, endTime.length);
        String timeData = ByteTools.bytesToString(endTime).trim();
        String timeDataFormat1 = timeData.substring(0, 4);
        timeDataFormat1 += ":" + timeData.substring(4, 6);
        timeDataFormat1 += ":" + timeData.substring(6, 8);
        timeDataFormat1 += " " + timeData.substring(9, 11);
        timeDataFormat1 += ":" + timeData.substring(11, 13);
        timeDataFormat1 += ":" + timeData.substring(13, timeData.length() - 1);
        long endStamp =StringUtils.dateToStamp(timeDataFormat1);

        return endStamp;
    }

    /**
     * 获取钥匙样式
     *
     * @return -1   失败
     * 其他 支持钥匙样式
     */
    public int getKeyStyle(String vin) {
        byte[] vckInfo = loadKeyInfo(getStoreId(vin));
        if (null != vckInfo && vckInfo.length > 0) {
            // The style byte at offset 130 is read unsigned, so valid styles are 0 to 255 and -1
            // can only mean that no key info was found.
            return (int) vckInfo[130] & 0xFF;
        } else {
            LogUtils.e(TAG, "getKeyStyle() return -1 ");
            return -1;
        }
    }

    /**
     * 获取钥匙Id
     * @return 钥匙ID（目前为16字节钥匙ID的字符串形式）
     */
    public String getKeyId(String vin) {
        // The vehicle property, when present with a VIN, decides between the PKI and AES key id
        // paths.
        QuaririaVehicleProperty property = VehicleConnectManager.getInstance().get(vin).getVehicleProperty();
        if (property == null || TextUtils.isEmpty(property.getVin())){
            // Without a vehicle property (the connector's is empty until a connect sets one), the
            // key id is read straight from the stored key info, as in the AES path.
            return getAESKeyIdByVin(vin);
        } else {
            return getKeyId(property);
        }
    }

    public String getKeyId(QuaririaVehicleProperty property) {
        // ConnectTool.isPKI picks the key id source from the vehicle property.
        if (ConnectTool.isPKI(property)) {
            return getPKIKeyId(property);
        } else {
            return getAESKeyId(property);
        }
    }
    /**
     * An empty VIN in the property yields an empty string without touching the TA.
     */
    public String getAESKeyId(QuaririaVehicleProperty property) {
        String vin = property.getVin();
        if (TextUtils.isEmpty(vin)) {
            return "";
        } else {
            return getAESKeyIdByVin(vin);
        }
    }

    private String getAESKeyIdByVin(String vin) {
        byte[] vckInfo = loadKeyInfo(getStoreId(vin));
        LogUtils.v(TAG, "getKeyId : " + (vckInfo == null ? 0 : vckInfo.length));
        byte[] keyId = new byte[16];
        // The key id is the 16 bytes at offset 131, ending exactly at 131 + 16 = 147, the fixed
        // key info length. Its hex form is 32 characters.
        if (null != vckInfo && vckInfo.length >= KEY_INFO_LENGTH) {
            System.arraycopy(vckInfo, 131, keyId, 0, keyId.length);
            String keyIdString = ByteTools.hexBytes2String(keyId);
            return keyIdString;
        } else {
            LogUtils.e(TAG, "获取到的钥匙信息不合法");
        }
        return "";
    }

    /**
     * 从钥匙中获取手机号
     *
     * @return 手机号，钥匙信息不合法时为空串
     */
    private String getPhoneNumFromKey(String vin) {
        String phoneNumString = "";
        byte[] vckInfo = loadKeyInfo(getStoreId(vin));
        if (null == vckInfo || vckInfo.length < KEY_INFO_LENGTH) {
            return phoneNumString;
        } else {
            byte[] phoneNum = new byte[11];
            // The 11 phone bytes span offsets 119 to 129, just before the key style byte at 130.
            System.arraycopy(vckInfo, 119, phoneNum, 0, phoneNum.length);
            phoneNumString = ByteTools.bytesToString(phoneNum);
        }
        return phoneNumString;
    }

    /**
     * Casts the TA result data to byte[]; this is null when the TA returns no data, and callers
     * handle that as no stored key.
     */
    private byte[] loadKeyInfo(byte[] keyStoreId) {
        TAResponse response = TAProxy.getInstance().getTA().getDigitalKeyInfo(keyStoreId);
        return (byte[]) response.getResData();
    }



    /**
     * 打包身份认证数据包
     *
     * @param vin 车辆标识号
     * @return 结果
     */
    public ResponseConfig packageIdentityAuth(String vin) {
        byte[] storeId = getStoreId(vin);
        TAProxy.getInstance().getTA();
        // Asks the TA to build the identity authentication packet for this user and VIN; failures
        // forward only the TA error code.
        TAResponse response = TAProxy.getInstance().getTA().requestAuthData(storeId);
        if (response.isSuccess()) {
            return new ResponseConfig().success(response.getResData());
        } else {
            return new ResponseConfig().fail(response.getErrorCode());
        }

    }

    /**
     * 打包会话协商信息
     *
     * @param vin 车辆标识号
     * @param randomData 会话协商所需的数据
     * @return 结果
     */
    public ResponseConfig packageSessionAuth(String vin, byte[] randomData) {
        isStoredDigitalKey(vin);
        byte[] storeId = getStoreId(vin);
        // The session negotiation packet is built from randomData under the same store id as the
        // identity step.
        TAResponse response = TAProxy.getInstance().getTA().requestSessionData(storeId, randomData);
        if (response.isSuccess()) {
            return new ResponseConfig().success(response.getResData());
        } else {
            return new ResponseConfig().fail(response.getErrorCode());
        }
    }

    /**
     * 解析会话密钥协商回包，判断协商结果
     *
     * @param vin      车辆标识号
     * @param ssResult 会话确认请求返回的数据
     * @return 结果
     */
    public ResponseConfig parseSessionAuth(String vin, byte[] ssResult) {
        byte[] storeId = getStoreId(vin);
        TAResponse response = TAProxy.getInstance().getTA().parseSessionResult(storeId, ssResult);
        boolean success = response.isSuccess();
        // A failure always carries this fixed message; the TA error code is not forwarded.
        return success ? new ResponseConfig().success() : new ResponseConfig().fail("钥匙认证失败");
    }

    /**
     * 解析返回命令
     *
     * @param serviceData 车端返回的响应信息
     * @return 结果，成功时ResponseData为解析后的内容
     */
    public ResponseConfig parseCmd(String vin, byte[] serviceData) {
        byte[] storeId = getStoreId(vin);
        TAResponse response = TAProxy.getInstance().getTA().parseVehicleCommand(storeId, serviceData);
        if (response.isSuccess()) {
            return new ResponseConfig().success(response.getResData());
        } else {
            // Any TA failure is reported with this fixed message, whatever the TA's own error was.
            return new ResponseConfig().fail("输入参数有误");
        }
    }

    /**
     * 打包车辆交互命令
     *
     * @param command 车辆交互命令
     * @return 结果
     */
    public ResponseConfig packageCmd(String vin, byte[] command) {
        try {
            byte[] storeId = getStoreId(vin);
            TAResponse response = TAProxy.getInstance().getTA().packageVehicleCommand(storeId, command);
            // Unlike parseCmd, a failure here forwards the TA's own error message.
            return response.isSuccess() ? new ResponseConfig().success(response.getResData())
                    : new ResponseConfig().fail(response.getErrorMsg());
        } catch (Exception e) {
            e.printStackTrace();
            return new ResponseConfig().fail(e.getMessage());
        }
    }

    public ResponseConfig carBinding(String vin, byte[] bindData) {
        try {
            byte[] storeId = getStoreId(vin);
            // Binding data goes through the same packageVehicleCommand call as ordinary commands.
            TAResponse response = TAProxy.getInstance().getTA().packageVehicleCommand(storeId, bindData);
            return response.isSuccess() ? new ResponseConfig().success(response.getResData())
                    : new ResponseConfig().fail(response.getErrorMsg());
        } catch (Exception e) {
            e.printStackTrace();
            return new ResponseConfig().fail(e.getMessage());
        }
    }


    /**
     * Generates a store id according to the specified series of keys.
     * Using this id we can store/obtain some things in TA
     *
     * @param vin vehicle identification number
     * @return store id
     */
    private byte[] getStoreId(String vin) {
        // Throws IllegalArgumentException when no user id is cached; callers without a try block
        // pass this exception on to their own callers.
        String userId = AccountCache.getInstance().getUserId();
        if (TextUtils.isEmpty(userId)) {
            throw new IllegalArgumentException("you must init sdk first");
        }
        return getStoreId(vin, userId);
    }


    /**
     * Generates a store id according to the specified series of keys.
     * Using this id we can store/obtain some things in TA
     *
     * @param vin vehicle identification number
     * @param keyID user id
     * @return store id
     */
    private byte[] getStoreId(String vin, String keyID) {
        // The store id is the upper-cased user id in UTF-8, then the upper-cased VIN, then one
        // space byte (0x20). Example: user id "ab12" and VIN "xyz" give the 8 bytes of "AB12XYZ ",
        // so VIN and user id case never matter.
        byte[] splitChar = new byte[]{0b00100000};
        byte[] keyIDByte = new byte[0];
        byte[] vinByte;
        byte[] storeId = new byte[0];
        try {
            vin = vin.toUpperCase();
            keyID = keyID.toUpperCase();
            keyIDByte = keyID.getBytes("utf-8");
            vinByte = vin.getBytes("utf-8");

            storeId = new byte[keyIDByte.length + vinByte.length + splitChar.length];

            System.arraycopy(keyIDByte, 0, storeId, 0, keyIDByte.length);
            System.arraycopy(vinByte, 0, storeId, keyIDByte.length, vinByte.length);
            System.arraycopy(splitChar, 0, storeId, keyIDByte.length + vinByte.length, splitChar.length);

        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported on the Java platform; if the exception did occur, the
            // empty array from the declaration would be returned.
            e.printStackTrace();
        }
        return storeId;
    }

    private byte[] getPKIStoreId(String vin, int certType) {
        return getStoreId(vin);
    }

    /**
     * volatile makes a fully constructed instance visible to threads that pass the unsynchronized
     * check in getInstance.
     */
    private volatile static DKTAHelper singleton = null;

    //钥匙存储区的长度信息
    private static final int KEY_INFO_LENGTH = 147;


}
