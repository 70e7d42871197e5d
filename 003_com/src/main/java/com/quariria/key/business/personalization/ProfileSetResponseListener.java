/*
 * Turns the HTTP response of a profile upload into a ProfileSetListener result on the owning
 * ProfileSetter. It reads setter.listener at response time, so ProfileSetter.setProfile must
 * assign it before the request goes out. A reply with data is parsed for "parameter" the same way
 * ProfileFetcher does.
 */
package com.quariria.key.business.personalization;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;

final class ProfileSetResponseListener implements DisposeDataListener {
    private ProfileSetter setter;

    ProfileSetResponseListener(ProfileSetter setter) {
        this.setter = setter;
    }

    @Override
    public void onSuccess(Object res) {
        SimpleResponse r = (SimpleResponse) res;

        if (null == r.getData()) {
            // A response without data counts as failure 3003, with an empty string as the data.
            setter.listener.onResult(false, "", new QuaririaException(3003));
            return;
        }
        String json_str = r.getClearJson();
        String bit = "";
        if (!TextUtils.isEmpty(json_str)) {
            try {
                JsonParser parser = new JsonParser();
                JsonObject object = parser.parse(json_str).getAsJsonObject();
                if (object.has("parameter")) {
                    bit = object.get("parameter").getAsString();
                }
            } catch (Exception e) {
                LogUtils.e(ProfileSetter.class, "格式化错误" + e.getMessage());
            }
        }
        if (TextUtils.isEmpty(bit)) {
            // As in ProfileFetcher, an absent value defaults to eight '1' characters, so
            // LocalSaveCallback never receives an empty string on success.
            bit = "11111111";
        }
        // Success still passes an exception object, with code 0, rather than null.
        setter.listener.onResult(true, bit, new QuaririaException(0));
    }

    @Override
    public void onFailure(OkHttpException e) {
        setter.listener.onResult(false, "", new QuaririaException(e.getErrorCode(), e.getErrorMessage()));
    }
}
