/*
 * Builds a request for operation "71" from one string.
 */
package com.quariria.key.nfc.interanl.dk.request;

import androidx.annotation.Keep;

import com.quariria.key.components.implementation.http.request.BaseRequest;

@Keep
public class VerifyRegisterResultRequest extends BaseRequest {
    @Override // com.quariria.key.components.implementation.http.request.BaseRequest
    protected String initOperation() {
        return "71";
    }

    public VerifyRegisterResultRequest(String subscriptData) {
        // Unlike the other requests here, the raw string goes to encryptParameter directly, with
        // no Param wrapper.
        setParameters(encryptParameter(subscriptData));
    }
}
