/*
 * Builds the operation "97" request for listing keys. The parameters come either from VIN, style
 * and status filter lists plus a page number, with the page size fixed at 10, or from a
 * caller-supplied map. In both cases Gson turns the parameters into JSON, which is encrypted
 * through CryptoHelper before toString wraps it in quotes.
 */
package com.quariria.key.components.implementation.http.request;

import com.google.gson.Gson;
import com.quariria.key.crypto.CryptoHelper;

import java.util.HashMap;
import java.util.List;

/**
 * 查询被授权的钥匙
 */

public class OwnedKeyQueryRequest {

    private String operation;
    private String parameters;

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public void setParameters(String parameters) {
        this.parameters = parameters;
    }

    public OwnedKeyQueryRequest(List<String> vinList, List<Integer> styleList, List<Integer> statusList, int pageNo) {
        operation = "97";
        // Example: pageNo 2 yields pageNo 2, pageSize 10, pageFlag true; pageNo -1 still sends
        // pageNo -1 and pageSize 10, with pageFlag false.
        parameters = (new OwnedKeyQueryRequest.ParametersBean(vinList, styleList, statusList, pageNo, 10, pageNo != -1)).toString();
    }

    //pageNo 值为-1时，pageFlag=false，不使用分页方式
    //pageNo 为其他值时，pageFlag=true，使用分页方式


    public OwnedKeyQueryRequest(HashMap<String, Object> parameters) {
        operation = "97";
        // The map is serialized as given, with no pageSize or pageFlag added, so only the caller's
        // keys are sent.
        this.parameters = CryptoHelper.getDKTAHelper().encrypt((new Gson().toJson(parameters)));
    }

    /**
     * Null filter lists are omitted by Gson, while empty lists are sent as [].
     */
    public static class ParametersBean {
        int pageNo;
        int pageSize;
        boolean pageFlag;

        List<String> vinList;
        List<Integer> statusList;
        List<Integer> styleList;


        ParametersBean(List<String> vinList, List<Integer> styleList, List<Integer> statusList, int pageNo, int pageSize, boolean pageFlag) {
            this.pageNo = pageNo;
            this.pageSize = pageSize;
            this.pageFlag = pageFlag;
            this.vinList = vinList;
            this.statusList = statusList;
            this.styleList = styleList;

        }

        @Override
        public String toString() {
            String json = new Gson().toJson(this);
            return CryptoHelper.getDKTAHelper().encrypt(json);
        }
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("{");
        stringBuilder.append("\"operation\":\"").append(operation).append('\"');
        stringBuilder.append(",\"parameters\":\"").append(parameters).append('\"');
        stringBuilder.append('}');
        return stringBuilder.toString();
    }
}
