/*
 * Result of a keep-alive operation: a code from QuaririaAliveErrorCode plus a message, serialised
 * to JSON by toString.
 */
package com.quariria.key.alive.third;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.quariria.key.util.TextUtils;

/**
 * 第三方保活sdk返回结果的抽象
 */
public class Response {

    private int code = -1;
    private String msg = "";


    // 构造方法私有化，统一通过get方法创建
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

    /**
     * 获取Response构建的单一出口
     *
     * @param code 结果码
     * @return 结果
     */
    public static Response get(int code) {
        return get(code, "");
    }

    /**
     * 获取Response构建的单一出口，msg为空时使用结果码的描述
     *
     * @param code 结果码
     * @param msg 描述
     * @return 结果
     */
    public static Response get(int code, String msg) {
        // A non-empty message is kept as given; otherwise the code's annotated description is
        // used, so get(0) carries 成功 and an unknown code carries an empty message.
        if (TextUtils.isNotEmpty(msg)) {
            return new Response(code, msg);
        }

        return new Response(code, QuaririaAliveErrorCode.getErrorCodeDes(code));

    }

    @NonNull
    @Override
    public String toString() {
        // Gson writes the private fields, giving JSON with code and msg keys.
        return new Gson().toJson(this);
    }
}
