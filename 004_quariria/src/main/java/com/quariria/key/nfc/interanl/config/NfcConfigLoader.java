/*
 * Reads the sdkConfig.json asset once, when the loader is built, then turns it into the NFC config
 * on request. It returns null whenever the text, the wrapper or its data list is missing or empty.
 */
package com.quariria.key.nfc.interanl.config;

import com.google.gson.Gson;
import com.quariria.key.app.AppContext;
import com.quariria.key.util.AssetReader;

/**
 * 负责解析 {@code assets/sdkConfig.json} 并提取 NFC 渠道配置。
 */
public final class NfcConfigLoader {
    private final String sdkConfigJson;

    public NfcConfigLoader() {
        sdkConfigJson = AssetReader.read(AppContext.getContext(), "sdkConfig.json");
    }

    public final ConfigWrapper.NfcConfig loadNfcConfig() {
        // An asset that is missing or unreadable gives null here, so the factory falls back to
        // protocol version 0.
        if (sdkConfigJson == null || sdkConfigJson.length() == 0) {
            return null;
        }

        ConfigWrapper wrapper = new Gson().fromJson(sdkConfigJson, ConfigWrapper.class);
        if (wrapper == null || wrapper.data == null || wrapper.data.size() == 0) {
            return null;
        }

        // Only the first item counts, and it can still give null if that item has no nfcConfig.
        return wrapper.data.get(0).getNfcConfig();
    }
}
