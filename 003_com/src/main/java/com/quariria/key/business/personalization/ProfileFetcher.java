/*
 * Downloads a user's personalization bit string for a vehicle through RequestCenter. The response
 * listener is built once in the constructor and reads the listener field when a response arrives,
 * so fetch must store the listener before issuing the request. A successful response is parsed for
 * a "parameter" field, written to UserProfileCache, and only then handed to the listener. HTTP
 * failures are converted into QuaririaException.
 */
package com.quariria.key.business.personalization;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.cache.UserProfileCache;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.RequestCenter;
import com.quariria.key.components.implementation.http.request.PersonalProfileGetRequest;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;

public class ProfileFetcher {
    private DisposeDataListener<SimpleResponse> responseListener;
    private ProfileFetchListener listener;

    public ProfileFetcher() {

        responseListener = new DisposeDataListener() {
            @Override
            public void onSuccess(Object res) {
                SimpleResponse r = (SimpleResponse) res;
                String json_str = r.getClearJson();
                LogUtils.i(ProfileFetcher.this, "云端获取到的个性化设置数据为：" + json_str);
                String bit = "";

                if (!TextUtils.isEmpty(json_str)) {
                    try {
                        JsonParser parser = new JsonParser();
                        JsonObject object = parser.parse(json_str).getAsJsonObject();
                        if (object.has("parameter")) {
                            // A JSON body without "parameter", or one that fails to parse, leaves
                            // bit empty so the default below applies.
                            bit = object.get("parameter").getAsString();
                        }
                    } catch (Exception e) {
                        LogUtils.e(ProfileFetcher.class, "格式化错误" + e.getMessage());
                    }
                }

                if (TextUtils.isEmpty(bit)) {
                    // A missing or empty value becomes eight '1' characters, so the cache and
                    // listener always receive a non-empty string.
                    bit = "11111111";
                }

                // The cache is updated before onSuccess2, so listeners that read UserProfileCache
                // already see the fetched value.
                UserProfileCache.getInstance().refreshIfChanged(InitBusiness.getAppContext()).setProfile(bit).onSave(InitBusiness.getAppContext());

                listener.onSuccess2(bit);
            }

            @Override
            public void onFailure(OkHttpException e) {
                listener.onError(new QuaririaException(e.getErrorCode(), e.getErrorMessage()));
            }
        };
    }

    final void fetch(String vin, ProfileFetchListener listener) {
        // Each instance holds one listener; a second fetch on the same instance replaces it, and a
        // pending response would then go to the newer listener.
        this.listener = listener;
        RequestCenter.getPersonalProfile(new PersonalProfileGetRequest(vin), responseListener);
    }

    /**
     * Base class with no-op methods; subclasses override only the outcomes they care about.
     */
    public static class ProfileFetchListener {
        public void onSuccess2(String data) {
        }

        public void onError(QuaririaException e) {
        }
    }
}
