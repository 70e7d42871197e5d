/*
 * Holds one object in the private requestBody field, which subclasses set through the protected
 * setter.
 */
package com.quariria.key.nfc.interanl.wallet.icce.huawei.business.repository.bean.base;

import androidx.annotation.Keep;

@Keep
public class RequestBody {
    private Object requestBody;

    protected void setRequestBody(Object requestBody) {
        this.requestBody = requestBody;
    }
}
