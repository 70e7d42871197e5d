/*
 * Bridges the SDK to an optional vivo keep-alive implementation that is looked up by class name at
 * run time, so the rest of the SDK works whether or not that class is packaged. The singleton
 * resolves the wrapper class and the DeviceBean class once. Each register call then passes the
 * supportAlive gate: the brand must contain "vivo" and the manifest meta-data value under
 * com.quariria.alive.third.company must contain "vivo". It then builds a DeviceBean from the VIN,
 * the MAC stored for it and the BLE service UUID, and invokes the matching wrapper method
 * reflectively. One lazily created wrapper instance is shared by these calls, and results come
 * back as Response codes where 0 means success.
 */
package com.quariria.key.alive.third.vivo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.quariria.key.alive.third.Response;
import com.quariria.key.delegate.AppContextProvider;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.tools.SPHelper;
import com.quariria.key.util.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class VivoWrapper {

    private static final String TAG = VivoWrapper.class.getSimpleName();
    /**
     * Both stay null when the constructor's lookup fails; the reflective methods below then hit
     * the null inside their try blocks and report failure.
     */
    private static Class<?> vivoClz, clzBean;
    private static VivoWrapper wrapper;
    private static final Object lockObj = new Object();
    /**
     * Created on first use by checkSupportFeature, registerConfig or unregisterConfig and then
     * reused for every reflective call on the wrapper.
     */
    private Object wrapperObj;

    private VivoWrapper() {
        try {
            vivoClz = Class.forName("com.quariria.vck.third.vivo.VivoAliveWrapper");
            clzBean = Class.forName("com.quariria.vck.third.DeviceBean");
        } catch (ClassNotFoundException e) {
            LogUtils.e(TAG, "Not support vivo alive!" + e.toString());
        }
    }

    /**
     * The outer check avoids locking once the instance exists; the inner check under lockObj stops
     * two racing first callers from both constructing it and repeating the class lookups.
     */
    public static VivoWrapper getInstance() {
        if (wrapper == null) {
            synchronized (lockObj) {
                if (wrapper == null) {
                    wrapper = new VivoWrapper();
                }
            }
        }
        return wrapper;
    }

    /**
     * Invokes the no-argument method methodName on the shared wrapper instance and returns its
     * boolean result. A missing class or method, or any exception during the call, gives false. It
     * also creates wrapperObj, which initVivoSdk needs because it invokes init on that instance
     * without creating it.
     */
    private boolean checkSupportFeature(String methodName) {
        boolean flag = false;
        try {//反射执行方法获取结果
            Method method = vivoClz.getDeclaredMethod(methodName);
            method.setAccessible(true);
            if (wrapperObj == null) {
                wrapperObj = vivoClz.newInstance();
            }
            flag = (boolean) method.invoke(wrapperObj);
        } catch (Exception e) {
            LogUtils.d("Not support vivo alive feature!");
        }

        return flag;
    }

    /**
     * init runs only after the wrapper confirms a vivo phone and the manifest value names vivo;
     * this order matters because the first check is what creates wrapperObj.
     */
    public void initVivoSdk() {
        if (checkSupportFeature("isVivoPhone")) {   //vivo手机
            if (hasConfigQuaririaAuth()) {    //已存在vivo保活的配置信息
                try {
                    byte classSeed = (byte) (key & 5);
                    // The single parameter type of init is resolved by name at run time from
                    // decodeString, and the application context is passed as the argument.
                    Method method = vivoClz.getDeclaredMethod("init", new Class[]{Class.forName(decodeString(classSeed, (byte) -classSeed, encodedBytes[38]))});
                    method.invoke(wrapperObj, AppContextProvider.getAppContext());
                } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                    LogUtils.d(TAG, e.toString());
                } catch (ClassNotFoundException e) {
                    // A missing parameter class is rethrown unchecked instead of logged, so it
                    // reaches the caller of initVivoSdk.
                    throw rethrow(e);
                }
            }
        }
    }

    /**
     * Checks run in order and the first failure wins: supportAlive's nonzero code, then 100006 for
     * an empty VIN, then 100007 when no MAC is stored, then 1 if the bean cannot be built. After
     * that the result is 0 when the wrapper's registerConfig returns true, and 1 when it returns
     * false or one of the listed reflective exceptions is caught.
     */
    public Response registerConfig(String vin) {
        Response result = supportAlive();
        if (result.getCode() != 0) {
            return Response.get(result.getCode());
        }

        if (!TextUtils.isNotEmpty(vin)) {
            return Response.get(100006);
        }

        String macAddr = SPHelper.getIns(InitBusiness.getContext()).getMac(vin);
        if (!TextUtils.isNotEmpty(macAddr)) {
            return Response.get(100007);
        }

        boolean flag = false;
        try {
            Object object = createDeviceBean(macAddr, vin);
            // getMethod only finds a public method whose single parameter type is exactly the
            // DeviceBean class.
            Method method = vivoClz.getMethod("registerConfig", clzBean);
            if (object != null) {
                if (wrapperObj == null) {
                    wrapperObj = vivoClz.newInstance();
                }
                flag = (boolean) method.invoke(wrapperObj, object);
            } else {
                LogUtils.d(TAG, "create bean with error!");
                return Response.get(1, "create bean with error!");
            }
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException | InstantiationException | NullPointerException e) {
            LogUtils.d(TAG, e.toString());
        }

        return Response.get(flag ? 0 : 1, flag ? "成功" : "失败");
    }

    /**
     * Follows the same gate and code order as registerConfig. It resolves the method and creates
     * wrapperObj before checking the bean, and it catches every exception rather than a fixed
     * list.
     */
    public Response unregisterConfig(String vin) {
        Response result = supportAlive();
        if (result.getCode() != 0) {
            return Response.get(result.getCode());
        }

        if (!TextUtils.isNotEmpty(vin)) {
            return Response.get(100006);
        }

        String macAddr = SPHelper.getIns(InitBusiness.getContext()).getMac(vin);
        if (!TextUtils.isNotEmpty(macAddr)) {
            return Response.get(100007);
        }

        boolean flag = false;
        try {
            Method method = vivoClz.getMethod("unRegisterConfig", clzBean);
            Object object = createDeviceBean(macAddr, vin);
            if (wrapperObj == null) {
                wrapperObj = vivoClz.newInstance();
            }

            if (object != null) {
                flag = (boolean) method.invoke(wrapperObj, object);
            } else {
                LogUtils.d(TAG, "create bean with error!");
                return Response.get(1, "create bean with error!");
            }
        } catch (Exception e) {
            LogUtils.d(TAG, e.toString());
        }

        return Response.get(flag ? 0 : 1, flag ? "已注销" : "注销失败");
    }

    /**
     * 检测是否存在Ingeek接入的保活配置项
     *
     * @return true：配置项的值不为空，且包含vivo
     */
    private boolean hasConfigQuaririaAuth() {
        // The lowercasing makes the match case-insensitive. An empty or unreadable value fails at
        // the first test.
        return TextUtils.isNotEmpty(getQuaririaAliveAuth()) && getQuaririaAliveAuth().toLowerCase().contains("vivo");

    }

    /**
     * 读取AndroidManifest中application节点下的保活配置meta-data值
     */

    private String getQuaririaAliveAuth() {
        // Stays "" when any step fails, which makes hasConfigQuaririaAuth return false.
        String metaValue = "";
        // The package name comes from a reflective call on the application context, using a class
        // name and a method name built by decodeString. That name is then used to read the
        // application's meta-data.
        try {
            //用于获取当前app的相关属性信息
            PackageManager pm = AppContextProvider.getAppContext().getPackageManager();
            Context context = AppContextProvider.getAppContext();
            String packageName;
            try {
                byte classSeed = (byte) (key & 5);
                Class<?> contextClass = Class.forName(decodeString(classSeed, (byte) -classSeed, encodedBytes[38]));
                byte nameOffset = (byte) -encodedBytes[4];
                packageName = (String) contextClass
                        .getMethod(decodeString(encodedBytes[38], nameOffset, (byte) (nameOffset & 3)))
                        .invoke(context);
            } catch (Throwable e) {
                //反射调用失败时抛出其根本原因
                Throwable cause = e.getCause();
                // An InvocationTargetException wraps the real exception as its cause, so that
                // cause is rethrown. Errors escape the outer handler, which catches only
                // Exception.
                if (cause != null) {
                    throw rethrow(cause);
                }
                throw e;
            }
            //获取AndroidManifest 文件中<meta-data>的键和值
            ApplicationInfo appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            // On Android, metaData is null when the application declares no meta-data. The
            // resulting NullPointerException is caught below, and the value stays empty.
            Object obj = appInfo.metaData.get("com.quariria.alive.third.company");
            if (obj != null) {
                metaValue = obj.toString();
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e.toString());
        }

        return metaValue;
    }

    /**
     * Returns null only if the bean itself cannot be instantiated. If setting one of the public
     * fields fails later, the partly filled bean is still returned.
     */
    private Object createDeviceBean(String macAddr, String vin) {
        Object object = null;
        try {
            object = clzBean.newInstance();
            clzBean.getField("macAddress").set(object, macAddr);
            clzBean.getField("serviceUUID").set(object, SDKConfigManager.getBleServiceUUID());
            clzBean.getField("vin").set(object, vin);
        } catch (Exception e) {
            LogUtils.d(e.toString());
        }

        return object;
    }

    /**
     * 判断当前设备是否支持vivo保活
     */
    public Response supportAlive() {
        // The brand test is a substring match on the lowercased brand. It runs before the manifest
        // lookup, so non-vivo devices get 100002 without reading the package meta-data.
        final String curryString = Build.BRAND.toLowerCase();
        if (!curryString.contains("vivo")) {
            return Response.get(100002);
        }

        if (!hasConfigQuaririaAuth()) {
            return Response.get(100005);
        }
        return Response.get(0, "");
    }

    /**
     * Skips the supportAlive gate. Returns 0 only when the wrapper's hasIssuedRegister returns
     * true for the VIN; any reflective failure, including a null wrapperObj target, gives 1.
     */
    public Response hasIssuedRegister(String vin) {
        boolean flag = false;
        try {
            Method method = vivoClz.getMethod("hasIssuedRegister", String.class);
            flag = (boolean) method.invoke(wrapperObj, vin);
        } catch (Exception e) {
            LogUtils.d(TAG, e.toString());
        }

        return Response.get(flag ? 0 : 1, flag ? "已注册" : "未注册");
    }

    // encoded data holder
    private static byte[] encodedBytes;
    public static int key;

    static {
        initTable();
    }

    /**
     * Called from the static initializer, so the table and key are set before decodeString or any
     * instance method can read them.
     */
    static void initTable() {
        encodedBytes = new byte[]{124, 17, -126, -57, -21, 2, -22, -5, -2, -3, 46, -61, -20, -7, -14, 7, -17, -14, 62,
                -29, -52, -7, -14, 7, -27, -4, -6, -23, 28, -25, -10, -16, 2, -14, -6, 15, -27, -20, 0};
        key = 19;
    }

    /**
     * Builds a string of 23 - lengthSeed * 9 bytes; for example, lengthSeed 1 gives 23 - 9 = 14.
     * The first byte is 103 - seed * 6. Each later byte is the previous byte minus table[index]
     * minus 8, where index starts at offset + 5 and rises by one per byte. The (byte) cast wraps
     * every value into the range -128 to 127.
     */
    private static String decodeString(short seed, byte offset, byte lengthSeed) {
        int index = offset;
        index += 4;
        int count = 0;
        int current = 103 - seed * 6;
        int length = 23 - lengthSeed * 9;
        byte[] table = encodedBytes;
        byte[] out = new byte[length];
        int previous = 0;
        int delta = 0;
        boolean emit;
        if (table == null) {
            previous = length;
            delta = index;
            emit = false;
        } else {
            emit = true;
        }
        // The loop alternates between two branches: the emit branch stores current and loads the
        // next delta, and the other branch derives the next current from them.
        while (true) {
            if (emit) {
                index++;
                out[count++] = (byte) current;
                if (count == length) {
                    // The String(byte[], int) constructor with hibyte 0 gives each char the same
                    // low eight bits as its byte, so no charset is involved.
                    return new String(out, 0);
                }
                previous = current;
                delta = table[index];
                emit = false;
                continue;
            }
            current = previous - delta - 8;
            emit = true;
        }
    }

    // 以非受检方式抛出原始异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site, so the compiler accepts this throw
        // even for a checked exception. The RuntimeException return type lets callers write "throw
        // rethrow(e)", so the compiler sees that path end.
        throw (T) thrown;
    }

}
