package com.quariria.ares.natives;

/**
 * Native 接口
 */
public class AresNative {

    static {
        // The library is loaded once, when this class is initialized. If the ares library cannot
        // be loaded, that first use throws, and every native_ method below stays unusable for the
        // life of the process.
        System.loadLibrary("ares");
    }

    /**
     * 初始化配置
     * @param aresConfigJs 配置内容
     * @param pHandle onSyncComplete 回调对象
     */
    public static native void native_init(String aresConfigJs, OnSyncCompleteListener pHandle);

    /**
     * 获取 sdk 版本号
     * @return sdk 版本
     */
    public static native String native_sdk_version();

    /**
     * 添加服务器配置记录
     * @param pGroup 分组标识
     * @param pType 类型
     * @param pUrl 服务器地址
     */
    public static native void native_add_record(String pGroup, int pType, String pUrl);

    /**
     * 设置配置值
     * @param pName 名称
     * @param pVersion 值
     */
    public static native void native_set_value(String pName, String pVersion);

    /**
     * 触发配置更新
     */
    public static native void native_update(String pGroup, String pApp, String pName, String pVersion);


    /**
     * 配置 proxy 地址
     * @param pHost proxy 地址
     * @param pPort proxy 端口号
     */
    public static native void native_set_proxy(String pHost, String pPort);


    /**
     * 发起 http 请求
     * @param pTag tag 标识
     * @param pUrl 请求地址
     * @param pRequest 请求数据
     * @param pHandle OnResponseListener 回调对象
     */
    public static native void native_execute(String pTag, String pUrl, String pRequest, OnResponseListener pHandle);

    /**
     * 触发自动配置 Server 流程
     */
    public static native String native_autoconfig_server();

    /**
     * 重新加载 Server 配置信息
     */
    public static native void native_reload_configuration();

}
