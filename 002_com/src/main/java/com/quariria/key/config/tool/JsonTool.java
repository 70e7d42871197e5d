/*
 * Static-only helper that parses JSON into a given class, using a new Gson for each call.
 */
package com.quariria.key.config.tool;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.quariria.key.components.implementation.log.LogUtils;

/**
 * 配置文件JSON工具.
 */
public class JsonTool {

    private JsonTool() {
    }

    /**
     * @return 解析结果；内容为空或无法解析时为null
     */
    public static <T> T deserialize(String json, Class<T> clazz) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        // Any parse failure, such as malformed JSON or a type mismatch, is logged and turned into
        // null, the same result as empty input.
        try {
            return new Gson().fromJson(json, clazz);
        } catch (Exception e) {
            LogUtils.e(JsonTool.class, "json deserialize error: " + e.getMessage());
        }
        return null;
    }
}
