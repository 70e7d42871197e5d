/*
 * Reaches a vendor keep-alive component only through reflection, so the SDK still runs when that
 * component is not on the classpath. getInstance builds one shared wrapper. Its constructor loads
 * the component class and a DeviceBean class into static fields, and while they are absent each
 * call ends in a logged failure or a failure response. supportAlive gates registerConfig and
 * unregisterConfig on the device brand and an application meta-data value. Those two then build a
 * DeviceBean from the VIN and its stored MAC and pass it to the component. Some class and method
 * names are rebuilt at run time from stringTable by decodeString.
 */
package com.quariria.key.alive.third.vivo;

import android.content.Context;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.os.Build;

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

public class VivoWrapper {
    static {
        // Runs when the class is first initialized, so the table is filled before any method can
        // decode a name.
        initStringTable();
    }

    private static final String TAG = VivoWrapper.class.getSimpleName();
    private static Class<?> vivoClz = null;
    private static Class<?> clzBean = null;
    /**
     * Instance of the loaded component class, created by whichever method needs it first and
     * reused by all later reflective calls.
     */
    private Object wrapperObj;

    private static VivoWrapper wrapper;
    private static final Object lockObj = new Object();

    /**
     * Declared without an initializer so the value set by the static block above, which runs first
     * in textual order, is not reset here; the same holds for stringSeed.
     */
    private static byte[] stringTable;
    public static int stringSeed;

    private VivoWrapper() {
        // A failed load is only logged: vivoClz and clzBean stay null, and later calls end in
        // caught exceptions and failure responses.
        try {
            vivoClz = Class.forName("com.quariria.vck.third.vivo.VivoAliveWrapper");
            clzBean = Class.forName("com.quariria.vck.third.DeviceBean");
        } catch (ClassNotFoundException e) {
            LogUtils.e(TAG, new StringBuilder("Not support vivo alive!").append(e.toString()).toString());
        }
    }

    public static VivoWrapper getInstance() {
        // Double-checked creation under lockObj so concurrent first calls build one instance and
        // load the classes once.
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
     * 是否支持基本功能
     */
    private boolean checkSupportFeature(String methodName) {
        // Invokes the named no-argument method on the shared instance, creating it first if
        // needed, and returns its boolean result; a null vivoClz, a missing method or a failing
        // call all yield false.
        boolean isVivo = false;
        try {
            Method method = vivoClz.getDeclaredMethod(methodName);
            method.setAccessible(true);
            if (null == wrapperObj) {
                wrapperObj = vivoClz.newInstance();
            }
            isVivo = (boolean) method.invoke(wrapperObj);
        } catch (Exception e) {
            LogUtils.d("Not support vivo alive feature!");
        }
        return isVivo;
    }


    /**
     * 请在APP启动时初始化VIVO SDK
     */
    @SuppressWarnings("ConstantConditions")
    public void initVivoSdk() {
        try {
            // checkSupportFeature must pass first: besides checking the phone it creates
            // wrapperObj, which the init call below is invoked on.
            if (checkSupportFeature("isVivoPhone")
                    && hasConfigQuaririaAuth()) {
                try {
                    // The single parameter type of the component's init method is loaded by a
                    // class name decoded from stringTable, with seeds also taken from the table.
                    byte classSeed = (byte) (stringTable[8] - 1);
                    Object[] className = new Object[1];
                    decodeString(classSeed, classSeed, (byte) -classSeed, className);
                    Method method = vivoClz.getDeclaredMethod("init",
                            Class.forName((String) className[0]));
                    method.invoke(wrapperObj, SDKContext.getContext());
                } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                    LogUtils.d(TAG, e.toString());
                }
            }
        } catch (Throwable undeclared) {
            // Any other throwable, such as ClassNotFoundException from the lookup above, is
            // rethrown unchanged without being declared.
            throw rethrow(undeclared);
        }
    }

    /**
     * 在此项目中查询并注册
     *
     * @param vin 车辆Vin码
     */
    public Response registerConfig(String vin) {
        // supportAlive is evaluated again to fetch the code, so a failure re-reads the brand and
        // meta-data; the code is 100002 for another brand or 100005 without the matching meta-data
        // value.
        if (supportAlive().getCode() != 0) {
            return Response.get(supportAlive().getCode());
        }
        // 100006 rejects a VIN that TextUtils.isNotEmpty does not accept.
        if (!TextUtils.isNotEmpty(vin)) {
            return Response.get(100006);
        }
        String mac = null;
        // The MAC is what SPHelper stored for this VIN; 100007 is returned when none is found.
        if (!TextUtils.isNotEmpty(mac = SPHelper.getIns(AppContextHolder.getContext()).getMac(vin))) {
            return Response.get(100007);
        }

        boolean result = false;
        try {
            // createDeviceBean returns null only when clzBean could not be instantiated; a failure
            // while setting fields still returns the object.
            Object deviceBeanObj = createDeviceBean(mac, vin);
            Method method = vivoClz.getMethod("registerConfig", clzBean);
            if (deviceBeanObj != null) {
                if (null == wrapperObj) {
                    wrapperObj = vivoClz.newInstance();
                }
                result = (boolean) method.invoke(wrapperObj, deviceBeanObj);
            } else {
                String message = "create bean with error!";
                LogUtils.d(TAG, message);
                return Response.get(1, message);
            }


        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException | InstantiationException
                | NullPointerException e) {
            // result stays false here; NullPointerException is caught so a vivoClz left null by
            // the constructor also ends in the failure response.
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
            // Unlike registerConfig, the method is looked up before the bean is built and the
            // instance is created even when the bean is null; every Exception, including one from
            // a null vivoClz, leaves result false.
            Method method = vivoClz.getMethod("unRegisterConfig", clzBean);
            Object deviceBeanObj = createDeviceBean(mac, vin);
            if (null == wrapperObj) {
                wrapperObj = vivoClz.newInstance();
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
        // The meta-data value is fetched twice, each time repeating the reflective lookup; the
        // check passes only when it is non-empty and contains "vivo" in any letter case.
        if (!TextUtils.isNotEmpty(getQuaririaAliveAuth()) || !getQuaririaAliveAuth().toLowerCase().contains("vivo")) {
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
            // auth stays "" on any Exception, so a missing package, a null meta-data bundle or a
            // missing key all read as no permission.
            String auth = "";
            try {
                PackageManager packageManager = SDKContext.getContext().getPackageManager();
                Context context = SDKContext.getContext();
                String applicationId = null;
                try {
                    // The class name and the accessor name are both decoded from stringTable; the
                    // accessor is called with no arguments on the SDK context and its String
                    // result is used as the package name below.
                    byte classSeed = (byte) (stringTable[8] - 1);
                    Object[] className = new Object[1];
                    decodeString(classSeed, classSeed, (byte) -classSeed, className);
                    Class<?> contextClass = Class.forName((String) className[0]);
                    byte methodSeed = stringTable[38];
                    Object[] methodName = new Object[1];
                    decodeString(methodSeed, methodSeed, stringTable[4], methodName);
                    applicationId = (String) contextClass.getMethod((String) methodName[0], null).invoke(context, null);
                } catch (Throwable e) {
                    // Reflection wraps failures of the invoked method in
                    // InvocationTargetException; throwing its cause lets the real exception reach
                    // the logging catch, while an Error goes to the outer handler.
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
            // Only throwables that are not Exceptions reach here, such as an Error unwrapped
            // above; they propagate unchanged.
            throw rethrow(undeclared);
        }
    }


    /**
     * step.3!!创建束,该方法为内部使用 反射时数据缺失问题
     *
     * @param mac 设备的MAC地址
     * @param vin 设备关联的VIN
     * @return object 实际为DeviceBean Object
     */
    private Object createDeviceBean(String mac, String vin) {
        Object obj = null;
        try {
            // Fields are set by public name through getField, so DeviceBean needs public fields
            // macAddress, serviceUUID and vin; on a failure the fields set so far are kept.
            obj = clzBean.newInstance();
            Field field = clzBean.getField("macAddress");
            field.set(obj, mac);

            field = clzBean.getField("serviceUUID");
            // serviceUUID comes from SDK configuration, not from the caller.
            field.set(obj, SDKConfigManager.getBleServiceUUID());

            field = clzBean.getField("vin");
            field.set(obj, vin);
        } catch (Exception e) {
            LogUtils.d(e.toString());
        }
        return obj;
    }

    /**
     * @return 0支持灵活保活
     */
    public Response supportAlive() {
        // Lower-cased substring match, so any brand containing "vivo" passes; 0 with an empty
        // message only when the meta-data check also passes.
        if (!Build.BRAND.toLowerCase().contains("vivo")) {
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
        // Skips supportAlive and the VIN check and passes the VIN straight to the component; any
        // failure, including a null vivoClz, reads as not registered (code 1).
        try {
            Method method = vivoClz.getMethod("hasIssuedRegister", String.class);
            if (null == wrapperObj) {
                wrapperObj = vivoClz.newInstance();
            }
            result = (boolean) method.invoke(wrapperObj, vin);
        } catch (Exception e) {
            LogUtils.d(TAG, e.toString());
        }
        return Response.get(result ? 0 : 1, result ? "已注册" : "未注册");
    }

    static void initStringTable() {
        // Read by decodeString as per-character deltas; some entries also serve as the seeds
        // passed to it.
        stringTable = new byte[]{96, 105, 116, 56, 21, -2, 22, 5, 2, 3, -46, 61, 20, 7, 14, -7, 17, 14, -62, 29, 52, 7,
                14, -7, 27, 4, 6, 23, -28, 25, 10, 16, -2, 14, 6, -15, 27, 20, 0};
        stringSeed = 40;
    }

    /**
     * 从字符串表解码一个字符串，结果写入 out[0]
     */
    private static void decodeString(byte lengthSeed, byte valueSeed, byte indexSeed, Object[] out) {
        // The output has lengthSeed * 9 + 14 bytes, so a lengthSeed of 2 gives 32. The first byte
        // is 103 - valueSeed * 6; each later byte is the previous one plus table[index] minus 8,
        // with index starting at indexSeed + 5 because it is set to indexSeed + 4 and stepped once
        // before the first read.
        int index = indexSeed;
        byte[] table = stringTable;
        int lastIndex = lengthSeed * 9;
        lastIndex += 14;
        int position = 0;
        index += 4;
        int current = 103 - valueSeed * 6;
        byte[] chars = new byte[lastIndex];
        // lastIndex becomes the final position, so the loop stops right after writing the last
        // byte.
        lastIndex--;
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
                // Only the low 8 bits of current are kept, so sums outside the byte range wrap.
                chars[position] = (byte) current;
                index++;
                if (position == lastIndex) {
                    // The hibyte-0 String constructor maps each byte to a char from 0 to 255
                    // without using a charset.
                    out[0] = new String(chars, 0);
                    return;
                }
                previous = current;
                delta = table[index];
                position++;
                emit = 0;
                continue;
            }
            current = previous + delta - 8;
            emit = 1;
        }
    }

    /**
     * 不声明地抛出受检异常
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site, so checked throwables pass through
        // undeclared; the return type lets callers write throw rethrow(...) so the compiler sees
        // the branch end.
        throw (T) thrown;
    }
}
