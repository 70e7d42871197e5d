/*
 * Holds one lazily created TAProxy that picks the TA implementation from the configured security
 * type: AES, PKI, or an empty helper for any other type.
 */
package com.quariria.key.standard.ta;

import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.sdk.SDKFeature;
import com.quariria.key.standard.ta.empty.EmptyTAHelper;
import com.quariria.key.standard.ta.quariria.QuariRiaAESTa;
import com.quariria.key.standard.ta.quariria.QuariRiaPKITa;

public class TAProxy {

    private static volatile TAProxy singleton = null;
    private BaseStandardTAImpl ta;

    private TAProxy(){
        initTA();
    }
    public static TAProxy getInstance(){
        // Double-checked locking on the volatile field ensures that only one instance is built,
        // even when several threads race here.
        if (singleton == null) {
            synchronized (TAProxy.class) {
                if (singleton == null) {
                    singleton = new TAProxy();
                }
            }
        }
        return singleton;
    }

    private void initTA(){
        switch (SDKConfigManager.getSecurityType()) {
            case QuariRiaTA_AES:
                ta = new QuariRiaAESTa();
                break;
            case QuariRiaTA_PKI:
                ta = new QuariRiaPKITa();
                break;
            default:
                ta = new EmptyTAHelper();
                break;
        }
    }

    public BaseStandardTAImpl getTA(){
        if (ta ==null)initTA();
        return ta;
    }

    /**
     * Only the PKI setup gets a fresh TA object; under AES or the empty helper, the existing
     * object is kept.
     */
    public void resetTA(){
        if (SDKConfigManager.getSecurityType() == SDKFeature.FEATURE_SECURITY_TYPE.QuariRiaTA_PKI){
            initTA();
        }
    }
}
