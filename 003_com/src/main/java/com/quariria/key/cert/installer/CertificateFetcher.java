/*
 * Builds the TaInfo session key for one vehicle. fetchCertificateInfo answers at once for owner
 * keys; for other key types it downloads a KPRE through RequestCenter, and KpreDownloadListener
 * later calls buildFriendCertificate with it. Both paths join, with dots, a prefix, the first
 * eight characters of the hex text of the TA device id, the vin and a trailing field.
 */
package com.quariria.key.cert.installer;

import com.quariria.key.components.implementation.http.RequestCenter;
import com.quariria.key.components.implementation.http.response.bean.KeyStatusBean;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.security.DKTAHelper;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.model.cert.TaInfo;
import com.quariria.key.tools.ByteTools;

public class CertificateFetcher {
    
    /**
     * Shared with KpreDownloadListener so both classes log under one tag.
     */
    static final String TAG = CertificateFetcher.class.getSimpleName();
    
    public final void fetchCertificateInfo(String vin, KeyStatusBean status, CertificateCallback callback) {
        try {
            // key type 1 (also the default without status) is the owner key
            boolean main = (status != null ? status.getType() : 1) == 1;
            TaInfo certificateInfo = new TaInfo();
            // Example: serial a1b2c3d4 and vin VIN1 give DIGK.OWNR.a1b2c3d4.VIN1.FFFFFFFFFFFF.
            String deviceSerial = ByteTools.hexBytes2String(DKTAHelper.getInstance().getTaDeviceId().getBytes())
                    .substring(0, 8);
            if(main) {
                LogUtils.d(TAG, "生成车主CertificateInfo...");
                // 车主证书
                certificateInfo.sessionKey = "DIGK.OWNR."
                        + deviceSerial + "." + vin + ".FFFFFFFFFFFF";
                callback.onCertificateReady(certificateInfo);
            } else {
                // 分享用户车钥证书
                RequestCenter.downloadKpre(vin, new KpreDownloadListener(this, callback, vin));
            }
        } catch (Exception e) {
            // Any exception while reading the device id or starting the download becomes error
            // 3003.
            LogUtils.e(TAG, "get error with getQuaririaCertificateInfo:" + e.toString());
            callback.onCertificateFailed(new QuaririaException(3003));
        }
    }

    /**
     * There is no catch here: a device hex string shorter than eight characters makes substring
     * throw, and on the listener path that exception becomes error 3003.
     */
    public static void buildFriendCertificate(String vin, String kpre, CertificateCallback callback) {
        TaInfo certificateInfo = new TaInfo();
        String deviceSerial = ByteTools.hexBytes2String(DKTAHelper.getInstance().getTaDeviceId().getBytes());
        certificateInfo.sessionKey = "DIGK.FRND."
                + deviceSerial.substring(0, 8) + "." + vin + "." + kpre;
        // This log records only that the session key was built, not its content.
        LogUtils.d(TAG, "gen certificateInfo");
        callback.onCertificateReady(certificateInfo);

    }

    public interface CertificateCallback {
        void onCertificateReady(TaInfo certificateInfo);

        void onCertificateFailed(QuaririaException exception);
    }
}
