/*
 * Declares the package-private contract that BaseStandardTAImpl implements, covering TA
 * installation and status, the digital-key session flow, storage by identifier, and certificate
 * handling. The session methods run in order for each MAC address: request auth data, exchange
 * session data using the auth result, and parse the session result. Vehicle commands are then
 * packaged and parsed, and destroy clears the session on disconnect.
 */
package com.quariria.key.standard.ta;

import android.content.Context;

import androidx.annotation.NonNull;

import com.quariria.key.pki.bean.DigitalCert;
import com.quariria.key.security.callback.TaExecuteCallback;
import com.quariria.key.standard.ta.certificate.CertificateInfo;

/**
 * TEE接口定义类，该类用于TEE功能实现的扩展管理
 */
interface StandardTA {

    /**
     * Only this method, the two install methods and deleteDigitalKey take a Context; the rest work
     * from byte arrays or identifier strings alone.
     */
    boolean isTAInstalled(Context context);

    /**
     * Results arrive through the callback rather than a return value, so completion may be
     * asynchronous.
     */
    void installTAWhiteBox(Context context, TaExecuteCallback installCallback);

    /**
     * Pairs with installTAWhiteBox and reports through its own callback.
     */
    void uninstallTAWhiteBox(Context context, TaExecuteCallback unInstallCallback);

    /**
     * Returns a plain boolean for success, unlike the data operations, which wrap their outcome in
     * a TAResponse.
     */
    boolean resetTA();

    /**
     * Yields version, UUID, device ID and SDK details gathered in a TAInfo.
     */
    TAInfo getTAInfo();

    /**
     * 保存数字钥匙
     */
    TAResponse storeDigitalKey(byte[] macAddress, DigitalKey digitalKey);

    /**
     * 删除数字钥匙
     */
    TAResponse deleteDigitalKey(@NonNull Context context, byte[] macAddress);

    /**
     * 获取数字钥匙信息
     */
    TAResponse getDigitalKeyInfo(byte[] macAddress);

    /**
     * 请求会话认证数据
     */
    TAResponse requestAuthData(byte[] macAddress);

    /**
     * 请求交换会话数据,返回值中sessionData为加密内容，authData为认证数据
     */
    TAResponse requestSessionData(byte[] macAddress, byte[] authData);

    /**
     * 解析会话结果,返回值中responseData为解析后的车端明文数据
     */
    TAResponse parseSessionResult(byte[] macAddress, byte[] sessionData);

    /**
     * 打包车控命令
     */
    TAResponse packageVehicleCommand(byte[] macAddress, byte[] commandData);

    /**
     * 解析车辆返回的加密数据
     */
    TAResponse parseVehicleCommand(byte[] macAddress, byte[] sessionResult);

    /**
     * 储存数据到Ta的rpmb区域
     */
    TAResponse storeData(String identify, byte[] data);

    /**
     * TA的rpmb区域读取数据
     */
    TAResponse loadData(String identify);

    /**
     * TA的rpmb区域删除数据
     */
    TAResponse deleteData(String identify);

    /**
     * App将手机证书CPC保存到TA中
     */
    TAResponse storeCertificate(byte[] certBuffer, DigitalCert digitalCert);

    /**
     * App从TA中取出证书
     */
    TAResponse getCertificate(byte[] certBuffer, int type);

    /**
     * App生成要CSR，用于申请证书
     */
    TAResponse generateCSR(byte[] certBuffer, int type, CertificateInfo certificateInfo);

    /**
     * App请求身份认证数据（使用手机证书CPC+SERootCA）
     */
    TAResponse requestAuthWithCertificate(byte[] certBuffer);

    /**
     * App请求身份认证数据（使用手机证书CPC+VSERootCA）
     */
    TAResponse requestAuthWithSERootCertificate(byte[] certBuffer);


    /**
     * App请求会话数据
     */
    TAResponse requestSessionWithCertificate(byte[] certBuffer, byte[] authData);

    /**
     * App请求会话数据（使用类似符数字钥匙会话协议）
     */
    TAResponse requestSessionWithSERootCertificate(byte[] certBuffer, byte[] authData);

    /**
     * 使用证书加密数据
     */
    TAResponse encryptWithCertificate(byte[] certBuffer, byte[] data);

    /**
     * 使用证书解密数据
     */
    TAResponse decryptWithCertificate(byte[] certBuffer, byte[] data);

    /**
     * 解析证书信息
     */
    TAResponse getCertificateInfo(byte[] cert, int encodingType);

    /**
     * 删除车证书
     * @param vin vin
     * @return 操作结果
     */
    TAResponse deleteVehicleCertificate(String vin);

    /**
     * 删除设备证书
     * @param publicKey 设备公钥
     * @return 操作结果
     */
    TAResponse deleteDeviceCertificate(byte[] publicKey);

    /**
     * 销毁TA会话和密钥相关信息，断开连接使用
     */
    void destroy();

}
