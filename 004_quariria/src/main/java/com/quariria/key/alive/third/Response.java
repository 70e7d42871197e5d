/*
 * Code-and-message result built only through the static get methods. An empty message is replaced
 * by the code's annotated description, and toString serializes the object to JSON with Gson.
 */
package com.quariria.key.alive.third;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.quariria.key.util.TextUtils;

public class Response {
    private int code = -1;
    private String msg = "";

    private Response(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }


    public static Response get(int code) {
        return get(code, "");
    }


    /**
     * For example, get(100006) takes its message from QuaririaAliveErrorCode, while get(1,
     * "timeout") keeps "timeout".
     */
    public static Response get(int code, String msg) {
        if (TextUtils.isNotEmpty(msg)) {
            return new Response(code, msg);
        } else {
            String errorCodeDes = QuaririaAliveErrorCode.getErrorCodeDes(code);
            return new Response(code, errorCodeDes);
        }
    }


    @NonNull
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
