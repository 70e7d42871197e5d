/*
 * Base for the encrypted requests. The constructor asks the subclass for its operation code, and
 * subclasses store their encrypted payload through setParameters. toString serializes operation,
 * parameters and publicData with Gson.
 */
package com.quariria.key.components.implementation.http.request;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quariria.key.security.Resolver;

public abstract class BaseRequest {

    private String operation; //接口
    private String parameters; //加密请求参数 json 字符串

    protected abstract String initOperation();

    /**
     * initOperation runs before subclass fields are initialized, so implementations must return a
     * constant rather than read their own fields.
     */
    public BaseRequest() {
        setOperation(initOperation());
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public String getParameters() {
        return parameters;
    }

    public void setParameters(String parameters) {
        this.parameters = parameters;
    }

    public String getPublicData() {
        return publicData;
    }

    public void setPublicData(String publicData) {
        this.publicData = publicData;
    }

    private String publicData; // 构造公共数据

    @NonNull
    @Override
    public String toString() {
        // Gson omits null fields by default, so publicData appears only after setPublicData has
        // been given a value.
        return new Gson().toJson(this);
    }

    /**
     * A String is encrypted as is; any other object is turned into Gson JSON, with HTML escaping
     * disabled so characters like < and = stay literal. If anything throws, the stack trace is
     * printed and "" is returned instead.
     */
    protected String encryptParameter(Object parameter) {
        try {
            String json;
            if (parameter instanceof String) {
                json = (String) parameter;
            } else {
                Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                json = gson.toJson(parameter);
            }
            return Resolver.getInstance().encrypt(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";

    }
}
