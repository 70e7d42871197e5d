/*
 * Bridges to an optional keep-alive library that is reached only through reflection. The singleton
 * loads the wrapper and device-bean classes by name, creates one wrapper instance lazily, and
 * invokes its init, register, unregister and status methods. initXiaomiSdk, registerConfig and
 * unregisterConfig first check that the phone brand matches BRAND_XIAOMI and that the app's
 * manifest meta-data names that brand. Register and unregister look up the stored BLE MAC for the
 * vin and pack MAC, vin and the configured service UUID into a bean. They report success as a
 * Response with code 0 and failure as a non-zero code.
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
import com.quariria.key.global.ContextProvider;
import com.quariria.key.tools.SPHelper;
import com.quariria.key.util.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class XiaomiWrapper {

  private static final String TAG = XiaomiWrapper.class.getSimpleName();

  private static XiaomiWrapper wrapper;

  /**
   * Null when the class is missing at construction; later reflective calls then throw
   * NullPointerException, which the calling methods catch and log.
   */
  private static Class<?> xiaomiClz;

  private static Class<?> clzBean;

  private static final Object lockObj = new Object();

  /**
   * Shared no-arg instance of the reflected class, created by whichever method needs it first and
   * reused by all later invocations.
   */
  private Object wrapperObj;

  /**
   * Class loading failures are only logged, so the singleton is still built and its class fields
   * may stay null.
   */
  private XiaomiWrapper() {
    try {
      xiaomiClz = Class.forName(XiaoMiConstants.XIAOMI_CLS_PACKAGE_FULL_NAME);
      clzBean = Class.forName(XiaoMiConstants.DEVICE_BEAN_FULL_NAME);
    } catch (ClassNotFoundException e) {
      LogUtils.e(TAG, "Not support xiaomi alive!" + e.toString());
    }
  }

  public static XiaomiWrapper getInstance() {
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
   * Returns true only when the lower-cased Build.BRAND equals BRAND_XIAOMI exactly. The wrapper
   * instance is created here as a side effect, and an instantiation failure is logged without
   * changing the returned brand result.
   */
  private boolean checkSupportFeature(String operation) {
    boolean isSupport = false;
    try {
      if (Build.BRAND.toLowerCase().equals(XiaoMiConstants.BRAND_XIAOMI)) {
        isSupport = true;
      }
      if (null == wrapperObj) {
        wrapperObj = xiaomiClz.newInstance();
      }
    } catch (Exception e) {
      LogUtils.d("Not support xiaomi alive feature!");
    }
    Log.d(XiaoMiConstants.BRAND_XIAOMI, "xiaomi support is" + isSupport);
    return isSupport;
  }

  public void initXiaomiSdk() {
    // Returns silently unless the brand matches and the manifest meta-data names the brand.
    if (!checkSupportFeature(XiaoMiConstants.IS_XIAOMI_PHONE) || !hasConfigQuaririaAuth()) {
      return;
    }
    try {
      // getDeclaredMethod finds init(Context) only if it is declared on the class itself, while
      // the other calls use getMethod, which needs a public method.
      Method methodInit =
          xiaomiClz.getDeclaredMethod(
              XiaoMiConstants.INIT_XIAOMI_SDK,
              Context.class);
      methodInit.invoke(wrapperObj, ContextProvider.context());
    } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException
        | NullPointerException e) {
      LogUtils.d(TAG, e.toString());
    }
  }

  /**
   * Register the keep alive vin and macAddress.
   *
   * @param vin alive vin code.
   * @return response with code 0 when bound, otherwise an error code.
   */
  public Response registerConfig(String vin) {
    // supportAlive runs twice, so the meta-data is read again for the returned code: a brand
    // mismatch yields 100002 and a missing meta-data entry yields 100005.
    if (supportAlive().getCode() != 0) {
      return Response.get(supportAlive().getCode());
    }

    if (!TextUtils.isNotEmpty(vin)) {
      return Response.get(100006);
    }
    // The MAC comes from the values SPHelper stores per vin. An empty or missing one returns
    // 100007 before any reflection happens.
    String mac = SPHelper.getIns(InitBusiness.getAppContext()).getMac(vin);
    if (!TextUtils.isNotEmpty(mac)) {
      return Response.get(100007);
    }

    boolean bindState = false;
    try {
      Object beanObj = createDeviceBean(mac, vin);
      // The method is looked up before the null bean check, so a missing method ends as the
      // generic failure with code 1 rather than the bean error.
      Method bindMethod = xiaomiClz.getMethod(XiaoMiConstants.ADD_BIND_DEVICE, clzBean);
      if (null == beanObj) {
        LogUtils.d(TAG, "create bean with error!");
        return Response.get(1, "create bean with error!");
      }
      if (null == wrapperObj) {
        wrapperObj = xiaomiClz.newInstance();
      }
      // The reflected method must return a boolean. A caught exception leaves bindState false, so
      // the result is code 1 with the failure text.
      bindState = (boolean) bindMethod.invoke(wrapperObj, beanObj);
    } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException
        | InstantiationException | NullPointerException e) {
      LogUtils.d(TAG, e.toString());
    }
    return Response.get(bindState ? 0 : 1, bindState ? "成功" : "失败");
  }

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

    // Same gates and bean as registerConfig, but every Exception is caught and the wrapper is
    // created before the null bean check.
    boolean bindState = false;
    try {
      Method bindMethod = xiaomiClz.getMethod(XiaoMiConstants.REMOVE_BIND_DEVICE, clzBean);
      Object beanObj = createDeviceBean(mac, vin);
      if (null == wrapperObj) {
        wrapperObj = xiaomiClz.newInstance();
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
   * Whether the configured company meta-data contains xiaomi.
   *
   * @return right true or false.
   */
  private boolean hasConfigQuaririaAuth() {
    // Matches as a substring in any letter case, so a meta-data value listing several names passes
    // as long as one contains BRAND_XIAOMI. The value is fetched twice.
    return TextUtils.isNotEmpty(getQuaririaAliveAuth())
        && getQuaririaAliveAuth()
            .toLowerCase().contains(XiaoMiConstants.BRAND_XIAOMI.toLowerCase());
  }

  /**
   * get the third company value from the application meta-data.
   *
   * @return config data.
   */
  private String getQuaririaAliveAuth() {
    // Any failure, including absent meta-data, yields the empty string, which
    // hasConfigQuaririaAuth treats as not configured.
    String auth = "";
    try {
      ApplicationInfo info =
          ContextProvider.context()
              .getPackageManager()
              .getApplicationInfo(
                  ContextProvider.context().getPackageName(), PackageManager.GET_META_DATA);
      Object obj = info.metaData.get(XiaoMiConstants.QUARIRIA_THIRD_COMPANY_META);
      if (null != obj) {
        // toString lets a non-string meta-data value, such as a number, still be compared.
        auth = obj.toString();
      }
    } catch (Exception ex) {
      LogUtils.e(TAG, ex.toString());
    }
    return auth;
  }

  /** create xiaomi alive bean class, use bond car mac and vin. */
  private Object createDeviceBean(String mac, String vin) {
    Object beanObj = null;
    try {
      // The bean needs a public no-arg constructor and public fields. If setting a field fails
      // after construction, the partly filled bean is still returned. Null comes back only when
      // construction itself fails.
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
   * is support xiaomi keep alive feature.
   *
   * @return supported status.
   */
  public Response supportAlive() {
    // Uses a substring test on the brand, unlike the exact match in checkSupportFeature, so any
    // brand value containing BRAND_XIAOMI passes here.
    if (!Build.BRAND.toLowerCase().contains(XiaoMiConstants.BRAND_XIAOMI)) {
      return Response.get(100002);
    }
    if (!hasConfigQuaririaAuth()) {
      return Response.get(100005);
    }
    return Response.get(0, "");
  }

  /**
   * is register vin on xiaomi.
   *
   * @param vin by register.
   * @return response with code 0 when registered, otherwise 1.
   */
  public Response hasIssuedRegister(String vin) {
    // No brand or meta-data check is done here, and the vin is passed as given. Any reflection
    // failure reads as not registered, with code 1.
    boolean registerState = false;
    try {
      Method bindMethod =
          xiaomiClz.getMethod(XiaoMiConstants.IS_HAVE_REGISTER, String.class);
      if (null == wrapperObj) {
        wrapperObj = xiaomiClz.newInstance();
      }
      registerState = (boolean) bindMethod.invoke(wrapperObj, vin);
    } catch (Exception e) {
      LogUtils.d(TAG, e.toString());
    }
    return Response.get(registerState ? 0 : 1, registerState ? "已注册" : "未注册");
  }
}
