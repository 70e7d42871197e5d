/*
 * Builds the certificate common name for a key, either at once for an owner key or after fetching
 * a kpre value from the server for any other key type. getQuaririaCertificateInfo picks the path
 * from the key status type. The non-owner path hands a KpreListener to RequestCenter.downloadKpre,
 * and that listener later calls genFriendCertificateInfo with the fetched value. Results reach the
 * caller only through CertFlowCallback, either synchronously or from the download listener.
 */
package com.quariria.key.certificate;

import com.quariria.key.components.implementation.http.RequestCenter;
import com.quariria.key.components.implementation.http.response.bean.KeyStatusBean;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.security.DKTAHelper;
import com.quariria.key.standard.ta.certificate.CertificateInfo;
import com.quariria.key.tools.ByteTools;

public class CertificateInfoGenerator {
    static final String TAG = CertificateInfoGenerator.class.getSimpleName();

    public interface CertFlowCallback {
        void onSuccess(CertificateInfo certificateInfo);

        void onFailure(QuaririaException ex);
    }

    public final void getQuaririaCertificateInfo(String vin, KeyStatusBean keyStatusBean,
                                               CertFlowCallback certFlowListener) {

        try {
            CertificateInfo certificateInfo = new CertificateInfo();
            // The key id is the first 8 characters of the hex text of the TA device id bytes. A
            // shorter result makes substring throw, and the catch below turns that into error
            // 3003.
            String keyIdHex = ByteTools.hexBytes2String(DKTAHelper.getInstance().getTaDeviceId().getBytes())
                    .substring(0, 8);
            // A null status bean counts as type 1, the owner path.
            int type = 1;
            if (null != keyStatusBean)
                type = keyStatusBean.getType();
            if (type == 1) {
                LogUtils.d(TAG, "生成车主CertificateInfo...");
                // For an owner key the name ends in a fixed twelve-character field, and the
                // callback runs synchronously on the caller's thread.
                certificateInfo.commonName = "DIGK.OWNR." + keyIdHex + "." + vin + ".FFFFFFFFFFFF";
                certFlowListener.onSuccess(certificateInfo);
            } else {
                // download kpre and gen certInfo
                RequestCenter.downloadKpre(vin, new KpreListener(this, certFlowListener, vin));
            }
        } catch (Exception e) {
            // Any exception in the try ends here, including one thrown from the listener's own
            // onSuccess.
            LogUtils.e(TAG, "get error with getQuaririaCertificateInfo:" + e.toString());
            certFlowListener.onFailure(new QuaririaException(3003));
        }
    }

    /**
     * This method has no catch, so a substring failure propagates to the try block in KpreListener
     * that calls it.
     */
    public static void genFriendCertificateInfo(String vin, String kpre, CertFlowCallback cerFlowListener) {
        CertificateInfo certificateInfo = new CertificateInfo();

        String keyIdHex = ByteTools.hexBytes2String(DKTAHelper.getInstance()
                .getTaDeviceId().getBytes()).substring(0, 8);
        certificateInfo.commonName = "DIGK.FRND." + keyIdHex + "." + vin + "." + kpre;
        LogUtils.d(TAG, "gen certificateInfo");
        cerFlowListener.onSuccess(certificateInfo);
    }

}
