/*
 * Chooses the InternalNfcKey that serves phone wallets, from the device maker and from the NFC
 * config read from bundled assets when the factory is built. The config and protocol version are
 * fixed per instance. A missing config gives version 0 and also fails every maker check, so only
 * the fallback remains.
 */
package com.quariria.key.nfc.factory;

import com.quariria.key.nfc.interanl.InternalNfcKey;
import com.quariria.key.nfc.interanl.config.ConfigWrapper;
import com.quariria.key.nfc.interanl.config.NfcConfigLoader;
import com.quariria.key.nfc.interanl.sim.SimNfcKeyImpl;
import com.quariria.key.nfc.interanl.wallet.ccc.oppo.OppoNfcImpl3C;
import com.quariria.key.nfc.interanl.wallet.icce.huawei.HuaWeiNfcKeyImpl;
import com.quariria.key.nfc.interanl.wallet.quariria.oppo.OppoNfcKeyImplQuariria;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.VivoNfcKeyImplQuariria;
import com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.XiaoMiNfcKeyImplQuariria;
import com.quariria.key.nfc.interanl.wallet.other.OtherNfcKeyImpl;
import com.quariria.key.util.Hardware;

public class NfcKeyFactory {

    private final ConfigWrapper.NfcConfig nfcConfig = new NfcConfigLoader().getNfcProperty();

    /**
     * Version 1 enables the Xiaomi, Vivo and in-house Oppo paths, and 2 the CCC Oppo path. Huawei
     * ignores the version.
     */
    private final int protocolVersion = nfcConfig == null ? 0 : nfcConfig.protocolVersion;

    /**
     * 是否为INGEEK代码实现
     */
    private boolean isQuaririaProtocol(){
        return protocolVersion == 1;
    }

    /**
     * 是否为CCC原厂SDK实现
     */
    private boolean is3CProtocol(){
        return protocolVersion == 2;
    }

    /**
     * 获取实体卡的能力
     */
    public InternalNfcKey getSimKey(){
        return new SimNfcKeyImpl();
    }

    /**
     * 获取手机的钱包能力
     */
    public InternalNfcKey getPhoneKey(){
        // The maker checks run in turn without returning early, so a later match would replace an
        // earlier one. If none matches, OtherNfcKeyImpl is used. A match fails when the maker's
        // config block is absent or its supportNFC is not "1".
        InternalNfcKey target = null;

        if (Hardware.isHuaWei() && nfcConfig != null && nfcConfig.supportHW()){
            target = new HuaWeiNfcKeyImpl(nfcConfig.huaweiProperty);
        }

        if (Hardware.isXiaoMi() && nfcConfig != null && nfcConfig.supportXM() && isQuaririaProtocol()){
            target = new XiaoMiNfcKeyImplQuariria(nfcConfig.xiaomiProperty);
        }

        if (Hardware.isOppo() && nfcConfig != null && nfcConfig.supportOppo()){

            // An Oppo device with support on but a version other than 1 or 2 sets neither branch
            // and falls back to OtherNfcKeyImpl.
            if (isQuaririaProtocol()){
                target = new OppoNfcKeyImplQuariria(nfcConfig.oppoProperty);
            }

            if (is3CProtocol()){
                target = new OppoNfcImpl3C();
            }

        }

        if (Hardware.isVivo() && nfcConfig != null && nfcConfig.supportVivo() && isQuaririaProtocol()){
            target = new VivoNfcKeyImplQuariria(nfcConfig.vivoProperty);
        }

        if (target == null){
            target = new OtherNfcKeyImpl();
        }

        return target;
    }



}
