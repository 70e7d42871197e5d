/*
 * Reaches a vendor keep-alive component only through reflection, so the SDK still runs when that
 * component is not on the classpath. getInstance builds one shared wrapper. Its constructor loads
 * the component class and a DeviceBean class into static fields. supportAlive gates registerConfig
 * and unregisterConfig on a brand substring and an application meta-data value containing
 * "xiaomi". Those two then build a DeviceBean from the VIN and its stored MAC and call the
 * component with it. initXiaomiSdk checks the brand alone, creates the component instance and
 * calls its init with the SDK context. Some class and method names are rebuilt from stringTable by
 * decodeString, whose arithmetic differs from the vivo wrapper's.
 */
package com.quariria.key.alive.third.xiaomi;

import android.content.Context;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.quariria.key.alive.third.Response;
import com.quariria.key.business.AppContextHolder;
import com.quariria.key.core.SDKContext;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.tools.SPHelper;
import com.quariria.key.util.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * <desc>小米手机保活逻辑 非侵入式适配</desc>
 */
public class XiaomiWrapper {
    static {
        // Fills the table when the class is first initialized, before any name is decoded.
        initStringTable();
    }

    private static final String TAG = XiaomiWrapper.class.getSimpleName();
    private static Class<?> xiaomiClz = null;
    private static Class<?> clzBean = null;
    /**
     * Component instance shared by all reflective calls, created by whichever method needs it
     * first.
     */
    private Object wrapperObj;

    private static XiaomiWrapper wrapper;
    private static final Object lockObj = new Object();

    /**
     * No initializer here, so the value set by the earlier static block is not reset; the same
     * holds for stringSeed.
     */
    private static byte[] stringTable;
    public static int stringSeed;

    private XiaomiWrapper() {
        // A failed load is only logged, leaving xiaomiClz and clzBean null for the checks and
        // catches in later calls.
        try {
            xiaomiClz = Class.forName("com.quariria.vck.third.xiaomi.XiaoMiAliveWrapper");
            clzBean = Class.forName("com.quariria.vck.third.DeviceBean");
        } catch (ClassNotFoundException e) {
            LogUtils.e(TAG, new StringBuilder("Not support xiaomi alive!").append(e.toString()).toString());
        }
    }

    public static XiaomiWrapper getInstance() {
        // Double-checked creation under lockObj so concurrent first calls build one instance.
        if (null == wrapper) {
            synchronized (lockObj) {
                if (null == wrapper) {
                    wrapper = new XiaomiWrapper();
                }
            }
        }
        return wrapper;
    }

    /**
     * 是否支持基本功能
     */
    private boolean checkSupportFeature(String methodName) {
        // Decides from the brand alone, which must equal "xiaomi" after lower-casing, unlike
        // supportAlive's substring match; the instance is created here, and an exception from a
        // null xiaomiClz turns the answer to false.
        boolean isXiaomi = false;
        try {
            isXiaomi = Build.BRAND.toLowerCase().equals("xiaomi");
            if (null == wrapperObj) {
                wrapperObj = xiaomiClz.newInstance();
            }
        } catch (Exception e) {
            isXiaomi = false;
            LogUtils.d("Not support xiaomi alive feature!");
        }
        Log.d("xiaomi", "xiaomi support is".concat(String.valueOf(isXiaomi)));
        return isXiaomi;
    }


    /**
     * 小米保活 APP开启时
     */
    @SuppressWarnings("ConstantConditions")
    public void initXiaomiSdk() {
        try {
            // checkSupportFeature must pass first because it creates wrapperObj, which init is
            // invoked on.
            if (checkSupportFeature("isXiaomiPhone")
                    && hasConfigQuaririaAuth()) {
                try {
                    // The length seed is stringTable[38]; the index and value seeds are both one
                    // more than it.
                    byte classSeed = stringTable[38];
                    byte classOffset = (byte) (classSeed + 1);
                    Object[] className = new Object[1];
                    decodeString(classSeed, classOffset, classOffset, className);
                    Method method = xiaomiClz.getDeclaredMethod("init", Class.forName((String) className[0]));
                    // The SDK context is the single argument; a missing init method or a failure
                    // inside it is only logged.
                    method.invoke(wrapperObj, SDKContext.getContext());
                } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                    LogUtils.d(TAG, e.toString());
                }
            }
        } catch (Throwable undeclared) {
            // Other throwables, such as ClassNotFoundException from the lookup above, are rethrown
            // unchanged without being declared.
            throw rethrow(undeclared);
        }
    }

    /**
     * 在此项目中查询并注册
     *
     * @param vin 车辆Vin码
     */
    public Response registerConfig(String vin) {
        if (supportAlive().getCode() != 0) {
            // supportAlive runs again to fetch its code: 100002 for another brand, 100005 without
            // the matching meta-data value.
            return Response.get(supportAlive().getCode());
        }

        if (!TextUtils.isNotEmpty(vin)) {
            // 100006 rejects a VIN that TextUtils.isNotEmpty does not accept.
            return Response.get(100006);
        }

        String mac = null;

        // The MAC is the one SPHelper stored for this VIN; 100007 when none is found.
        if (!TextUtils.isNotEmpty(mac = SPHelper.getIns(AppContextHolder.getContext()).getMac(vin))) {
            return Response.get(100007);
        }

        // Checked before any reflection so a component class that failed to load gives code 1 at
        // once.
        if (null == xiaomiClz) {
            return Response.get(1, "失败");
        }

        boolean result = false;
        try {
            // Returns null only when clzBean could not be instantiated, which leads to the error
            // response below.
            Object deviceBeanObj = createDeviceBean(mac,vin);
            Method method = xiaomiClz.getMethod("registerConfig", clzBean);


            if (deviceBeanObj != null) {
                if (null == wrapperObj) {
                    wrapperObj = xiaomiClz.newInstance();
                }
                result = (boolean) method.invoke(wrapperObj, deviceBeanObj);
            } else {
                String message = "create bean with error!";
                LogUtils.d(TAG, message);
                return Response.get(1, message);
            }
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException | InstantiationException e) {
            // Only the listed reflective exceptions are caught; result stays false, giving code 1.
            LogUtils.d(TAG, e.toString());
        }
        return Response.get(result ? 0 : 1, result ? "成功" : "失败");
    }


    /**
     * 在此项目中查询并取消注册
     *
     * @param vin 车辆Vin码
     */
    public Response unregisterConfig(String vin) {
        if (supportAlive().getCode() != 0) {
            return Response.get(supportAlive().getCode());
        }

        if (!TextUtils.isNotEmpty(vin)) {
            return Response.get(100006);
        }

        String mac = null;

        if (!TextUtils.isNotEmpty(mac = SPHelper.getIns(AppContextHolder.getContext()).getMac(vin))) {
            return Response.get(100007);
        }

        boolean result = false;
        try {
            // No xiaomiClz check here: a null class throws on getMethod and the broad catch below
            // leaves result false.
            Method method = xiaomiClz.getMethod("unRegisterConfig", clzBean);
            Object deviceBeanObj = createDeviceBean(mac,vin);
            if (null == wrapperObj) {
                wrapperObj = xiaomiClz.newInstance();
            }
            if (deviceBeanObj != null) {
                result = (boolean) method.invoke(wrapperObj, deviceBeanObj);
            } else {
                String message = "create bean with error!";
                LogUtils.d(TAG, message);
                return Response.get(1, message);
            }
        } catch (Exception e) {
            LogUtils.d(TAG, e.toString());
        }
        return Response.get(result ? 0 : 1, result ? "已注销" : "注销失败");
    }


    /**
     * step.1!!查看灵活保活SDK权限
     */
    private boolean hasConfigQuaririaAuth() {
        // The meta-data value is read twice, each repeating the reflective lookup; it must be
        // non-empty and contain "xiaomi" in any letter case.
        if (!TextUtils.isNotEmpty(getQuaririaAliveAuth()) || !getQuaririaAliveAuth().toLowerCase().contains("xiaomi".toLowerCase())) {
            return false;
        }
        return true;
    }

    /**
     * step.2!!获取App获取的SDK权限
     */
    @SuppressWarnings("ConstantConditions")
    private String getQuaririaAliveAuth() {
        try {
            // Stays "" on any Exception, such as a missing package or a null meta-data bundle,
            // which reads as no permission.
            String auth = "";
            try {
                PackageManager packageManager = SDKContext.getContext().getPackageManager();
                Context context = SDKContext.getContext();
                String applicationId = null;
                try {
                    // The class name and the accessor name are decoded from stringTable; the
                    // accessor's String result on the SDK context is the package name passed
                    // below.
                    byte classSeed = stringTable[38];
                    byte classOffset = (byte) (classSeed + 1);
                    Object[] className = new Object[1];
                    decodeString(classSeed, classOffset, classOffset, className);
                    Class<?> contextClass = Class.forName((String) className[0]);
                    // Masking with 5 keeps the seed to one of 0, 1, 4 or 5; the index and value
                    // seeds reuse stringTable[38].
                    byte methodSeed = (byte) (stringSeed & 5);
                    byte methodOffset = stringTable[38];
                    Object[] methodName = new Object[1];
                    decodeString(methodSeed, methodOffset, methodOffset, methodName);
                    applicationId = (String) contextClass.getMethod((String) methodName[0], null).invoke(context, null);
                } catch (Throwable e) {
                    // Unwraps InvocationTargetException so the real failure reaches the logging
                    // catch, or the outer handler if it is an Error.
                    final Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                // GET_META_DATA is needed for metaData to be filled; the company key's value, if
                // present, becomes the auth string.
                PackageItemInfo info = packageManager.getApplicationInfo(applicationId, PackageManager.GET_META_DATA);
                Object company = info.metaData.get("com.quariria.alive.third.company");
                if (company != null) {
                    auth = company.toString();
                }
            } catch (Exception e) {
                LogUtils.e(TAG, e.toString());
            }

            return auth;
        } catch (Throwable undeclared) {
            // Only throwables that are not Exceptions arrive here, and they propagate unchanged.
            throw rethrow(undeclared);
        }
    }



    /**
     * step.3!!创建束,该方法为内部使用 反射时数据缺失问题
     * @param mac 设备的MAC地址
     * @param vin 设备关联的VIN
     * @return object 实际为DeviceBean Object
     */
    private Object createDeviceBean(String mac,String vin){
        Object obj = null;
        try {
            // Fields are set by public name, so DeviceBean needs public macAddress, serviceUUID
            // and vin; a failure keeps what was already set.
            obj = clzBean.newInstance();
            Field field = clzBean.getField("macAddress");
            field.set(obj,mac);

            field = clzBean.getField("serviceUUID");
            // serviceUUID comes from SDK configuration, not the caller.
            field.set(obj,SDKConfigManager.getBleServiceUUID());

            field = clzBean.getField("vin");
            field.set(obj,vin);
        } catch (Exception e) {
            LogUtils.d(e.toString());
        }
        return obj;
    }

    /**
     * @return 0支持灵活保活
     */
    public Response supportAlive() {
        // Substring match, so any lower-cased brand containing "xiaomi" passes; code 0 with an
        // empty message when the meta-data check also passes.
        if (!Build.BRAND.toLowerCase().contains("xiaomi")) {
            return Response.get(100002);
        }
        if (!hasConfigQuaririaAuth()) {
            return Response.get(100005);
        }
        return Response.get(0, "");
    }

    /**
     * 检查该vin是否注册了灵活保活SDK
     *
     * @param vin     车辆vin
     * @return 0表示已注册
     */
    public Response hasIssuedRegister(String vin) {
        boolean result = false;
        // Skips supportAlive and the VIN check; any failure, including a null xiaomiClz, reads as
        // not registered (code 1).
        try {
            Method method = xiaomiClz.getMethod("hasIssuedRegister", String.class);
            if (null == wrapperObj) {
                wrapperObj = xiaomiClz.newInstance();
            }
            result = (boolean) method.invoke(wrapperObj, vin);
        } catch (Exception e) {
            LogUtils.d(TAG, e.toString());
        }
        return Response.get(result ? 0 : 1, result ? "已注册" : "未注册");
    }

    static void initStringTable() {
        // Entries are per-character deltas read by decodeString; entry 38 also seeds its calls.
        stringTable = new byte[]{46, -58, -128, -106, -21, 2, -22, -5, -2, -3, 46, -61, -20, -7, -14, 7, -17, -14, 62,
                -29, -52, -7, -14, 7, -27, -4, -6, -23, 28, -25, -10, -16, 2, -14, -6, 15, -27, -20, 0};
        stringSeed = 123;
    }

    /**
     * 从字符串表解码一个字符串，结果写入 out[0]
     */
    private static void decodeString(byte lengthSeed, short indexSeed, int valueSeed, Object[] out) {
        // The parameter order is length, index, value. Length is 23 - lengthSeed * 9, so a
        // lengthSeed of 1 gives 14 bytes and 2 gives 5. The first byte is 103 - valueSeed * 6, and
        // the first delta is read at 26 - indexSeed * 22.
        int position = 0;
        int index = 26 - indexSeed * 22;
        int length = 23 - lengthSeed * 9;
        int current = 103 - valueSeed * 6;
        byte[] table = stringTable;
        byte[] chars = new byte[length];
        int previous = 0;
        int delta = 0;
        int emit;
        if (table == null) {
            previous = index;
            delta = current;
            emit = 0;
        } else {
            emit = 1;
        }
        while (true) {
            if (emit != 0) {
                // position advances with the write, so the check counts bytes written and stops at
                // exactly length.
                chars[position++] = (byte) current;
                if (position == length) {
                    // The hibyte-0 String constructor maps each byte to a char from 0 to 255
                    // without a charset.
                    out[0] = new String(chars, 0);
                    return;
                }
                previous = current;
                delta = table[index];
                emit = 0;
                continue;
            }
            index++;
            // The delta is subtracted here, where the vivo wrapper's decoder adds it; index steps
            // after each read, so consecutive bytes use consecutive entries.
            current = previous - delta - 8;
            emit = 1;
        }
    }

    /**
     * 不声明地抛出受检异常
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so checked throwables pass
        // undeclared; the return type lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
