/*
 * Fetches a vehicle's personalization bit string from the server, falls back to a default when the
 * reply lacks one, caches it and hands it to the caller. onGet stores the callback in a field and
 * fires the request. The shared listener then either sends a network failure straight to onFail or
 * passes the clear JSON through onProcessData, which caches the result and then calls onSuccess.
 * Because the callback lives in one field, a second onGet before the first reply arrives makes
 * both replies go to the newer callback.
 */
package com.quariria.key.business.personalization;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.cache.PersonalProfileCache;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.RequestCenter;
import com.quariria.key.components.implementation.http.request.PersonalProfileGetRequest;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;

public class PersonalProfilesGetter {


    /**
     * 回调
     */
    public static class Callback {


        public void onSuccess(String personalProfiles){}

        public void onFail(QuaririaException e){}

    }

    private Callback callback;


    void onGet(String vin,Callback callback) {
        // A null callback returns before any request is sent, so nothing is fetched or cached.
        if (null == callback) {
            return;
        }
        this.callback = callback;
        PersonalProfileGetRequest getRequest = new PersonalProfileGetRequest(vin);
        RequestCenter.getPersonalProfile(getRequest, listener);
    }


    private DisposeDataListener<SimpleResponse> listener = new DisposeDataListener<SimpleResponse>() {
        @Override
        public void onSuccess(SimpleResponse responseObj) {
            onProcessData(responseObj.getClearJson());
        }

        @Override
        public void onFailure(OkHttpException error) {
            callback.onFail(new QuaririaException(error.getErrorCode(), error.getErrorMessage()));
        }
    };

    /**
     * Any parse problem, such as text that is not a JSON object or a "parameter" value that is not
     * a primitive, is caught and logged, leaving the result empty so the default applies; e.g. a
     * body of {} or {"parameter":""} both yield "11111111".
     */
    private void onProcessData(String clearJson) {
        LogUtils.i(this, "云端获取到的个性化设置数据为：" + clearJson);
        String personalProfile = "";
        if (!TextUtils.isEmpty(clearJson)) {
            try {
                JsonParser parser = new JsonParser();  //创建JSON解析器
                JsonElement element = parser.parse(clearJson);  //创建JsonElement
                JsonObject personalProfilesObject = element.getAsJsonObject(); //得到JsonObject
                if (personalProfilesObject.has("parameter")) {//判断该对象是否有(参数)
                    personalProfile = personalProfilesObject.get("parameter").getAsString(); // 获取此元素的字符串。
                }
            } catch (Exception e) {
                LogUtils.e(PersonalProfilesGetter.class, "格式化错误" + e.getMessage());
            }
        }

        if (TextUtils.isEmpty(personalProfile)) {
            personalProfile = "11111111"; // 默认全开
        }

        //初始化缓存，实时缓存个性化设置结果
        PersonalProfileCache.getIns().init(InitBusiness.getAppContext()).setProfileBitString(personalProfile).onSave(InitBusiness.getAppContext());

        // The cache is saved before this call, so code run from onSuccess already sees the new
        // profile in PersonalProfileCache.
        callback.onSuccess(personalProfile); //回调
    }
}
