/*
 * Builds a request under operation code "71". Its parameters are the given string passed straight
 * to encryptParameter, with no Param wrapper.
 */
package com.quariria.key.nfc.interanl.dk.request;

import androidx.annotation.Keep;

import com.quariria.key.components.implementation.http.request.BaseRequest;

/**
 * 注册结果校验请求.
 */
@Keep
public class VerifyRegisterResultRequest extends BaseRequest {

    @Override
    protected String initOperation() {
        return "71";
    }

    public VerifyRegisterResultRequest(String data) {
        setParameters(encryptParameter(data));
    }
}
