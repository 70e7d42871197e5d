/*
 * Bridges the app to an optional Xiaomi keep-alive module that is reached only through reflection,
 * so the app still runs when those classes are absent. A lazily created singleton looks up the
 * wrapper and device-bean classes once. Each register or unregister call first asks supportAlive
 * whether the phone brand is Xiaomi and the manifest meta-data names xiaomi. It then reads the MAC
 * stored for the VIN, fills a device bean and invokes the matching method on one shared wrapper
 * instance. Reflection failures are logged and turned into failure Responses rather than thrown.
 */
package com.quariria.key.alive.third.xiaomi;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.quariria.key.alive.third.Response;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.context.AppContext;
import com.quariria.key.tools.SPHelper;
import com.quariria.key.util.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class XiaomiWrapper {
    /**
     * Runs from the static initializer, so the byte table exists before any instance method
     * decodes from it.
     */
    static void initEncodedData() {
        encodedBytes = new byte[]{115, -64, -70, -117, -21, 2, -22, -5, -2, -3, 46, -61, -20, -7, -14, 7, -17, -14, 62,
                -29, -52, -7, -14, 7, -27, -4, -6, -23, 28, -25, -10, -16, 2, -14, -6, 15, -27, -20, 0};
        decodeKey = 230;
    }

    // 从 encodedBytes 中解码出一个字符串，结果写入 objArr[0]
    private static void decodeString(short s, byte b, int i, Object[] objArr) {
        // Output length is 23 - 9 * s and the first byte is 97 + 6 * i. Each later byte is the
        // previous byte minus the next table entry minus 8, reading entries from index b + 5
        // onward and truncating to a byte. For example, s = 1 and i = 0 give a 14-byte result
        // starting with 97.
        int index = b;
        byte[] bArr = encodedBytes;
        int outIndex = -1;
        int length = 23 - s * 9;
        int current = i * 6;
        current += 97;
        index += 4;
        byte[] out = new byte[length];
        length--;
        int previous = 0;
        int delta = 0;
        int emit;
        if (bArr == null) {
            previous = index;
            delta = current;
            emit = 0;
        } else {
            emit = 1;
        }
        while (true) {
            if (emit != 0) {
                outIndex++;
                out[outIndex] = (byte) current;
                // length was decremented above, so this stops after the last slot is filled and
                // exactly the requested count is written.
                if (outIndex == length) {
                    // The hibyte constructor makes each char (0 << 8) | (byte & 0xff), so every
                    // byte maps to one char in the range 0 to 255.
                    objArr[0] = new String(out, 0);
                    return;
                }
                previous = current;
                index++;
                delta = bArr[index];
                emit = 0;
                continue;
            }
            current = previous - delta - 8;
            emit = 1;
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }

    public static int decodeKey;
    private static Class<?> beanClass;

    /**
     * Guards only the first creation of the singleton.
     */
    private static final Object lock = new Object();
    private static final String TAG = XiaomiWrapper.class.getSimpleName();
    private static byte[] encodedBytes;

    static {
        initEncodedData();
    }

    /**
     * Stays null if the constructor's lookup fails; later reflective calls then throw
     * NullPointerException, which each caller catches and logs.
     */
    private static Class<?> xiaomiClass = null;
    private static XiaomiWrapper instance;

    /**
     * Both lookups share one try, so a missing wrapper class also leaves beanClass unset; the
     * failure is only logged.
     */
    private XiaomiWrapper() {
        try {
            xiaomiClass = Class.forName("com.quariria.vck.third.xiaomi.XiaoMiAliveWrapper");
            beanClass = Class.forName("com.quariria.vck.third.DeviceBean");
        } catch (ClassNotFoundException e) {
            LogUtils.e(TAG, "Not support xiaomi alive!" + e.toString());
        }
    }

    public static XiaomiWrapper getInstance() {
        if (instance == null) {
            synchronized (lock) {
                // Rechecking inside the lock stops a thread that waited on the lock from building
                // a second instance.
                if (instance == null) {
                    instance = new XiaomiWrapper();
                }
            }
        }
        return instance;
    }

    /**
     * One wrapper shared by all calls, created lazily by checkSupportFeature, registerConfig or
     * unregisterConfig.
     */
    private Object wrapperObject;

    /**
     * Returns true only when the lowercased brand equals "xiaomi" exactly, unlike supportAlive,
     * which accepts any brand containing it. A failure creating the wrapper is only logged, so
     * this can return true while wrapperObject is still null.
     */
    private boolean checkSupportFeature(String methodName) {
        boolean isXiaomiDeviceBrand = false;
        try {
            //检测 depends xiaomi feature
            //获取手机厂商 如果是小米厂商 证明是小米手机
            if (Build.BRAND.toLowerCase().equals("xiaomi")) {
                isXiaomiDeviceBrand = true;
            }
            //创建对象
            if (wrapperObject == null) {
                wrapperObject = xiaomiClass.newInstance();
            }
        } catch (Exception e) {
            LogUtils.d("Not support xiaomi alive feature!");
        }
        Log.d("xiaomi", "xiaomi support is" + isXiaomiDeviceBrand);
        return isXiaomiDeviceBrand;
    }

    //初始化小米SDK
    public void initXiaomiSdk() {
        try {
            // Order matters: the brand check also creates wrapperObject, and only then are the
            // meta-data and the reflective init tried.
            if (!checkSupportFeature("isXiaomiPhone")) {
                return;
            }
            //检测是否配置了相关字段
            if (!hasConfigQuaririaAuth()) {
                return;
            }
            try {
                // The parameter type of init is a class whose name is decoded from the table,
                // using the same arguments as the decode in getQuaririaAliveAuth.
                byte b = encodedBytes[38];
                Object[] objArr = new Object[1];
                decodeString(b, (byte) (b - 1), encodedBytes[38], objArr);
                Method initMethod = xiaomiClass.getDeclaredMethod("init", Class.forName((String) objArr[0]));
                initMethod.invoke(wrapperObject, AppContext.getContext());
            } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException | NullPointerException e) {
                LogUtils.d(TAG, e.toString());
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Returns the supportAlive code when non-zero (100002 wrong brand, 100005 missing meta-data),
     * 100006 for an empty VIN, 100007 when no MAC is stored for it, and otherwise 0 only if the
     * invoked method returned true, else 1.
     */
    public Response registerConfig(String vin) {
        if (supportAlive().getCode() != 0) {
            return Response.get(supportAlive().getCode());
        }
        String mac;
        if (TextUtils.isNotEmpty(vin)) {
            mac = SPHelper.getIns(InitBusiness.getContext()).getMac(vin);
            if (!TextUtils.isNotEmpty(mac)) {
                return Response.get(100007);
            }
        } else {
            return Response.get(100006);
        }
        boolean registerResult = false;
        try {
            Object deviceBean = createDeviceBean(mac, vin);
            Method method = xiaomiClass.getMethod("registerConfig", beanClass);
            if (deviceBean == null) {
                LogUtils.d(TAG, "create bean with error!");
                return Response.get(1, "create bean with error!");
            }
            if (wrapperObject == null) {
                wrapperObject = xiaomiClass.newInstance();
            }
            // A null return would throw NullPointerException on unboxing, which is caught and
            // reported as code 1.
            registerResult = (boolean) method.invoke(wrapperObject, deviceBean);
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException | InstantiationException
                | NullPointerException e) {
            LogUtils.d(TAG, e.toString());
        }
        return Response.get(registerResult ? 0 : 1, registerResult ? "成功" : "失败");
    }

    /**
     * Same checks and codes as registerConfig, but every Exception is caught and failure reads
     * "注销失败".
     */
    public Response unregisterConfig(String vin) {
        if (supportAlive().getCode() != 0) {
            return Response.get(supportAlive().getCode());
        }
        String mac;
        if (TextUtils.isNotEmpty(vin)) {
            mac = SPHelper.getIns(InitBusiness.getContext()).getMac(vin);
            if (!TextUtils.isNotEmpty(mac)) {
                return Response.get(100007);
            }
        } else {
            return Response.get(100006);
        }
        boolean isUnregistered = false;
        try {
            Method unregisterMethod = xiaomiClass.getMethod("unRegisterConfig", beanClass);
            Object deviceBean = createDeviceBean(mac, vin);
            if (wrapperObject == null) {
                wrapperObject = xiaomiClass.newInstance();
            }
            if (deviceBean == null) {
                LogUtils.d(TAG, "create bean with error!");
                return Response.get(1, "create bean with error!");
            }
            isUnregistered = (boolean) unregisterMethod.invoke(wrapperObject, deviceBean);
        } catch (Exception e) {
            LogUtils.d(TAG, e.toString());
        }

        return Response.get(isUnregistered ? 0 : 1, isUnregistered ? "已注销" : "注销失败");
    }

    private boolean hasConfigQuaririaAuth() {
        // True when the value contains "xiaomi" ignoring case, so "XIAOMI" passes; an empty value
        // fails.
        return TextUtils.isNotEmpty(getQuaririaAliveAuth()) &&
                getQuaririaAliveAuth().toLowerCase().contains("xiaomi".toLowerCase());
    }

    /**
     * This returns "" when the meta-data key is absent or lookup fails, and that value makes
     * hasConfigQuaririaAuth false.
     */
    private String getQuaririaAliveAuth() {
        try {
            String company = "";
            try {
                //从 meta-data 中取出保活厂商配置
                PackageManager packageManager = AppContext.getContext().getPackageManager();
                Context context = AppContext.getContext();
                String packageName;
                // The package name comes from a no-argument method, found by a decoded name on a
                // class loaded by a decoded name, and invoked on the app context.
                try {
                    byte b = encodedBytes[38];
                    Object[] objArr = new Object[1];
                    decodeString(b, (byte) (b - 1), encodedBytes[38], objArr);
                    Class<?> cls = Class.forName((String) objArr[0]);
                    byte b1 = (byte) (encodedBytes[5] - 1);
                    byte b2 = (byte) -encodedBytes[4];
                    objArr = new Object[1];
                    decodeString(b1, b2, (byte) (b2 & 3), objArr);
                    Method method = cls.getMethod((String) objArr[0], new Class[0]);
                    objArr = new Object[0];
                    packageName = (String) method.invoke(context, objArr);
                } catch (Throwable th) {
                    // Throwing the cause, when there is one, lets the underlying error reach the
                    // Exception handler below instead of its reflective wrapper.
                    Throwable cause = th.getCause();
                    if (cause == null) {
                        throw th;
                    }
                    throw cause;
                }
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName,
                        PackageManager.GET_META_DATA);
                // metaData is null when the app declares none; the resulting NullPointerException
                // is logged and "" is returned. Non-string values are kept through toString.
                Object company_object = applicationInfo.metaData.get("com.quariria.alive.third.company");
                if (company_object != null) {
                    company = company_object.toString();
                }
            } catch (Exception e) {
                LogUtils.e(TAG, e.toString());
            }
            return company;
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Returns null only if instantiation fails; a failure at a later field is logged and the
     * partly filled bean is still returned. getField needs each field to be public.
     */
    private Object createDeviceBean(String mac, String vin) {
        Object instance = null;
        try {
            instance = beanClass.newInstance();
            Field field = beanClass.getField("macAddress");
            field.set(instance, mac);

            field = beanClass.getField("serviceUUID");
            field.set(instance, SDKConfigManager.getBleServiceUUID());

            field = beanClass.getField("vin");
            field.set(instance, vin);
        } catch (Exception e) {
            LogUtils.d(e.toString());
        }
        return instance;
    }

    /**
     * Uses no reflection, so it answers even when the module classes are missing.
     */
    public Response supportAlive() {
        if (!Build.BRAND.toLowerCase().contains("xiaomi")) {
            return Response.get(100002);
        }
        if (!hasConfigQuaririaAuth()) {
            return Response.get(100005);
        }
        return Response.get(0, "");
    }

    /**
     * Skips the supportAlive checks and never creates the wrapper; if no earlier call did, invoke
     * throws NullPointerException and the result is 1, "未注册".
     */
    public Response hasIssuedRegister(String vin) {
        boolean isRegister = false;
        try {
            Method method = xiaomiClass.getMethod("hasIssuedRegister", String.class);
            isRegister = (boolean) method.invoke(wrapperObject, vin);
        } catch (Exception e) {
            LogUtils.d(TAG, e.toString());
        }
        return Response.get(isRegister ? 0 : 1, isRegister ? "已注册" : "未注册");
    }

}
