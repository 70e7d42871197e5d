/*
 * Fetches a StrategyBean and hands it to a callback, falling back to a freshly built default bean
 * when no sdkInfo is given, the request fails, the body is empty, or parsing yields null or
 * throws. With empty sdkInfo the callback runs at once on the caller's thread; otherwise it runs
 * later from the request listener.
 */
package com.quariria.key.components.dependence.dharma.net;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.RequestCenter;
import com.quariria.key.components.implementation.http.request.GetStrategyRequest;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.components.implementation.http.response.bean.StrategyBean;
import com.quariria.key.components.implementation.log.LogUtils;

public class DMStrategyGetter {

    private  static  final String TAG = "DMStrategyGetter";

    /**
     * Every path in loadStrategy passes a non-null bean, which matches the NonNull parameter.
     */
    public interface StrategyCallBack{
        void onStrategyResult(@NonNull StrategyBean strategyBean);
    }

    public void loadStrategy(String sdkInfo, @NonNull  final StrategyCallBack listener) {

        // TextUtils.isEmpty treats both null and "" as empty, so no request is sent for either.
        if (TextUtils.isEmpty(sdkInfo)) { // use default

            listener.onStrategyResult(new StrategyBean());

        } else {

            final GetStrategyRequest request = new GetStrategyRequest(sdkInfo);

            RequestCenter.getStrategy(request, new DisposeDataListener<SimpleResponse>() {
                @Override
                public void onSuccess(SimpleResponse response) {

                    String json = response.getClearJson();

                    LogUtils.v(TAG, json);

                    if (TextUtils.isEmpty(json)) {

                        listener.onStrategyResult(new StrategyBean());

                    } else {
                        try {
                            Gson gson = new Gson();
                            // Gson returns null for input such as the JSON literal null, and the
                            // check below turns that into a default bean.
                            StrategyBean entity = gson.fromJson(json, StrategyBean.class);
                            if (entity != null) {

                                // This call sits inside the try, so an exception thrown by the
                                // listener is caught below and the listener is then called again
                                // with a default bean.
                                listener.onStrategyResult(entity);

                            } else {

                                listener.onStrategyResult(new StrategyBean());

                            }
                        } catch (Exception error){

                            listener.onStrategyResult(new StrategyBean());

                            LogUtils.v(this,"埋点策略更新失败 ：" + error.getMessage());
                        }
                    }

                }

                @Override
                public void onFailure(final OkHttpException error) {

                    listener.onStrategyResult(new StrategyBean());

                    LogUtils.v(this,"fail to get strategy data " + error.getErrorMessage());
                }
            });

        }

    }
}
