/*
 * Reaches an optional OppoAliveWrapper class only through reflection, so the app runs whether or
 * not that class is packaged. The lazily created singleton loads the wrapper and DeviceBean
 * classes once. If the wrapper class is absent, every feature probe reports false. bindDevice,
 * unBindDevice, hasIssuedCard and forwardToWallet each run supportAlive first, which checks the
 * phone, two manifest meta-data entries and alive support in that order, then the isInitComplete
 * probe and the vin, before any reflective call. The first successful probe creates the shared
 * wrapperObj, and later calls reuse it, so results come back as Response objects carrying a
 * numeric code.
 */
package com.quariria.key.alive.third.oppo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.quariria.key.alive.third.Response;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.global.ContextProvider;
import com.quariria.key.tools.SPHelper;
import com.quariria.key.util.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 通过反射调用OppoAliveWrapper
 */
public class OppoWrapper {
    private static final String TAG = OppoWrapper.class.getSimpleName();

    /**
     * One instance of the loaded wrapper class, created on first need and then shared by every
     * reflective call on this singleton.
     */
    private Object wrapperObj;
    /**
     * Set once by the constructor. It stays null when loading fails, in which case
     * checkSupportFeature returns false and the public operations stop at their support checks.
     */
    private static Class<?> oppoClz;
    /**
     * Parameter type of the bind and unbind methods; createDeviceBean instantiates and fills it.
     */
    private static Class<?> clzBean;

    private static OppoWrapper wrapper;
    private static final Object lockObj = new Object();

    private OppoWrapper() {
        try {
            oppoClz = Class.forName(OppoConstants.OPPO_CLS_PACKAGE_FULL_NAME);
            clzBean = Class.forName(OppoConstants.DEVICE_BEAN_FULL_NAME);
        } catch (ClassNotFoundException e) {
            LogUtils.e(TAG, "Not support oppo alive!" + e.toString());
        }
    }

    /**
     * Double-checked creation: the inner null check stops a second instance when two threads pass
     * the outer check together.
     */
    public static OppoWrapper getInstance() {
        if (null == wrapper) {
            synchronized (lockObj) {
                if (null == wrapper) {
                    wrapper = new OppoWrapper();
                }
            }
        }
        return wrapper;
    }

    /**
     * 检查支持的特性
     *
     * @param operation 无参数的特性方法名
     */
    private boolean checkSupportFeature(String operation) {
        boolean isSupport = false;
        try {
            // getDeclaredMethod finds the method whatever its access, and setAccessible allows
            // invoking it. It must take no arguments and return boolean, or the cast throws and
            // the catch yields false.
            Method method = oppoClz.getDeclaredMethod(operation);
            method.setAccessible(true);
            // wrapperObj is created only after the method lookup succeeds, so any caller that got
            // true from here can rely on a non-null wrapperObj.
            if (null == wrapperObj) {
                wrapperObj = oppoClz.newInstance();
            }
            isSupport = (boolean) method.invoke(wrapperObj);
        } catch (Exception e) {
            LogUtils.d("Not support oppo alive feature!");
        }

        return isSupport;
    }

    /**
     * 初始化sdk
     * 仅在OPPO手机且已配置相关标识时初始化
     */
    public void initOppoSdk() {
        // The && chain short-circuits. The isOppoPhone probe runs first and, when true, has
        // already created the wrapperObj that the invoke below needs.
        if (checkSupportFeature(OppoConstants.IS_OPPO_PHONE) && hasConfigQuaririaAuth() && hasConfigOppoAlive()) {
            try {
                Method methodInit = oppoClz.getDeclaredMethod(OppoConstants.INIT_OPPO_SDK, Context.class);
                // init receives the global context from ContextProvider; reflection failures are
                // only logged and nothing reaches the caller.
                methodInit.invoke(wrapperObj, ContextProvider.context());
            } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                LogUtils.d(TAG, e.toString());
            }
        }
    }

    /**
     * 添加绑定设备
     *
     * @param vin 车架号
     */
    public Response bindDevice(String vin) {
        // Rejections come in this order: the non-zero supportAlive code, 100004 when
        // isInitComplete is false, 100006 for an empty vin, and 100007 when no mac is stored for
        // the vin. supportAlive is evaluated again to produce the returned code.
        if (supportAlive().getCode() != 0) {
            return Response.get(supportAlive().getCode());
        }

        if (!checkSupportFeature(OppoConstants.IS_INIT_COMPLETE)) {
            return Response.get(100004);
        }

        if (!TextUtils.isNotEmpty(vin)) {
            return Response.get(100006);
        }

        // The mac is looked up by vin in the SPHelper store. An empty result stops here before any
        // reflection.
        String mac = SPHelper.getIns(InitBusiness.getAppContext()).getMac(vin);
        if (!TextUtils.isNotEmpty(mac)){
            return Response.get(100007);
        }

        // 构造并绑定DeviceBean对象
        boolean bindState = false;
        try {
            // getMethod only finds a public bindDevice whose single parameter is exactly the
            // DeviceBean type.
            Method bindMethod = oppoClz.getMethod(OppoConstants.ADD_BIND_DEVICE, clzBean);
            Object beanObj = createDeviceBean(mac, vin);
            // createDeviceBean returns null only when instantiation itself failed. A field that
            // fails to set after that still yields a partly filled bean.
            if (null == beanObj){
                LogUtils.d(TAG, "create bean with error!");
                return Response.get(1, "create bean with error!");
            }

            if (null == wrapperObj){
                wrapperObj = oppoClz.newInstance();
            }
            bindState = (boolean) bindMethod.invoke(wrapperObj, beanObj);
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException | InstantiationException e) {
            LogUtils.d(TAG, e.toString());
        }

        // bindState stays false on any caught exception, so a reflection failure and a false
        // answer from the wrapper both give code 1.
        return Response.get(bindState ? 0 : 1, bindState ? "成功" : "失败");
    }

    /**
     * 判断是否已经开通车卡
     *
     * @param vin 车架号
     */
    public Response hasIssuedCard(String vin) {
        if (supportAlive().getCode() != 0) {
            return Response.get(supportAlive().getCode());
        }

        if (!checkSupportFeature(OppoConstants.IS_INIT_COMPLETE)){
            return Response.get(100004);
        }

        if (!TextUtils.isNotEmpty(vin)) {
            return Response.get(100006);
        }

        boolean hasIssued = false;
        try {
            // No null check on wrapperObj is needed, because supportAlive's isOppoPhone probe
            // created it. The company id is non-empty here, since supportAlive already required
            // it.
            Method methodInit = oppoClz.getDeclaredMethod(OppoConstants.HAS_ISSUE_CARD, String.class, String.class);
            hasIssued = (boolean) methodInit.invoke(wrapperObj, getCompanyIdFromMetaInfo(), vin);
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            LogUtils.d(TAG, e.toString());
        }

        // Code 1 covers both a false answer and a caught reflection failure.
        return Response.get(hasIssued ? 0 : 1, hasIssued ? "已经开通" : "未开通");
    }



    /**
     * Runs the same support, init and vin checks as bindDevice but needs no stored mac. It returns
     * code 0 whenever those checks pass, because a failed reflective call is only logged.
     */
    public Response forwardToWallet(String vin){
        if (supportAlive().getCode() != 0) {
            return Response.get(supportAlive().getCode());
        }

        if (!checkSupportFeature(OppoConstants.IS_INIT_COMPLETE)) {
            return Response.get(100004);
        }

        if (!TextUtils.isNotEmpty(vin)) {
            return Response.get(100006);
        }

        try {
            Method methodInit = oppoClz.getDeclaredMethod(OppoConstants.FORWARD_TO_WALLET, String.class);
            methodInit.invoke(wrapperObj, vin);
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            LogUtils.d(TAG, e.toString());
        }

        return Response.get(0);
    }


    /**
     * 移除绑定设备
     * @param vin       车架号
     */
    public Response unBindDevice(String vin) {

        if (supportAlive().getCode() != 0) {
            return Response.get(supportAlive().getCode());
        }

        if (!checkSupportFeature(OppoConstants.IS_INIT_COMPLETE)){
            return Response.get(100004);
        }

        if (!TextUtils.isNotEmpty(vin)){
            return Response.get(100006);
        }
        String mac = SPHelper.getIns(InitBusiness.getAppContext()).getMac(vin);
        if (!TextUtils.isNotEmpty(mac)){
            return Response.get(100007);
        }
        // 构造并解绑DeviceBean对象
        boolean bindState = false;
        try {
            // Same flow as bindDevice, but the broad catch turns any exception, including a null
            // or non-boolean return, into code 1.
            Method bindMethod = oppoClz.getMethod(OppoConstants.REMOVE_BIND_DEVICE, clzBean);
            Object beanObj = createDeviceBean(mac, vin);

            if (null == wrapperObj){
                wrapperObj = oppoClz.newInstance();
            }
            if (null == beanObj){
                LogUtils.d(TAG, "create bean with error!");
                return Response.get(1, "create bean with error!");
            }

            bindState = (boolean) bindMethod.invoke(wrapperObj, beanObj);
        } catch (Exception e) {
            LogUtils.d(TAG, e.toString());
        }

        return Response.get(bindState ? 0 : 1, bindState ? "已注销" : "注销失败");
    }

    /**
     * get companyId from metaInfo
     * property：oplus.app.carlink.sdk.companyid
     */
    private String getCompanyIdFromMetaInfo() {
        ApplicationInfo info = null;
        String companyId = "";
        try {
            // A manifest without any meta-data leaves info.metaData null, which lands in the catch
            // and returns an empty string, the same as an absent key.
            info = ContextProvider.context()
                    .getPackageManager()
                    .getApplicationInfo(ContextProvider.context().getPackageName(),
                            PackageManager.GET_META_DATA);
            Object obj = info.metaData.get(OppoConstants.COMPANY_ID_META);
            if (null != obj) {
                // toString lets a numeric value, which Android parses into an Integer, serve as
                // the id; for example, 12345 becomes "12345".
                companyId = obj.toString();
            }
        } catch (Exception ex) {
            LogUtils.e(TAG, ex.toString());
        }
        return companyId;
    }

    /**
     * 获取第三方key Alive自定义标记
     */
    private String getQuaririaAliveAuth() {
        ApplicationInfo info = null;
        String auth = "";
        try {
            info = ContextProvider.context()
                    .getPackageManager()
                    .getApplicationInfo(ContextProvider.context().getPackageName(),
                            PackageManager.GET_META_DATA);
            // Same lookup as getCompanyIdFromMetaInfo but for the company key; empty when unset.
            Object obj = info.metaData.get(OppoConstants.QUARIRIA_THIRD_COMPANY_META);
            if (null != obj) {
                auth = obj.toString();
            }
        } catch (Exception ex) {
            LogUtils.e(TAG, ex.toString());
        }
        return auth;
    }

    /**
     * 应用是否配置OPPO companyId
     */
    private boolean hasConfigOppoAlive() {
        return TextUtils.isNotEmpty(getCompanyIdFromMetaInfo());
    }

    /**
     * 应用是否配置支持OPPO的第三方ALIVE标记
     */
    private boolean hasConfigQuaririaAuth() {
        // Example: the value "Oppo,Vivo" lowercases to "oppo,vivo" and contains "oppo", so it
        // passes. VivoWrapper reads the same key for "vivo", so one value can enable both.
        return TextUtils.isNotEmpty(getQuaririaAliveAuth()) && getQuaririaAliveAuth()
                .toLowerCase()
                .contains("oppo");
    }

    /**
     * 创建DeviceBean对象
     *
     * @param mac 设备mac地址
     * @param vin 车架号
     */
    private Object createDeviceBean(String mac, String vin) {
        Object beanObj = null;
        try {
            // clzBean needs a public no-argument constructor and public fields with these names.
            // Setting stops at the first field that fails and leaves the rest unset.
            beanObj = clzBean.newInstance();
            clzBean.getField("macAddress").set(beanObj, mac);
            clzBean.getField("serviceUUID").set(beanObj, SDKConfigManager.getBleServiceUUID());
            // The company id is re-read from meta-data for each bean.
            clzBean.getField("companyId").set(beanObj, getCompanyIdFromMetaInfo());
            clzBean.getField("vin").set(beanObj, vin);
        } catch (Exception e) {
            LogUtils.d(e.toString());
        }
        return beanObj;
    }

    /**
     * 检查手机是否支持
     */
    public Response supportAlive() {
        // The first failing check decides the code: 100002 when isOppoPhone is false, 100005 when
        // the company meta lacks "oppo", 100001 when the company id is missing, and 100003 when
        // isSupportAlive is false. If every check passes, it returns 0 with an empty message.
        if (!checkSupportFeature(OppoConstants.IS_OPPO_PHONE)) {
            return Response.get(100002);
        }

        if (!hasConfigQuaririaAuth()){
            return Response.get(100005);
        }

        if (!hasConfigOppoAlive()) {
            return Response.get(100001);
        }

        if (!checkSupportFeature(OppoConstants.IS_SUPPORT_ALIVE)) {
            return Response.get(100003);
        }

        return Response.get(0, "");
    }
}
