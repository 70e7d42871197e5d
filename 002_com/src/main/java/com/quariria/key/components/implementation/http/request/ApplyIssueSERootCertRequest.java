/*
 * Builds operation "61" carrying one CSR in a SERootCertIssueBean. It is encrypted by
 * encryptParameter, and an encryption failure leaves parameters as "".
 */
package com.quariria.key.components.implementation.http.request;

import com.google.gson.Gson;
import com.quariria.key.components.implementation.http.bean.SERootCertIssueBean;

public class ApplyIssueSERootCertRequest extends BaseRequest {

    public ApplyIssueSERootCertRequest(String csr) {
        SERootCertIssueBean issueBean = new SERootCertIssueBean().setCsr(csr);
        setParameters(encryptParameter(issueBean));
    }

    @Override
    protected String initOperation() {
        return "61";
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

}
