/*
 * Turns the reply to an owned-keys query into a key list for a QuaririaKeysCallback. The reply's
 * data block carries encrypted resData, which Resolver decrypts into JSON; its "result" array is
 * parsed with VirtualKeyListType into VirtualkeyBean objects and passed through
 * SecureKeyBusiness.getKeyList, while the boolean argument comes from
 * SecureKeyBusiness.checkDriverKeyExist on the whole object. Transport errors keep their code and
 * message, missing data or JSON gives 3003, and an exception while parsing gives 9999.
 */
package com.quariria.key.business;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quariria.key.callback.QuaririaKeysCallback;
import com.quariria.key.compat.stone.business.bean.VirtualkeyBean;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.response.KeySharedQuerryResponse;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.security.Resolver;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

final class OwnedKeysListener implements DisposeDataListener {
    private QuaririaKeysCallback callback;

    OwnedKeysListener(QuaririaKeysCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure(OkHttpException e) {
        callback.onError(new QuaririaException(e.getErrorCode(), e.getErrorMessage()));
    }

    @Override
    public void onSuccess(Object obj) {
        KeySharedQuerryResponse simpleResponse = (KeySharedQuerryResponse) obj;
        KeySharedQuerryResponse.DataBean dataBean = simpleResponse.getData();
        if (dataBean == null) {
            //错误
            callback.onError(new QuaririaException(3003));
            return;
        }
        String resData = dataBean.getResData();
        // Decryption runs before the try block, so only failures from the parsing below are mapped
        // to 9999.
        String clearJson = Resolver.getInstance().decrypt(resData);
        LogUtils.i(SecureKeyBusiness.class, "owned key response received");
        try {
            Gson gson = new Gson();
            JsonObject jsonObject = gson.fromJson(clearJson, JsonObject.class);
            if (jsonObject == null) {
                callback.onError(new QuaririaException(3003));
                return;
            }
            //解析数据
            JsonArray jsonArray = jsonObject.getAsJsonArray("result");
            // A reply without a "result" array counts as success, with an empty list and false,
            // not as an error.
            if (jsonArray == null) {
                List<VirtualkeyBean> list = new ArrayList<>();
                callback.onSuccess(list, false);
                return;
            }
            LogUtils.d(SecureKeyBusiness.class, "key Query keys success");
            // The TypeToken subclass keeps the generic element type, so Gson builds VirtualkeyBean
            // objects; a raw List type would give it untyped maps.
            Type type = new VirtualKeyListType().getType();
            List<VirtualkeyBean> datas = gson.fromJson(jsonArray.toString(), type);
            callback.onSuccess(SecureKeyBusiness.getKeyList(datas), SecureKeyBusiness.checkDriverKeyExist(jsonObject));
        } catch (Exception e) {
            callback.onError(new QuaririaException(9999));
        }
    }
}
