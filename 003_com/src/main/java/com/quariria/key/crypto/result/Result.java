/*
 * Mutable result holder: ok, okWithData, failWithMessage and failWithCode set status fields in
 * place and return the same instance, so calls chain on one object. Each of these methods
 * overwrites only the fields it names, so data, error or message set by an earlier call stay
 * unless replaced. The setters also return this, and toString renders whatever the fields hold at
 * that moment as JSON.
 */
package com.quariria.key.crypto.result;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

/**
 * @ProjectName com.quariria.key.security.result
 * @Description : 结果实体
 */
public final class Result {
    private boolean success;
    private int code;
    private String message;
    private String error;
    private Object data;

    public final Result ok() {
        this.success = true;
        this.code = 200;
        this.message = "successful !";
        return this;
    }

    public final Result okWithData(Object obj) {
        this.success = true;
        this.code = 200;
        this.message = "successful !";
        this.data = obj;
        return this;
    }

    public final Result failWithMessage(String str) {
        this.success = false;
        this.code = 500;
        this.message = "操作异常";
        // The message stays the fixed generic text while the caller's text goes into error, so the
        // failure detail is read through getError, not getMessage.
        this.error = str;
        return this;
    }

    /**
     * Changes only success and code: after okWithData(x).failWithCode(401), data is still x and
     * message still reads "successful !".
     */
    public final Result failWithCode(int i) {
        this.success = false;
        this.code = i;
        return this;
    }

    /**
     * 是否成功
     *
     * @return bool
     */
    public final boolean isSuccess() {
        return success;
    }

    /**
     * 返回码
     *
     * @return int
     */
    public final int getCode() {
        return code;
    }

    /**
     * 消息
     *
     * @return String
     */
    public final String getMessage() {
        return message;
    }

    /**
     * 设置消息
     */
    public final Result setMessage(String message) {
        this.message = message;
        return this;
    }

    public final String getError() {
        return error;
    }

    public final Object getData() {
        return data;
    }

    /**
     * 设置返回数据
     */
    public final Result setData(Object data) {
        this.data = data;
        return this;
    }

    /**
     * 重写
     */
    @NonNull
    @Override
    public final String toString() {
        // Builds a new Gson on each call and serialises the fields reflectively; by Gson's
        // default, null fields such as an unset error are left out.
        return new Gson().toJson(this);
    }

}
