/*
 * Turns asynchronous HTTP calls into blocking calls that return a DkNfcResponse. Each public
 * method builds one request object and hands it to RequestCenter.sendCommonRequest together with a
 * listener that shares a fresh lock and a one-element result array. It then holds the lock and
 * waits up to 35 seconds for the listener to fill the slot and call notifyAll. The first eleven
 * methods turn a missing result into code 20000 with no body; the last six return the slot as it
 * stands, which can be null. No state is kept between calls, and each call blocks its thread for
 * up to 35 seconds.
 */
package com.quariria.key.nfc.interanl.dk;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.quariria.key.components.implementation.http.RequestCenter;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.nfc.interanl.dk.bean.GetSignRequest;
import com.quariria.key.nfc.interanl.dk.request.DeleteSimNfcKeyRequest;
import com.quariria.key.nfc.interanl.dk.request.GetBusinessIDRequest;
import com.quariria.key.nfc.interanl.dk.request.GetCancelReportLossNfcKeyRequest;
import com.quariria.key.nfc.interanl.dk.request.GetCardKeyListRequest;
import com.quariria.key.nfc.interanl.dk.request.GetDeleteTokenRequest;
import com.quariria.key.nfc.interanl.dk.request.GetNfcKeyInfoRequest;
import com.quariria.key.nfc.interanl.dk.request.GetNfcReportLossKeyRequest;
import com.quariria.key.nfc.interanl.dk.request.GetPassDataRequest;
import com.quariria.key.nfc.interanl.dk.request.GetPersonalizeForSimRequest;
import com.quariria.key.nfc.interanl.dk.request.GetPersonalizeRequest;
import com.quariria.key.nfc.interanl.dk.request.GetSimCardInfoRequest;
import com.quariria.key.nfc.interanl.dk.request.NFCOperationRequest;
import com.quariria.key.nfc.interanl.dk.request.QueryHasSimCardRequest;
import com.quariria.key.nfc.interanl.dk.request.QuerySignDataRequest;
import com.quariria.key.nfc.interanl.dk.request.QuerySimNfcOperationResult;
import com.quariria.key.nfc.interanl.dk.request.VerifyRegisterResultRequest;
import com.quariria.key.nfc.interanl.dk.response.DkNfcResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DkNfcRequester {


    /**
     * Returns the single shared instance. It has no fields, so concurrent callers share nothing
     * else; each call makes its own lock and slot.
     */
    public static DkNfcRequester getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * The JVM initialises this holder class on the first getInstance call only, and class
     * initialisation runs once even when several threads race, so exactly one instance is created.
     */
    static final class SingletonHolder {
        private static final DkNfcRequester instance = new DkNfcRequester();
    }


    /**
     * 获取NFCinfo
     */
    public final DkNfcResponse getNfcKeyInfo(String vin, String appKey) {
        // Logs the appKey under the label deviceId before the request goes out.
        LogUtils.i(this, "enter dk get nfc key info, the deviceId is " + appKey);
        // A new lock per call, so concurrent calls on the singleton never wake each other's waits.
        final Object lock = new Object();
        // The listener receives this array and writes its answer into index 0; the slot starts
        // null, which is how the code below tells that no answer has arrived yet.
        final DkNfcResponse[] response = new DkNfcResponse[1];
        NfcResultListener5 listener = new NfcResultListener5(response, lock);
        GetNfcKeyInfoRequest request = new GetNfcKeyInfoRequest(vin, appKey);

        // If the listener fills the slot before this thread takes the lock, the null check below
        // skips the wait, so an early answer is not lost.
        RequestCenter.sendCommonRequest(request, listener);

        synchronized (lock) {

            try {
                // The check must happen while holding the lock: the listener notifies under the
                // same lock, so its notifyAll cannot land between this check and the wait.
                // wait(35000) releases the lock and returns on notify, after 35 seconds, or
                // spuriously.
                if (response[0] == null)
                    lock.wait(35000);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early; it is printed and not rethrown, so the method
                // carries on with whatever the slot holds.
                e.printStackTrace();
            }
        }
        // A slot still null here means no answer came within the wait, or an interrupt came first.
        // It becomes code 20000 with no body, the same value the listeners store on failure, so
        // callers see timeout and failure alike and never get null.
        if (response[0] == null)
            response[0] = new DkNfcResponse(20000, null);

        return response[0];
    }

    /**
     * 获取pass数据
     */
    public final DkNfcResponse getPassData(String vin, String appKey) {
        LogUtils.i(this, "enter dk get pass data, the deviceId is " + appKey);
        final Object lock = new Object();
        final DkNfcResponse[] response = new DkNfcResponse[1];
        // Same blocking pattern as getNfcKeyInfo; NfcResultListener6 gets the slot and lock, and
        // the request is built from the same vin and appKey.
        NfcResultListener6 listener = new NfcResultListener6(response, lock);
        GetPassDataRequest request = new GetPassDataRequest(vin, appKey);

        RequestCenter.sendCommonRequest(request, listener);

        synchronized (lock) {

            try {
                if (response[0] == null)
                    lock.wait(35000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (response[0] == null)
            response[0] = new DkNfcResponse(20000, null);

        return response[0];
    }

    /**
     * 获取businessid
     */
    public final DkNfcResponse getBusinessId(String appKey, String phone) {
        LogUtils.i(this, "enter dk get business id");
        final Object lock = new Object();
        final DkNfcResponse[] response = new DkNfcResponse[1];
        // BusinessIdListener stores code 0 with the SimpleResponse on success or 20000 on failure,
        // then notifies this lock.
        BusinessIdListener listener = new BusinessIdListener(response, lock);
        GetBusinessIDRequest request = new GetBusinessIDRequest(appKey, phone);
        RequestCenter.sendCommonRequest(request, listener);

        synchronized (lock) {

            try {
                if (response[0] == null)
                    lock.wait(35000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (response[0] == null)
            response[0] = new DkNfcResponse(20000, null);

        return response[0];
    }

    /**
     * 获取卡钥匙列表
     * token : 必填
     */
    public final DkNfcResponse getCardKeyList(@NonNull String token, int pageIndex, int pageSize, boolean canCache) {
        LogUtils.i(this, "enter dk get card list");
        final Object lock = new Object();
        final DkNfcResponse[] response = new DkNfcResponse[1];
        // CardKeyListListener fills the slot the same way; token is marked NonNull.
        CardKeyListListener listener = new CardKeyListListener(response, lock);
        GetCardKeyListRequest request = new GetCardKeyListRequest(token, 0, 0, false);
        RequestCenter.sendCommonRequest(request, listener);

        synchronized (lock) {

            try {
                if (response[0] == null)
                    lock.wait(35000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (response[0] == null)
            response[0] = new DkNfcResponse(20000, null);

        return response[0];
    }

    /**
     * 挂失钥匙
     */
    public final DkNfcResponse reportLossNfcKey(@NonNull String nfcId) {
        LogUtils.i(this, "enter dk nfc reset");
        final Object lock = new Object();
        final DkNfcResponse[] response = new DkNfcResponse[1];
        // ReportLossListener stores code 0 with the server body, or 20000 on failure, for the
        // request built from nfcId.
        ReportLossListener listener = new ReportLossListener(response, lock);
        GetNfcReportLossKeyRequest request = new GetNfcReportLossKeyRequest(nfcId);

        RequestCenter.sendCommonRequest(request, listener);

        synchronized (lock) {

            try {
                if (response[0] == null)
                    lock.wait(35000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (response[0] == null)
            response[0] = new DkNfcResponse(20000, null);

        return response[0];
    }

    /**
     * 取消挂失
     */
    public final DkNfcResponse cancelReportLossNfcKey(@NonNull String nfcId) {
        LogUtils.i(this, "enter dk cancel nfc reset");
        final Object lock = new Object();
        final DkNfcResponse[] response = new DkNfcResponse[1];
        // CancelReportLossListener fills the slot; as above, a timeout falls back to 20000 after
        // the wait.
        CancelReportLossListener listener = new CancelReportLossListener(response, lock);
        GetCancelReportLossNfcKeyRequest request = new GetCancelReportLossNfcKeyRequest(nfcId);

        RequestCenter.sendCommonRequest(request, listener);

        synchronized (lock) {

            try {
                if (response[0] == null)
                    lock.wait(35000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (response[0] == null)
            response[0] = new DkNfcResponse(20000, null);

        return response[0];
    }



    /**
     * 请求签名
     */
    public final DkNfcResponse requestSign(String deviceId) {
        LogUtils.i(this, "enter dk request sign");
        final Object lock = new Object();
        final DkNfcResponse[] response = new DkNfcResponse[1];
        // The request type comes from the bean package but is sent through the same RequestCenter
        // path and waited on in the same way.
        SignRequestListener listener = new SignRequestListener(response, lock);
        GetSignRequest request = new GetSignRequest(deviceId);

        RequestCenter.sendCommonRequest(request, listener);

        synchronized (lock) {

            try {
                if (response[0] == null)
                    lock.wait(35000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (response[0] == null)
            response[0] = new DkNfcResponse(20000, null);

        return response[0];
    }

    /**
     * 校验注册applet结果
     */
    public final DkNfcResponse verifyRegisterResult(String deviceId) {
        LogUtils.i(this, "enter dk verify register applet result");
        final Object lock = new Object();
        final DkNfcResponse[] response = new DkNfcResponse[1];
        // VerifyRegisterListener completes this wait with code 0 and the body, or with 20000 on
        // failure.
        VerifyRegisterListener listener = new VerifyRegisterListener(response, lock);
        VerifyRegisterResultRequest request = new VerifyRegisterResultRequest(deviceId);

        RequestCenter.sendCommonRequest(request, listener);

        synchronized (lock) {

            try {
                if (response[0] == null)
                    lock.wait(35000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (response[0] == null)
            response[0] = new DkNfcResponse(20000, null);

        return response[0];
    }

    /**
     * 向服务器请求个人化数据
     */
    public final DkNfcResponse requestPersonalize(String business_id, String deviceId, int type, String bt, String nfcAlias) {
        LogUtils.i(this, "enter dk request personalize from server");
        final Object lock = new Object();
        final DkNfcResponse[] response = new DkNfcResponse[1];
        PersonalizeListener listener = new PersonalizeListener(response, lock);
        // All five arguments are passed to the request in the order received.
        GetPersonalizeRequest request = new GetPersonalizeRequest(business_id, deviceId, type, bt, nfcAlias);
        RequestCenter.sendCommonRequest(request, listener);

        synchronized (lock) {

            try {
                if (response[0] == null)
                    lock.wait(35000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (response[0] == null)
            response[0] = new DkNfcResponse(20000, null);

        return response[0];
    }

    /**
     * 获取删除token
     */
    public final DkNfcResponse getDeleteToken(String vin, String appKey) {
        LogUtils.i(this, "enter dk get card token");
        final Object lock = new Object();
        final DkNfcResponse[] response = new DkNfcResponse[1];
        // NfcResultListener3 gets the same slot and lock.
        NfcResultListener3 listener = new NfcResultListener3(response, lock);
        GetDeleteTokenRequest request = new GetDeleteTokenRequest(vin, appKey);

        RequestCenter.sendCommonRequest(request, listener);

        synchronized (lock) {

            try {
                if (response[0] == null)
                    lock.wait(35000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (response[0] == null)
            response[0] = new DkNfcResponse(20000, null);

        return response[0];
    }

    /**
     * 生成服务器签名, 参数名值对按字典序组合.
     * @param params 参数
     */
    public final DkNfcResponse requestSignData(Map<String, String> params, String appKey) {
        LogUtils.i(this, "enter dk request sign data");

        // sort key
        StringBuilder sb = new StringBuilder();
        // The keys are copied so that sorting leaves the caller's map untouched; params must be
        // non-null, since keySet is called on it.
        List<String> keys = new ArrayList<>(params.keySet());
        // Natural String order compares UTF-16 code units, so "B" sorts before "a" and "a10"
        // before "a2".
        Collections.sort(keys);

        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            // The signData entry is never part of the text it signs.
            if ("signData".equals(key)) {
                continue;
            }

            String value = params.get(key);
            // TextUtils.isEmpty is true for null and for an empty string, so such pairs are
            // dropped along with their key.
            if (!TextUtils.isEmpty(value)) {
                // Worked example: {b=2, a=1, c="", signData=x} sorts to a, b, c, signData. c and
                // signData are skipped, giving "a=1&b=2"; the ampersand goes in only once a pair
                // is already in the builder.
                sb.append(sb.length() == 0?"":"&");
                sb.append(key).append("=").append(value);
            }
        }

        // The full text to be signed goes to the debug log.
        LogUtils.d(DkNfcRequester.class.getSimpleName(), "签名原文:" + sb.toString());

        String signText = sb.toString();

        final Object lock = new Object();
        final DkNfcResponse[] response = new DkNfcResponse[1];
        SignDataListener listener = new SignDataListener(response, lock);

        // Only the joined text and appKey go into the request, not the map.
        QuerySignDataRequest request = new QuerySignDataRequest(signText, appKey);
        RequestCenter.sendCommonRequest(request, listener);

        synchronized (lock) {

            try {
                if (response[0] == null)
                    lock.wait(35000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // As in the methods above, a missing answer becomes code 20000 with no body.
        if (response[0] == null)
            response[0] = new DkNfcResponse(20000, null);

        return response[0];
    }

    /**
     * 获取sim信息
     */
    public final DkNfcResponse getSimCardInfo(String token) {

        // From here on, the methods log nothing and apply no fallback after the wait.
        final Object lock = new Object();
        final DkNfcResponse[] response = new DkNfcResponse[1];
        NfcResultListener8 listener = new NfcResultListener8(response, lock);
        GetSimCardInfoRequest request = new GetSimCardInfoRequest(token);

        RequestCenter.sendCommonRequest(request, listener);

        synchronized (lock) {

            try {
                if (response[0] == null)
                    lock.wait(35000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Returns null if no answer filled the slot within 35 seconds or an interrupt ended the
        // wait first, so callers must check for null.
        return response[0];
    }

    /**
     * 获取sim的个人化数据
     */
    public final DkNfcResponse getPersonalizeForSim(String token, String bt, int type, String nfcAlias) {

        final Object lock = new Object();
        final DkNfcResponse[] response = new DkNfcResponse[1];
        // NfcResultListener7 gets the slot and lock; token, bt, type and nfcAlias go into the
        // request unchanged.
        NfcResultListener7 listener = new NfcResultListener7(response, lock);
        GetPersonalizeForSimRequest request = new GetPersonalizeForSimRequest(token, bt, type, nfcAlias);

        RequestCenter.sendCommonRequest(request, listener);

        synchronized (lock) {

            try {
                if (response[0] == null)
                    lock.wait(35000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // As in getSimCardInfo, the result can be null after a timeout or interrupt.
        return response[0];
    }

    /**
     * 查询sim卡NFC操作结果
     */
    public final DkNfcResponse querySimNfcOperationResult(String token, String bt, String nfcAlias) {

        final Object lock = new Object();
        final DkNfcResponse[] response = new DkNfcResponse[1];
        // NfcResultListener9 gets the slot and lock; the request is built from token, bt and
        // nfcAlias.
        NfcResultListener9 listener = new NfcResultListener9(response, lock);
        QuerySimNfcOperationResult request = new QuerySimNfcOperationResult(token, bt, nfcAlias);

        RequestCenter.sendCommonRequest(request, listener);

        synchronized (lock) {

            try {
                if (response[0] == null)
                    lock.wait(35000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // The result can be null when nothing answered within 35 seconds.
        return response[0];
    }

    /**
     * 删除sim卡NFC钥匙
     */
    public final DkNfcResponse deleteSimNfcKey(String token, String bt, String nfcAlias) {

        final Object lock = new Object();
        final DkNfcResponse[] response = new DkNfcResponse[1];
        // NfcResultListener2 gets the slot and lock for this delete request.
        NfcResultListener2 listener = new NfcResultListener2(response, lock);
        DeleteSimNfcKeyRequest request = new DeleteSimNfcKeyRequest(token, bt, nfcAlias);

        RequestCenter.sendCommonRequest(request, listener);

        synchronized (lock) {

            try {
                if (response[0] == null)
                    lock.wait(35000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // The result can be null after a timeout or interrupt.
        return response[0];
    }

    /**
     * 查询是否有sim卡
     */
    public final DkNfcResponse queryHasSimCard(String token) {

        final Object lock = new Object();
        final DkNfcResponse[] response = new DkNfcResponse[1];
        // NfcResultListener4 gets the slot and lock; only the token goes into the request.
        NfcResultListener4 listener = new NfcResultListener4(response, lock);
        QueryHasSimCardRequest request = new QueryHasSimCardRequest(token);

        RequestCenter.sendCommonRequest(request, listener);

        synchronized (lock) {

            try {
                if (response[0] == null)
                    lock.wait(35000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // The result can be null when the wait ends without an answer.
        return response[0];
    }

    /**
     * 上报NFC操作
     */
    public final DkNfcResponse nfcOperation(String token, int opType, String nfcAlias, int opResult, String errorMsg) {

        final Object lock = new Object();
        final DkNfcResponse[] response = new DkNfcResponse[1];
        // NfcOperationListener stores code 0 with the SimpleResponse, or 20000 on failure, then
        // notifies this lock.
        NfcOperationListener listener = new NfcOperationListener(response, lock);
        // opType, opResult and errorMsg go into the request unchanged, alongside token and
        // nfcAlias.
        NFCOperationRequest request = new NFCOperationRequest(token, opType, nfcAlias, opResult, errorMsg);

        RequestCenter.sendCommonRequest(request, listener);

        synchronized (lock) {

            try {
                if (response[0] == null)
                    lock.wait(35000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // The result is null only if the listener had not written the slot before the wait ended.
        return response[0];
    }


}
