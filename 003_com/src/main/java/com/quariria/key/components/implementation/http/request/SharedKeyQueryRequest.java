/*
 * Builds an encrypted list-query request. Each constructor fills parameters with CryptoHelper
 * ciphertext of Gson JSON. The list constructor goes through ParametersBean with a fixed page
 * size. The map constructor serializes the caller's map directly. toString wraps the operation
 * code and that ciphertext into a two-field JSON string.
 */
package com.quariria.key.components.implementation.http.request;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.quariria.key.crypto.CryptoHelper;

import java.util.HashMap;
import java.util.List;

public class SharedKeyQueryRequest {

    private String operation = "98";
    private String parameters;

    public SharedKeyQueryRequest(List<String> vinList, List<Integer> styleList, List<Integer> statusList, int pageNo) {
        boolean pageFlag = false;   // 是否分页标识
        int pageSize = 10;          // 默认分页大小 10

        // Only -1 turns paging off; any other value, including 0 or negatives, sets pageFlag. For
        // example, pageNo 2 gives pageFlag true with pageSize 10, and pageNo -1 gives pageFlag
        // false, with -1 still sent as pageNo.
        if (pageNo != -1) {
            pageFlag = true;
        }

        ParametersBean parametersBean = new ParametersBean(vinList, styleList, statusList, pageNo, pageSize, pageFlag);
        // Serializing and encrypting happen here, so the lists are read at construction time.
        this.parameters = parametersBean.toString();
    }

    public static class ParametersBean {

        int pageNo;                                                     // 当前页码
        int pageSize;                                                   // 分页大小
        boolean pageFlag;                                               // 是否分页： true:分页，反之不分页
        List<Integer> statusList;                                       // 状态列表
        List<Integer> styleList;                                        // 样式列表
        List<String> vinList;                                           // vin的列表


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
            Gson gson = new Gson();
            // Gson names the JSON keys after these fields (pageNo, pageSize, pageFlag, statusList,
            // styleList, vinList). By default it leaves out null fields, so a null list is absent
            // from the payload.
            String jsonStr = gson.toJson(this);
            return CryptoHelper.getInstance().encrypt(jsonStr);
        }


    }
    /**
     * The map's keys become the JSON keys as they are. No paging defaults are added on this path,
     * so the caller must supply any it needs.
     */
    public SharedKeyQueryRequest(HashMap<String, Object> parametersMap){
        Gson gson = new Gson();
        String jsonStr = gson.toJson(parametersMap);
        this.parameters = CryptoHelper.getInstance().encrypt(jsonStr);
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public void setParameters(String parameters) {
        this.parameters = parameters;
    }

    @NonNull
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        sb.append("\"").append("operation").append("\":\"")
                .append(operation).append('\"');
        sb.append(",\"").append("parameters").append("\":\"")
                .append(parameters).append('\"');

        sb.append('}');
        // The output is {"operation":"98","parameters":"<ciphertext>"} unless setOperation changed
        // the code.
        return sb.toString();
    }
}
