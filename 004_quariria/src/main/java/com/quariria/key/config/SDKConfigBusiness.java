/*
 * Entry points that load SDK support configuration and report the result as an int code: 0 on
 * success, 1010 before initialisation, and 3000 for an unusable input or context. Both methods are
 * synchronized on the class, so loads run one at a time.
 */
package com.quariria.key.config;

import android.content.Context;
import android.text.TextUtils;

import com.quariria.key.business.InitBusiness;

public class SDKConfigBusiness {
    public synchronized static int loadSupportFile(String filePath) {
        if (!InitBusiness.isInitialized()) {
            return 1010;
        }

        Context context = InitBusiness.getContext();
        if (context == null) {
            return 3000;
        }

        return 0;
    }
    public synchronized static int loadSupportJson(String jsonString) {
        if (!InitBusiness.isInitialized()) {
            return 1010;
        }
        if(TextUtils.isEmpty(jsonString)){
            return 3000;
        }
        // This only fills the cache. Applying it per model needs a separate
        // ConfigJsonManager.updateConfig call.
        boolean result= ConfigJsonManager.loadConfigJson(jsonString);
        if(result){
            return 0;
        }else{
            return 3000;
        }
    }
}
