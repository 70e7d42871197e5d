/*
 * Uploads a personalization string for a vehicle to the server and reports the profile string the
 * server returns. onSet keeps the callback in a field and sends the request. The shared listener
 * turns a network failure or a reply without data into a false result, and otherwise parses the
 * clear JSON in onProcessData. Unlike the getter, the result is not written to any cache; only the
 * callback receives it, with an empty string on every failure path.
 */
package com.quariria.key.business.personalization;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.RequestCenter;
import com.quariria.key.components.implementation.http.request.PersonalProfileSetRequest;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;

public class PersonalProfilesSetter {



    public static class Callback {
        /**
         * @param success      是否成功
         * @param ieeeknParams 传递参数
         * @param exception    异常
         */
        public void onUpdatePersonalizationResult(boolean success,String ieeeknParams, QuaririaException exception) {
        }
    }

    private Callback callback; //回调


    //设置个性化设置
    void onSet(String vin,String profileStr,@NonNull Callback callback) {
        // The callback is not checked for null; the listener invokes it directly when the reply
        // arrives, and a newer onSet replaces it for any reply still pending.
        this.callback = callback;
        PersonalProfileSetRequest request = new PersonalProfileSetRequest(vin,profileStr);
        RequestCenter.setUpPersonalProfile(request,listener);
    }


    private DisposeDataListener<SimpleResponse> listener = new DisposeDataListener<SimpleResponse>() {
        @Override
        public void onSuccess(SimpleResponse responseObj) {
            // A missing data payload fails with code 3003 before the clear JSON is looked at.
            if (null == responseObj.getData()) { //未获取到个性化信息
                callback.onUpdatePersonalizationResult(false,"",new QuaririaException(3003));
                return;
            }
            // 处理获取到的个性化信息
            onProcessData(responseObj.getClearJson());
        }

        @Override
        public void onFailure(OkHttpException error) {
            callback.onUpdatePersonalizationResult(false,"",new QuaririaException(error.getErrorCode(), error.getErrorMessage()));
        }
    };

    /**
     * Parsing mirrors the getter: a malformed body or a non-primitive "parameter" is logged and
     * treated as empty, and an empty result becomes "11111111", so a success always reports a
     * non-empty string; e.g. a body of {} reports true with "11111111".
     */
    private void onProcessData(String clearJson) {
        String personalProfileStr ="";
        if (!TextUtils.isEmpty(clearJson)) {
            try {
                JsonParser parser = new JsonParser();  //创建JSON解析器
                JsonElement element = parser.parse(clearJson);  //创建JsonElement
                JsonObject personalProfilesObject = element.getAsJsonObject(); //得到JsonObject
                if (personalProfilesObject.has("parameter")) {//判断该对象是否有(参数)
                    personalProfileStr = personalProfilesObject.get("parameter").getAsString(); // 获取此元素的字符串。
                }
            } catch (Exception e) {
                LogUtils.e(PersonalProfilesSetter.class, "格式化错误" + e.getMessage());
            }
        }
        if (TextUtils.isEmpty(personalProfileStr)) {
            personalProfileStr = "11111111"; // 默认全开
        }
        // Success still carries an QuaririaException, with code 0 rather than null, so callers get a
        // non-null exception on every path.
        callback.onUpdatePersonalizationResult(true,personalProfileStr,new QuaririaException(0));

    }
}
