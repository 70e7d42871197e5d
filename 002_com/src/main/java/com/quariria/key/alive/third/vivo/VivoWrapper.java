/*
 * Reaches an optional VivoAliveWrapper class through reflection with a lighter support check than
 * OppoWrapper. supportAlive decides from Build.BRAND and the shared company meta-data entry
 * without probing the wrapper. As a result, wrapperObj may still be null when registerConfig,
 * unregisterConfig or hasIssuedRegister run, and each creates it on demand. The singleton loads
 * the wrapper and DeviceBean classes once. A missing class leaves its static field null, so the
 * reflective calls end in a failure Response. Registering and unregistering need a non-empty vin
 * and a mac stored for it, and there is no init-complete check.
 */
package com.quariria.key.alive.third.vivo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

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
 * 通过反射调用VivoAliveWrapper
 */
public class VivoWrapper {
    private static final String TAG = VivoWrapper.class.getSimpleName();

    /**
     * Shared instance of the loaded wrapper class, created by whichever method first needs it.
     */
    private Object wrapperObj;
    /**
     * Set once by the constructor; stays null if the class is not packaged.
     */
    private static Class<?> vivoClz;
    private static Class<?> clzBean;

    private static VivoWrapper wrapper;
    private static final Object lockObj = new Object();

    private VivoWrapper() {
        try {
            vivoClz = Class.forName(VivoConstants.VIVO_CLS_PACKAGE_FULL_NAME);
            clzBean = Class.forName(VivoConstants.DEVICE_BEAN_FULL_NAME);
        } catch (ClassNotFoundException e) {
            LogUtils.e(TAG, "Not support vivo alive!" + e.toString());
        }
    }

    /**
     * Double-checked creation keeps two racing threads from building two instances.
     */
    public static VivoWrapper getInstance() {
        if (null == wrapper) {
            synchronized (lockObj) {
                if (null == wrapper) {
                    wrapper = new VivoWrapper();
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
            Method method = vivoClz.getDeclaredMethod(operation);
            method.setAccessible(true);
            // Created only after the method lookup succeeds, so a true result implies wrapperObj
            // exists.
            if (null == wrapperObj) {
                wrapperObj = vivoClz.newInstance();
            }
            isSupport = (boolean) method.invoke(wrapperObj);
        } catch (Exception e) {
            LogUtils.d("Not support vivo alive feature!");
        }

        return isSupport;
    }

    /**
     * 初始化sdk
     * 仅在VIVO手机且已配置相关标识时初始化
     */
    public void initVivoSdk() {
        // Unlike supportAlive, this gate uses the wrapper's isVivoPhone probe, which also creates
        // the wrapperObj that the invoke below needs. No company id is required.
        if (checkSupportFeature(VivoConstants.IS_VIVO_PHONE)  && hasConfigQuaririaAuth()) {
            try {
                Method methodInit = vivoClz.getDeclaredMethod(VivoConstants.INIT_VIVO_SDK, Context.class);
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
    public Response registerConfig(String vin) {
        // Rejections come in this order: the non-zero supportAlive code, 100006 for an empty vin,
        // and 100007 when no mac is stored for the vin.
        if (supportAlive().getCode() != 0) {
            return Response.get(supportAlive().getCode());
        }

        if (!TextUtils.isNotEmpty(vin)) {
            return Response.get(100006);
        }

        String mac = SPHelper.getIns(InitBusiness.getAppContext()).getMac(vin);
        if (!TextUtils.isNotEmpty(mac)) {
            return Response.get(100007);
        }

        // 构造并绑定DeviceBean对象
        boolean bindState = false;
        try {
            // A null bean means instantiation failed and returns code 1 with its own message.
            Object beanObj = createDeviceBean(mac, vin);
            Method bindMethod = vivoClz.getMethod(VivoConstants.ADD_BIND_DEVICE, clzBean);
            if (null == beanObj) {
                LogUtils.d(TAG, "create bean with error!");
                return Response.get(1, "create bean with error!");
            }

            // Needed because supportAlive never touches the wrapper class.
            if (null == wrapperObj) {
                wrapperObj = vivoClz.newInstance();
            }
            bindState = (boolean) bindMethod.invoke(wrapperObj, beanObj);
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException | InstantiationException | NullPointerException e) {
            LogUtils.d(TAG, e.toString());
        }

        return Response.get(bindState ? 0 : 1, bindState ? "成功" : "失败");
    }

    /**
     * 移除绑定设备
     *
     * @param vin 车架号
     */
    public Response unregisterConfig(String vin) {

        if (supportAlive().getCode() != 0) {
            return Response.get(supportAlive().getCode());
        }

        if (!TextUtils.isNotEmpty(vin)) {
            return Response.get(100006);
        }
        String mac = SPHelper.getIns(InitBusiness.getAppContext()).getMac(vin);
        if (!TextUtils.isNotEmpty(mac)) {
            return Response.get(100007);
        }
        // 构造并解绑DeviceBean对象
        boolean bindState = false;
        try {
            // Same flow as registerConfig, but any exception, including a non-boolean return, ends
            // as code 1.
            Method bindMethod = vivoClz.getMethod(VivoConstants.REMOVE_BIND_DEVICE, clzBean);
            Object beanObj = createDeviceBean(mac, vin);

            if (null == wrapperObj) {
                wrapperObj = vivoClz.newInstance();
            }
            if (null == beanObj) {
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
     * 应用是否配置支持VIVO的第三方ALIVE标记
     */
    private boolean hasConfigQuaririaAuth() {
        // Example: "Oppo,Vivo" lowercases to "oppo,vivo" and contains "vivo", so it passes; the
        // meta-data is read twice.
        return TextUtils.isNotEmpty(getQuaririaAliveAuth()) && getQuaririaAliveAuth()
                .toLowerCase()
                .contains(VivoConstants.BRAND_VIVO);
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
            // A manifest without any meta-data leaves metaData null, which is caught and gives an
            // empty string.
            Object obj = info.metaData.get(VivoConstants.QUARIRIA_THIRD_COMPANY_META);
            if (null != obj) {
                auth = obj.toString();
            }
        } catch (Exception ex) {
            LogUtils.e(TAG, ex.toString());
        }
        return auth;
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
            // Unlike OppoWrapper's version, no companyId is set; a failing field stops the
            // remaining sets.
            beanObj = clzBean.newInstance();
            clzBean.getField("macAddress").set(beanObj, mac);
            clzBean.getField("serviceUUID").set(beanObj, SDKConfigManager.getBleServiceUUID());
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
        // The brand is lowercased and matched by substring, so "VIVO" passes. A failing brand
        // check gives 100002, and missing company meta gives 100005.
        if (!(Build.BRAND.toLowerCase().contains(VivoConstants.BRAND_VIVO))) {
            return Response.get(100002);
        }

        if (!hasConfigQuaririaAuth()) {
            return Response.get(100005);
        }

        return Response.get(0, "");
    }

    /**
     * vivo是否已开通车卡功能
     * @param vin 车架号
     */
    public Response hasIssuedRegister(String vin) {
        // No support checks run first. Any exception, for example a missing method, yields
        // code 1, the same as "not registered".
        boolean bindState = false;
        try {
            // Looked up with one String parameter, and the vin is passed unchanged, even when null
            // or empty.
            Method bindMethod = vivoClz.getMethod(VivoConstants.IS_REGISTER, String.class);
            if (null == wrapperObj) {
                wrapperObj = vivoClz.newInstance();
            }
            bindState = (boolean) bindMethod.invoke(wrapperObj, vin);
        } catch (Exception e) {
            LogUtils.d(TAG, e.toString());
        }
        return Response.get(bindState ? 0 : 1, bindState ? "已注册" : "未注册");
    }
}
