/*
 * Bridges to an optional OPPO keep-alive library through reflection. The constructor looks up the
 * library's wrapper class and DeviceBean class by name, and every public call except initOppoSdk
 * first runs supportAlive. supportAlive requires an OPPO phone, an auth meta-data entry containing
 * "oppo", a company id meta-data entry, and library support for keep-alive. The calls also need
 * the library to report isInitComplete. Results come back as Response codes: 0 for success, 1 for
 * a failed call, and 1000xx codes for an unmet precondition.
 */
package com.quariria.key.alive.third.oppo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.quariria.key.alive.third.Response;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.delegate.AppContextProvider;
import com.quariria.key.tools.SPHelper;
import com.quariria.key.util.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class OppoWrapper {
    private static OppoWrapper wrapper;
    /**
     * Both stay null when the library is absent; every reflective step then fails and is caught,
     * so supportAlive reports 100002.
     */
    private static Class<?> oppoClz;
    private static Class<?> clzBean;
    private static final Object lockObj;
    /**
     * Created on first use by checkSupportFeature or by a bind call, then reused by every later
     * reflective call.
     */
    private Object wrapperObj;
    private static byte[] encodedBytes;
    public static int decodeKey;
    private static final String TAG = OppoWrapper.class.getSimpleName();

    static {
        initEncodedBytes();
        lockObj = new Object();
    }

    private OppoWrapper() {
        try {
            oppoClz = Class.forName("com.quariria.vck.third.oppo.OppoAliveWrapper");
            clzBean = Class.forName("com.quariria.vck.third.DeviceBean");
        } catch (ClassNotFoundException e) {
            LogUtils.e(TAG, "Not support oppo alive!" + e.toString());//not support do not care
        }

    }

    /**
     * Creates the single instance under lockObj on the first call.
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
     * Invokes a no-argument boolean library method by name and creates the library object on first
     * use. A missing class or method, a failed instantiation, or a null result is logged and
     * reported as false.
     */
    private boolean checkSupportFeature(String featureMethodName) {
        boolean supported = false;

        try {
            Method featureMethod = oppoClz.getDeclaredMethod(featureMethodName);
            featureMethod.setAccessible(true);
            if (this.wrapperObj == null) {
                this.wrapperObj = oppoClz.newInstance();
            }

            supported = ((Boolean) featureMethod.invoke(this.wrapperObj)).booleanValue();
        } catch (Exception e) {
            LogUtils.d("Not support oppo alive feature!");//not support do not care!
        }

        return supported;
    }

    public void initOppoSdk() {
        if (checkSupportFeature("isOppoPhone")) {//first check the wether is oppo device or not
            if (hasConfigQuaririaAuth() && hasConfigOppoAlive()) {//second check Alive is integration correctly or not
                try {
                    // The masked key is passed as all three decodeString arguments to name the
                    // class of init's parameter. The application context is passed as the
                    // argument, on the instance the isOppoPhone check created.
                    // ClassNotFoundException is rethrown unchecked, while the other reflection
                    // errors are only logged.
                    byte contextKey = (byte) (decodeKey & 5);
                    Method initMethod = oppoClz.getDeclaredMethod("init",
                            Class.forName(decodeString(contextKey, contextKey, contextKey)));
                    initMethod.invoke(this.wrapperObj, AppContextProvider.getAppContext());
                } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException ex) {
                    LogUtils.d(TAG, ex.toString());//not support this method do not care
                } catch (ClassNotFoundException ex) {
                    throw sneakyThrow(ex);
                }
            }

        }
    }

    /**
     * Checks run in this order: keep-alive support with its own code, library initialization
     * (100004), empty VIN (100006), and a stored MAC for the VIN (100007). On failure supportAlive
     * runs twice, repeating every reflective check.
     */
    public Response bindDevice(String vin) {
        if (supportAlive().getCode() != 0) {
            return Response.get(supportAlive().getCode());
        } else if (!checkSupportFeature("isInitComplete")) {
            return Response.get(100004);
        } else if (!TextUtils.isNotEmpty(vin)) {
            return Response.get(100006);
        } else {
            String mac = SPHelper.getIns(InitBusiness.getContext()).getMac(vin);// mac
            if (!TextUtils.isNotEmpty(mac)) {
                return Response.get(100007);
            } else {
                boolean bindDevice = false;

                try {
                    Method init = oppoClz.getMethod("bindDevice", clzBean);
                    Object deviceBean = createDeviceBean(mac, vin);
                    if (deviceBean == null) {
                        LogUtils.d(TAG, "create bean with error!");
                        return Response.get(1, "create bean with error!");
                    }

                    if (this.wrapperObj == null) {
                        this.wrapperObj = oppoClz.newInstance();
                    }

                    bindDevice = ((Boolean) init.invoke(this.wrapperObj, deviceBean)).booleanValue();
                } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException
                        | InstantiationException ex) {
                    LogUtils.d(TAG, ex.toString());
                }

                // Returns code 0 only when the library's bindDevice returned true. A reflection
                // error gives code 1.
                return Response.get(bindDevice ? 0 : 1, bindDevice ? "\u6210\u529f" : "\u5931\u8d25");
            }
        }
    }

    /**
     * The isInitComplete check has already created wrapperObj, so isIssuedCard is invoked on it
     * with the meta-data company id and the VIN. Code 0 means the library reported an issued card.
     */
    public Response hasIssuedCard(String vin) {
        if (this.supportAlive().getCode() != 0) {
            return Response.get(this.supportAlive().getCode());
        } else if (!this.checkSupportFeature("isInitComplete")) {
            return Response.get(100004);
        } else if (!TextUtils.isNotEmpty(vin)) {
            return Response.get(100006);
        } else {
            boolean hasCard = false;
            try {
                hasCard = ((Boolean) oppoClz.getDeclaredMethod("isIssuedCard", String.class,
                        String.class).invoke(wrapperObj, getCompanyIdFromMetaInfo(), vin)).booleanValue();
            } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException ex) {
                LogUtils.d(TAG, ex.toString());
            }
            return Response.get(hasCard ? 0 : 1,
                    hasCard ? "已经开通" : "未开通");
        }
    }

    public Response forwardToWallet(String vin) {
        if (this.supportAlive().getCode() != 0) {
            return Response.get(this.supportAlive().getCode());
        } else if (!this.checkSupportFeature("isInitComplete")) {//function isInitComplete
            return Response.get(100004);
        } else if (!TextUtils.isNotEmpty(vin)) {// vin null or empty
            return Response.get(100006);
        } else {
            try {
                oppoClz.getDeclaredMethod("forwardToWallet", String.class)
                        .invoke(this.wrapperObj, vin);
            } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException ex) {
                LogUtils.d(TAG, ex.toString());
            }
            // Returns 0 once the preconditions pass, even if the reflective call failed, because
            // those exceptions are only logged.
            return Response.get(0);
        }
    }

    /**
     * Uses the same checks and result codes as bindDevice, but here any exception is caught and
     * reported as code 1.
     */
    public Response unBindDevice(String vin) {
        if (supportAlive().getCode() != 0) {
            return Response.get(supportAlive().getCode());
        } else if (!this.checkSupportFeature("isInitComplete")) {
            return Response.get(100004);
        } else if (!TextUtils.isNotEmpty(vin)) {
            return Response.get(100006);
        } else {
            String mac = SPHelper.getIns(InitBusiness.getContext()).getMac(vin);
            if (!TextUtils.isNotEmpty(mac)) {
                return Response.get(100007);
            } else {
                boolean unbindDevice = false;
                try {
                    Method init = oppoClz.getMethod("unbindDevice", clzBean);
                    Object deviceBean = createDeviceBean(mac, vin);
                    if (this.wrapperObj == null) {
                        this.wrapperObj = oppoClz.newInstance();
                    }
                    if (deviceBean == null) {
                        LogUtils.d(TAG, "create bean with error!");
                        return Response.get(1, "create bean with error!");
                    }
                    unbindDevice = ((Boolean) init.invoke(this.wrapperObj, deviceBean)).booleanValue();
                } catch (Exception ex) {
                    LogUtils.d(TAG, ex.toString());
                }

                return Response.get(unbindDevice ? 0 : 1, unbindDevice ? "\u5df2\u6ce8\u9500" : "\u6ce8\u9500\u5931\u8d25");
            }
        }
    }

    /**
     * Resolves the package name by a reflective call on the application context, with class and
     * method names decoded from the byte table. It then reads the company id from meta-data
     * fetched with flag 128, PackageManager.GET_META_DATA. Any Exception, including missing
     * meta-data, yields an empty string.
     */
    private String getCompanyIdFromMetaInfo() {
        String companyId = "";
        try {
            PackageManager packageManager = AppContextProvider.getAppContext().getPackageManager();
            Context context = AppContextProvider.getAppContext();
            String packageName;
            try {
                byte contextKey = (byte) (decodeKey & 5);
                byte methodKey = encodedBytes[38];
                Method method = Class.forName(decodeString(contextKey, contextKey, contextKey))
                        .getMethod(decodeString(methodKey, methodKey, methodKey), null);
                packageName = (String) method.invoke(context, null);
            } catch (Throwable e) {
                // rethrow the reflective call's own failure
                Throwable cause = e.getCause();
                // A reflective failure arrives wrapped in InvocationTargetException, so its cause
                // is rethrown. The outer catch logs it if it is an Exception, while an Error
                // propagates to the caller.
                throw sneakyThrow(cause != null ? cause : e);
            }
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 128);

            Object value = applicationInfo.metaData.get("oplus.app.carlink.sdk.companyid");
            if (value != null) {
                companyId = value.toString();
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e.toString());
        }

        return companyId;
    }

    /**
     * Same package-name and meta-data lookup as getCompanyIdFromMetaInfo, but it reads the auth
     * entry.
     */
    private String getQuaririaAliveAuth() {
        String result = "";
        try {
            PackageManager packageManager = AppContextProvider.getAppContext().getPackageManager();
            Context context = AppContextProvider.getAppContext();
            String packageName;
            try {
                byte contextKey = (byte) (decodeKey & 5);
                byte methodKey = encodedBytes[38];
                Method method = Class.forName(decodeString(contextKey, contextKey, contextKey))
                        .getMethod(decodeString(methodKey, methodKey, methodKey), null);
                packageName = (String) method.invoke(context, null);
            } catch (Throwable e) {
                // rethrow the reflective call's own failure
                Throwable cause = e.getCause();
                throw sneakyThrow(cause != null ? cause : e);
            }
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 128);

            Object obj = applicationInfo.metaData.get("com.quariria.alive.third.company");
            if (obj != null) {
                result = obj.toString();
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e.toString());
        }

        return result;
    }

    private boolean hasConfigOppoAlive() {
        return TextUtils.isNotEmpty(getCompanyIdFromMetaInfo());
    }

    /**
     * Reads the auth entry twice. It passes only for a non-empty value whose lower-case form
     * contains "oppo", for example "OPPO,vivo".
     */
    private boolean hasConfigQuaririaAuth() {
        return TextUtils.isNotEmpty(getQuaririaAliveAuth()) && getQuaririaAliveAuth().toLowerCase().contains("oppo");
    }

    /**
     * Fills in the MAC, BLE service UUID, company id and VIN. It returns null only if
     * instantiation fails; if a later field cannot be set, the partly filled bean is returned.
     */
    private Object createDeviceBean(String mac, String vin) {
        Object object = null;

        try {
            object = clzBean.newInstance();//reflect new object instance
            clzBean.getField("macAddress").set(object, mac);//macaddress from mac field
            clzBean.getField("serviceUUID").set(object, SDKConfigManager.getBleServiceUUID());//serviceuuid from BLE UUID
            clzBean.getField("companyId").set(object, this.getCompanyIdFromMetaInfo());
            clzBean.getField("vin").set(object, vin);//vin from vin
        } catch (Exception e) {
            LogUtils.d(e.toString());
        }

        return object;
    }

    /**
     * The order sets which code is reported: not an OPPO phone 100002, then auth missing 100005,
     * company id missing 100001, keep-alive unsupported 100003, otherwise 0 with an empty message.
     */
    public Response supportAlive() {
        if (!this.checkSupportFeature("isOppoPhone")) {
            return Response.get(100002);//not support oppo phone
        } else if (!this.hasConfigQuaririaAuth()) {
            return Response.get(100005);//no authorized config
        } else if (!this.hasConfigOppoAlive()) {
            return Response.get(100001);//no carlink config
        } else {
            return !this.checkSupportFeature("isSupportAlive") ? Response.get(100003)//alive not supported
                    : Response.get(0, "");
        }
    }

    /**
     * Runs once from the static initializer, before any decodeString call.
     */
    static void initEncodedBytes() {
        encodedBytes = new byte[]{64, -115, 65, -23, -21, 2, -22, -5, -2, -3, 46, -61, -20, -7, -14, 7, -17,
                -14, 62, -29, -52, -7, -14, 7, -27, -4, -6, -23, 28, -25, -10, -16, 2, -14, -6, 15, -27, -20, 0};
        decodeKey = 91;
    }

    /**
     * Builds lengthKey*9+14 bytes. The first byte is 103-seed*6, and each later byte adds
     * -source[index]-8 to the running value as index advances from 26-offsetKey*22. The
     * String(byte[], int) constructor uses 0 as the high byte of every char.
     */
    private static String decodeString(int seed, int lengthKey, short offsetKey) {
        byte[] decoded = new byte[lengthKey * 9 + 14];
        int value = 103 - seed * 6;
        int index = 26 - offsetKey * 22;
        byte[] source = encodedBytes;

        for (int position = 0; ; ++index) {
            decoded[position] = (byte) value;
            if (position == decoded.length - 1) {
                break;
            }
            value += -source[index] - 8;
            ++position;
        }

        return new String(decoded, 0);
    }

    /**
     * The unchecked cast lets any Throwable, checked or not, be thrown without a throws clause.
     * The RuntimeException return type only lets callers write "throw sneakyThrow(...)"; the
     * method itself never returns.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
