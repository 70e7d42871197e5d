/*
 * Names the classes VivoWrapper loads by reflection, the manifest meta-data key it reads, the
 * wrapper method names it invokes, and a brand string.
 */
package com.quariria.key.alive.third.vivo;

/**
 * 提供给vivo manager使用常量
 */
public class VivoConstants {
    public static final String VIVO_CLS_PACKAGE_FULL_NAME = "com.quariria.vck.third.vivo.VivoAliveWrapper";
    public static final String DEVICE_BEAN_FULL_NAME = "com.quariria.vck.third.DeviceBean";
    public static final String QUARIRIA_THIRD_COMPANY_META ="com.quariria.alive.third.company";

    //注意：和VivoAliveWrapper中方法命名一致
    public static final String IS_REGISTER = "hasIssuedRegister";
    public static final String IS_VIVO_PHONE ="isVivoPhone";
    public static final String INIT_VIVO_SDK ="init";
    /**
     * registerConfig and unRegisterConfig take a DeviceBean and are found with getMethod, so they
     * must be public.
     */
    public static final String ADD_BIND_DEVICE ="registerConfig";
    public static final String REMOVE_BIND_DEVICE ="unRegisterConfig";

    public static final String BRAND_VIVO ="vivo";
}
