/*
 * Routes its network calls through one private method. Each public entry point serializes a
 * request object, usually with toString and once with Gson, and passes that text together with the
 * class the reply should be parsed into. getRequest chooses the host, logs the operation found in
 * the JSON and builds headers through RequestHelper. It then either hands the call to a registered
 * proxy or posts it with OkHttp. In both paths the listener travels together with the response
 * class (ProxyRequest or DisposeDataHandle). The class keeps no state of its own.
 */
package com.quariria.key.components.implementation.http;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quariria.ares.AnalyticsValue;
import com.quariria.key.cache.InitCache;
import com.quariria.key.components.dependence.analytics.helper.AnalyticsHelper;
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
 * 所有的网络请求都走此处,并承载一些请求所需的基本参数
 */
public class RequestCenter {


    /**
     * @param clazz    json自动解析到clazz类中
     */
    private static <T> void getRequest(String params, DisposeDataListener listener,
                                       Class<T> clazz) {
        // Passes an empty host and an empty session id, so the default server URL is chosen and
        // headers are built from "". Every entry point except requestKeyShare and getVirtualCode
        // comes through here.
        getRequest("", params, "", listener, clazz);
    }

    /**
     * @param clazz     json自动解析到clazz类中
     */
    private static <T> void getRequest(String hostUrl, String params, String accessSessionId,
                                       DisposeDataListener listener, Class<T> clazz) {
        // An empty host is replaced by the business server cached in InitCache plus the SDK server
        // path. getVirtualCode is the only caller that supplies its own host, and an empty one
        // from it also falls back here.
        if (StringUtils.isEmpty(hostUrl)) {
            String businessServer = InitCache.getInstance().getHostUrl();
            hostUrl = businessServer + SDKConfigManager.getSdkServerPath();
        }
        // The operation is used only for the log line below. getOperation returns "" rather than
        // throwing when params is not usable JSON.
        String operation = getOperation(params);
        LogUtils.d(RequestCenter.class, "hostUrl = [" + hostUrl + "] operation = " + operation);

        // Headers are built once and shared by both paths below. requestKeyShare is the only
        // caller that passes a non-empty session id.
        HashMap<String, String> headers = RequestHelper.generateHeaders(accessSessionId);
        if (RequestHelper.canProxy()) {
            // 代理请求，这里已经如果是代理，将不会调用真正的请求
            ProxyRequest proxyRequest = new ProxyRequest(listener, clazz);
            // The proxy receives the same URL, the method "POST", the shared headers and the raw
            // params string. ProxyRequest is built from listener and clazz, so the reply reaches
            // the caller through the same listener as on the direct path.
            RequestHelper.getProxy().onProxyRequest(hostUrl, "POST",
                    headers, params, proxyRequest.getCallback());
            return;
        }

        // real request
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), params);
        // The params text becomes the JSON body unchanged; no wrapping or encoding happens here,
        // so the caller's serialization is the final payload.
        Request.Builder builder = new Request.Builder();

        // Even though several entry points are named get..., each direct request is sent as a POST
        // to hostUrl.
        builder.url(hostUrl).post(body);
        // An analytics event carrying the root id read from the generated headers is recorded
        // before sending. HashMap.get yields null if the headers lack that key.
        AnalyticsValue analyticsValueserver = new AnalyticsValue();
        analyticsValueserver.put(RootIdGetter.ROOT_ID, headers.get(RootIdGetter.ROOT_ID));
        AnalyticsHelper.getInstance().addExecuteEvent("001014017",
                analyticsValueserver);
        // applyHeaders receives the same header map that the proxy path gets.
        Request request = RequestHelper.applyHeaders(builder, headers).build();
        // The response class chosen by each entry point is paired with the listener in
        // DisposeDataHandle and handed to CommonJsonCallback, which receives the OkHttp reply.
        QuaririaOkHttpClient.sendRequest(request,
                new CommonJsonCallback(new DisposeDataHandle(listener, clazz)));
        // A second event with the same id follows sendRequest. This one is keyed by the literal
        // "root_id" instead of RootIdGetter.ROOT_ID.
        AnalyticsHelper.getInstance().addExecuteEvent("001014017",
                new AnalyticsValue().put("root_id",
                        headers.get(RootIdGetter.ROOT_ID)));

    }

    /**
     * 请求业务鉴权服务接口：拉取AccessToken
     */
    public static void requestTokenData(TokenRequest accountSDKTokenRequest,
                                        DisposeDataListener listener) {

        // Token replies are parsed into TokenResponse; most entry points below use SimpleResponse
        // instead.
        getRequest(accountSDKTokenRequest.toString(), listener, TokenResponse.class);
    }

    /**
     * 请求业务鉴权服务接口：请求设备激活
     */
    public static void requestRepDev(RepDevRequest repDevRequest, DisposeDataListener listener) {

        getRequest(repDevRequest.toString(), listener, SimpleResponse.class);
    }

    /**
     * 请求业务鉴权服务接口：请求激活车辆
     */
    public static void requestActivate(ActRequest request,
                                       DisposeDataListener listener) {

        getRequest(request.toString(), listener, SimpleResponse.class);
    }

    /**
     * 请求业务鉴权服务接口：查询车辆是否激活
     */
    public static void requestActAuth(ActAuthRequest request,
                                      DisposeDataListener listener) {

        // The activation query uses ActAuthResponse, while the result check below uses
        // ActVerifyResponse.
        getRequest(request.toString(), listener, ActAuthResponse.class);
    }

    /**
     * 请求业务鉴权服务接口：查询激活结果
     */
    public static void requestActVerify(ActVerifyRequest actVerifyRequest,
                                        DisposeDataListener listener) {

        getRequest(actVerifyRequest.toString(), listener, ActVerifyResponse.class);
    }


    /**
     * 请求业务鉴权服务接口：检查车辆激活状态
     */
    public static void requestActState(StateCheckRequest request,
                                       DisposeDataListener listener) {

        getRequest(request.toString(), listener, SimpleResponse.class);
    }

    /**
     * 请求业务鉴权服务接口：获取车辆信息，
     */
    public static void getVehicleInfoByVin(GetVehicleInfoRequest request,
                                           DisposeDataListener listener) {

        getRequest(request.toString(), listener, SimpleResponse.class);
    }

    /**
     * 请求业务鉴权服务接口：查询钥匙在线状态
     */
    public static void requestKeyStatus(KeyStateRequest keyStateRequest,
                                        DisposeDataListener listener) {

        getRequest(keyStateRequest.toString(), listener, SimpleResponse.class);
    }

    /**
     * 请求业务鉴权服务接口：分享钥匙
     */
    public static void requestKeyShare(KeyShareRequest keyShareRequest, String accessSessionId,
                                       DisposeDataListener listener) {

        // This is the only entry point that forwards a session id into the headers. It calls the
        // five-argument form with an empty host, so the default server is still used.
        getRequest("", keyShareRequest.toString(), accessSessionId, listener, SimpleResponse.class);
    }

    /**
     * 请求业务鉴权服务接口：撤销分享钥匙
     */
    public static void requestKeyRevoke(KeyRevokeRequest keyRevokeRequest,
                                        DisposeDataListener listener) {

        getRequest(keyRevokeRequest.toString(), listener, SimpleResponse.class);
    }

    /**
     * 请求业务鉴权服务接口：分享钥匙历史
     */
    public static void requestShareKeyList(ShareKeyQueryRequest shareKeyQueryRequest,
                                           DisposeDataListener listener) {

        // Share history replies are parsed into ShareKeyQuryResponse.
        getRequest(shareKeyQueryRequest.toString(), listener, ShareKeyQuryResponse.class);
    }

    /**
     * 请求业务鉴权服务接口：查询钥匙列表
     */
    public static void requestKeyList(KeyQueryRequest keyQueryRequest,
                                      DisposeDataListener listener) {

        // The key list uses KeyQuerryResponse, which differs from the shared and owned lists
        // below.
        getRequest(keyQueryRequest.toString(), listener, KeyQuerryResponse.class);
    }

    /**
     * 请求业务鉴权服务接口：查询共享钥匙列表
     */
    public static void requestSharedKeyList(SharedKeyQueryRequest keySharedRequest, DisposeDataListener listener) {

        getRequest(keySharedRequest.toString(), listener, KeySharedQuerryResponse.class);
    }

    /**
     * 查询自有钥匙列表
     */
    public static void requestOwnedSecureKeys(OwnedKeyQueryRequest keyQueryRequest,
                                              DisposeDataListener listener) {
        // Owned keys are parsed with the same KeySharedQuerryResponse class as the shared key list
        // above.
        getRequest(keyQueryRequest.toString(), listener, KeySharedQuerryResponse.class);
    }

    /**
     * 请求业务鉴权服务接口：下载钥匙
     */
    public static void requestKeyLoad(KeyLoadRequest keyLoadRequest,
                                      DisposeDataListener listener) {

        getRequest(keyLoadRequest.toString(), listener, SimpleResponse.class);
    }

    /**
     * 请求业务鉴权服务接口：上报下载结果
     */
    public static void requestKeyReLoad(KeyReLoadRequest keyReLoadRequest,
                                        DisposeDataListener listener) {

        getRequest(keyReLoadRequest.toString(), listener, SimpleResponse.class);
    }

    /**
     * 请求业务鉴权服务接口：删除钥匙
     */
    public static void requestKeyCancel(KeyCancelRequest keyCancelRequest,
                                        DisposeDataListener listener) {

        // Key deletion replies are parsed into KeyCancelResponse rather than SimpleResponse.
        getRequest(keyCancelRequest.toString(), listener, KeyCancelResponse.class);
    }

    /**
     * 请求业务鉴权服务接口：上报RTC校准时间
     */
    public static void requestRTCTime(RTCRequest rtcRequest, DisposeDataListener listener) {

        getRequest(rtcRequest.toString(), listener, SimpleResponse.class);
    }

    /**
     * 请求业务鉴权服务接口：获取服务器版本号
     */
    public static void requestServerVersion(ServerVersionRequest versionRequest,
                                            DisposeDataListener listener) {

        getRequest(versionRequest.toString(), listener, SimpleResponse.class);
    }

    /**
     * 请求业务鉴权服务接口：更换手机号
     */
    public static void replaceMobileNo(RepAccountRequest request, DisposeDataListener listener) {

        getRequest(request.toString(), listener, SimpleResponse.class);
    }

    /**
     * 设置个人设置项
     */
    public static void setUpPersonalProfile(PersonalProfileSetRequest request,
                                            DisposeDataListener listener) {

        getRequest(request.toString(), listener, SimpleResponse.class);
    }

    /**
     * 设置个人设置项
     */
    public static void setUpPersonalProfile(PersonalProfileSetRequestCompat request,
                                            DisposeDataListener listener) {

        // The two overloads differ only in request type. Both serialize by toString and expect
        // SimpleResponse, and the same holds for the two getPersonalProfile overloads below.
        getRequest(request.toString(), listener, SimpleResponse.class);
    }

    /**
     * 获取个人设置项
     */
    public static void getPersonalProfile(PersonalProfileGetRequest request,
                                          DisposeDataListener listener) {

        getRequest(request.toString(), listener, SimpleResponse.class);
    }

    /**
     * 获取个人设置项
     */
    public static void getPersonalProfile(PersonalProfileGetRequestCompat request,
                                          DisposeDataListener listener) {

        getRequest(request.toString(), listener, SimpleResponse.class);
    }

    /**
     * 获取蓝牙匹配参数
     */
    public static void getBleCalibrateData(BleMatchRequest request,
                                           DisposeDataListener listener) {

        getRequest(request.toString(), listener, SimpleResponse.class);
    }

    /*
     * 共享钥匙的冻结和解冻
     *
     * */
    public static void freezeOrThawSharedKey(FreezeOrThawSharedKeyRequest freeze,
                                             DisposeDataListener listener) {
        getRequest(freeze.toString(), listener, SimpleResponse.class);
    }

    /**
     * 根据vin获取车型信息
     */
    public static void getVehicleModel(GetVehicleModelRequest request,
                                       DisposeDataListener listener) {
        getRequest(request.toString(), listener, SimpleResponse.class);
    }

    /*
     * 获取策略Id
     * */
    public static void getStrategy(GetStrategyRequest request, DisposeDataListener listener) {
        getRequest(request.toString(), listener, SimpleResponse.class);

    }

    //获取已授权钥匙列表
    public static void getApprovedKeyList(String vin, DisposeDataListener listener) {
        // Builds the request here from the VIN alone, unlike the entry points that take a prepared
        // request object.
        ApprovedKeyListRequest request = new ApprovedKeyListRequest();
        request.setVin(vin);
        getRequest(request.toString(), listener, SimpleResponse.class);
    }

    /**
     * 请求业务设备安全证书
     */
    public static void downloadRootOEMCertificate(ArrayList<Integer> certType, DisposeDataListener listener) {
        DownloadRootOEMCertRequest request = new DownloadRootOEMCertRequest();
        // The list of certificate types is handed to the request without checks, so a null or
        // empty list is serialized as the request makes it.
        request.setCertTypes(certType);
        getRequest(request.toString(), listener, SimpleResponse.class);
    }

    /**
     * 申请SE根证书
     */
    public static void downloadSeRootCertWithCSR(String csr, DisposeDataListener listener) {
        ApplyIssueSERootCertRequest request = new ApplyIssueSERootCertRequest(csr);
        getRequest(request.toString(), listener, SimpleResponse.class);
    }


    /**
     * 申请车辆和终端证书
     */
    public static void downloadVehicleAndDeviceCertsWithDVCSR(String vin, String appCsr,
                                                              String dvCsr,
                                                              DisposeDataListener listener) {
        // The constructor takes dvCsr first, then vin, then appCsr, which is not this method's
        // parameter order; keep that order when editing.
        ApplyIssueKeyCertRequest request = new ApplyIssueKeyCertRequest(dvCsr, vin, appCsr);
        getRequest(request.toString(), listener, SimpleResponse.class);
    }

    /**
     * 申请车辆和终端证书
     */
    public static void downloadVehicleAndDeviceCertsWithDeviceCSR(String vin, String csr,
                                                                  DisposeDataListener listener) {
        // This constructor takes vin before csr, matching this method's own order.
        DownloadKeyCertRequest request = new DownloadKeyCertRequest(vin, csr);
        getRequest(request.toString(), listener, SimpleResponse.class);
    }

    /**
     * 下载共享钥匙KPRE
     */
    public static void downloadSharedKpre(String keyId, DisposeDataListener listener) {
        DownloadSharedKeyKpreRequest request = new DownloadSharedKeyKpreRequest(keyId);
        getRequest(request.toString(), listener, SimpleResponse.class);
    }

    /**
     * 下载钥匙KPRE
     */
    public static void downloadKpre(String vin, DisposeDataListener listener) {
        DownloadKpreRequest request = new DownloadKpreRequest(vin);
        getRequest(request.toString(), listener, SimpleResponse.class);
    }

    /**
     * 查询证书状态
     */
    public static void requestCertState(ArrayList<String> sn, DisposeDataListener
            listener) {
        // The list of serial numbers goes straight into the request constructor.
        QueryCertRequest request = new QueryCertRequest(sn);
        getRequest(request.toString(), listener, SimpleResponse.class);
    }

    /**
     * 上传车辆信息
     */
    public static void uploadVehicleInfo(String dis, DisposeDataListener listener) {
        UploadVehicleInfoRequest request = new UploadVehicleInfoRequest(dis);
        getRequest(request.toString(), listener, SimpleResponse.class);
    }

    /**
     * 发送通用请求
     */
    public static void sendCommonRequest(BaseRequest request, DisposeDataListener listener) {
        // Accepts any BaseRequest subtype and relies on its toString for the body, always
        // expecting SimpleResponse.
        getRequest(request.toString(), listener, SimpleResponse.class);
    }

    /**
     * 获取X9E虚拟钥匙
     */
    public static void getVirtualCode(String hostUrl,
                                      VirtualCodeRequest virtualCodeRequest,
                                      DisposeDataListener listener) {
        Gson gson = new Gson();
        // Unlike every other entry point, the body comes from Gson's serialization of the
        // request's fields, not from toString.
        String params = gson.toJson(virtualCodeRequest);
        // The caller's host is used when non-empty, with an empty session id; the reply is parsed
        // into VirtualCodeResponse.
        getRequest(hostUrl, params, "", listener, VirtualCodeResponse.class);
    }

    /**
     * 解析请求中的operation字段，并打印请求参数
     */
    private static String getOperation(String params) {
        // Null or empty params return "" before any parsing is attempted.
        if (TextUtils.isEmpty(params)) {
            return "";
        }
        try {
            // Malformed JSON, a root that is not an object, or an operation that is not a single
            // value all throw inside this block and end in the catch, which makes the method
            // return "".
            JsonElement tempJson = new JsonParser().parse(params);
            JsonObject root = tempJson.getAsJsonObject();
            JsonElement operation = root.get("operation");
            JsonElement parameters = root.get("parameters");

            // Parameters are logged before operation is read, so an exception while logging also
            // discards a valid operation. For example, {"operation":"X","parameters":"p"} logs p
            // and returns "X".
            logParameters(parameters);

            // A missing operation field and an empty operation string both become "".
            String tempOperation = null == operation ? "" : operation.getAsString();
            return TextUtils.isEmpty(tempOperation) ? "" : tempOperation;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";

    }

    private static void logParameters(JsonElement parameters) {
        // A request without a parameters field skips logging entirely.
        if (null == parameters) {
            return;
        }
        // getAsString succeeds for a primitive or a one-element array. An object, or any other
        // array, throws here, and the exception is caught in getOperation.
        LogUtils.i(RequestCenter.class, "Request Parameters Ciphertext = "
                + parameters.getAsString());
    }

    private static boolean isX9ePlatform(String hostUrl) {
        // A null or empty host gives false. Otherwise this is a plain substring test, so the path
        // text anywhere in the URL counts as a match.
        if (TextUtils.isEmpty(hostUrl)) {
            return false;
        }
        return hostUrl.contains("/v3/quariria/business_operation");

    }


}
