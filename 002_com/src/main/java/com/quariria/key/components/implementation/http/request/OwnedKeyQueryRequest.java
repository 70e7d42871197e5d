/*
 * Builds the operation "97" query for owned keys in one of two ways. The first uses VIN, style and
 * status filter lists plus a page number, packed into ParametersBean. The second uses a
 * caller-supplied map. Either way, Gson JSON is encrypted by Resolver and stored as parameters.
 * The outer toString writes operation and parameters by hand.
 */
package com.quariria.key.components.implementation.http.request;

import com.google.gson.Gson;
import com.quariria.key.security.Resolver;

import java.util.HashMap;
import java.util.List;

public class OwnedKeyQueryRequest {

    /**
     * operation : 97
     */

    private String operation;
    private String parameters;

    public OwnedKeyQueryRequest(List<String> vinList, List<Integer> style, List<Integer> status, int pageNo) {
        this.operation = "97";
        // Page size is fixed at 10, and paging is off only when pageNo is -1. For example, pageNo
        // 2 gives pageFlag true, while pageNo -1 gives pageFlag false and still sends pageNo -1.
        ParametersBean parametersBean = new ParametersBean(vinList, style, status,
                pageNo, 10, -1 != pageNo);
        this.parameters = parametersBean.toString();
    }

    public OwnedKeyQueryRequest(HashMap<String, Object> map) {
        this.operation = "97";
        // The map is serialized as is, so its keys become the JSON field names without any
        // checking.
        this.parameters = Resolver.getInstance().encrypt(new Gson().toJson(map));
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public void setParameters(String parameters) {
        this.parameters = parameters;
    }


    public static class ParametersBean {

        int pageNo;
        int pageSize;
        boolean pageFlag;
        List<Integer> statusList;
        List<Integer> styleList;
        List<String> vinList;

        ParametersBean(List<String> vinList,List<Integer> style,List<Integer> status,
                       int pageNo, int pageSize, boolean pageFlag) {
            this.pageNo = pageNo;
            this.pageSize = pageSize;
            this.pageFlag = pageFlag;
            this.vinList = vinList;
            this.statusList = status;
            this.styleList = style;

        }

        @Override
        public String toString() {

            // Gson uses the field names as JSON keys and by default omits null lists, so a null
            // filter list is left out entirely.
            String sb = new Gson().toJson(this);
            return Resolver.getInstance().encrypt(sb);
        }
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("{");
        sb.append("\"operation\":\"").append(operation).append('\"');
        sb.append(",\"parameters\":\"").append(parameters).append('\"');
        sb.append('}');
        return sb.toString();
    }
}
