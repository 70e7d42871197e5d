/*
 * Sends every server call of the SDK through one shared path. Each public method turns its request
 * object into a JSON string, using toString or Gson for getVirtualCode, and passes it to the
 * private getRequest together with the response class the reply is parsed into. getRequest
 * resolves the target URL, extracts and logs the operation, and builds headers through
 * RequestHelper. It then takes one of two routes: a registered network proxy, or a direct OkHttp
 * POST through QuaririaOkHttpClient. Host and identity come from AccountCache, and the proxy is
 * the static one held by RequestHelper, so both are shared by all calls.
 */
package com.quariria.key.components.implementation.http;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quariria.ares.AnalyticsValue;
import com.quariria.key.cache.AccountCache;
import com.quariria.key.components.dependence.analytics.event.AnalyticsReporter;
import com.quariria.key.components.dependence.okhttp.QuaririaOkHttpClient;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataHandle;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.callback.CommonJsonCallback;
import com.quariria.key.components.implementation.http.callback.ProxyRequest;
import com.quariria.key.components.implementation.http.request.ActAuthRequest;
import com.quariria.key.components.implementation.http.request.ActRequest;
import com.quariria.key.components.implementation.http.request.ActVerifyRequest;
import com.quariria.key.components.implementation.http.request.ApplyIssueKeyCertRequest;
import com.quariria.key.components.implementation.http.request.ApplyIssueSERootCertRequest;
import com.quariria.key.components.implementation.http.request.ApprovedKeyListRequest;
import com.quariria.key.components.implementation.http.request.BaseRequest;
import com.quariria.key.components.implementation.http.request.BleMatchRequest;
import com.quariria.key.components.implementation.http.request.DownloadKeyCertRequest;
import com.quariria.key.components.implementation.http.request.DownloadKpreRequest;
import com.quariria.key.components.implementation.http.request.DownloadRootOEMCertRequest;
import com.quariria.key.components.implementation.http.request.DownloadSharedKeyKpreRequest;
import com.quariria.key.components.implementation.http.request.FreezeOrThawSharedKeyRequest;
import com.quariria.key.components.implementation.http.request.GetStrategyRequest;
import com.quariria.key.components.implementation.http.request.GetVehicleInfoRequest;
import com.quariria.key.components.implementation.http.request.GetVehicleModelRequest;
import com.quariria.key.components.implementation.http.request.KeyCancelRequest;
import com.quariria.key.components.implementation.http.request.KeyLoadRequest;
import com.quariria.key.components.implementation.http.request.KeyQueryRequest;
import com.quariria.key.components.implementation.http.request.KeyReLoadRequest;
import com.quariria.key.components.implementation.http.request.KeyRevokeRequest;
import com.quariria.key.components.implementation.http.request.KeyShareRequest;
import com.quariria.key.components.implementation.http.request.KeyStateRequest;
import com.quariria.key.components.implementation.http.request.OwnedKeyQueryRequest;
import com.quariria.key.components.implementation.http.request.PersonalProfileGetRequest;
import com.quariria.key.components.implementation.http.request.PersonalProfileGetRequestCompat;
import com.quariria.key.components.implementation.http.request.PersonalProfileSetRequest;
import com.quariria.key.components.implementation.http.request.PersonalProfileSetRequestCompat;
import com.quariria.key.components.implementation.http.request.QueryCertRequest;
import com.quariria.key.components.implementation.http.request.RTCRequest;
import com.quariria.key.components.implementation.http.request.RepAccountRequest;
import com.quariria.key.components.implementation.http.request.RepDevRequest;
import com.quariria.key.components.implementation.http.request.ServerVersionRequest;
import com.quariria.key.components.implementation.http.request.ShareKeyQueryRequest;
import com.quariria.key.components.implementation.http.request.SharedKeyQueryRequest;
import com.quariria.key.components.implementation.http.request.StateCheckRequest;
import com.quariria.key.components.implementation.http.request.TokenRequest;
import com.quariria.key.components.implementation.http.request.UploadVehicleInfoRequest;
import com.quariria.key.components.implementation.http.request.VirtualCodeRequest;
import com.quariria.key.components.implementation.http.response.ActAuthResponse;
import com.quariria.key.components.implementation.http.response.ActVerifyResponse;
import com.quariria.key.components.implementation.http.response.KeyCancelResponse;
import com.quariria.key.components.implementation.http.response.KeyQuerryResponse;
import com.quariria.key.components.implementation.http.response.KeySharedQuerryResponse;
import com.quariria.key.components.implementation.http.response.ShareKeyQuryResponse;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.components.implementation.http.response.TokenResponse;
import com.quariria.key.components.implementation.http.response.VirtualCodeResponse;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.tools.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Holds no fields: every method is static and keeps no state between calls, so concurrent requests
 * share only AccountCache and RequestHelper's proxy.
 */
public class RequestCenter {

    /**
     * Passes an empty host and an empty accessId, so the request goes to the cached account host
     * and carries neither an accessSessionId header nor an IOV_ACCESS_SESSIONID cookie part; the
     * certificate, Kpre and common-request methods below use this form.
     */
    private static <T> void getRequest(String requestBody, DisposeDataListener listener, Class<T> responseClass) {
        getRequest("", requestBody, "", listener, responseClass);
    }

    /**
     * A null or empty hostUrl falls back to the account's host followed by the SDK server path.
     * accessId goes into the accessSessionId header and, when it is not empty, into the cookie;
     * clazz is the type the response is parsed into.
     */
    private static <T> void getRequest(String hostUrl, String requestBody, String accessId, DisposeDataListener listener, Class<T> clazz) {

        // Only getVirtualCode passes a host of its own. Every other call posts to the cached
        // account's host followed by the SDK server path.
        if (StringUtils.isEmpty(hostUrl)) {
            // The host is read from the cache on every call, so a host change in AccountCache
            // applies from the next request on.
            String businessServer = AccountCache.getInstance().getHostUrl();

            // Plain concatenation with no separator added, so exactly one of the host and the
            // server path must supply the slash between them.
            hostUrl = businessServer + SDKConfigManager.getSdkServerPath();
        }

        // Besides returning the operation name used only in the log line below, getOperation logs
        // the body's parameters field as a side effect, so every request that has that field gets
        // it logged.
        String operation = getOperation(requestBody);
        LogUtils.d(RequestCenter.class, "hostUrl = [" + hostUrl + "] operation = " + operation);

        // Built once and reused for the proxy call, the OkHttp headers and the root id sent with
        // the analytics event, so all three see the same values.
        HashMap<String, String> headers = RequestHelper.generateHeaders(accessId);

        // The proxy takes priority: once one is registered, no request goes through OkHttp, and
        // the analytics reporting below is skipped because it follows the return.
        if (RequestHelper.canProxy()) {    // Proxy Request
            // ProxyRequest pairs the listener with the response class and supplies the callback
            // the proxy reports its result to.
            ProxyRequest<T> proxyRequest = new ProxyRequest<>(listener, clazz);

            RequestHelper.getProxy().onProxyRequest(hostUrl,
                    "POST",
                    headers,
                    requestBody,
                    proxyRequest.getCallback());
            // Without this return the same request would also be sent directly through OkHttp.
            return;
        }

        // The body string is sent unchanged; generateHeaders also puts a Content-type entry, which
        // applyHeaders adds as a header of its own.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), requestBody);

        //构造Request
        Request.Builder builder = new Request.Builder();
        // Every call is a POST despite the method's name; the server tells requests apart by the
        // body's operation field, not by method or path.
        builder.url(hostUrl)
                .post(body);


        // The root id recorded here is the same value generateHeaders placed in the headers, taken
        // from the shared map rather than computed again.
        AnalyticsReporter.getInstance().reportEvent("001014017",
                new AnalyticsValue()
                        .put(RootIdGetter.ROOT_ID, headers.get(RootIdGetter.ROOT_ID))
        );
        // applyHeaders copies only the non-empty header values onto the builder; DisposeDataHandle
        // carries the listener and response class that CommonJsonCallback uses for the reply.
        QuaririaOkHttpClient.sendRequest(RequestHelper.applyHeaders(builder, headers).build(),
                new CommonJsonCallback<T>(new DisposeDataHandle<T>(listener, clazz)));

        AnalyticsReporter.getInstance().reportEvent("001014017",
                new AnalyticsValue().put("root_id", headers.get(RootIdGetter.ROOT_ID)));
    }

    /**
     * 获取token
     */
    public static void requestTokenData(TokenRequest request, DisposeDataListener listener) {
        // The reply is parsed as TokenResponse; most methods below use SimpleResponse and only
        // some declare a specific response type.
        getRequest("", request.toString(), "", listener, TokenResponse.class);
    }

    public static void requestRepDev(RepDevRequest request, DisposeDataListener listener) {
        getRequest("", request.toString(), "", listener, SimpleResponse.class);
    }

    /**
     * 用户激活
     */
    public static void requestActivate(ActRequest request, DisposeDataListener listener) {
        getRequest("", request.toString(), "", listener, SimpleResponse.class);
    }

    public static void requestActAuth(ActAuthRequest request, DisposeDataListener listener) {
        getRequest("", request.toString(), "", listener, ActAuthResponse.class);
    }

    public static void requestActVerify(ActVerifyRequest request, DisposeDataListener listener) {
        getRequest("", request.toString(), "", listener, ActVerifyResponse.class);
    }

    public static void requestActState(StateCheckRequest request, DisposeDataListener listener) {
        getRequest("", request.toString(), "", listener, SimpleResponse.class);
    }

    /**
     * 获取车辆信息
     */
    public static void getVehicleInfoByVin(GetVehicleInfoRequest request, DisposeDataListener listener) {
        getRequest("", request.toString(), "", listener, SimpleResponse.class);

    }

    public static void requestKeyStatus(KeyStateRequest request, DisposeDataListener listener) {
        getRequest("", request.toString(), "", listener, SimpleResponse.class);


    }

    /**
     * 远程分享
     */
    public static void requestKeyShare(KeyShareRequest request, String accessId, DisposeDataListener listener) {
        // The only public method that forwards a caller-supplied accessId, which becomes the
        // accessSessionId header and, when not empty, the IOV_ACCESS_SESSIONID part of the Cookie
        // header.
        getRequest("", request.toString(), accessId, listener, SimpleResponse.class);
    }

    /**
     * 远程撤销
     */
    public static void requestKeyRevoke(KeyRevokeRequest request, DisposeDataListener listener) {
        getRequest("", request.toString(), "", listener, SimpleResponse.class);
    }

    /**
     * @method:查询某个车辆已经分享出去的所有数字钥匙
     */
    public static void requestShareKeyList(ShareKeyQueryRequest request, DisposeDataListener listener) {
        getRequest("", request.toString(), "", listener, ShareKeyQuryResponse.class);
    }

    /**
     * @method:用于查询某个用户自持的所有钥匙信息
     */
    public static void requestKeyList(KeyQueryRequest request, DisposeDataListener listener) {
        getRequest("", request.toString(), "", listener, KeyQuerryResponse.class);
    }

    /**
     * @method:用于查询某个用户分享的所有钥匙信息
     */
    public static void requestSharedKeyList(SharedKeyQueryRequest request, DisposeDataListener listener) {
        getRequest("", request.toString(), "", listener, KeySharedQuerryResponse.class);
    }

    /**
     * @method: query vehicle-connected digital key under the specified person
     */
    public static void requestOwnedSecureKeys(OwnedKeyQueryRequest request, DisposeDataListener listener) {
        // Parsed into KeySharedQuerryResponse, the same type requestSharedKeyList uses, so callers
        // of both receive the same response shape.
        getRequest("", request.toString(), "", listener, KeySharedQuerryResponse.class);
    }

    /**
     * @method:用于系统发放钥匙给用户，用户获取钥匙
     */
    public static void requestKeyLoad(KeyLoadRequest request, DisposeDataListener listener) {
        getRequest("", request.toString(), "", listener, SimpleResponse.class);
    }

    public static void requestKeyReLoad(KeyReLoadRequest request, DisposeDataListener listener) {
        getRequest("", request.toString(), "", listener, SimpleResponse.class);
    }

    /**
     * @method:释放配车钥匙
     */
    public static void requestKeyCancel(KeyCancelRequest request, DisposeDataListener listener) {
        getRequest("", request.toString(), "", listener, KeyCancelResponse.class);
    }

    public static void requestRTCTime(RTCRequest request, DisposeDataListener listener) {
        getRequest("", request.toString(), "", listener, SimpleResponse.class);
    }

    /**
     * @method:获取服务器版本号
     */
    public static void requestServerVersion(ServerVersionRequest request, DisposeDataListener listener) {
        getRequest("", request.toString(), "", listener, SimpleResponse.class);
    }

    /**
     * @method:替换手机号
     */
    public static void replaceMobileNo(RepAccountRequest request, DisposeDataListener listener) {
        getRequest("", request.toString(), "", listener, SimpleResponse.class);
    }

    /**
     * @method:save/delete customized data
     */
    public static void setUpPersonalProfile(PersonalProfileSetRequest request, DisposeDataListener listener) {
        getRequest("", request.toString(), "", listener, SimpleResponse.class);
    }

    /**
     * Java picks this overload or the one above from the argument's declared type at compile time;
     * both send the object's toString unchanged.
     */
    public static void setUpPersonalProfile(PersonalProfileSetRequestCompat request, DisposeDataListener listener) {
        getRequest("", request.toString(), "", listener, SimpleResponse.class);
    }

    /**
     * @method:get customized data
     */
    public static void getPersonalProfile(PersonalProfileGetRequest request, DisposeDataListener listener) {
        getRequest("", request.toString(), "", listener, SimpleResponse.class);

    }

    /**
     * Chosen over the previous overload by the argument's declared type; both produce the same
     * kind of call with a SimpleResponse reply.
     */
    public static void getPersonalProfile(PersonalProfileGetRequestCompat request, DisposeDataListener listener) {
        getRequest("", request.toString(), "", listener, SimpleResponse.class);
    }

    /**
     * get blecalibrate data
     */
    public static void getBleCalibrateData(BleMatchRequest request, DisposeDataListener listener) {
        getRequest("", request.toString(), "", listener, SimpleResponse.class);
    }

    /**
     * @method:lock or thaw the shared key
     */
    public static void freezeOrThawSharedKey(FreezeOrThawSharedKeyRequest request, DisposeDataListener listener) {
        getRequest("", request.toString(), "", listener, SimpleResponse.class);

    }

    /**
     * @method:get vehicle model
     */
    public static void getVehicleModel(GetVehicleModelRequest request, DisposeDataListener listener) {
        getRequest("", request.toString(), "", listener, SimpleResponse.class);
    }

    /**
     * @method:get strategy
     */
    public static void getStrategy(GetStrategyRequest request, DisposeDataListener listener) {
        getRequest("", request.toString(), "", listener, SimpleResponse.class);
    }

    /**
     * The request object is built here from the vin alone, so the body contains whatever
     * ApprovedKeyListRequest's toString emits for that one field.
     */
    public static void getApprovedKeyList(String vin, DisposeDataListener listener) {
        ApprovedKeyListRequest request = new ApprovedKeyListRequest();
        request.setVin(vin);

        getRequest("", request.toString(), "", listener, SimpleResponse.class);
    }

    public static void downloadRootOEMCertificate(ArrayList<Integer> certTypes, DisposeDataListener listener) {
        DownloadRootOEMCertRequest request = new DownloadRootOEMCertRequest();
        request.setCertTypes(certTypes);

        // Same effect as the five-argument form with an empty host and accessId: account host, no
        // session id.
        getRequest(request.toString(), listener, SimpleResponse.class);
    }

    public static void downloadSeRootCertWithCSR(String csr, DisposeDataListener listener) {
        ApplyIssueSERootCertRequest request = new ApplyIssueSERootCertRequest(csr);

        getRequest(request.toString(), listener, SimpleResponse.class);
    }

    public static void downloadVehicleAndDeviceCertsWithDVCSR(String vin, String carCsr, String deviceCsr, DisposeDataListener listener) {
        ApplyIssueKeyCertRequest request = new ApplyIssueKeyCertRequest(deviceCsr, vin, carCsr);

        getRequest(request.toString(), listener, SimpleResponse.class);
    }

    public static void downloadVehicleAndDeviceCertsWithDeviceCSR(String keyid, String serialNumber, DisposeDataListener listener) {
        DownloadKeyCertRequest request = new DownloadKeyCertRequest(keyid, serialNumber);

        getRequest(request.toString(), listener, SimpleResponse.class);
    }

    public static void downloadSharedKpre(String keyid, DisposeDataListener listener) {
        DownloadSharedKeyKpreRequest request = new DownloadSharedKeyKpreRequest(keyid);

        getRequest(request.toString(), listener, SimpleResponse.class);
    }

    public static void downloadKpre(String serialNumber, DisposeDataListener listener) {
        DownloadKpreRequest request = new DownloadKpreRequest(serialNumber);

        getRequest(request.toString(), listener, SimpleResponse.class);
    }

    public static void requestCertState(ArrayList<String> snList, DisposeDataListener listener) {
        QueryCertRequest request = new QueryCertRequest(snList);

        getRequest(request.toString(), listener, SimpleResponse.class);
    }

    public static void uploadVehicleInfo(String vin, DisposeDataListener listener) {
        UploadVehicleInfoRequest request = new UploadVehicleInfoRequest(vin);

        getRequest(request.toString(), listener, SimpleResponse.class);
    }

    /**
     * Accepts any BaseRequest subtype, so a new operation can be sent without a dedicated method,
     * as long as its toString yields the JSON body the server expects.
     */
    public static void sendCommonRequest(BaseRequest request, DisposeDataListener listener) {
        getRequest(request.toString(), listener, SimpleResponse.class);
    }

    public static void getVirtualCode(String hostUrl, VirtualCodeRequest request, DisposeDataListener listener) {
        // Serialized with Gson instead of toString, so the body is the request's fields as Gson
        // maps them; an empty hostUrl still falls back to the account host.
        getRequest(hostUrl, new Gson().toJson(request), "", listener, VirtualCodeResponse.class);
    }

    /**
     * True only when the host contains the v3 business_operation path segment; a null or empty
     * host gives false.
     */
    private static boolean isX9ePlatform(String hostUrl) {
        if (TextUtils.isEmpty(hostUrl)) {
            return false;
        }

        return hostUrl.contains("/v3/quariria/business_operation");
    }

    /**
     * Returns the operation string or "" when there is none. For a body with operation "keyQuery"
     * and parameters "abc", it logs "abc" and returns "keyQuery". A body that is not a JSON object
     * makes getAsJsonObject throw; the exception is caught and "" is returned.
     */
    private static String getOperation(String requestBody) {
        if (TextUtils.isEmpty(requestBody)) {
            return "";
        }

        try {
            JsonParser parser = new JsonParser();
            JsonObject requestJson = parser.parse(requestBody).getAsJsonObject();

            JsonElement operationElement = requestJson.get("operation");
            JsonElement parametersElement = requestJson.get("parameters");

            // Runs before the operation is read, so if parameters is an object or array and
            // getAsString throws, the method returns "" even when an operation is present.
            logParameters(parametersElement);

            // A missing operation field gives "", while an operation that is JSON null or
            // non-primitive throws from getAsString and ends in the catch below.
            String operation = operationElement == null ? "" : operationElement.getAsString();
            return TextUtils.isEmpty(operation) ? "" : operation;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Only a missing field is filtered out; getAsString needs a primitive value, so the exceptions
     * for other shapes are left for getOperation to catch.
     */
    private static void logParameters(JsonElement parametersElement) {
        if (parametersElement == null) {
            return;
        }

        LogUtils.i(RequestCenter.class, "Request Parameters Ciphertext = " + parametersElement.getAsString());
    }
}
