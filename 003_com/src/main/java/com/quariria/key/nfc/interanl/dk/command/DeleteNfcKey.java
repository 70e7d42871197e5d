/*
 * Requests deletion of a key through the requester's getDeleteToken and maps the reply to a
 * Response<DeleteNfcKeyBean>. A failed request, an empty decrypted body, a parse error or a null
 * parse result all give code 20000.
 */
package com.quariria.key.nfc.interanl.dk.command;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.dk.DkNfcRequester;
import com.quariria.key.nfc.interanl.dk.bean.DeleteNfcKeyBean;
import com.quariria.key.nfc.interanl.dk.response.DkNfcResponse;

public final class DeleteNfcKey {

    private final String keyId;
    private final String token;

    public DeleteNfcKey(String keyId,String token) {
        this.keyId = keyId;
        this.token = token;
    }

    public Response<DeleteNfcKeyBean> deleteKey() {
        DkNfcResponse dkResponse = DkNfcRequester.getInstance().getDeleteToken(keyId,token);
        return parseDeleteResponse(dkResponse);
    }

    private static Response<DeleteNfcKeyBean> parseDeleteResponse(DkNfcResponse dkResponse) {
        if (!dkResponse.isSuccess()){
            return new Response<>(20000);
        }
        SimpleResponse response = dkResponse.getServerResult();
        String json = response.getClearJson();
        if (TextUtils.isEmpty(json)){
            return new Response<>(20000);
        }
        DeleteNfcKeyBean bean;
        try {
            bean = new Gson().fromJson(json,DeleteNfcKeyBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            // A parse error falls through to the null check below, so a thrown exception and a
            // null result share one 20000 path.
            bean = null;
        }
        if (bean == null){
            return new Response<>(20000);
        }
        // On success, the requester's own code is passed through rather than a fixed 0.
        return new Response<>(dkResponse.getCode(), "success", bean);
    }


}
