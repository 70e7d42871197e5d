/*
 * Turns a set of key-service HTTP requests into blocking calls. Each public method builds one
 * request object and passes it to RequestCenter with a listener, then holds the calling thread on
 * a private lock until the listener stores a DkNfcResponse or 35 seconds pass. A success gives
 * code 0 with the raw SimpleResponse, and a failure gives code 20000 with no body. Each call owns
 * its own lock and result slot, so calls share no state and can run in any order. requestSignData
 * first flattens a map into a sorted signing string, and the methods from queryCanAddSimNFC onward
 * return null instead of a code-20000 result when nothing arrives in time.
 */
package com.quariria.key.nfc.interanl.dk;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.RequestCenter;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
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
 * Process-wide singleton with no instance fields, so the one shared instance can serve callers on
 * several threads at once. Every public method blocks its caller for up to 35 seconds.
 */
public class DkRepository {
    /**
     * Lazy holder: the JVM initializes this nested class, and so builds the single DkRepository,
     * only on the first getInstance call. Class initialization makes that build happen once, with
     * no explicit locking.
     */
    private static class Holder {
        private static final DkRepository holder = new DkRepository();
    }

    /**
     * Returns the same instance on every call. Holder is initialized the first time this runs.
     */
    public static DkRepository getInstance() {
        return Holder.holder;
    }

    /**
     * Sends the key-info request for vin and deviceId and blocks until the listener answers or 35
     * seconds pass. It always returns a non-null response: code 0 wrapping the server reply, or
     * code 20000 with a null body after a failure, a timeout or an interrupt. Every method below
     * follows the same sequence.
     */
    public DkNfcResponse getNfcKeyInfo(String vin, String deviceId) {
        LogUtils.i(this, "enter dk get nfc key info, the deviceId is " + deviceId);
        // A new lock for each call, so concurrent calls never wake each other. Sharing one lock
        // across calls would let one reply's notifyAll end an unrelated wait.
        final Object mutex = new Object();
        // A one-element array because the anonymous listener can only capture effectively final
        // locals. The array reference stays final while the listener writes its slot.
        final DkNfcResponse[] dkResponse = new DkNfcResponse[1];
        GetNfcKeyInfoRequest getNfcKeyInfoRequest = new GetNfcKeyInfoRequest(vin, deviceId);
        // The listener fills the slot and then wakes the waiter. If it runs before the wait below
        // begins, the null check there skips the wait entirely, so the early reply is not lost.
        RequestCenter.sendCommonRequest(getNfcKeyInfoRequest, new DisposeDataListener<SimpleResponse>() {
            @Override
            public void onSuccess(SimpleResponse responseObj) {
                LogUtils.i(this, "get nfc key info success");
                // Code 0 marks success. The SimpleResponse is stored as delivered, so callers
                // parse the server payload themselves.
                dkResponse[0] = new DkNfcResponse(0, responseObj);
                synchronized (mutex) {
                    mutex.notifyAll();
                }
            }

            @Override
            public void onFailure(OkHttpException quaririaException) {
                // Code 20000 with a null body marks failure. The OkHttpException is not kept or
                // logged, so its cause does not reach the caller.
                dkResponse[0] = new DkNfcResponse(20000, null);
                synchronized (mutex) {
                    mutex.notifyAll();
                }
            }
        });
        // The check and the wait happen under the same lock the listener uses for notifyAll.
        // Without the null check, a reply that arrived first would leave this thread waiting the
        // full 35 seconds.
        synchronized (mutex) {
            try {
                if (dkResponse[0] == null)
                    mutex.wait(35000);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early. The thread's interrupt flag is not restored,
                // and control falls through to the timeout fallback.
                e.printStackTrace();
            }
        }
        // Still null means no reply came within 35 seconds, or the wait was interrupted. The
        // caller gets the same code-20000 result as a network failure and cannot tell the two
        // apart.
        if (dkResponse[0] == null) {
            dkResponse[0] = new DkNfcResponse(20000, null);
        }

        return dkResponse[0];
    }

    /**
     * Fetches pass data for vin and deviceId with the same blocking sequence as getNfcKeyInfo. It
     * returns code 0 with the reply, otherwise code 20000 and never null.
     */
    public DkNfcResponse requestPass(String vin, String deviceId) {
        LogUtils.i(this, "enter dk get pass data, the deviceId is " + deviceId);
        final Object mutex = new Object();
        final DkNfcResponse[] dkResponse = new DkNfcResponse[1];
        GetPassDataRequest passDataRequest = new GetPassDataRequest(vin, deviceId);
        RequestCenter.sendCommonRequest(passDataRequest, new DisposeDataListener<SimpleResponse>() {
            @Override
            public void onSuccess(SimpleResponse responseObj) {
                dkResponse[0] = new DkNfcResponse(0, responseObj);
                synchronized (mutex) {
                    mutex.notifyAll();
                }
            }

            @Override
            public void onFailure(OkHttpException quaririaException) {
                dkResponse[0] = new DkNfcResponse(20000, null);
                synchronized (mutex) {
                    mutex.notifyAll();
                }
            }
        });
        synchronized (mutex) {
            try {
                if (dkResponse[0] == null)
                    mutex.wait(35000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (dkResponse[0] == null) {
            dkResponse[0] = new DkNfcResponse(20000, null);
        }

        return dkResponse[0];
    }

    /**
     * Requests a business ID for vin and cplc. It blocks for up to 35 seconds and falls back to
     * code 20000 on failure or timeout.
     */
    public DkNfcResponse requestBusinessID(String vin, String cplc) {
        LogUtils.i(this, "enter dk get business id");
        final Object mutex = new Object();
        final DkNfcResponse[] dkResponse = new DkNfcResponse[1];
        GetBusinessIDRequest businessIDRequest = new GetBusinessIDRequest(vin, cplc);
        RequestCenter.sendCommonRequest(businessIDRequest, new DisposeDataListener<SimpleResponse>() {
            @Override
            public void onSuccess(SimpleResponse responseObj) {
                dkResponse[0] = new DkNfcResponse(0, responseObj);
                synchronized (mutex) {
                    mutex.notifyAll();
                }
            }

            @Override
            public void onFailure(OkHttpException quaririaException) {
                dkResponse[0] = new DkNfcResponse(20000, null);
                synchronized (mutex) {
                    mutex.notifyAll();
                }
            }
        });
        synchronized (mutex) {
            try {
                if (dkResponse[0] == null)
                    mutex.wait(35000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (dkResponse[0] == null) {
            dkResponse[0] = new DkNfcResponse(20000, null);
        }

        return dkResponse[0];
    }

    /**
     * Fetches one page of the card-key list. pageNo, pageSize and flag go to the request unchanged
     * and are not range-checked here, so a zero or negative page is left to the server to accept
     * or reject.
     */
    public DkNfcResponse requestCardKeyList(@NonNull String vin, int pageNo, int pageSize, boolean flag) {
        LogUtils.i(this, "enter dk get card list");
        final Object mutex = new Object();
        final DkNfcResponse[] dkResponse = new DkNfcResponse[1];
        GetCardKeyListRequest getCardKeyListRequest = new GetCardKeyListRequest(vin, pageNo, pageSize, flag);
        RequestCenter.sendCommonRequest(getCardKeyListRequest, new DisposeDataListener<SimpleResponse>() {
            @Override
            public void onSuccess(SimpleResponse responseObj) {
                dkResponse[0] = new DkNfcResponse(0, responseObj);
                synchronized (mutex) {
                    mutex.notifyAll();
                }
            }

            @Override
            public void onFailure(OkHttpException quaririaException) {
                dkResponse[0] = new DkNfcResponse(20000, null);
                synchronized (mutex) {
                    mutex.notifyAll();
                }
            }
        });
        synchronized (mutex) {
            try {
                if (dkResponse[0] == null)
                    mutex.wait(35000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (dkResponse[0] == null) {
            dkResponse[0] = new DkNfcResponse(20000, null);
        }

        return dkResponse[0];
    }

    /**
     * Sends a GetNfcReportLossKeyRequest for cardNo. The method name says reset, but the request
     * object is the report-loss one. It returns code 0 or code 20000 and never null.
     */
    public DkNfcResponse requestNfcReset(@NonNull String cardNo) {
        LogUtils.i(this, "enter dk nfc reset");
        final Object mutex = new Object();
        final DkNfcResponse[] dkResponse = new DkNfcResponse[1];
        GetNfcReportLossKeyRequest reportLossKeyRequest = new GetNfcReportLossKeyRequest(cardNo);
        RequestCenter.sendCommonRequest(reportLossKeyRequest, new DisposeDataListener<SimpleResponse>() {
            @Override
            public void onSuccess(SimpleResponse responseObj) {
                dkResponse[0] = new DkNfcResponse(0, responseObj);
                synchronized (mutex) {
                    mutex.notifyAll();
                }
            }

            @Override
            public void onFailure(OkHttpException quaririaException) {
                dkResponse[0] = new DkNfcResponse(20000, null);
                synchronized (mutex) {
                    mutex.notifyAll();
                }
            }
        });
        synchronized (mutex) {
            try {
                if (dkResponse[0] == null)
                    mutex.wait(35000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (dkResponse[0] == null) {
            dkResponse[0] = new DkNfcResponse(20000, null);
        }

        return dkResponse[0];
    }

    /**
     * Sends the request that cancels a report-loss for cardNo. The blocking sequence and the code
     * 0 or code 20000 results are the same as above.
     */
    public DkNfcResponse requestCancelNfcReset(@NonNull String cardNo) {
        LogUtils.i(this, "enter dk cancel nfc reset");
        final Object mutex = new Object();
        final DkNfcResponse[] dkResponse = new DkNfcResponse[1];
        GetCancelReportLossNfcKeyRequest cancelReportLossNfcKeyRequest = new GetCancelReportLossNfcKeyRequest(cardNo);
        RequestCenter.sendCommonRequest(cancelReportLossNfcKeyRequest, new DisposeDataListener<SimpleResponse>() {
            @Override
            public void onSuccess(SimpleResponse responseObj) {
                dkResponse[0] = new DkNfcResponse(0, responseObj);
                synchronized (mutex) {
                    mutex.notifyAll();
                }
            }

            @Override
            public void onFailure(OkHttpException quaririaException) {
                dkResponse[0] = new DkNfcResponse(20000, null);
                synchronized (mutex) {
                    mutex.notifyAll();
                }
            }
        });
        synchronized (mutex) {
            try {
                if (dkResponse[0] == null)
                    mutex.wait(35000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (dkResponse[0] == null) {
            dkResponse[0] = new DkNfcResponse(20000, null);
        }

        return dkResponse[0];
    }

    /**
     * Requests a signature for passId. It waits up to 35 seconds and returns code 20000 with a
     * null body on failure or timeout.
     */
    public DkNfcResponse requestSign(String passId) {
        LogUtils.i(this, "enter dk request sign");
        final Object mutex = new Object();
        final DkNfcResponse[] dkResponse = new DkNfcResponse[1];
        GetSignRequest signRequest = new GetSignRequest(passId);
        RequestCenter.sendCommonRequest(signRequest, new DisposeDataListener<SimpleResponse>() {
            @Override
            public void onSuccess(SimpleResponse responseObj) {
                dkResponse[0] = new DkNfcResponse(0, responseObj);
                synchronized (mutex) {
                    mutex.notifyAll();
                }
            }

            @Override
            public void onFailure(OkHttpException quaririaException) {
                dkResponse[0] = new DkNfcResponse(20000, null);
                synchronized (mutex) {
                    mutex.notifyAll();
                }
            }
        });
        synchronized (mutex) {
            try {
                if (dkResponse[0] == null)
                    mutex.wait(35000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (dkResponse[0] == null) {
            dkResponse[0] = new DkNfcResponse(20000, null);
        }

        return dkResponse[0];
    }

    /**
     * Sends data to the server to verify an applet registration result. The reply is wrapped
     * unchanged, and a timeout falls back to code 20000.
     */
    public DkNfcResponse verifyRegisterAppletResult(String data) {
        LogUtils.i(this, "enter dk verify register applet result");
        final Object mutex = new Object();
        final DkNfcResponse[] dkResponse = new DkNfcResponse[1];
        VerifyRegisterResultRequest verifyRegisterResultRequest = new VerifyRegisterResultRequest(data);
        RequestCenter.sendCommonRequest(verifyRegisterResultRequest, new DisposeDataListener<SimpleResponse>() {
            @Override
            public void onSuccess(SimpleResponse responseObj) {
                dkResponse[0] = new DkNfcResponse(0, responseObj);
                synchronized (mutex) {
                    mutex.notifyAll();
                }
            }

            @Override
            public void onFailure(OkHttpException quaririaException) {
                dkResponse[0] = new DkNfcResponse(20000, null);
                synchronized (mutex) {
                    mutex.notifyAll();
                }
            }
        });
        synchronized (mutex) {
            try {
                if (dkResponse[0] == null)
                    mutex.wait(35000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (dkResponse[0] == null) {
            dkResponse[0] = new DkNfcResponse(20000, null);
        }

        return dkResponse[0];
    }

    /**
     * Asks the server for personalization data for one key. All five arguments go to
     * GetPersonalizeRequest unchanged, including keyOperationType and the wrapperJson string, and
     * the result is code 0 or code 20000.
     */
    public DkNfcResponse requestPersonalizeFromServer(String vin, String keyId, int keyOperationType,
                     String wrapperJson,String deviceId) {
        LogUtils.i(this, "enter dk request personalize from server");
        final Object mutex = new Object();
        final DkNfcResponse[] dkResponse = new DkNfcResponse[1];
        GetPersonalizeRequest getPersonalizeRequest = new GetPersonalizeRequest(vin, keyId,
                keyOperationType, wrapperJson,deviceId);
        RequestCenter.sendCommonRequest(getPersonalizeRequest, new DisposeDataListener<SimpleResponse>() {
            @Override
            public void onSuccess(SimpleResponse responseObj) {
                dkResponse[0] = new DkNfcResponse(0, responseObj);
                synchronized (mutex) {
                    mutex.notifyAll();
                }
            }

            @Override
            public void onFailure(OkHttpException quaririaException) {
                dkResponse[0] = new DkNfcResponse(20000, null);
                synchronized (mutex) {
                    mutex.notifyAll();
                }
            }
        });
        synchronized (mutex) {
            try {
                if (dkResponse[0] == null)
                    mutex.wait(35000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (dkResponse[0] == null) {
            dkResponse[0] = new DkNfcResponse(20000, null);
        }

        return dkResponse[0];
    }

    /**
     * Requests a delete token for vin and deviceId. It blocks like the methods above and never
     * returns null.
     */
    public DkNfcResponse getDeleteCardToken(String vin, String deviceId) {
        LogUtils.i(this, "enter dk get card token");
        final Object mutex = new Object();
        final DkNfcResponse[] dkResponse = new DkNfcResponse[1];
        GetDeleteTokenRequest getDeleteTokenRequest = new GetDeleteTokenRequest(vin, deviceId);
        RequestCenter.sendCommonRequest(getDeleteTokenRequest, new DisposeDataListener<SimpleResponse>() {
            @Override
            public void onSuccess(SimpleResponse responseObj) {
                dkResponse[0] = new DkNfcResponse(0, responseObj);
                synchronized (mutex) {
                    mutex.notifyAll();
                }
            }

            @Override
            public void onFailure(OkHttpException quaririaException) {
                dkResponse[0] = new DkNfcResponse(20000, null);
                synchronized (mutex) {
                    mutex.notifyAll();
                }
            }
        });
        synchronized (mutex) {
            try {
                if (dkResponse[0] == null)
                    mutex.wait(35000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (dkResponse[0] == null) {
            dkResponse[0] = new DkNfcResponse(20000, null);
        }

        return dkResponse[0];
    }

    /**
     * Flattens signBusinessData into a sorted source string and then sends it with brandType for
     * signing. The map is read only, never changed, and a null map throws before any request is
     * sent.
     */
    public DkNfcResponse requestSignData(Map<String, String> signBusinessData, String brandType) {
        LogUtils.i(this, "enter dk request sign data");
        // For example, {b=2, a=1, c=, signData=x} becomes a=1&b=2 before it is sent.
        String source = genDataRankStrForSign(signBusinessData);
        final Object mutex = new Object();
        final DkNfcResponse[] dkResponse = new DkNfcResponse[1];
        QuerySignDataRequest querySignDataRequest = new QuerySignDataRequest(source, brandType);
        RequestCenter.sendCommonRequest(querySignDataRequest, new DisposeDataListener<SimpleResponse>() {
            @Override
            public void onSuccess(SimpleResponse responseObj) {
                dkResponse[0] = new DkNfcResponse(0, responseObj);
                synchronized (mutex) {
                    mutex.notifyAll();
                }
            }

            @Override
            public void onFailure(OkHttpException quaririaException) {
                dkResponse[0] = new DkNfcResponse(20000, null);
                synchronized (mutex) {
                    mutex.notifyAll();
                }
            }
        });
        synchronized (mutex) {
            try {
                if (dkResponse[0] == null)
                    mutex.wait(35000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (dkResponse[0] == null) {
            dkResponse[0] = new DkNfcResponse(20000, null);
        }

        return dkResponse[0];
    }

    // Builds the sorted key=value&... source text for signing, skipping signData and empty values
    private String genDataRankStrForSign(Map<String, String> signBusinessData) {
        // Builds the string by appending each pair in sorted order. An empty map, or one whose
        // entries are all skipped, yields the empty string, and that is still sent to the server.
        StringBuilder sb = new StringBuilder();
        // The keys are copied into a new list so they can be sorted without touching the map. A
        // null map throws a NullPointerException here.
        List<String> paramKeys = new ArrayList<>(signBusinessData.keySet());
        // Keys are sorted in natural String order, which is case-sensitive and compares character
        // codes, so "Zone" comes before "amount". Map keys are unique, so no pair appears twice.
        Collections.sort(paramKeys);

        String key, value;
        for (int i=0; i<paramKeys.size(); i++) {
            key = paramKeys.get(i);
            // The signData entry never enters the source string, whatever its value.
            if ("signData".equals(key)) {
                continue;
            }

            value = signBusinessData.get(key);
            // TextUtils.isEmpty is true for both null and "", so those entries are dropped. A
            // value of " " is kept, because whitespace is not treated as empty.
            if (TextUtils.isEmpty(value)) {
                continue;
            }

            // The "&" is added only when something is already in the buffer, so there is no
            // leading or trailing separator even when skipped keys sit at the start. For example,
            // with sorted keys a=1, b= and c=3, the result is a=1&c=3.
            sb.append(sb.length() == 0 ? "" : "&").append(key).append("=").append(value);
        }

        // Writes the full source string to the debug log before returning it.
        LogUtils.d(DkRepository.class.getSimpleName(), "签名原文:" + sb.toString());
        return sb.toString();
    }

    /**
     * Asks whether a SIM NFC key can be added for mobileNo. Unlike the methods above, it sets no
     * fallback, so after a timeout or interrupt it returns null. Callers must null-check the
     * result before reading its code.
     */
    public DkNfcResponse queryCanAddSimNFC(String mobileNo) {
        final Object mutex = new Object();
        final DkNfcResponse[] dkResponse = new DkNfcResponse[1];
        GetSimCardInfoRequest simCardInfoRequest = new GetSimCardInfoRequest(mobileNo);
        RequestCenter.sendCommonRequest(simCardInfoRequest, new DisposeDataListener<SimpleResponse>() {
            @Override
            public void onSuccess(SimpleResponse responseObj) {
                dkResponse[0] = new DkNfcResponse(0, responseObj);
                synchronized (mutex) {
                    mutex.notifyAll();
                }
            }

            @Override
            public void onFailure(OkHttpException quaririaException) {
                dkResponse[0] = new DkNfcResponse(20000, null);
                synchronized (mutex) {
                    mutex.notifyAll();
                }
            }
        });
        synchronized (mutex) {
            try {
                if (dkResponse[0] == null)
                    mutex.wait(35000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Null when no listener callback arrived within 35 seconds.
        return dkResponse[0];
    }

    /**
     * Requests SIM-based NFC key personalization for the vehicle, phone number and device. It
     * blocks up to 35 seconds and may return null on timeout.
     */
    public DkNfcResponse enableSimNFCKey(String vin, String mobileNo, int keyOperationType, String deviceId) {
        final Object mutex = new Object();
        final DkNfcResponse[] dkResponse = new DkNfcResponse[1];
        GetPersonalizeForSimRequest simNfcKeyRequest = new GetPersonalizeForSimRequest(vin, mobileNo, keyOperationType, deviceId);
        RequestCenter.sendCommonRequest(simNfcKeyRequest, new DisposeDataListener<SimpleResponse>() {
            @Override
            public void onSuccess(SimpleResponse responseObj) {
                dkResponse[0] = new DkNfcResponse(0, responseObj);
                synchronized (mutex) {
                    mutex.notifyAll();
                }
            }

            @Override
            public void onFailure(OkHttpException quaririaException) {
                dkResponse[0] = new DkNfcResponse(20000, null);
                synchronized (mutex) {
                    mutex.notifyAll();
                }
            }
        });
        synchronized (mutex) {
            try {
                if (dkResponse[0] == null)
                    mutex.wait(35000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return dkResponse[0];
    }

    /**
     * Queries the outcome of a SIM NFC key operation. Here type is a String, whereas
     * enableSimNFCKey takes an int operation type. A timeout returns null rather than code 20000.
     */
    public DkNfcResponse querySimNFCKeyOperationResult(String vin, String type, String deviceId) {
        final Object mutex = new Object();
        final DkNfcResponse[] dkResponse = new DkNfcResponse[1];
        QuerySimNfcOperationResult operationResult = new QuerySimNfcOperationResult(vin, type, deviceId);
        RequestCenter.sendCommonRequest(operationResult, new DisposeDataListener<SimpleResponse>() {
            @Override
            public void onSuccess(SimpleResponse responseObj) {
                dkResponse[0] = new DkNfcResponse(0, responseObj);
                synchronized (mutex) {
                    mutex.notifyAll();
                }
            }

            @Override
            public void onFailure(OkHttpException quaririaException) {
                dkResponse[0] = new DkNfcResponse(20000, null);
                synchronized (mutex) {
                    mutex.notifyAll();
                }
            }
        });
        synchronized (mutex) {
            try {
                if (dkResponse[0] == null)
                    mutex.wait(35000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return dkResponse[0];
    }

    /**
     * Requests deletion of the SIM NFC key for vin, mobileNo and deviceId. Failure gives code
     * 20000, and a timeout gives null.
     */
    public DkNfcResponse deleteSimNFCKey(String vin, String mobileNo, String deviceId) {
        final Object mutex = new Object();
        final DkNfcResponse[] dkResponse = new DkNfcResponse[1];
        DeleteSimNfcKeyRequest simNfcKeyRequest = new DeleteSimNfcKeyRequest(vin, mobileNo, deviceId);
        RequestCenter.sendCommonRequest(simNfcKeyRequest, new DisposeDataListener<SimpleResponse>() {
            @Override
            public void onSuccess(SimpleResponse responseObj) {
                dkResponse[0] = new DkNfcResponse(0, responseObj);
                synchronized (mutex) {
                    mutex.notifyAll();
                }
            }

            @Override
            public void onFailure(OkHttpException quaririaException) {
                dkResponse[0] = new DkNfcResponse(20000, null);
                synchronized (mutex) {
                    mutex.notifyAll();
                }
            }
        });
        synchronized (mutex) {
            try {
                if (dkResponse[0] == null)
                    mutex.wait(35000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return dkResponse[0];
    }

    /**
     * Asks whether mobileNo has a SIM card, as recorded on the server side. The result is code 0,
     * code 20000, or null if nothing arrives within 35 seconds.
     */
    public DkNfcResponse queryHasSimCard(String mobileNo) {
        final Object mutex = new Object();
        final DkNfcResponse[] dkResponse = new DkNfcResponse[1];
        QueryHasSimCardRequest hasSimCardRequest = new QueryHasSimCardRequest(mobileNo);
        RequestCenter.sendCommonRequest(hasSimCardRequest, new DisposeDataListener<SimpleResponse>() {
            @Override
            public void onSuccess(SimpleResponse responseObj) {
                dkResponse[0] = new DkNfcResponse(0, responseObj);
                synchronized (mutex) {
                    mutex.notifyAll();
                }
            }

            @Override
            public void onFailure(OkHttpException quaririaException) {
                dkResponse[0] = new DkNfcResponse(20000, null);
                synchronized (mutex) {
                    mutex.notifyAll();
                }
            }
        });
        synchronized (mutex) {
            try {
                if (dkResponse[0] == null)
                    mutex.wait(35000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return dkResponse[0];
    }

    /**
     * Sends the status of an NFC operation for a vehicle and device, with the brand attached. The
     * five arguments go to NFCOperationRequest unchanged. Like the other SIM-era methods, it
     * returns null on timeout.
     */
    public DkNfcResponse NFCOperationResult(String vin, int operationType,String deviceId,int status,String brand){
        final Object mutex = new Object();
        final DkNfcResponse[] dkResponse = new DkNfcResponse[1];
        NFCOperationRequest operationRequest=new NFCOperationRequest(vin,operationType,deviceId,status,brand);
        RequestCenter.sendCommonRequest(operationRequest, new DisposeDataListener<SimpleResponse>() {
            @Override
            public void onSuccess(SimpleResponse responseObj) {
                dkResponse[0] = new DkNfcResponse(0, responseObj);
                synchronized (mutex) {
                    mutex.notifyAll();
                }
            }

            @Override
            public void onFailure(OkHttpException quaririaException) {
                dkResponse[0] = new DkNfcResponse(20000, null);
                synchronized (mutex) {
                    mutex.notifyAll();
                }
            }
        });
        synchronized (mutex) {
            try {
                if (dkResponse[0] == null)
                    mutex.wait(35000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return dkResponse[0];
    }

}
