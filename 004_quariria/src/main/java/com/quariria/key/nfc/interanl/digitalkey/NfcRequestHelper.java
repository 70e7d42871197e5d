/*
 * Wraps each digital-key server call in a blocking method. The method builds a request object,
 * hands it to RequestCenter together with a listener that shares a fresh one-element result array
 * and lock, then waits on that lock for up to 35 seconds. It returns whatever the listener stored.
 * Every call has its own array and lock, so concurrent calls on the shared instance never see each
 * other's results. The methods from getNfcKeyInfo through querySignData replace a missing result
 * with DkNfcResponse(20000, null), while the methods after them return the slot as is, which is
 * null when nothing was stored.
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
 * Has no fields; all per-call state lives in local variables, so the one instance can be shared
 * freely.
 */
public class NfcRequestHelper {

    /**
     * Initialization-on-demand holder: the JVM builds the instance the first time getInstance
     * touches this class, and class initialization is thread-safe, so no explicit locking is
     * needed.
     */
    static final class InstanceHolder {

        private static final NfcRequestHelper instance = new NfcRequestHelper();
    }

    /**
     * Every call returns the same object.
     */
    public static NfcRequestHelper getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 获取NFC钥匙信息
     *
     * @param accessToken 授权访问Token
     * @param deviceId    设备ID
     * @return {@link DkNfcResponse}
     */
    public final DkNfcResponse getNfcKeyInfo(String accessToken, String deviceId) {
        LogUtils.i(this, "enter dk get nfc key info, the deviceId is " + deviceId);
        // A fresh lock per call. The listener notifies this exact instance, so sharing a lock
        // between calls would let one response wake a different caller.
        final Object waitLock = new Object();
        // One-element array, so the listener can write a value that this method reads afterwards.
        // Slot 0 stays null until a callback runs.
        final DkNfcResponse[] responses = new DkNfcResponse[1];
        RequestCenter.sendCommonRequest(new GetNfcKeyInfoRequest(accessToken, deviceId),
                new NfcKeyInfoListener(responses, waitLock)
        );
        // The wait is skipped when the listener already filled the slot; otherwise it returns on
        // notifyAll, on timeout or spuriously, and is not repeated. The null check after the block
        // treats every case where no result was written the same way.
        synchronized (waitLock) {
            try {
                if (responses[0] == null) {
                    // The listener needs this same monitor to call notifyAll, and wait() releases
                    // it atomically, so a notify cannot slip in between the null check and the
                    // wait and be lost. 35000 ms bounds the block to 35 seconds.
                    waitLock.wait(35000);
                }
            } catch (InterruptedException e) {
                // An interrupt ends the wait early and clears the thread's interrupt flag. After
                // printing the trace, the method carries on to the null check as if the wait had
                // timed out.
                e.printStackTrace();
            }
        }
        if (responses[0] == null) {
            // This is the same value the listeners store in onFailure, so a caller sees a timeout
            // exactly as it would see a failed request.
            responses[0] = new DkNfcResponse(20000, null);
        }
        return responses[0];
    }

    /**
     * 获取准出数据.
     *
     * @param accessToken 授权访问Token
     * @param deviceId    设备ID
     * @return {@link DkNfcResponse}
     */

    public final DkNfcResponse getPassData(String accessToken, String deviceId) {
        // Same blocking pattern as getNfcKeyInfo, paired with PassDataListener; the caller gets
        // (20000, null) when nothing arrives within 35 seconds.
        LogUtils.i(this, "enter dk get pass data, the deviceId is " + deviceId);
        final Object waitLock = new Object();
        final DkNfcResponse[] responses = new DkNfcResponse[1];
        RequestCenter.sendCommonRequest(new GetPassDataRequest(accessToken, deviceId),
                new PassDataListener(responses, waitLock)
        );
        synchronized (waitLock) {
            try {
                if (responses[0] == null) {
                    waitLock.wait(35000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // A listener that fires after the timeout still writes the slot and notifies, but this
        // method has already returned, so that late result is dropped.
        if (responses[0] == null) {
            responses[0] = new DkNfcResponse(20000, null);
        }
        return responses[0];
    }

    /**
     * 获取业务ID.
     *
     * @return {@link DkNfcResponse}
     */
    public final DkNfcResponse getBusinessId(String accessToken, String deviceId) {
        LogUtils.i(this, "enter dk get business id");
        final Object waitLock = new Object();
        final DkNfcResponse[] responses = new DkNfcResponse[1];
        // Both the token and the device ID go into the request. BusinessIdListener fills slot 0
        // with (0, response) or (20000, null).
        RequestCenter.sendCommonRequest(new GetBusinessIDRequest(accessToken, deviceId),
                new BusinessIdListener(responses, waitLock)
        );
        synchronized (waitLock) {
            try {
                if (responses[0] == null) {
                    waitLock.wait(35000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (responses[0] == null) {
            responses[0] = new DkNfcResponse(20000, null);
        }
        return responses[0];
    }

    /**
     * 获取NFC钥匙卡列表
     * <p>
     * 分页参数未使用, 请求中始终传入 0, 0, false.
     *
     * @return {@link DkNfcResponse}
     */
    public final DkNfcResponse getCardKeyList(@NonNull String accessToken, int pageNum,
            int pageSize, boolean queryAllCardTypes) {
        LogUtils.i(this, "enter dk get card list");
        final Object waitLock = new Object();
        final DkNfcResponse[] responses = new DkNfcResponse[1];
        // The returned DkNfcResponse wraps the whole SimpleResponse from CardKeyListListener; any
        // parsing of the list happens outside this class.
        RequestCenter.sendCommonRequest(
                new GetCardKeyListRequest(accessToken, 0, 0, false),
                new CardKeyListListener(responses, waitLock)
        );
        synchronized (waitLock) {
            try {
                if (responses[0] == null) {
                    waitLock.wait(35000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (responses[0] == null) {
            responses[0] = new DkNfcResponse(20000, null);
        }
        return responses[0];
    }

    /**
     * 从服务端挂失
     *
     * @return {@link DkNfcResponse}
     */
    public final DkNfcResponse getNfcReportLossKey(@NonNull String accessToken) {
        LogUtils.i(this, "enter dk nfc reset");
        final Object waitLock = new Object();
        final DkNfcResponse[] responses = new DkNfcResponse[1];
        // ReportLossKeyListener returns (0, response) on success and (20000, null) on failure.
        // Because a timeout also ends as (20000, null), the caller cannot tell a server failure
        // from a timeout.
        RequestCenter.sendCommonRequest(
                new GetNfcReportLossKeyRequest(accessToken),
                new ReportLossKeyListener(responses, waitLock)
        );
        synchronized (waitLock) {
            try {
                if (responses[0] == null) {
                    waitLock.wait(35000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (responses[0] == null) {
            responses[0] = new DkNfcResponse(20000, null);
        }
        return responses[0];
    }

    /**
     * 从服务端取消挂失
     *
     * @return {@link DkNfcResponse}
     */
    public final DkNfcResponse cancelNfcReportLossKey(@NonNull String accessToken) {
        LogUtils.i(this, "enter dk cancel nfc reset");
        final Object waitLock = new Object();
        final DkNfcResponse[] responses = new DkNfcResponse[1];
        // Counterpart of getNfcReportLossKey, with the same token-only request and the same
        // 35-second wait and fallback.
        RequestCenter.sendCommonRequest(
                new GetCancelReportLossNfcKeyRequest(accessToken),
                new CancelReportLossListener(responses, waitLock)
        );
        synchronized (waitLock) {
            try {
                if (responses[0] == null) {
                    waitLock.wait(35000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (responses[0] == null) {
            responses[0] = new DkNfcResponse(20000, null);
        }
        return responses[0];
    }

    /**
     * 获取Nfc钥匙的SIGN
     *
     * @return {@link DkNfcResponse}
     */
    public final DkNfcResponse requestSign(String accessToken) {
        LogUtils.i(this, "enter dk request sign");
        final Object waitLock = new Object();
        final DkNfcResponse[] responses = new DkNfcResponse[1];
        // SignListener stores the SimpleResponse as is inside DkNfcResponse(0, ...); reading the
        // sign out of it is left to the caller.
        RequestCenter.sendCommonRequest(new GetSignRequest(accessToken),
                new SignListener(responses, waitLock)
        );
        synchronized (waitLock) {
            try {
                if (responses[0] == null) {
                    waitLock.wait(35000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (responses[0] == null) {
            responses[0] = new DkNfcResponse(20000, null);
        }
        return responses[0];
    }

    /**
     * 验证注册applet结果
     *
     * @return {@link DkNfcResponse}
     */
    public final DkNfcResponse verifyRegisterResult(String accessToken) {
        LogUtils.i(this, "enter dk verify register applet result");
        final Object waitLock = new Object();
        final DkNfcResponse[] responses = new DkNfcResponse[1];
        // Takes only the token; VerifyRegisterResultListener reports back through the same
        // slot-and-notify handshake.
        RequestCenter.sendCommonRequest(new VerifyRegisterResultRequest(accessToken),
                new VerifyRegisterResultListener(responses, waitLock)
        );
        synchronized (waitLock) {
            try {
                if (responses[0] == null) {
                    waitLock.wait(35000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (responses[0] == null) {
            responses[0] = new DkNfcResponse(20000, null);
        }
        return responses[0];
    }


    /**
     * 生成钥匙请求
     *
     * @return {@link DkNfcResponse}
     */
    public final DkNfcResponse requestPersonalize(String accessToken,
            String deviceId, int keyAuthType, String cardId, String signData) {
        LogUtils.i(this, "enter dk request personalize from server");
        final Object waitLock = new Object();
        final DkNfcResponse[] responses = new DkNfcResponse[1];
        // All five arguments go into one GetPersonalizeRequest. None are checked here, so null or
        // empty values reach the request object unchanged.
        RequestCenter.sendCommonRequest(
                new GetPersonalizeRequest(accessToken, deviceId, keyAuthType, cardId, signData),
                new PersonalizeListener(responses, waitLock)
        );
        synchronized (waitLock) {
            try {
                if (responses[0] == null) {
                    waitLock.wait(35000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (responses[0] == null) {
            responses[0] = new DkNfcResponse(20000, null);
        }
        return responses[0];
    }

    /**
     * 获取NFC钥匙删除口令
     *
     * @return {@link DkNfcResponse}
     */
    public final DkNfcResponse getDeleteToken(String accessToken, String cardId) {
        LogUtils.i(this, "enter dk get card token");
        final Object waitLock = new Object();
        final DkNfcResponse[] responses = new DkNfcResponse[1];
        // The result arrives through DeleteTokenListener, with the same 35-second bound and
        // fallback as the methods above.
        RequestCenter.sendCommonRequest(
                new GetDeleteTokenRequest(accessToken, cardId),
                new DeleteTokenListener(responses, waitLock)
        );
        synchronized (waitLock) {
            try {
                if (responses[0] == null) {
                    waitLock.wait(35000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (responses[0] == null) {
            responses[0] = new DkNfcResponse(20000, null);
        }
        return responses[0];
    }


    /**
     * 获取NFC钥匙签名数据
     *
     * @return {@link DkNfcResponse}
     */
    public final DkNfcResponse querySignData(Map<String, String> params, String accessToken) {
        LogUtils.i(this, "enter dk request sign data");
        // Builds the string to be signed: non-empty entries other than signData, in ascending key
        // order, each as key=value and joined with &.
        StringBuilder signOriginal = new StringBuilder();
        // Copying the keys into a list lets them be sorted without touching the caller's map. A
        // null params throws NullPointerException here.
        List<String> keyList = new ArrayList<>(params.keySet());
        //升序
        Collections.sort(keyList);
        // Keys follow natural String order, which is case-sensitive by UTF-16 code unit, so "Z"
        // sorts before "a". For example, {b=2, a=1, c="", signData=x} sorts to a, b, c, signData
        // and produces a=1&b=2.
        for (int i = 0; i < keyList.size(); i++) {
            //不拼接signData
            String key = keyList.get(i);
            if ("signData".equals(key)) {
                continue;
            }
            String value = params.get(key);
            // TextUtils.isEmpty is true for null and for "", so such entries are dropped entirely,
            // key included.
            if (!TextUtils.isEmpty(value)) {
                // The separator is added only when something has already been appended.
                signOriginal.append((signOriginal.length() == 0 ? "" : "&") + key + "=" + value);
            }
        }
        LogUtils.d(NfcRequestHelper.class.getSimpleName(), "签名原文:" + signOriginal.toString());
        final Object waitLock = new Object();
        final DkNfcResponse[] responses = new DkNfcResponse[1];
        //开始请求
        RequestCenter.sendCommonRequest(
                new QuerySignDataRequest(signOriginal.toString(), accessToken),
                new SignDataListener(responses, waitLock));
        synchronized (waitLock) {
            try {
                if (responses[0] == null) {
                    waitLock.wait(35000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (responses[0] == null) {
            responses[0] = new DkNfcResponse(20000, null);
        }
        return responses[0];
    }

    /**
     * 查询SIM卡信息, 超时返回 null
     */
    public final DkNfcResponse getSimCardInfo(String accessToken) {
        // No log call and no fallback. The result is whatever SimCardInfoListener stored, or null
        // when a timeout or an interrupt ended the wait first.
        final Object waitLock = new Object();
        final DkNfcResponse[] responses = new DkNfcResponse[1];
        //开始请求
        RequestCenter.sendCommonRequest(
                new GetSimCardInfoRequest(accessToken),
                new SimCardInfoListener(responses, waitLock));
        synchronized (waitLock) {
            try {
                if (responses[0] == null) {
                    waitLock.wait(35000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return responses[0];
    }

    /**
     * SIM卡生成钥匙请求, 超时返回 null
     */
    public final DkNfcResponse getPersonalizeForSim(String accessToken, String simId,
            int smartCardId, String operation) {
        // Same handshake as getSimCardInfo. Callers must check for null, since the (20000, null)
        // fallback used by the earlier methods is not applied here.
        final Object waitLock = new Object();
        final DkNfcResponse[] responses = new DkNfcResponse[1];
        //开始请求
        RequestCenter.sendCommonRequest(
                new GetPersonalizeForSimRequest(accessToken, simId, smartCardId, operation),
                new PersonalizeForSimListener(responses, waitLock));
        synchronized (waitLock) {
            try {
                if (responses[0] == null) {
                    waitLock.wait(35000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return responses[0];
    }

    /**
     * 查询sim nfc操作结果, 超时返回 null
     */
    public final DkNfcResponse querySimNfcOperationResult(String accessToken, String simId,
            String operationId) {
        // Each call sends one request and waits up to 35 seconds; nothing here retries.
        final Object waitLock = new Object();
        final DkNfcResponse[] responses = new DkNfcResponse[1];
        //开始请求
        RequestCenter.sendCommonRequest(
                new QuerySimNfcOperationResult(accessToken, simId, operationId),
                new SimNfcOperationResultListener(responses, waitLock));
        synchronized (waitLock) {
            try {
                if (responses[0] == null) {
                    waitLock.wait(35000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return responses[0];
    }

    /**
     * sim卡删除NFC钥匙, 超时返回 null
     */
    public final DkNfcResponse deleteSimNfcKey(String accessToken,
            String simId, String cardId) {
        // DeleteSimNfcKeyListener writes only (0, response) or (20000, null), so a non-null result
        // is one of those two. Null means neither callback had run when the wait ended.
        final Object waitLock = new Object();
        final DkNfcResponse[] responses = new DkNfcResponse[1];
        //开始请求
        RequestCenter.sendCommonRequest(
                new DeleteSimNfcKeyRequest(accessToken, simId, cardId),
                new DeleteSimNfcKeyListener(responses, waitLock));
        synchronized (waitLock) {
            try {
                if (responses[0] == null) {
                    waitLock.wait(35000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return responses[0];
    }

    /**
     * 查询user是否绑定sim卡, 超时返回 null
     */
    public final DkNfcResponse hasSimCard(String accessToken) {
        // Takes only the token; the answer comes back through HasSimCardListener in the shared
        // slot.
        final Object waitLock = new Object();
        final DkNfcResponse[] responses = new DkNfcResponse[1];
        //开始请求
        RequestCenter.sendCommonRequest(
                new QueryHasSimCardRequest(accessToken),
                new HasSimCardListener(responses, waitLock));
        synchronized (waitLock) {
            try {
                if (responses[0] == null) {
                    waitLock.wait(35000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return responses[0];
    }

    /**
     * NFC钥匙操作, 超时返回 null
     */
    public final DkNfcResponse nfcOperation(String accessToken, int reportLossType,
            String deviceId, int cardId, String signData) {
        // All five values are forwarded unchanged to NFCOperationRequest. As with the five methods
        // above it, a missing result comes back as null.
        final Object waitLock = new Object();
        final DkNfcResponse[] responses = new DkNfcResponse[1];
        //开始请求
        RequestCenter.sendCommonRequest(
                new NFCOperationRequest(accessToken, reportLossType, deviceId, cardId, signData),
                new NfcOperationListener(responses, waitLock));
        synchronized (waitLock) {
            try {
                if (responses[0] == null) {
                    waitLock.wait(35000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return responses[0];
    }
}
