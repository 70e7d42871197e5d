/*
 * Wraps an optional vivo keep-alive bridge class reached only by reflection and reports each
 * operation as a Response code and message. One shared wrapper holds the bridge and bean classes,
 * looked up by name in its constructor, and a lazily created bridge instance. supportAlive checks
 * the device brand and the quariria auth meta-data, and registering or unregistering a device also
 * needs a non-empty vin and a MAC stored for it. The bean sent to the bridge is filled by
 * reflection with the MAC, the BLE service UUID and the vin.
 */
package com.quariria.key.alive.third.vivo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.quariria.key.alive.third.Response;
import com.quariria.key.app.AppContext;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.tools.SPHelper;
import com.quariria.key.util.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class VivoWrapper {

    private static byte[] cipherTable;
    public static int cipherSeed;

    static {
        initCipherTable();
    }

    private static final String TAG = VivoWrapper.class.getSimpleName();

    private static final Object lockObj = new Object();

    private static VivoWrapper wrapper;
    private static Class<?> vivoClz;
    private static Class<?> clzBean;
    /**
     * Shared bridge instance, created on the first call that needs it.
     */
    private Object wrapperObj;

    private VivoWrapper() {
        try {
            // optional vendor bridge classes, only present when the vivo alive module is bundled
            vivoClz = Class.forName("com.quariria.vck.third.vivo.VivoAliveWrapper");
            clzBean = Class.forName("com.quariria.vck.third.DeviceBean");
        } catch (ClassNotFoundException e) {
            LogUtils.e(TAG, "Not support vivo alive!" + e.toString());
        }
    }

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
     * check whether has the such a feature.
     * @param methodName feature method name
     * @return       true : support , false: not support
     */
    private boolean checkSupportFeature(String methodName) {
        // Any exception, including a missing class or method, makes the feature report false.
        boolean result = false;
        try {
            Method methodInit = vivoClz.getDeclaredMethod(methodName);
            methodInit.setAccessible(true);
            if (wrapperObj == null) {
                wrapperObj = vivoClz.newInstance();
            }
            result = (boolean) methodInit.invoke(wrapperObj);
        } catch (Exception e) {
            LogUtils.d("Not support vivo alive feature!");
        }
        return result;
    }

    /**
     * init vivo sdk.
     */
    public void initVivoSdk() {
        try {
            // Unlike the OPPO wrapper, init here needs only the phone check and the auth
            // meta-data, not a company id.
            if (checkSupportFeature("isVivoPhone") && hasConfigQuaririaAuth()) {
                try {
                    // One table byte gives the value key, and one more than it serves as both the
                    // length and offset keys.
                    byte valueKey = cipherTable[38];
                    byte lengthKey = (byte) (valueKey + 1);
                    Object[] className = new Object[1];
                    decodeString(valueKey, lengthKey, lengthKey, className);
                    // A missing class for the decoded name is not caught by the inner catch and is
                    // rethrown unchanged by the outer handler.
                    vivoClz.getDeclaredMethod("init", Class.forName((String) className[0])).invoke(wrapperObj, AppContext.getContext());
                } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                    LogUtils.d(TAG, e.toString());
                }
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * bind device (绑定设备并下发serviceUUID).
     *
     * @param vin vehicle vin
     * @return result of the registration
     */
    public Response registerConfig(String vin) {
        // No isInitComplete check precedes registration, unlike the OPPO bind path.
        if (supportAlive().getCode() != 0) {
            return Response.get(supportAlive().getCode());
        }
        if (!TextUtils.isNotEmpty(vin)) {
            return Response.get(100006);
        }
        String mac = SPHelper.getIns(InitBusiness.getContext()).getMac(vin);
        if (!TextUtils.isNotEmpty(mac)) {
            return Response.get(100007);
        }

        boolean result = false;
        try {
            // The bean is built before the method lookup. NullPointerException is caught as well,
            // so a missing bridge class gives code 1 rather than an exception.
            Object bean = createDeviceBean(mac, vin);
            Method bindDevice = vivoClz.getMethod("registerConfig", clzBean);
            if (bean == null) {
                LogUtils.d(TAG, "create bean with error!");
                return Response.get(1,"create bean with error!");
            }
            if (wrapperObj == null) {
                wrapperObj = vivoClz.newInstance();
            }
            result = (boolean) bindDevice.invoke(wrapperObj, bean);
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException | InstantiationException
                | NullPointerException e) {
            LogUtils.d(TAG, e.toString());
        }

        return Response.get(result ? 0 : 1, result ? "成功" : "失败");
    }

    /**
     * unregister the device of the vin (注销设备).
     *
     * @param vin vehicle vin
     * @return result of the unregistration
     */
    public Response unregisterConfig(String vin) {
        if (supportAlive().getCode() != 0) {
            return Response.get(supportAlive().getCode());
        }
        if (!TextUtils.isNotEmpty(vin)) {
            return Response.get(100006);
        }
        String mac = SPHelper.getIns(InitBusiness.getContext()).getMac(vin);
        if (!TextUtils.isNotEmpty(mac)) {
            return Response.get(100007);
        }

        boolean result = false;
        try {
            // A missing bridge method or class is absorbed by the broad catch below and reported
            // as code 1.
            Method bindDevice = vivoClz.getMethod("unRegisterConfig", clzBean);
            Object bean = createDeviceBean(mac, vin);
            if (wrapperObj == null) {
                wrapperObj = vivoClz.newInstance();
            }
            if (bean == null) {
                LogUtils.d(TAG, "create bean with error!");
                return Response.get(1,"create bean with error!");
            }
            result = (boolean) bindDevice.invoke(wrapperObj, bean);
        } catch (Exception e) {
            LogUtils.d(TAG, e.toString());
        }
        return Response.get(result ? 0 : 1, result ? "已注销" : "注销失败");
    }

    /**
     * whether the alive auth in metaInfo of application contains vivo.
     *
     * @return true:has config . false : no config
     */
    private boolean hasConfigQuaririaAuth() {
        // The match is a case-insensitive substring test: "VIVO" and "oppo,vivo" both pass.
        if (TextUtils.isNotEmpty(getQuaririaAliveAuth())) {
            if (getQuaririaAliveAuth().toLowerCase().contains("vivo")) {
                return true;
            }
        }
        return false;
    }

    /**
     * get quariria alive auth from metaInfo of application.
     *
     * @return data-string, "" : no config
     */
    private String getQuaririaAliveAuth() {
        try {
            String result = "";
            try {
                PackageManager packageManager = AppContext.getContext().getPackageManager();
                Context context = AppContext.getContext();
                String packageName;
                try {
                    byte valueKey = cipherTable[38];
                    byte lengthKey = (byte) (valueKey + 1);
                    Object[] className = new Object[1];
                    decodeString(valueKey, lengthKey, lengthKey, className);
                    Class<?> ownerClass = Class.forName((String) className[0]);
                    // The method-name value key is one less than a table byte, and its length and
                    // offset keys share another table byte.
                    byte methodValueKey = (byte) (cipherTable[1] - 1);
                    byte methodLengthKey = cipherTable[38];
                    Object[] methodName = new Object[1];
                    decodeString(methodValueKey, methodLengthKey, methodLengthKey, methodName);
                    packageName = (String) ownerClass.getMethod((String) methodName[0]).invoke(context);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                // If the app has no meta-data, metaData is null and the exception is logged,
                // leaving "".
                ApplicationInfo metaInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                Object value = metaInfo.metaData.get("com.quariria.alive.third.company");
                if (value != null) {
                    result = value.toString();
                }
            } catch (Exception e) {
                LogUtils.e(TAG, e.toString());
            }
            return result;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * create a device bean by reflect.
     *
     * @param mac device mac address
     * @param vin vehicle vin
     * @return the bean, or null when it could not be created
     */
    private Object createDeviceBean(String mac, String vin) {
        // Unlike the OPPO bean, no companyId field is set; a field failure still returns the
        // partly filled object.
        Object object = null;
        try {
            object = clzBean.newInstance();
            clzBean.getField("macAddress").set(object, mac);
            clzBean.getField("serviceUUID").set(object, SDKConfigManager.getBleServiceUUID());
            clzBean.getField("vin").set(object, vin);
        } catch (Exception e) {
            LogUtils.d(e.toString());
        }
        return object;
    }

    /**
     * whether the cellphone can support ALIVE ability.
     *
     * @return 0 when supported, otherwise the reason code
     */
    public Response supportAlive() {
        // The brand is tested directly instead of through the bridge, so on a vivo device this
        // passes even when the bridge class is absent.
        if (!Build.BRAND.toLowerCase().contains("vivo")) {
            return Response.get(100002);
        }
        if (!hasConfigQuaririaAuth()) {
            return Response.get(100005);
        }
        return Response.get(0, "");
    }

    /**
     * vivo   接口
     * 根据车辆vin判断用户是否在手机已注册
     * @param vin 车辆vin
     */
    public Response hasIssuedRegister(String vin) {
        // Skips supportAlive and the vin checks; any exception yields code 1.
        boolean result = false;
        try {
            Method hasIssuedRegisterMethod = vivoClz.getMethod("hasIssuedRegister", String.class);
            if (wrapperObj == null) {
                wrapperObj = vivoClz.newInstance();
            }
            result = (boolean) hasIssuedRegisterMethod.invoke(wrapperObj, vin);
        } catch (Exception e) {
            LogUtils.d(TAG, e.toString());
        }
        return Response.get(result ? 0 : 1, result ? "已注册" : "未注册");
    }

    static void initCipherTable() {
        // Only the first four bytes differ from the OPPO table.
        cipherTable = new byte[]{127, 2, 67, 103, 21, -2, 22, 5, 2, 3, -46, 61, 20, 7, 14, -7, 17, 14, -62, 29, 52, 7, 14,
                -7, 27, 4, 6, 23, -28, 25, 10, 16, -2, 14, 6, -15, 27, 20, 0};
        cipherSeed = 234;
    }

    // Rebuilds an encoded string from the cipher table and stores it in out[0].
    private static void decodeString(short valueKey, int lengthKey, int offsetKey, Object[] out) {
        byte[] table = cipherTable;
        int length = lengthKey * 9;
        length += 14;
        int value = valueKey * 6;
        value += 97;
        // Example: offsetKey 1 gives index 3, and the first increment is read from table[4],
        // because the index moves before each read.
        int index = 25 - offsetKey * 22;
        int pos = 0;
        byte[] chars = new byte[length];
        int prev = 0;
        int delta = 0;
        int step;
        if (table == null) {
            prev = index;
            delta = value;
            step = 0;
        } else {
            step = 1;
        }
        while (true) {
            if (step != 0) {
                chars[pos++] = (byte) value;
                index++;
                // pos was already advanced, so the loop stops once it equals length, right after
                // the last slot is filled.
                if (pos == length) {
                    out[0] = new String(chars, 0);
                    return;
                }
                prev = value;
                delta = table[index];
                step = 0;
                continue;
            }
            // Example: a previous byte of 100 and a table byte of -2 give 100 - 2 - 8 = 90.
            value = prev + delta - 8;
            step = 1;
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Rethrows any throwable without a throws clause; call sites write "throw" because the
        // method never returns normally.
        throw (T) thrown;
    }
}
