/*
 * Builds a request whose parameters are the encrypted PassIdBean for one key ID, sent under the
 * operation string initOperation returns.
 */
package com.quariria.key.nfc.interanl.dk.bean;

import androidx.annotation.Keep;

import com.quariria.key.components.implementation.http.request.BaseRequest;

@Keep
public class GetSignRequest extends BaseRequest {
    public GetSignRequest(String keyId) {
        setParameters(encryptParameter(new PassIdBean(keyId)));
    }

    @Override
    protected String initOperation() {
        return "72";
    }
}
