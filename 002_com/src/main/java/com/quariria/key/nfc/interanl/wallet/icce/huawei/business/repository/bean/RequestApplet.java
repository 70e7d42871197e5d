/*
 * Builds a register request body. The constructor puts passTypeIdentifier and serialNumber into a
 * Body and passes it to the inherited setRequestBody, so both fields sit inside that body rather
 * than at the top level.
 */
package com.quariria.key.nfc.interanl.wallet.icce.huawei.business.repository.bean;

import androidx.annotation.Keep;

import com.quariria.key.nfc.interanl.wallet.icce.huawei.business.repository.bean.base.RequestBody;

/**
 * Register request for the wallet: the pass type and pass id wrapped in requestBody.
 */
@Keep
public class RequestApplet extends RequestBody {

    public RequestApplet(String passTypeIdentifier, String serialNumber) {
        setRequestBody(new Body(passTypeIdentifier, serialNumber));
    }

    @Keep
    public static class Body {
        public String passTypeIdentifier;
        public String serialNumber;

        public Body(String passTypeIdentifier, String serialNumber) {
            this.passTypeIdentifier = passTypeIdentifier;
            this.serialNumber = serialNumber;
        }
    }
}
