/*
 * Has the same shape as the register request plus a third field. The constructor puts
 * passTypeIdentifier, serialNumber and token into one Body and passes it to the inherited
 * setRequestBody.
 */
package com.quariria.key.nfc.interanl.wallet.icce.huawei.business.repository.bean;

import androidx.annotation.Keep;

import com.quariria.key.nfc.interanl.wallet.icce.huawei.business.repository.bean.base.RequestBody;

/**
 * Personalize request for the wallet: pass type, pass id and the server's token wrapped in
 * requestBody.
 */
@Keep
public class RequestPersonalizeBean extends RequestBody {

    public RequestPersonalizeBean(String passTypeIdentifier, String serialNumber, String token) {
        setRequestBody(new Body(passTypeIdentifier, serialNumber, token));
    }

    @Keep
    public static class Body {
        public String passTypeIdentifier;
        public String serialNumber;
        public String token;

        public Body(String passTypeIdentifier, String serialNumber, String token) {
            this.passTypeIdentifier = passTypeIdentifier;
            this.serialNumber = serialNumber;
            this.token = token;
        }
    }
}
