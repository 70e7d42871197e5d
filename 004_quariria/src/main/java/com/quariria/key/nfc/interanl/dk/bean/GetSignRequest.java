/*
 * Builds a request whose parameters are a PassIdBean wrapping the given pass id, passed through
 * the inherited encryptParameter and stored with setParameters, and whose initOperation returns
 * "72".
 */
package com.quariria.key.nfc.interanl.dk.bean;

import androidx.annotation.Keep;

import com.quariria.key.components.implementation.http.request.BaseRequest;

@Keep
public class GetSignRequest extends BaseRequest {
    public GetSignRequest(String passId) {
        setParameters(encryptParameter(new PassIdBean(passId)));
    }

    @Override // com.quariria.key.components.implementation.http.request.BaseRequest
    protected String initOperation() {
        return "72";
    }
}
