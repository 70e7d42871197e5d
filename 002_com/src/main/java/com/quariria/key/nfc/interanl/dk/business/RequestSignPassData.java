/*
 * Asks the server, through the DkRepository singleton, for signing data tied to a pass ID, and
 * turns the reply into a Response carrying a SignBean. execute runs the request synchronously and
 * passes the raw DkNfcResponse to getResult. getResult returns code 20000 at the first failed
 * check, and code 0 with the parsed bean otherwise.
 */
package com.quariria.key.nfc.interanl.dk.business;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.nfc.interanl.call.Call;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.dk.DkRepository;
import com.quariria.key.nfc.interanl.dk.bean.SignBean;
import com.quariria.key.nfc.interanl.dk.response.DkNfcResponse;

/**
 * 服务端请求DK PASS数据.
 */
public class RequestSignPassData implements Call<SignBean> {
    /**
     * 服务端PASS数据ID.
     */
    private final String mPassId;

    public RequestSignPassData(String passId) {
        mPassId = passId;
    }

    @Override
    public Response<SignBean> execute() {
        DkNfcResponse result = DkRepository.getInstance().requestSign(mPassId);
        return getResult(result);
    }

    private Response<SignBean> getResult(DkNfcResponse response) {
        // The checks run in order: call success, non-empty clear JSON, a successful parse, then a
        // non-empty sign. Each failure yields the same code 20000 with no detail.
        if (!response.isSuccess()) {
            return new Response<>(20000);
        }
        SimpleResponse serverResult = response.getServerResult();
        String clearJson = serverResult.getClearJson();
        LogUtils.v(this, "请求PassData结果：" + clearJson);
        if (TextUtils.isEmpty(clearJson)) {
            return new Response<>(20000);
        }
        SignBean signBean = null;
        // A parse exception is logged and swallowed, which leaves signBean null so the check below
        // reports failure.
        try {
            signBean = new Gson().fromJson(clearJson, SignBean.class);
        } catch (Exception e) {
            LogUtils.e(this, "parse PassDataBean catch error " + e.getMessage());
        }
        if (signBean == null || TextUtils.isEmpty(signBean.getSign())) {
            return new Response<>(20000);
        }
        return new Response<>(0, "success", signBean);
    }
}
