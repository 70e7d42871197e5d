/*
 * Loads an asset file into one String, decoding it as UTF-8 and reading it line by line.
 */
package com.quariria.key.util;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.quariria.key.components.implementation.log.LogUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class AssetReader {

    /**
     * 读取assets资源文件
     */
    public static String read(@NonNull Context context, String fileName) {
        String assetFileContent = "";
        // A null or empty name returns "" without opening anything.
        if (TextUtils.isEmpty(fileName)) {
            return assetFileContent;
        }
        StringBuilder sb = new StringBuilder();
        //将json数据变成字符串
        try {
            InputStream is = context.getAssets().open(fileName);
            BufferedReader br = new BufferedReader(
                    new InputStreamReader(is, StandardCharsets.UTF_8));
            String line;
            while ((line = br.readLine()) != null) {
                // Line breaks are dropped, so a file containing "a\nb" yields "ab".
                sb.append(line);
            }
            br.close();
        } catch (Exception e) {
            LogUtils.e(AssetReader.class, "读取json配置文件出错");
        }

        // After a read failure the error is logged and whatever was read before it is returned,
        // possibly "".
        assetFileContent = sb.toString();
        return assetFileContent;
    }
}
