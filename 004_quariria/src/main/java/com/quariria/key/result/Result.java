/*
 * Mutable, fluent result holder: every mutator sets fields and returns this so calls chain, and
 * toString serializes the fields to JSON with Gson.
 */
package com.quariria.key.result;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

public final class Result {

    private boolean success;
    private int code;
    private String message;
    private String detail;
    private Object data;

    public final Result ok(){
        this.success = true;
        this.code = 200;
        this.message = "successful !";
        return this;
    }

    public final Result okWithData(Object data){
        this.success = true;
        this.code = 200;
        this.message = "successful !";
        this.data = data;
        return this;
    }

    public final Result failWithDetail(String detail){
        this.success = false;
        this.code = 500;
        this.message = "操作异常";
        this.detail = detail;
        return this;
    }

    /**
     * Leaves message and detail as set earlier, so a fresh Result has a null message here.
     */
    public final Result failWithCode(int errorCode){
        this.success = false;
        this.code = errorCode;
        return this;
    }


    public final boolean isSuccess() {
        return success;
    }


    public final int getCode() {
        return code;
    }


    public final String getMessage() {
        return message;
    }


    public final Result setMessage(String message) {
        this.message = message;
        return this;
    }


    public final String getDetail() {
        return detail;
    }

    public final Object getData() {
        return data;
    }

    public final Result setData(Object data) {
        this.data = data;
        return this;
    }

    @NonNull
    @Override
    public final String toString() {
        // A new Gson is built per call; by Gson's default, null fields are omitted, so new
        // Result().ok() yields success true, code 200 and the message, with no detail or data.
        return new Gson().toJson(this);
    }
}
