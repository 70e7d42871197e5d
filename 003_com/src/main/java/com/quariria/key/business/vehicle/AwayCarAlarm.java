/*
 * Decides whether to raise leave-car warnings for one vehicle and reports them. checkWarnings
 * stops early unless the user's leave-alarm profile bit is set and Bluetooth is enabled. It then
 * reads the vin's last status bytes from ByteArrayCache and turns them into warning item numbers,
 * through the current VehicleInfoRegulation or, when none is valid, through parseWarnItems. A
 * non-empty list is packed into a bitmask for the analytics event and then passed to the global
 * listener.
 */
package com.quariria.key.business.vehicle;

import com.quariria.ares.AnalyticsValue;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.business.personalization.SettingBits;
import com.quariria.key.cache.UserProfileCache;
import com.quariria.key.components.dependence.reporting.analytics.AnalyticsReporter;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.vehicleinfo.VehicleInfoRegulation;
import com.quariria.key.config.vehicleinfo.convert.VehicleInfoConvertor;
import com.quariria.key.delegate.ConnectGlobalDelegate;
import com.quariria.key.tools.BitTools;
import com.quariria.key.tools.BleTool;
import com.quariria.key.tools.ByteTools;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * 离车后车辆告警类
 *
 */
public final class AwayCarAlarm {

    /**
     * 离车后告警
     *
     * @param vin 车架号
     */
    public final void checkWarnings(final String vin) {
        UserProfileCache userProfileCache = UserProfileCache.getInstance().refreshIfChanged(InitBusiness.getContext());

        // 先判断离车告警功能是否打开
        int leaveCarAlarmBit = SettingBits.getLeaveAlarmBit();
        boolean isLeaveCarAlarmOpen =
                BitTools.isTrue(userProfileCache.getProfile(), leaveCarAlarmBit);
        if (!isLeaveCarAlarmOpen) {
            LogUtils.i(VehicleConnectHelper.class, "离车告警功能未打开，就不告警");
            return;
        }

        // 再判断离车后蓝牙是否是被用户打开
        if (BleTool.isBleNotEnable(InitBusiness.getContext())) {
            LogUtils.i(VehicleConnectHelper.class, "蓝牙未打开，用户主动断开蓝牙，不告警");
            return;
        }

        ArrayList<Integer> warnResult = new ArrayList<>();

        // An unknown vin gives an empty array from the cache, which parseWarnItems turns into an
        // empty list, so no warning follows.
        if (null == VehicleInfoRegulation.get().getRegulation() || !VehicleInfoRegulation.get().getRegulation().isValid()) {
            LogUtils.i(this, "current cache vehicle status is " + ByteTools.hexBytes2String(ByteArrayCache.getInstance().get(vin)));
            warnResult = parseWarnItems(ByteArrayCache.getInstance().get(vin));
        } else {
            warnResult = VehicleInfoConvertor.getWarnResult(ByteArrayCache.getInstance().get(vin),
                    VehicleInfoRegulation.get().getRegulation());
        }

        // 若告警信息为空，则不告警
        if (warnResult.isEmpty()) {
            LogUtils.i(VehicleConnectHelper.class, "无告警信息，不告警");
            return;
        }
        // 上报车身状态数据
        int warnResultInt = 0;
        for (int i = 0; i < warnResult.size(); i++) {
            if (warnResult.get(i) > 0) {
                // Item n sets bit n-1, so items 1 and 3 give 5. Items of zero or below are
                // skipped, and Java masks an int shift to five bits, so item 33 sets the same bit
                // as item 1.
                warnResultInt = warnResultInt | (1 << (warnResult.get(i) - 1));
            }
        }
        AnalyticsReporter.getInstance()
                .report(
                        "001010001",
                        new AnalyticsValue()
                                .put("vehicle_id", vin)
                                .put("warning", warnResultInt));
        if (null != ConnectGlobalDelegate.getInstance().getStoneBusiness()) {

            ConnectGlobalDelegate.getInstance().getStoneBusiness();
        }
        // Both listener overloads fire, the first without the vin.
        ConnectGlobalDelegate.getInstance().getListener().onReceiveWarningsWhenLeaveCar(warnResult);
        ConnectGlobalDelegate.getInstance()
                .getListener()
                .onReceiveWarningsWhenLeaveCar(vin, warnResult);
    }

    /**
     * 反射获取车辆信息管理插件
     *
     * @param data data
     * @return List
     */
    private static ArrayList<Integer> parseWarnItems(byte[] data) {
        if (data == null || data.length == 0) {
            LogUtils.e("AwayCarAlarm", "进行车身信息解析时，参数不全!!!");
            return new ArrayList<>();
        }
        try {
            // 反射获取中间件插件类
            Class idLoaderClass = Class.forName("com.quariria.key.plugin.vehicle.VehicleManagerPlugin");
            // 反射获取对应方法
            Method method = idLoaderClass.getDeclaredMethod("getWarnItemList", byte[].class);
            // The method is called as a static method, so the Class passed as receiver is ignored;
            // a result that is not an ArrayList falls through to an empty list.
            Object invokeResult = method.invoke(idLoaderClass, data);
            if (invokeResult instanceof ArrayList) {
                // noinspection unchecked
                return (ArrayList<Integer>) invokeResult;
            }
        } catch (Exception e) {
            // A missing class or method or a failed call is logged and yields an empty list.
            LogUtils.e("AwayCarAlarm", "反射获取车辆信息管理插件出错!!!" + e.toString());
        }
        return new ArrayList<>();
    }

}
