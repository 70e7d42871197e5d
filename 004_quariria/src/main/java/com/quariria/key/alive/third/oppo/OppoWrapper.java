/*
 * Wraps an optional OPPO keep-alive bridge class that it reaches only by reflection, and turns
 * each bridge call into a Response code and message. getInstance builds one shared wrapper, whose
 * constructor looks up the bridge and bean classes by name. supportAlive gates every public device
 * operation. It checks the phone, then the quariria auth meta-data, then the OPPO company-id
 * meta-data, then the bridge's own support flag. The bind, unbind, issued-card and wallet calls
 * next require the bridge's isInitComplete and a non-empty vin; bind and unbind also need a stored
 * MAC. The bridge instance in wrapperObj is created on first use and shared by all methods.
 */
package com.quariria.key.alive.third.oppo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.quariria.key.alive.third.Response;
import com.quariria.key.app.AppContext;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.tools.SPHelper;
import com.quariria.key.util.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class OppoWrapper {

    /**
     * Byte table read by decodeString as per-character increments and also as a source of key
     * values; it is filled by the static block before any other static member is used.
     */
    private static byte[] cipherTable;
    public static int cipherSeed;

    static {
        initCipherTable();
    }

    private static final String TAG = OppoWrapper.class.getSimpleName();

    private static final Object lockObj = new Object();

    private static OppoWrapper wrapper;
    /**
     * Stays null when the bridge class is absent; every later reflective call then throws, and
     * checkSupportFeature turns that into false, so supportAlive returns 100002 first.
     */
    private static Class<?> oppoClz;
    private static Class<?> clzBean;
    /**
     * Lazily created bridge instance shared by all methods; methods that call it without creating
     * it rely on an earlier checkSupportFeature having set it.
     */
    private Object wrapperObj;

    private OppoWrapper() {
        try {
            // optional vendor bridge classes, only present when the oppo alive module is bundled
            oppoClz = Class.forName("com.quariria.vck.third.oppo.OppoAliveWrapper");
            clzBean = Class.forName("com.quariria.vck.third.DeviceBean");
        } catch (ClassNotFoundException e) {
            LogUtils.e(TAG, "Not support oppo alive!" + e.toString());
        }
    }

    /**
     * Double-checked lock: the unsynchronized test skips locking once the wrapper exists, and the
     * inner test stops two racing threads from each running the constructor.
     */
    public static OppoWrapper getInstance() {
        if (wrapper == null) {
            synchronized (lockObj) {
                if (wrapper == null) {
                    wrapper = new OppoWrapper();
                }
            }
        }
        return wrapper;
    }

    /**
     * check whether has the such a feature.
     *
     * @param methodName feature method name
     * @return true : support , false: not support
     */
    private boolean checkSupportFeature(String methodName) {
        // Looks up a no-argument declared method by name, creates the bridge instance if needed,
        // and casts the call's result to boolean; any exception, including a missing class or
        // method, yields false.
        boolean result = false;
        try {
            Method methodInit = oppoClz.getDeclaredMethod(methodName);
            methodInit.setAccessible(true);
            if (wrapperObj == null) {
                wrapperObj = oppoClz.newInstance();
            }
            result = (boolean) methodInit.invoke(wrapperObj);
        } catch (Exception e) {
            LogUtils.d("Not support oppo alive feature!");
        }
        return result;
    }

    /**
     * init oppo sdk.
     */
    public void initOppoSdk() {
        try {
            if (checkSupportFeature("isOppoPhone") && hasConfigQuaririaAuth() && hasConfigOppoAlive()) {
                try {
                    // Builds the three decodeString keys from one table byte: a byte of 5 would
                    // give lengthKey 4, offsetKey -4 and startKey 4.
                    byte lengthKey = (byte) (cipherTable[8] - 1);
                    byte offsetKey = (byte) -lengthKey;
                    Object[] className = new Object[1];
                    decodeString(lengthKey, offsetKey, (byte) -offsetKey, className);
                    // The parameter type of init comes from the decoded name; a
                    // ClassNotFoundException here is not in the inner catch, so it reaches the
                    // outer handler and is rethrown unchanged.
                    oppoClz.getDeclaredMethod("init", Class.forName((String) className[0])).invoke(wrapperObj, AppContext.getContext());
                } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                    LogUtils.d(TAG, e.toString());
                }
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * bind device.
     *
     * @param vin vehicle vin
     * @return result of the binding
     */
    public Response bindDevice(String vin) {
        // supportAlive is run a second time to fetch the code, repeating all its meta-data reads
        // and bridge calls.
        if (supportAlive().getCode() != 0) {
            return Response.get(supportAlive().getCode());
        }
        if (!checkSupportFeature("isInitComplete")) {
            return Response.get(100004);
        }
        if (!TextUtils.isNotEmpty(vin)) {
            return Response.get(100006);
        }
        // The MAC is looked up by vin in stored preferences; without one the call stops with
        // 100007 before any reflection.
        String mac = SPHelper.getIns(InitBusiness.getContext()).getMac(vin);
        if (!TextUtils.isNotEmpty(mac)) {
            return Response.get(100007);
        }

        boolean result = false;
        try {
            // getMethod finds only public methods, and the lookup needs the exact bean class as
            // the parameter type.
            Method bindDevice = oppoClz.getMethod("bindDevice", clzBean);
            Object bean = createDeviceBean(mac, vin);
            if (bean == null) {
                LogUtils.d(TAG, "create bean with error!");
                return Response.get(1,"create bean with error!");
            }
            if (wrapperObj == null) {
                wrapperObj = oppoClz.newInstance();
            }
            result = (boolean) bindDevice.invoke(wrapperObj, bean);
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException | InstantiationException e) {
            LogUtils.d(TAG, e.toString());
        }

        // result stays false after any caught reflective failure, so such failures report code 1
        // like a false answer from the bridge.
        return Response.get(result ? 0 : 1, result ? "成功" : "失败");
    }

    /**
     * whether the cardlet is issued.
     *
     * @param vin vehicle vin
     * @return 0 when issued, 1 otherwise
     */
    public Response hasIssuedCard(String vin) {
        if (supportAlive().getCode() != 0) {
            return Response.get(supportAlive().getCode());
        }
        if (!checkSupportFeature("isInitComplete")) {
            return Response.get(100004);
        }
        if (!TextUtils.isNotEmpty(vin)) {
            return Response.get(100006);
        }

        boolean result = false;
        try {
            // wrapperObj is non-null here because the isInitComplete check can only return true
            // after the instance was created.
            Method bindDevice = oppoClz.getDeclaredMethod("isIssuedCard", String.class, String.class);
            // The company id is read again from meta-data on each call; supportAlive has already
            // required it to be non-empty.
            result = (boolean) bindDevice.invoke(wrapperObj, getCompanyIdFromMetaInfo(), vin);
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            LogUtils.d(TAG, e.toString());
        }
        return Response.get(result ? 0 : 1, result ? "已经开通" : "未开通");
    }

    /**
     * forward to wallet.
     *
     * @param vin vehicle vin
     * @return result of the request
     */
    public Response forwardToWallet(String vin) {
        if (supportAlive().getCode() != 0) {
            return Response.get(supportAlive().getCode());
        }
        if (!checkSupportFeature("isInitComplete")) {
            return Response.get(100004);
        }
        if (!TextUtils.isNotEmpty(vin)) {
            return Response.get(100006);
        }

        try {
            Method bindDevice = oppoClz.getDeclaredMethod("forwardToWallet", String.class);
            // The bridge's return value is ignored, and lookup or invoke failures are only logged,
            // so passing the checks always yields code 0.
            bindDevice.invoke(wrapperObj, vin);
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            LogUtils.d(TAG, e.toString());
        }
        return Response.get(0);
    }

    /**
     * unbind device.
     *
     * @param vin vehicle vin
     * @return result of the unbinding
     */
    public Response unBindDevice(String vin) {
        if (supportAlive().getCode() != 0) {
            return Response.get(supportAlive().getCode());
        }
        if (!checkSupportFeature("isInitComplete")) {
            return Response.get(100004);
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
            Method bindDevice = oppoClz.getMethod("unbindDevice", clzBean);
            Object bean = createDeviceBean(mac, vin);
            // The bridge instance is created before the bean null check. The catch covers every
            // Exception, so a failed cast or null result from the bridge also ends as code 1.
            if (wrapperObj == null) {
                wrapperObj = oppoClz.newInstance();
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
     * get companyId from metaInfo of application.
     *
     * @return data-string, "" : no config
     */
    private String getCompanyIdFromMetaInfo() {
        try {
            String result = "";
            try {
                // Reads one meta-data value from the app's own manifest entry. The package name is
                // obtained by a reflective call on the context, using a decoded class and method
                // name.
                PackageManager packageManager = AppContext.getContext().getPackageManager();
                Context context = AppContext.getContext();
                String packageName;
                try {
                    byte lengthKey = (byte) (cipherTable[8] - 1);
                    byte offsetKey = (byte) -lengthKey;
                    Object[] className = new Object[1];
                    decodeString(lengthKey, offsetKey, (byte) -offsetKey, className);
                    Class<?> ownerClass = Class.forName((String) className[0]);
                    Object[] methodName = new Object[1];
                    // The method-name keys are taken directly from table bytes, while the
                    // class-name keys are derived as in initOppoSdk.
                    decodeString(cipherTable[38], cipherTable[4], cipherTable[38], methodName);
                    packageName = (String) ownerClass.getMethod((String) methodName[0]).invoke(context);
                } catch (Throwable e) {
                    // A reflective invoke wraps the target's exception, so the cause is rethrown
                    // to let the outer handler see the real failure.
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                // GET_META_DATA is needed for metaData to be filled. When the app declares no
                // meta-data, metaData is null, and the resulting exception is logged, returning
                // "".
                ApplicationInfo metaInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                Object value = metaInfo.metaData.get("oplus.app.carlink.sdk.companyid");
                if (value != null) {
                    result = value.toString();
                }
            } catch (Exception e) {
                LogUtils.e(TAG, e.toString());
            }
            return result;
        } catch (Throwable e) {
            // Rethrows the throwable unchecked so the method need not declare it.
            throw sneakyThrow(e);
        }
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
                    byte lengthKey = (byte) (cipherTable[8] - 1);
                    byte offsetKey = (byte) -lengthKey;
                    Object[] className = new Object[1];
                    decodeString(lengthKey, offsetKey, (byte) -offsetKey, className);
                    Class<?> ownerClass = Class.forName((String) className[0]);
                    Object[] methodName = new Object[1];
                    decodeString(cipherTable[38], cipherTable[4], cipherTable[38], methodName);
                    packageName = (String) ownerClass.getMethod((String) methodName[0]).invoke(context);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                ApplicationInfo metaInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                // Same lookup as getCompanyIdFromMetaInfo, with a different meta-data key.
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
     * whether has the company id for oppo in metaInfo of application.
     *
     * @return true:has config . false : no config
     */
    private boolean hasConfigOppoAlive() {
        String companyId = getCompanyIdFromMetaInfo();
        return TextUtils.isNotEmpty(companyId);
    }


    /**
     * 判断应用的metaInfo中是否配置了oppo的保活授权.
     *
     * @return 返回值为true时， 才可以进行继续绑定和解绑的动作。
     */
    private boolean hasConfigQuaririaAuth() {
        // The meta-data is read twice, and the match is case-insensitive and by substring: a value
        // of "Oppo,Vivo" lowercases to "oppo,vivo" and returns true.
        if (TextUtils.isNotEmpty(getQuaririaAliveAuth())) {
            if (getQuaririaAliveAuth().toLowerCase().contains("oppo")) {
                return true;
            }
        }

        return false;
    }

    /**
     * create a device bean by reflect.
     *
     * @param mac device mac address
     * @param vin vehicle vin
     * @return the bean, or null when it could not be created
     */
    private Object createDeviceBean(String mac, String vin) {
        // The bean is null only if its class is missing or cannot be instantiated. A failure while
        // setting fields returns an object whose remaining public fields are unset.
        Object object = null;
        try {
            object = clzBean.newInstance();
            clzBean.getField("macAddress").set(object, mac);
            clzBean.getField("serviceUUID").set(object, SDKConfigManager.getBleServiceUUID());
            // Re-reads meta-data, so the bean carries the same company id that supportAlive
            // checked.
            clzBean.getField("companyId").set(object, getCompanyIdFromMetaInfo());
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
        // The checks run in a fixed order and the first failure decides the code: bridge phone
        // check 100002, auth 100005, company id 100001, bridge support 100003.
        if (!checkSupportFeature("isOppoPhone")) {
            return Response.get(100002);
        }
        if (!hasConfigQuaririaAuth()) {
            return Response.get(100005);
        }
        if (!hasConfigOppoAlive()) {
            return Response.get(100001);
        }
        if (!checkSupportFeature("isSupportAlive")) {
            return Response.get(100003);
        }
        return Response.get(0, "");
    }

    static void initCipherTable() {
        // Fills the table used by decodeString; both this class and the vivo one store a table of
        // the same size.
        cipherTable = new byte[]{114, 82, -8, -40, 21, -2, 22, 5, 2, 3, -46, 61, 20, 7, 14, -7, 17, 14, -62, 29, 52, 7, 14,
                -7, 27, 4, 6, 23, -28, 25, 10, 16, -2, 14, 6, -15, 27, 20, 0};
        cipherSeed = 140;
    }

    // Rebuilds an encoded string from the cipher table and stores it in out[0].
    private static void decodeString(short lengthKey, short offsetKey, byte startKey, Object[] out) {
        int index = offsetKey;
        byte[] table = cipherTable;
        int value = 103 - startKey * 6;
        index += 4;
        int pos = 0;
        // Example: lengthKey 2 gives 2*9+14 = 32 bytes; last is then lowered to 31, the final
        // index.
        int last = lengthKey * 9;
        last += 14;
        byte[] chars = new byte[last];
        last--;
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
                // The index moves before the table is read, so the first increment comes from
                // offsetKey+5, not offsetKey+4.
                index++;
                chars[pos] = (byte) value;
                // The post-increment compares the index just written, so the loop stops right
                // after filling the last slot.
                if (pos++ == last) {
                    out[0] = new String(chars, 0);
                    return;
                }
                prev = value;
                delta = table[index];
                step = 0;
                continue;
            }
            // Example: a previous byte of 100 and a table byte of 9 give 100 + 9 - 8 = 101.
            value = prev + delta - 8;
            step = 1;
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as an unchecked type at each call site, so a checked throwable passes
        // through without a throws clause; the method never returns, and callers write "throw"
        // only to end the path.
        throw (T) thrown;
    }
}
