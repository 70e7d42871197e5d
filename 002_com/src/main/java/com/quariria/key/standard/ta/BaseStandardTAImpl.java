/*
 * Gives every StandardTA operation a do-nothing default, so the AES, PKI and empty helpers that
 * TAProxy stores in this type override only what they support. Boolean queries answer false, the
 * install calls leave their callbacks uncalled, and each TAResponse method returns null. Any
 * caller working through TAProxy.getTA() must therefore treat a null response as an operation that
 * was not handled.
 */
package com.quariria.key.standard.ta;

import android.content.Context;

import androidx.annotation.NonNull;

import com.quariria.key.pki.bean.DigitalCert;
import com.quariria.key.security.callback.TaExecuteCallback;
import com.quariria.key.standard.ta.certificate.CertificateInfo;

public class BaseStandardTAImpl implements StandardTA {


    /**
     * Reports false here, so code that installs the TA when it is missing will always try to
     * install unless a subclass overrides this.
     */
    @Override
    public boolean isTAInstalled(Context context) {
        return false;
    }

    /**
     * The callback is never invoked by this default, so a caller waiting on it gets no result
     * unless the subclass reports back.
     */
    @Override
    public void installTAWhiteBox(Context context, TaExecuteCallback installCallback) {

    }

    @Override
    public void uninstallTAWhiteBox(Context context, TaExecuteCallback unInstallCallback) {

    }

    @Override
    public boolean resetTA() {
        return false;
    }

    /**
     * Returns null rather than an empty TAInfo, so read its fields only after a null check.
     */
    @Override
    public TAInfo getTAInfo() {
        return null;
    }

    /**
     * Every TAResponse method from here on returns null by default, so a subclass must override
     * each one it is expected to serve.
     */
    @Override
    public TAResponse storeDigitalKey(byte[] macAddress, DigitalKey digitalKey) {
        return null;
    }

    @Override
    public TAResponse deleteDigitalKey(@NonNull Context context, byte[] macAddress) {
        return null;
    }

    @Override
    public TAResponse getDigitalKeyInfo(byte[] macAddress) {
        return null;
    }

    @Override
    public TAResponse requestAuthData(byte[] macAddress) {
        return null;
    }

    @Override
    public TAResponse requestSessionData(byte[] macAddress, byte[] authResult) {
        return null;
    }

    @Override
    public TAResponse parseSessionResult(byte[] macAddress, byte[] sessionData) {
        return null;
    }

    @Override
    public TAResponse packageVehicleCommand(byte[] macAddress, byte[] commandData) {
        return null;
    }

    @Override
    public TAResponse parseVehicleCommand(byte[] macAddress, byte[] commandData) {
        return null;
    }

    @Override
    public TAResponse storeData(String identify, byte[] data) {
        return null;
    }

    @Override
    public TAResponse loadData(String identify) {
        return null;
    }

    @Override
    public TAResponse deleteData(String identify) {
        return null;
    }

    @Override
    public TAResponse storeCertificate(byte[] macAddress, DigitalCert certificate) {
        return null;
    }

    @Override
    public TAResponse getCertificate(byte[] macAddress, int type) {
        return null;
    }

    @Override
    public TAResponse generateCSR(byte[] macAddress, int type, CertificateInfo certificateInfo) {
        return null;
    }

    @Override
    public TAResponse requestAuthWithCertificate(byte[] macAddress) {
        return null;
    }

    @Override
    public TAResponse requestSessionWithCertificate(byte[] macAddress, byte[] authData) {
        return null;
    }

    @Override
    public TAResponse requestAuthWithSERootCertificate(byte[] macAddress) {
        return null;
    }

    @Override
    public TAResponse requestSessionWithSERootCertificate(byte[] macAddress, byte[] authData) {
        return null;
    }

    @Override
    public TAResponse encryptWithCertificate(byte[] certBuffer, byte[] text) {
        return null;
    }

    @Override
    public TAResponse decryptWithCertificate(byte[] certBuffer, byte[] text) {
        return null;
    }

    @Override
    public TAResponse getCertificateInfo(byte[] certData, int format) {
        return null;
    }

    @Override
    public TAResponse deleteVehicleCertificate(String vin) {
        return null;
    }

    @Override
    public TAResponse deleteDeviceCertificate(byte[] macAddress) {
        return null;
    }

    /**
     * Releases nothing by default; subclasses that hold sessions or keys clean them up here.
     */
    @Override
    public void destroy() {
    }
}
