/*
 * Loads the sdkConfig.json asset once when constructed, then on each call parses it with Gson and
 * returns the NFC config of its first data entry.
 */
package com.quariria.key.nfc.interanl.config;

import com.google.gson.Gson;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.util.AssetReader;

public final class NfcConfigReader {

    private final String configJson;

    public NfcConfigReader() {
        configJson = AssetReader.read(InitBusiness.getAppContext(), "sdkConfig.json");
    }

    public final ConfigWrapper.NfcConfig getNfcConfig() {
        if (configJson == null || configJson.length() == 0) {
            return null;
        }

        Gson gson = new Gson();
        ConfigWrapper configWrapper = gson.fromJson(configJson, ConfigWrapper.class);
        // Missing JSON, a null wrapper or an empty data list all give null, and any entries after
        // the first are ignored.
        if (configWrapper == null || configWrapper.data == null || configWrapper.data.size() == 0) {
            return null;
        }
        return configWrapper.data.get(0).getNfcConfig();
    }


}
