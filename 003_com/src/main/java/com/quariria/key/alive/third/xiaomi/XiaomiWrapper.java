/*
 * Bridges the SDK to an optional Xiaomi keep-alive implementation that is loaded by class name at
 * run time. The singleton resolves the wrapper and DeviceBean classes once. initXiaomiSdk passes
 * the application context to the wrapper's init when the brand and the manifest entry both name
 * Xiaomi. Register calls are gated by supportAlive; they build a DeviceBean from the VIN, its
 * stored MAC and the BLE service UUID, and invoke the wrapper reflectively on one lazily created
 * instance. Results are Response codes, with 0 for success and 1 for a failed or refused call.
 */
package com.quariria.key.alive.third.xiaomi;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.quariria.key.alive.third.Response;
import com.quariria.key.delegate.AppContextProvider;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.tools.SPHelper;
import com.quariria.key.util.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class XiaomiWrapper {

    private static final String TAG = XiaomiWrapper.class.getSimpleName();
    /**
     * Both stay null if the constructor's lookup fails; later reflective calls then fail inside
     * their try blocks and report failure or false.
     */
    private static Class<?> xiaomiClz, clzBean;
    private static XiaomiWrapper wrapper;
    private static final Object lockObj = new Object();
    /**
     * Shared wrapper instance. Each method that invokes it creates it first if it is still null.
     */
    private Object wrapperObj;

    private XiaomiWrapper() {
        try {
            xiaomiClz = Class.forName("com.quariria.vck.third.xiaomi.XiaoMiAliveWrapper");
            clzBean = Class.forName("com.quariria.vck.third.DeviceBean");
        } catch (ClassNotFoundException e) {
            LogUtils.e(TAG, "Not support xiaomi alive!" + e.toString());
        }
    }

    /**
     * Double-checked creation: the locked second check stops two racing first callers from each
     * building an instance and repeating the class lookups.
     */
    public static XiaomiWrapper getInstance() {
        if (wrapper == null) {
            synchronized (lockObj) {
                if (wrapper == null) {
                    wrapper = new XiaomiWrapper();
                }
            }
        }
        return wrapper;
    }

    /**
     * methodName is not used; the result depends only on the lowercased brand equalling "xiaomi"
     * exactly. This is stricter than supportAlive's substring test. A failure to create wrapperObj
     * is logged but does not clear the flag.
     */
    private boolean checkSupportFeature(String methodName) {
        boolean flag = false;
        try {//按设备品牌判断是否为小米手机
            if (Build.BRAND.toLowerCase().equals("xiaomi")) {
                flag = true;
            }
            if (wrapperObj == null) {
                wrapperObj = xiaomiClz.newInstance();
            }
        } catch (Exception e) {
            LogUtils.d("Not support xiaomi alive feature!");
        }
        Log.d("xiaomi", "xiaomi support is" + flag);
        return flag;
    }

    /**
     * The support check must come first because it creates wrapperObj, which init is invoked on.
     */
    public void initXiaomiSdk() {
        if (checkSupportFeature("isXiaomiPhone")) {   //xiaomi手机
            if (hasConfigQuaririaAuth()) {    //已存在xiaomi保活的配置信息
                try {
                    byte classSeed = encodedBytes[38];
                    // The single parameter type of init is resolved by name at run time from
                    // decodeString, and the application context is passed as the argument.
                    Method method = xiaomiClz.getDeclaredMethod("init", new Class[]{Class.forName(decodeString(classSeed, classSeed, (byte) (classSeed + 1)))});
                    method.invoke(wrapperObj, AppContextProvider.getAppContext());
                } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException | NullPointerException e) {
                    LogUtils.d(TAG, e.toString());
                } catch (ClassNotFoundException e) {
                    // A missing parameter class is rethrown unchecked, so it reaches the caller
                    // instead of being logged like the other failures.
                    throw rethrow(e);
                }
            }
        }
    }

    /**
     * The first failing check decides the result: supportAlive's nonzero code, 100006 for an empty
     * VIN, 100007 when no MAC is stored, then 1 if the bean cannot be built. After that the result
     * is 0 when the wrapper returns true, and 1 when it returns false or one of the listed
     * exceptions is caught.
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
            // getMethod finds only a public method whose parameter type is exactly the DeviceBean
            // class.
            Method method = xiaomiClz.getMethod("registerConfig", clzBean);
            if (object != null) {
                if (wrapperObj == null) {
                    wrapperObj = xiaomiClz.newInstance();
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
     * Uses the same gate and code order as registerConfig. It resolves the method and creates
     * wrapperObj before checking the bean, and catches every exception.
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
            Method method = xiaomiClz.getMethod("unRegisterConfig", clzBean);
            Object object = createDeviceBean(macAddr, vin);
            if (wrapperObj == null) {
                wrapperObj = xiaomiClz.newInstance();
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
     * @return true：配置项的值不为空，且包含xiaomi
     */
    private boolean hasConfigQuaririaAuth() {
        // The match is case-insensitive. An empty or unreadable meta-data value fails at the first
        // test.
        return TextUtils.isNotEmpty(getQuaririaAliveAuth()) && getQuaririaAliveAuth().toLowerCase().contains("Xiaomi".toLowerCase());

    }

    /**
     * 读取AndroidManifest中application节点下的保活配置meta-data值
     */

    private String getQuaririaAliveAuth() {
        // Stays "" when any step fails, which makes hasConfigQuaririaAuth return false.
        String metaValue = "";
        // The package name is read reflectively from the application context, using a class name
        // and a method name produced by decodeString. That name is then used to fetch the
        // application's meta-data.
        try {
            PackageManager pm = AppContextProvider.getAppContext().getPackageManager();
            Context context = AppContextProvider.getAppContext();
            String packgeName;
            try {
                byte classSeed = encodedBytes[38];
                Class<?> contextClass = Class.forName(decodeString(classSeed, classSeed, (byte) (classSeed + 1)));
                byte nameSeed = (byte) (key & 1);
                packgeName = (String) contextClass
                        .getMethod(decodeString(nameSeed, nameSeed, encodedBytes[38]))
                        .invoke(context);
            } catch (Throwable e) {
                //反射调用失败时抛出其根本原因
                Throwable cause = e.getCause();
                // When the reflective call itself threw, the cause is the real exception, so it is
                // rethrown. Errors pass the outer handler, which catches only Exception.
                if (cause != null) {
                    throw rethrow(cause);
                }
                throw e;
            }
            ApplicationInfo appInfo = pm.getApplicationInfo(packgeName, PackageManager.GET_META_DATA);
            // metaData is null when the application declares none. The NullPointerException is
            // caught below, and the value stays empty.
            Object object = appInfo.metaData.get("com.quariria.alive.third.company");
            if (object != null) {
                metaValue = object.toString();
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e.toString());
        }

        return metaValue;
    }

    /**
     * Returns null only when instantiation fails. A failure while setting macAddress, serviceUUID
     * or vin still returns the partly filled bean.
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
     * 判断当前设备是否支持xiaomi保活
     */
    public Response supportAlive() {
        // The substring test on the lowercased brand runs before the manifest lookup, so other
        // brands get 100002 without reading package meta-data.
        final String curryString = Build.BRAND.toLowerCase();
        if (!curryString.contains("xiaomi")) {
            return Response.get(100002);
        }

        if (!hasConfigQuaririaAuth()) {
            return Response.get(100005);
        }
        return Response.get(0, "");
    }

    /**
     * Not gated by supportAlive. Returns 0 only when the wrapper's hasIssuedRegister returns true
     * for the VIN; any reflective failure gives 1.
     */
    public Response hasIssuedRegister(String vin) {
        boolean flag = false;
        try {
            Method method = xiaomiClz.getMethod("hasIssuedRegister", String.class);
            if (wrapperObj == null) {
                wrapperObj = xiaomiClz.newInstance();
            }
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
     * Runs from the static initializer, so encodedBytes and key are set before decodeString or any
     * instance method reads them.
     */
    static void initTable() {
        encodedBytes = new byte[]{97, 66, -96, -17, -21, 2, -22, -5, -2, -3, 46, -61, -20, -7, -14, 7, -17, -14, 62,
                -29, -52, -7, -14, 7, -27, -4, -6, -23, 28, -25, -10, -16, 2, -14, -6, 15, -27, -20, 0};
        key = 199;
    }

    /**
     * Produces 23 - lengthSeed * 9 bytes; for example, lengthSeed 1 gives 14. The first byte is
     * seed * 6 + 97. Each later byte is the previous byte minus table[index] minus 8, with index
     * starting at 26 - offset * 22 and rising by one per byte. Casting to byte wraps each value
     * into the range -128 to 127.
     */
    private static String decodeString(int seed, short lengthSeed, byte offset) {
        int lastIndex = 23 - lengthSeed * 9;
        int count = -1;
        int current = seed * 6;
        current += 97;
        byte[] table = encodedBytes;
        int index = 25 - offset * 22;
        byte[] out = new byte[lastIndex];
        // lastIndex becomes the last valid position in out. count starts at -1 and is incremented
        // before each write, so the loop returns right after filling out[lastIndex].
        lastIndex--;
        int previous = 0;
        int delta = 0;
        boolean emit;
        if (table == null) {
            previous = lastIndex;
            delta = current;
            emit = false;
        } else {
            emit = true;
        }
        while (true) {
            if (emit) {
                count++;
                index++;
                out[count] = (byte) current;
                if (count == lastIndex) {
                    // The String(byte[], int) constructor with hibyte 0 maps each byte to the char
                    // with the same low eight bits.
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
        // T is inferred as RuntimeException at each call site, which lets a checked exception be
        // thrown without a throws clause. Callers write "throw rethrow(e)" so the compiler sees
        // that path end.
        throw (T) thrown;
    }

}
