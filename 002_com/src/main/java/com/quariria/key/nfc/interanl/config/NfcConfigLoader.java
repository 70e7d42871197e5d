/*
 * Reads sdkConfig.json from assets once per loader, then parses it and returns the NfcConfig of
 * the first data item. A missing or empty file, a null parse result or an empty data list each
 * yields null.
 */
package com.quariria.key.nfc.interanl.config;

import com.google.gson.Gson;
import com.quariria.key.global.ContextProvider;
import com.quariria.key.util.AssetReader;

public class NfcConfigLoader {

    private static final String KEY_JSON_CONFIG = "sdkConfig.json";

    private final String jsonValue;

    public NfcConfigLoader() {
        jsonValue = AssetReader.read(ContextProvider.context(), KEY_JSON_CONFIG);
    }

    public ConfigWrapper.NfcConfig getNfcProperty(){

        if (jsonValue == null || jsonValue.length() == 0) {
            return null;
        }

        ConfigWrapper configWrapper = new Gson().fromJson(jsonValue, ConfigWrapper.class);

        if (configWrapper == null) {
            return null;
        }
        if (configWrapper.data == null || configWrapper.data.size() == 0) {
            return null;
        }
        // Items after the first are ignored, and the first item's nfcConfig may itself be null.
        return configWrapper.data.get(0).getNfcConfig();
    }
}
