/*
 * Builds the operation "98" paged key query, filtered by vin, style and status lists. Both
 * constructors end with an encrypted JSON string in parameters: one builds it from a
 * ParametersBean, the other from a caller-supplied map. The outer toString puts that text in
 * quotes beside the operation code.
 */
package com.quariria.key.components.implementation.http.request;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.quariria.key.security.Resolver;

import java.util.HashMap;
import java.util.List;

/**
 * 我分享的钥匙分页查询请求
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class SharedKeyQueryRequest {
    /**
     * operation : 98
     * parameters : {"pageNo":1,"pageSize":10,"pageFlag":true,"statusList":[0,1],"styleList":[2,3],"vinList":[""]}
     */

    private String operation = "98";
    private String parameters;


    /**
     * @param vinList     查询条件vin列表
     * @param styleList   查询条件规则列表
     * @param statusList  查询条件状态列表
     * @param currentPage 当前页码，-1 表示不分页
     */
    public SharedKeyQueryRequest(List<String> vinList, List<Integer> styleList, List<Integer> statusList, int currentPage) {
        // Page size is fixed at 10, and paging is switched off only by -1. For example,
        // currentPage 3 gives pageNo 3, pageSize 10, pageFlag true, while currentPage -1 gives
        // pageNo -1 and pageFlag false.
        ParametersBean bean = new ParametersBean(vinList, styleList, statusList, currentPage, 10, currentPage != -1);
        parameters = bean.toString();
    }

    /**
     * 获取我分享的钥匙列表,设置请求体
     *
     * @param params 查询条件
     */
    public SharedKeyQueryRequest(HashMap<String, Object> params) {
        // The map goes to Gson as given, so the caller decides the field names, and operation
        // keeps its default "98".
        String parameters = new Gson().toJson(params);
        this.parameters = Resolver.getInstance().encrypt(parameters);
    }


    public void setOperation(String operation) {
        this.operation = operation;
    }


    public void setParameters(String parameters) {
        this.parameters = parameters;
    }


    public static class ParametersBean {
        int pageNo;//"当前第几页数据",
        int pageSize;//"1页的数据大小",
        boolean pageFlag;// "是否需要分页 true:需要分页查询数据 false:不需要分页查询数据",
        List<Integer> statusList;// "查询状态列表 如未生效0,已失效1...,可以不传,为空",
        List<Integer> styleList;//"查询预约车控规则列表 如规则3/4等,可以不传,为空",
        List<String> vinList;//"查询VIN列表, 可以不传,为空",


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
            // Gson reads the package-private fields by reflection, and with its default settings
            // it leaves null lists out of the JSON.
            String parameters = new Gson().toJson(this);
            return Resolver.getInstance().encrypt(parameters);
        }
    }

    @NonNull
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append('{');
        builder.append("\"operation\":\"").append(operation).append('\"');
        builder.append(',');
        builder.append("\"parameters\":\"").append(parameters).append('\"');
        builder.append('}');
        return builder.toString();
    }
}
