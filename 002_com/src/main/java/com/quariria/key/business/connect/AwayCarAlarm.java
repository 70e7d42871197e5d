/*
 * Decides, after a vehicle disconnects, whether to raise a leave-car warning, and reports it. It
 * reads the vehicle's cached status bytes from VehicleCache and turns them into warning item
 * numbers, either through a configured regulation that reports itself valid or through a plugin
 * method found by reflection. It folds those numbers into a bitmask for an analytics event. It
 * then hands the item list to the optional external warn listener and to the connection listener.
 */
package com.quariria.key.business.connect;

import com.quariria.ares.AnalyticsValue;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.cache.PersonalProfileCache;
import com.quariria.key.components.dependence.analytics.helper.AnalyticsHelper;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.vehicleinfo.VehicleInfoRegulation;
import com.quariria.key.config.vehicleinfo.convert.VehicleInfoConvertor;
import com.quariria.key.global.ConnectGlobalDelegate;
import com.quariria.key.tools.BleTool;
import com.quariria.key.tools.ByteTools;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * 离车告警业务类
 */
public class AwayCarAlarm {
    private static final String TAG = "AwayCarAlarm";


    /**
     * 断连后检查告警信息，然后告警
     *
     * @param vin vin
     */
    public void checkVehicleStateWhenDisconnect(final String vin) {
        // 离车告警功能未打开，不告警
        if (!PersonalProfileCache.getIns().init(InitBusiness.getAppContext()).isWarnRemind()) {
            LogUtils.i(VehicleConnectHelper.class, "离车告警功能未打开，就不告警");
            return;
        }
        // 蓝牙未打开，用户主动断开蓝牙，不告警
        if (BleTool.isBleNotEnable(InitBusiness.getAppContext())) {
            LogUtils.i(VehicleConnectHelper.class, "蓝牙未打开，用户主动断开蓝牙，不告警");
            return;
        }

        ArrayList<Integer> warnItemList;
        // The regulation path is used only when a regulation exists and is valid; otherwise the
        // plugin fallback parses the same cached bytes.
        if (null != VehicleInfoRegulation.get().getRegulation()
                && VehicleInfoRegulation.get().getRegulation().isValid()) {
            warnItemList = VehicleInfoConvertor.getWarnResult(VehicleCache.get().readVehicleStatus(vin), VehicleInfoRegulation.get().getRegulation());
        } else {
            LogUtils.i(this, "current cache vehicle status is " +
                    ByteTools.hexBytes2String(VehicleCache.get().readVehicleStatus(vin)));
            warnItemList = getVehicleWarnItemList(VehicleCache.get().readVehicleStatus(vin));
        }
        // An empty list, including the one returned for missing status bytes or a failed plugin
        // call, ends here without analytics or callbacks.
        if (warnItemList.isEmpty()) {
            LogUtils.i(VehicleConnectHelper.class, "无告警信息，不告警");
            return;
        }

        // 公式 warnRes = b(warnItemList[0]) | b(warnItemList[1])...
        int warnRes = 0;
        // Each positive item n sets bit n-1, so items 1 and 3 give binary 101, which is 5; items
        // of zero or below add no bit.
        for (int i = 0; i < warnItemList.size(); i++) {
            if (warnItemList.get(i) > 0) {
                warnRes |= (1 << (warnItemList.get(i) - 1));
            }
        }

        AnalyticsHelper.getInstance().addExecuteEvent("001010001",
                new AnalyticsValue()
                        .put("vehicle_id", vin)
                        .put("warning", warnRes));

        // 通知SDK外部
        if (null != ConnectGlobalDelegate.getIns().getVehicleWarnListener()) {
            ConnectGlobalDelegate.getIns().getVehicleWarnListener().onLeaveCarWarn(warnItemList);
        }
        // 通知连接监听
        ConnectGlobalDelegate.getIns().getVehicleConnectListener().onReceiveWarningsWhenLeaveCar(warnItemList);
        ConnectGlobalDelegate.getIns().getVehicleConnectListener().onReceiveWarningsWhenLeaveCar(vin, warnItemList);
    }

    /**
     * Loads the vehicle plugin class by name and invokes its getWarnItemList(byte[]) method,
     * passing the class object as the receiver; a missing class or method, an invocation error, or
     * a result that is not an ArrayList all yield an empty list.
     */
    private static ArrayList<Integer> getVehicleWarnItemList(byte[] statusInfoBytes) {
        // Null or empty status bytes give an empty list, which the caller treats as having no
        // warning.
        if (null == statusInfoBytes || statusInfoBytes.length == 0) {
            LogUtils.e(TAG, "进行车身信息解析时，参数不全!!!");
            return new ArrayList<>();
        }

        try {
            Class<?> tempClass = Class.forName("com.quariria.key.plugin.vehicle.VehicleManagerPlugin");
            Method tempMethod = tempClass.getDeclaredMethod("getWarnItemList", byte[].class);
            Object resObject = tempMethod.invoke(tempClass, statusInfoBytes);

            if (resObject instanceof ArrayList<?>) {
                return (ArrayList<Integer>) resObject;
            }
        } catch (Exception tempExp) {
            LogUtils.e(TAG, "反射获取车辆信息管理插件出错!!!" + tempExp.toString());
        }
        return new ArrayList<>();
    }

}
