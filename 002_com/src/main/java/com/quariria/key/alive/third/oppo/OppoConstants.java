/*
 * Holds the names OppoWrapper uses to reach optional classes by reflection: the two class names it
 * loads, the two manifest meta-data keys it reads, the wrapper method names it invokes, and four
 * lowercase brand strings.
 */
package com.quariria.key.alive.third.oppo;

/**
 * 提供给oppo manager使用常量
 */
public class OppoConstants {
    public static final String OPPO_CLS_PACKAGE_FULL_NAME = "com.quariria.vck.third.oppo.OppoAliveWrapper";
    public static final String DEVICE_BEAN_FULL_NAME = "com.quariria.vck.third.DeviceBean";
    public static final String COMPANY_ID_META ="oplus.app.carlink.sdk.companyid";

    public static final String QUARIRIA_THIRD_COMPANY_META ="com.quariria.alive.third.company";

    //注意：和OppoAliveWrapper中方法命名一致
    public static final String IS_SUPPORT_ALIVE ="isSupportAlive";
    public static final String IS_OPPO_PHONE ="isOppoPhone";
    /**
     * IS_SUPPORT_ALIVE, IS_OPPO_PHONE and IS_INIT_COMPLETE name no-argument boolean methods probed
     * through checkSupportFeature; the names below take arguments and are looked up with their
     * parameter types.
     */
    public static final String IS_INIT_COMPLETE ="isInitComplete";
    public static final String INIT_OPPO_SDK ="init";
    public static final String ADD_BIND_DEVICE ="bindDevice";
    public static final String REMOVE_BIND_DEVICE ="unbindDevice";
    public static final String HAS_ISSUE_CARD ="isIssuedCard";
    public static final String FORWARD_TO_WALLET ="forwardToWallet";


    public static final String BRAND_OPPO ="oppo";
    public static final String BRAND_ONEPLUS ="oneplus";
    public static final String BRAND_REALME ="realme";
    public static final String BRAND_OPLUS ="oplus";
}
