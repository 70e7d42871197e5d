/*
 * Builds the certificate common name used to request a certificate, and hands it over in a
 * CertificateInfo through a Callback. The owner role (1, also used when no key data is given)
 * builds the name locally and answers before returning. Any other role first downloads a Kpre
 * value from the server, and the name is then built by genCertificateInfoByKpre from the listener.
 * Failures reach onFailed with code 3003 or, for network errors, the HTTP layer's own code.
 */
package com.quariria.key.pki.cert;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.RequestCenter;
import com.quariria.key.components.implementation.http.bean.KpreResponseBean;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.components.implementation.http.response.bean.KeyStatusBean;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.security.DKTAHelper;
import com.quariria.key.standard.ta.certificate.CertificateInfo;
import com.quariria.key.tools.ByteTools;

import java.lang.reflect.Type;

/**
 * <p> The struct for GetCertificateInfo.
 */
public class GetCertificateInfo{
    private static final String TAG = GetCertificateInfo.class.getSimpleName();


    /**
     * Receives the result of both public methods; the name itself is carried in
     * CertificateInfo.commonName.
     */
    public interface Callback{
        void onSuccess(CertificateInfo csrInfo);
        void onFailed(QuaririaException exception);
    }

    /**
     * <p> Get common name of certificate for issue certificate.</p>
     */
    public void getQuaririaCertificateInfo(final String vin, KeyStatusBean keyData, final Callback callback) {
        try {
            final CertificateInfo certificateInfo = new CertificateInfo();
            // Keeps the first eight characters of what ByteTools.hexBytes2String returns for the
            // TA device id's bytes. A shorter string throws here, and the outer catch turns that
            // into code 3003.
            String imei8 = ByteTools.hexBytes2String(DKTAHelper.getInstance().getTaDeviceId().getBytes()).substring(0, 8);
            //App role for default (owner)
            int role = 1;
            // Only non-null key data can change the role away from owner; its type alone chooses
            // the branch below.
            if(null != keyData){
                role = keyData.getType();
            }
            if(role == 1){
                LogUtils.d(TAG, "生成车主CertificateInfo...");
                StringBuilder commonName = new StringBuilder();
                // Builds the owner name. For example, vin V1 with imei8 0a1b2c3d gives
                // DIGK.OWNR.0a1b2c3d.V1.FFFFFFFFFFFF, where a fixed twelve-F field stands in place
                // of a server Kpre.
                commonName.append("DIGK").append(".").append("OWNR").append(".").append(imei8).append(".").
                        append(vin).append(".").append("FFFFFFFFFFFF");
                certificateInfo.commonName = commonName.toString();
                callback.onSuccess(certificateInfo);
                return;
            }
            // Every role other than 1 needs a Kpre from the server, so the result arrives later
            // through this listener, not before this method returns.
            RequestCenter.downloadKpre(vin, new DisposeDataListener<SimpleResponse>() {
                @Override
                public void onSuccess(SimpleResponse responseObj) {
                    String responseFromServer = responseObj.getClearJson();
                    LogUtils.v(TAG, "获取非车主Kpre结果");
                    // An empty response body fails with 3003 before any JSON parsing is attempted.
                    if (TextUtils.isEmpty(responseFromServer)) {
                        callback.onFailed(new QuaririaException(3003));
                        return;
                    }
                    try{
                        Type type = new TypeToken<KpreResponseBean>() {}.getType();
                        Gson gson = new GsonBuilder().create();
                        KpreResponseBean responseBean = gson.fromJson(responseFromServer, type);
                        if(TextUtils.isEmpty(responseBean.kpre)){
                            // A missing or empty kpre is replaced by twelve zeros, which keeps the
                            // same field width as the owner's FFFFFFFFFFFF.
                            responseBean.kpre = "000000000000";
                            LogUtils.d(TAG, "分享钥匙KPRE为空，赋默认值:" + responseBean.kpre);
                        }
                        genCertificateInfoByKpre(vin, responseBean.kpre, callback);
                        return;
                    }catch (Exception e){
                        e.printStackTrace();
                        callback.onFailed(new QuaririaException(3003));
                        return;
                    }
                }

                @Override
                public void onFailure(OkHttpException error) {
                    // Network failures pass on the HTTP layer's own error code instead of 3003.
                    callback.onFailed(new QuaririaException(error.getErrorCode()));
                }
            });

        } catch (Exception e) {
            LogUtils.e(TAG, "get error with getQuaririaCertificateInfo:" + e.toString());
            callback.onFailed(new QuaririaException(3003));
        }
    }



    /**
     * <p> Get common name of certificate for issue certificate.</p>
     */
    public void genCertificateInfoByKpre(String vin, String kpre, final Callback callback){
            final CertificateInfo certificateInfo = new CertificateInfo();
            String deviceId = ByteTools.hexBytes2String(DKTAHelper.getInstance().getTaDeviceId().getBytes());
            String imei8 = deviceId.substring(0, 8);
            StringBuilder commonName = new StringBuilder();
            // Builds the friend name. For example, imei8 0a1b2c3d, vin V1 and kpre 000000000000
            // give DIGK.FRND.0a1b2c3d.V1.000000000000. Unlike the owner path, this method catches
            // nothing, so a device-id string that is too short throws to the caller.
            commonName.append("DIGK").append(".").append("FRND").append(".").append(imei8).append(".").
                    append(vin).append(".").append(kpre);
            certificateInfo.commonName = commonName.toString();
            LogUtils.d(TAG, "gen certificateInfo");
            callback.onSuccess(certificateInfo);
    }

}
