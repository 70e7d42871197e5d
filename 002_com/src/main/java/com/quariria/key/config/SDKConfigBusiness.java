/*
 * Entry points that load the vehicle config JSON, from a file or from a string, through
 * ConfigJsonManager. Both are synchronized on the class, so loads never overlap. Both return 0 on
 * success, 1010 when SDK init has not succeeded, and 3000 for any other failure.
 */
package com.quariria.key.config;

import android.content.Context;
import android.text.TextUtils;

import com.quariria.key.business.InitBusiness;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * SDKConfig业务类。
 */
public class SDKConfigBusiness {

    /**
     * 加载支持文件。
     * @param filePath 文件路径
     * @return 错误码
     */
    public static synchronized int loadSupportFile(String filePath) {
        // Sdk未初始化时不允许调用。
        if (!InitBusiness.isInitSuccess()) {
            return 1010;
        }

        // 上下文校验。
        Context context = InitBusiness.getAppContext();

        if (null == context) {
            return 3000;
        }

        // 读取文件内容，按JSON加载；文件不可读时与解析失败同为3000。
        try {
            // The file is read whole and decoded as UTF-8. The nested loadSupportJson call checks
            // init again and takes the same class lock again, which Java's reentrant monitors
            // allow.
            return loadSupportJson(new String(Files.readAllBytes(new File(filePath).toPath()), StandardCharsets.UTF_8));
        } catch (Exception e) {
            return 3000;
        }
    }

    /**
     * 加载支持配置文件。
     * @param json json
     * @return 错误码
     */
    public static synchronized int loadSupportJson(String json) {
        // Sdk未初始化时不允许调用。
        if (!InitBusiness.isInitSuccess()) {
            return 1010;
        }

        //参数合法性校验
        if (TextUtils.isEmpty(json)) {
            return 3000;
        }
        // 读取配置文件
        if (ConfigJsonManager.loadConfigJson(json)) {
            //配置文件读取成功
            return 0;
        }
        // 配置文件读取失败
        return 3000;
    }
}
