/*
 * Turns asynchronous server requests into blocking calls that each return a DkNfcResponse. Every
 * public method creates its own lock object and a one-element result array, and hands both to a
 * matching listener. It sends that listener with a request object through
 * RequestCenter.sendCommonRequest, then waits on the lock for at most 35 seconds. The listener
 * fills slot 0 and calls notifyAll: code 0 with the server response on success, code 20000 with no
 * response on failure. Methods from getNfcKeyInfo through requestSignData turn an empty slot into
 * code 20000, while those from getSimCardInfo onward return it as null.
 */
package com.quariria.key.nfc.interanl.digitalkey;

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

/**
 * nfc key服务请求
 */
public class NfcKeyClient {

    /**
     * Holder idiom: INSTANCE is built when this nested class is first initialized, which happens
     * on the first getInstance call, and the JVM serializes class initialization so the holder
     * builds it once.
     */
    static final class SingletonHolder {
        private static final NfcKeyClient INSTANCE = new NfcKeyClient();
    }

    /**
     * The client has no fields, so all per-call state lives in each method's locals and concurrent
     * calls do not see each other's results.
     */
    public static NfcKeyClient getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 查询NFC Key的信息
     *
     * @param simId    sim卡的id
     * @param deviceId 设备id
     * @return 查询到的key的信息
     */
    public final DkNfcResponse getNfcKeyInfo(
            final String simId, final String deviceId) {
        // Only the device id is logged; simId is sent but not written to the log.
        LogUtils.i(this, "enter dk get nfc key info, the deviceId is " + deviceId);
        // A fresh lock per call: only this call's listener synchronizes and notifies on it.
        Object obj = new Object();
        // Slot 0 is the single hand-off point between the listener and this thread; it stays null
        // until a callback runs.
        DkNfcResponse[] dkNfcResponses = new DkNfcResponse[1];
        // From here on the callback may run on another thread at any moment, even before the
        // synchronized block below is entered.
        RequestCenter.sendCommonRequest(new GetNfcKeyInfoRequest(simId,
                deviceId), new NfcKeyInfoListener(dkNfcResponses, obj));
        // The listener may fire before this block is entered; the wait is then skipped because
        // res[0] is already set.
        synchronized (obj) {
            try {
                // wait releases the lock and sleeps up to 35 * 1000 = 35000 ms, returning early
                // once the listener calls notifyAll.
                if (dkNfcResponses[0] == null)
                    obj.wait(35 * 1000);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early and is only printed, after which the method
                // continues as if the wait had timed out.
                e.printStackTrace();
            }
        }
        // A timeout or interrupt leaves the slot empty; it is given the same code 20000 the
        // listener uses on failure, so callers see one code for every outcome except success.
        if (dkNfcResponses[0] == null) {
            dkNfcResponses[0] =
                    new DkNfcResponse(20000, null);
        }
        // Never null here: code 0 with the server response, or code 20000 with none.
        return dkNfcResponses[0];
    }

    /**
     * 查询NFC 卡片信息
     *
     * @param simId    sim卡的id
     * @param deviceId 设备id
     * @return 查询到的key的信息
     */
    public final DkNfcResponse getPassData(
            final String simId, final String deviceId) {
        // Same blocking pattern as getNfcKeyInfo, with PassDataListener filling the slot for a
        // GetPassDataRequest built from both ids.
        LogUtils.i(this, "enter dk get pass data, the deviceId is " + deviceId);
        Object obj = new Object();
        DkNfcResponse[] dkNfcResponses = new DkNfcResponse[1];
        RequestCenter.sendCommonRequest(new GetPassDataRequest(simId,
                deviceId), new PassDataListener(dkNfcResponses, obj));
        synchronized (obj) {
            try {
                if (dkNfcResponses[0] == null)
                    obj.wait(35 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // An empty slot after the wait becomes code 20000, so this method never returns null.
        if (dkNfcResponses[0] == null) {
            dkNfcResponses[0] =
                    new DkNfcResponse(20000, null);
        }
        return dkNfcResponses[0];
    }

    /**
     * 查询businessId
     *
     * @param simId    sim卡的id
     * @param deviceId 设备id
     * @return 查询到的businessId
     */
    public final DkNfcResponse getBusinessId(
            final String simId, final String deviceId) {
        // Same 35 s blocking pattern, with BusinessIdListener answering a GetBusinessIDRequest.
        LogUtils.i(this, "enter dk get business id");
        Object obj = new Object();
        DkNfcResponse[] dkNfcResponses = new DkNfcResponse[1];
        RequestCenter.sendCommonRequest(new GetBusinessIDRequest(simId,
                deviceId), new BusinessIdListener(dkNfcResponses, obj));
        synchronized (obj) {
            try {
                if (dkNfcResponses[0] == null)
                    obj.wait(35 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Timeout or interrupt maps to code 20000, matching a failed request.
        if (dkNfcResponses[0] == null) {
            dkNfcResponses[0] =
                    new DkNfcResponse(20000, null);
        }
        return dkNfcResponses[0];
    }

    /**
     * 获取电子标签卡列表
     *
     * @param userId    用户id
     * @param pageIndex 分页索引
     * @param pageSize  分页大小
     * @param needTotal 是否需要总数
     * @return 查询到的电子标签卡列表
     */
    public final DkNfcResponse getCardKeyList(
            @NonNull final String userId,
            final int pageIndex,
            final int pageSize,
            final boolean needTotal) {
        // Same blocking pattern, with CardKeyListListener filling the slot for a
        // GetCardKeyListRequest.
        LogUtils.i(this, "enter dk get card list");
        Object obj = new Object();
        DkNfcResponse[] dkNfcResponses = new DkNfcResponse[1];
        RequestCenter.sendCommonRequest(
                new GetCardKeyListRequest(userId, 0, 0, false),
                new CardKeyListListener(dkNfcResponses, obj));
        synchronized (obj) {
            try {
                if (dkNfcResponses[0] == null)
                    obj.wait(35 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Without a callback within 35 s the result is code 20000 rather than null.
        if (dkNfcResponses[0] == null) {
            dkNfcResponses[0] =
                    new DkNfcResponse(20000, null);
        }
        return dkNfcResponses[0];
    }

    /**
     * 报丢标签卡
     *
     * @param tokenId 标签卡的token
     * @return 报丢接口调用结果
     */
    public final DkNfcResponse reportLoss(@NonNull final String tokenId) {
        // Sends the token in a GetNfcReportLossKeyRequest and blocks up to 35 seconds for
        // ReportLossListener to fill the slot.
        LogUtils.i(this, "enter dk nfc reset");
        Object obj = new Object();
        DkNfcResponse[] dkNfcResponses = new DkNfcResponse[1];
        RequestCenter.sendCommonRequest(new GetNfcReportLossKeyRequest(tokenId),
                new ReportLossListener(dkNfcResponses, obj));
        synchronized (obj) {
            try {
                if (dkNfcResponses[0] == null)
                    obj.wait(35 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Timeout or interrupt yields code 20000, the same as a network failure.
        if (dkNfcResponses[0] == null) {
            dkNfcResponses[0] =
                    new DkNfcResponse(20000, null);
        }
        return dkNfcResponses[0];
    }

    /**
     * 取消挂失标签卡
     *
     * @param tokenId 标签卡的token
     * @return 取消挂失接口调用结果
     */
    public final DkNfcResponse cancelReportLoss(@NonNull final String tokenId) {
        // Mirror of reportLoss, sending a GetCancelReportLossNfcKeyRequest and waiting on
        // CancelReportLossListener.
        LogUtils.i(this, "enter dk cancel nfc reset");
        Object obj = new Object();
        DkNfcResponse[] dkNfcResponses = new DkNfcResponse[1];
        RequestCenter.sendCommonRequest(
                new GetCancelReportLossNfcKeyRequest(tokenId),
                new CancelReportLossListener(dkNfcResponses, obj));
        synchronized (obj) {
            try {
                if (dkNfcResponses[0] == null)
                    obj.wait(35 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Code 20000 replaces an empty slot, so callers need no null check.
        if (dkNfcResponses[0] == null) {
            dkNfcResponses[0] =
                    new DkNfcResponse(20000, null);
        }
        return dkNfcResponses[0];
    }

    /**
     * 请求服务器签名
     *
     * @param signData 需要签名的数据
     * @return 签名之后的数据
     */
    public final DkNfcResponse requestSign(final String signData) {
        // Forwards signData unchanged in a GetSignRequest and blocks up to 35 seconds for
        // SignListener.
        LogUtils.i(this, "enter dk request sign");
        Object obj = new Object();
        DkNfcResponse[] dkNfcResponses = new DkNfcResponse[1];
        RequestCenter.sendCommonRequest(new GetSignRequest(signData),
                new SignListener(dkNfcResponses, obj));
        synchronized (obj) {
            try {
                if (dkNfcResponses[0] == null)
                    obj.wait(35 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Timeout or interrupt becomes code 20000.
        if (dkNfcResponses[0] == null) {
            dkNfcResponses[0] =
                    new DkNfcResponse(20000, null);
        }
        return dkNfcResponses[0];
    }

    /**
     * 校验Applet注册结果
     *
     * @param signData 校验所需的数据
     * @return 服务器返回的校验结果
     */
    public final DkNfcResponse verifyRegisterResult(final String signData) {
        // Same pattern: a VerifyRegisterResultRequest built from signData, answered through
        // VerifyRegisterResultListener.
        LogUtils.i(this, "enter dk verify register applet result");
        Object obj = new Object();
        DkNfcResponse[] dkNfcResponses = new DkNfcResponse[1];
        RequestCenter.sendCommonRequest(new VerifyRegisterResultRequest(signData),
                new VerifyRegisterResultListener(dkNfcResponses, obj));
        synchronized (obj) {
            try {
                if (dkNfcResponses[0] == null)
                    obj.wait(35 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Code 20000 stands in for a missing callback.
        if (dkNfcResponses[0] == null) {
            dkNfcResponses[0] =
                    new DkNfcResponse(20000, null);
        }
        return dkNfcResponses[0];
    }

    /**
     * 从服务器获取个人化数据
     *
     * @param tokenId token的id
     * @param version Applet的版本
     * @return 服务器返回的个人化数据
     */
    public final DkNfcResponse getPersonalize(
            final String tokenId,
            final String version,
            final int card,
            final String cid,
            final String token) {
        // All five arguments are passed unchanged to GetPersonalizeRequest; PersonalizeListener
        // fills the slot within the 35 s wait.
        LogUtils.i(this, "enter dk request personalize from server");
        Object obj = new Object();
        DkNfcResponse[] dkNfcResponses = new DkNfcResponse[1];
        RequestCenter.sendCommonRequest(
                new GetPersonalizeRequest(tokenId, version, card, cid, token),
                new PersonalizeListener(dkNfcResponses, obj));
        synchronized (obj) {
            try {
                if (dkNfcResponses[0] == null)
                    obj.wait(35 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Timeout or interrupt yields code 20000, never null.
        if (dkNfcResponses[0] == null) {
            dkNfcResponses[0] =
                    new DkNfcResponse(20000, null);
        }
        return dkNfcResponses[0];
    }

    /**
     * 获取删除用的token
     *
     * @param tokenId 标签卡的token
     * @return 服务器返回的结果
     */
    public final DkNfcResponse getDeleteToken(
            final String tokenId, final String appletVersion) {
        // Sends tokenId and appletVersion in a GetDeleteTokenRequest and waits up to 35 seconds
        // for DeleteTokenListener.
        LogUtils.i(this, "enter dk get card token");
        Object obj = new Object();
        DkNfcResponse[] dkNfcResponses = new DkNfcResponse[1];
        RequestCenter.sendCommonRequest(
                new GetDeleteTokenRequest(tokenId, appletVersion),
                new DeleteTokenListener(dkNfcResponses, obj));
        synchronized (obj) {
            try {
                if (dkNfcResponses[0] == null)
                    obj.wait(35 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // An empty slot becomes code 20000.
        if (dkNfcResponses[0] == null) {
            dkNfcResponses[0] =
                    new DkNfcResponse(20000, null);
        }
        return dkNfcResponses[0];
    }

    /**
     * 请求服务器对参数签名
     *
     * @param parameters 参数的map，需要根据签名验证对参数的名称
     * @param token      标签卡的token
     * @return 服务器返回的签名结果
     */
    public final DkNfcResponse requestSignData(
            final Map<String, String> parameters,
            final String token) {
        // Builds the source string from the map first, then sends it with the token under the same
        // 35 s wait as the other calls.
        LogUtils.i(this, "enter dk request sign data");
        StringBuilder signCheckSource = new StringBuilder();
        // Keys are copied so they can be sorted without touching the caller's map; parameters must
        // be non-null, or keySet throws NullPointerException. String natural order compares UTF-16
        // code units, so upper-case keys sort before lower-case ones.
        List<String> keys = new ArrayList<>(parameters.keySet());
        // 对键值进行排序
        Collections.sort(keys);

        // 拼接参数
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            // The signData entry is always left out of its own source string, whatever its value.
            if (key.equals("signData")) {
                continue;
            }
            String value = parameters.get(key);
            // TextUtils.isEmpty is true for both null and "", so such entries drop out entirely,
            // key name included. Example: {b=2, a=1, c=, signData=x} sorts to a, b, c, signData
            // and yields a=1&b=2.
            if (TextUtils.isEmpty(value)) {
                continue;
            }
            // The separator is added only when something has already been appended.
            signCheckSource.append(signCheckSource.length() == 0 ? "" : "&").append(key).append("=").append(value);
        }
        // Logs the full source string at debug level, every included parameter value among it.
        LogUtils.d(NfcKeyClient.class.getSimpleName(), "签名原文:" + signCheckSource.toString());
        // An empty map, or one whose values are all empty, gives an empty string, which is still
        // sent.
        String signData = signCheckSource.toString();

        Object obj = new Object();
        DkNfcResponse[] dkNfcResponses = new DkNfcResponse[1];
        // QuerySignDataRequest receives the joined string, not the map.
        RequestCenter.sendCommonRequest(
                new QuerySignDataRequest(signData, token),
                new SignDataListener(dkNfcResponses, obj));
        synchronized (obj) {
            try {
                if (dkNfcResponses[0] == null)
                    obj.wait(35 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Timeout or interrupt becomes code 20000, as in the methods above.
        if (dkNfcResponses[0] == null) {
            dkNfcResponses[0] =
                    new DkNfcResponse(20000, null);
        }
        return dkNfcResponses[0];
    }

    /**
     * 获取SIM卡信息
     *
     * @param phoneNum 手机号
     * @return 服务器返回的SIM卡信息，超时则为null
     */
    public final DkNfcResponse getSimCardInfo(
            final String phoneNum) {
        // Unlike the methods above, no fallback follows the wait, so an interrupt also yields
        // null. A server failure still yields code 20000 from SimCardInfoListener.
        Object obj = new Object();
        DkNfcResponse[] dkNfcResponses = new DkNfcResponse[1];
        RequestCenter.sendCommonRequest(new GetSimCardInfoRequest(phoneNum),
                new SimCardInfoListener(dkNfcResponses, obj));
        synchronized (obj) {
            try {
                if (dkNfcResponses[0] == null)
                    obj.wait(35 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return dkNfcResponses[0];
    }

    /**
     * Sends a GetPersonalizeForSimRequest built from all four arguments and blocks up to 35
     * seconds. It returns code 0 with the response, code 20000 on failure, or null if no callback
     * ran before the timeout or an interrupt.
     */
    public final DkNfcResponse getPersonalizeForSim(
            final String apduVersion, final String imsi, final int appletId,
            final String eid) {
        Object obj = new Object();
        DkNfcResponse[] dkNfcResponses = new DkNfcResponse[1];
        RequestCenter.sendCommonRequest(
                new GetPersonalizeForSimRequest(apduVersion, imsi, appletId, eid),
                new PersonalizeForSimListener(dkNfcResponses, obj));
        synchronized (obj) {
            try {
                if (dkNfcResponses[0] == null)
                    obj.wait(35 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return dkNfcResponses[0];
    }

    /**
     * Blocks up to 35 seconds on a QuerySimNfcOperationResult request. A timeout or interrupt
     * returns null, while a failed request returns code 20000.
     */
    public final DkNfcResponse querySimNfcOperationResult(
            final String phoneNumber, final String taskId, final String flag) {
        Object obj = new Object();
        DkNfcResponse[] dkNfcResponses = new DkNfcResponse[1];
        RequestCenter.sendCommonRequest(
                new QuerySimNfcOperationResult(phoneNumber, taskId, flag),
                new SimNfcOperationResultListener(dkNfcResponses, obj));
        synchronized (obj) {
            try {
                if (dkNfcResponses[0] == null)
                    obj.wait(35 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return dkNfcResponses[0];
    }

    /**
     * Same wait as the other calls, answered by DeleteSimNfcKeyListener. A missing callback gives
     * null, not code 20000, so callers must check both.
     */
    public final DkNfcResponse deleteSimNfcKey(
            final String phoneNumber, final String cid, final String tokenId) {
        Object obj = new Object();
        DkNfcResponse[] dkNfcResponses = new DkNfcResponse[1];
        RequestCenter.sendCommonRequest(
                new DeleteSimNfcKeyRequest(phoneNumber, cid, tokenId),
                new DeleteSimNfcKeyListener(dkNfcResponses, obj));
        synchronized (obj) {
            try {
                if (dkNfcResponses[0] == null)
                    obj.wait(35 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return dkNfcResponses[0];
    }

    /**
     * Sends only the phone number and waits up to 35 seconds for HasSimCardListener. The result is
     * null when no callback arrived in time.
     */
    public final DkNfcResponse queryHasSimCard(final String phoneNumber) {
        Object obj = new Object();
        DkNfcResponse[] dkNfcResponses = new DkNfcResponse[1];
        RequestCenter.sendCommonRequest(
                new QueryHasSimCardRequest(phoneNumber),
                new HasSimCardListener(dkNfcResponses, obj));
        synchronized (obj) {
            try {
                if (dkNfcResponses[0] == null)
                    obj.wait(35 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return dkNfcResponses[0];
    }

    /**
     * All five arguments go unchanged into NFCOperationRequest. The result is code 0 with the
     * response, code 20000 on failure, or null after a timeout or interrupt.
     */
    public final DkNfcResponse nfcOperation(
            final String apduVersion,
            final int operation,
            final String phoneNumber,
            final int dataCount,
            final String dataElement) {
        Object obj = new Object();
        DkNfcResponse[] dkNfcResponses = new DkNfcResponse[1];
        RequestCenter.sendCommonRequest(
                new NFCOperationRequest(apduVersion, operation, phoneNumber, dataCount, dataElement),
                new NfcOperationListener(dkNfcResponses, obj));
        synchronized (obj) {
            try {
                if (dkNfcResponses[0] == null)
                    obj.wait(35 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return dkNfcResponses[0];
    }
}
