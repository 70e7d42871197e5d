/*
 * Implements the trusted-application interface with fixed answers and no secure engine behind it.
 * It reports itself as not installed, yet install, uninstall and reset all report success. Each
 * key, storage and certificate operation either returns null or a successful TAResponse built
 * locally. Command and session data pass through unchanged, except in parseVehicleCommand, which
 * wraps its input in a small tag-length-value frame.
 */
package com.quariria.key.standard.ta.empty;

import android.content.Context;

import androidx.annotation.NonNull;

import com.quariria.key.pki.bean.DigitalCert;
import com.quariria.key.security.callback.TaExecuteCallback;
import com.quariria.key.standard.ta.BaseStandardTAImpl;
import com.quariria.key.standard.ta.DigitalKey;
import com.quariria.key.standard.ta.TAInfo;
import com.quariria.key.standard.ta.TAResponse;
import com.quariria.key.standard.ta.certificate.CertificateInfo;

public class EmptyTAHelper extends BaseStandardTAImpl {

    /**
     * Always false, whatever the context. Because installTAWhiteBox still reports success, a
     * caller that installs and then checks will still read false here.
     */
    @Override
    public boolean isTAInstalled(Context context) {
        return false;
    }

    /**
     * Calls onSuccess at once on the caller's thread and does no work. A null callback throws
     * NullPointerException.
     */
    @Override
    public void installTAWhiteBox(Context context, TaExecuteCallback installCallback) {
        installCallback.onSuccess();
    }

    @Override
    public void uninstallTAWhiteBox(Context context, TaExecuteCallback installCallback) {
        installCallback.onSuccess();
    }

    /**
     * Returns a TAInfo whose fields all keep their default values.
     */
    @Override
    public TAInfo getTAInfo() {
        return new TAInfo();
    }

    @Override
    public boolean resetTA() {
        return true;
    }

    /**
     * Returns null, so callers get no TAResponse at all from this method, unlike
     * getDigitalKeyInfo.
     */
    @Override
    public TAResponse storeDigitalKey(byte[] keyId, DigitalKey digitalKey) {
        return null;
    }

    @Override
    public TAResponse deleteDigitalKey(@NonNull Context context, byte[] keyId) {
        return null;
    }

    /**
     * Reports success with a one-byte payload. Java zero-fills new arrays, so that single byte is
     * 0.
     */
    @Override
    public TAResponse getDigitalKeyInfo(byte[] keyId) {
        TAResponse taResponse = new TAResponse();
        taResponse.setSuccess(true);
        taResponse.setResData(new byte[1]);
        return taResponse;
    }

    /**
     * Hands the command bytes to setResData as they are, so no packaging takes place.
     */
    @Override
    public TAResponse packageVehicleCommand(byte[] keyId, byte[] data) {
        TAResponse taResponse = new TAResponse();
        taResponse.setSuccess(true);
        taResponse.setResData(data);
        return taResponse;
    }

    /**
     * Success with an empty array rather than null.
     */
    @Override
    public TAResponse requestAuthData(byte[] keyId) {
        TAResponse taResponse = new TAResponse();
        taResponse.setSuccess(true);
        taResponse.setResData(new byte[0]);
        return taResponse;
    }

    /**
     * Returns null, while parseSessionResult, the next step of the same exchange, reports success
     * and echoes its input.
     */
    @Override
    public TAResponse requestSessionData(byte[] keyId, byte[] data) {
        return null;
    }

    @Override
    public TAResponse parseSessionResult(byte[] keyId, byte[] data) {
        TAResponse taResponse = new TAResponse();
        taResponse.setSuccess(true);
        taResponse.setResData(data);
        return taResponse;
    }

    @Override
    public TAResponse parseVehicleCommand(byte[] keyId, byte[] data) {
        TAResponse taResponse = new TAResponse();
        taResponse.setSuccess(true);
        // A null input is treated as empty, so the result is just the two header bytes {0, 0}.
        if (null == data) {
            data = new byte[0];
        }
        // wrap the data as tag (0), one length byte, then the value
        int length = data.length;
        // Two extra bytes hold the tag and the length. For example, a 3-byte input {A, B, C} gives
        // {0, 3, A, B, C}. The (byte) cast keeps only the low eight bits of the length, so a
        // 300-byte input writes 44 as its length byte.
        byte[] value = new byte[length + 2];
        byte[] key = new byte[]{0};
        byte[] len = new byte[]{(byte) length};
        // The copies fill the result in order: the tag at index 0, the length at index 1, then the
        // data from index 2 on.
        System.arraycopy(key, 0, value, 0, 1);
        System.arraycopy(len, 0, value, 1, 1);
        System.arraycopy(data, 0, value, 2, length);
        taResponse.setResData(value);
        return taResponse;
    }

    /**
     * The tag-based storage operations, including loadData and deleteData, all return null.
     */
    @Override
    public TAResponse storeData(String tag, byte[] data) {
        return null;
    }

    @Override
    public TAResponse loadData(String tag) {
        return null;
    }

    @Override
    public TAResponse deleteData(String tag) {
        return null;
    }

    /**
     * The certificate operations from here to the end of the class all return null.
     */
    @Override
    public TAResponse storeCertificate(byte[] keyId, DigitalCert caCert) {
        return null;
    }

    @Override
    public TAResponse getCertificate(byte[] keyId, int type) {
        return null;
    }

    @Override
    public TAResponse requestAuthWithCertificate(byte[] keyId) {
        return null;
    }

    @Override
    public TAResponse requestSessionWithCertificate(byte[] keyId, byte[] authResult) {
        return null;
    }

    @Override
    public TAResponse requestAuthWithSERootCertificate(byte[] keyId) {
        return null;
    }

    @Override
    public TAResponse requestSessionWithSERootCertificate(byte[] keyId, byte[] authResult) {
        return null;
    }

    @Override
    public TAResponse generateCSR(byte[] keyId, int type, CertificateInfo certificateInfo) {
        return null;
    }

    @Override
    public TAResponse encryptWithCertificate(byte[] keyId, byte[] data) {
        return null;
    }

    @Override
    public TAResponse decryptWithCertificate(byte[] keyId, byte[] data) {
        return null;
    }
}
