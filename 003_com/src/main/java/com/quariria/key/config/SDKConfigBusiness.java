package com.quariria.key.config;

import android.content.Context;
import android.text.TextUtils;

import com.quariria.key.business.InitBusiness;

/**
 * @Function config json file business
 */
public class SDKConfigBusiness {

    /**
     * @param path json file path
     * @return int  code
     * @Function check that the SDK is ready to load a config file
     */
    public synchronized static int loadSupportFile(String path) {
        // Returns 1010 when the SDK is not initialized and 3000 when it has no context; path is
        // never read, so 0 only means the SDK is ready.
        if(!InitBusiness.isInitialized()) {
            return 1010;
        }
        Context context = InitBusiness.getContext();
        if(context == null) {
            return 3000;
        }
        return 0;
    }

    /**
     * @param configJson the content of one config json file
     * @return int
     * @Function load config json file
     */
    public synchronized static int loadSupportJson(String configJson) {
        // sdk initialize check
        if(!InitBusiness.isInitialized()) {
            return 1010;
        }
        // Null and "" both give 3000 without reaching the parser.
        if(TextUtils.isEmpty(configJson)) {
            return 3000;
        }
        // json to object
        return ConfigJsonManager.loadConfigJson(configJson) ? 0 :
                3000;
    }

}
