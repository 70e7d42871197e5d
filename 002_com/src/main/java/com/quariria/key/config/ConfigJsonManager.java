/*
 * Parses the vehicle config JSON into ConfigJsonCache. For a chosen model, it then pushes that
 * model's command list into QuaririaCommandPool and its vehicle-info regulation into
 * VehicleInfoRegulation. loadConfigJson must run before updateConfig, because the lookups read
 * only the cache, and before any load they see an empty response. Both lookups take the first
 * vehicle entry when the model is empty; otherwise they take the first entry whose model matches
 * exactly. checkConfigAppId compares against the app id held in the same cached config.
 */
package com.quariria.key.config;

import android.text.TextUtils;

import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.tool.JsonTool;
import com.quariria.key.config.vehiclecommand.QuaririaCommandPool;
import com.quariria.key.config.vehiclecommand.bean.CommandBean;
import com.quariria.key.config.vehiclecommand.bean.JsonConfigResponse;
import com.quariria.key.config.vehiclecommand.bean.VehicleItemBean;
import com.quariria.key.config.vehicleinfo.VehicleInfoRegulation;
import com.quariria.key.config.vehicleinfo.convert.Regulation;

import java.util.ArrayList;

/**
 * 配置文件管理类。
 */

public class ConfigJsonManager {

    /**
     * 车型配置文件JSON解析。
     *
     * @param content content
     * @return boolean
     */
    public static boolean loadConfigJson(String content) {
        JsonConfigResponse jsonConfig = JsonTool.deserialize(content, JsonConfigResponse.class);
        ConfigJsonCache.get().setJsonConfig(jsonConfig);

        // A null parse result is still stored, which drops any earlier config; the cache getter
        // then supplies an empty response and this method returns false.
        return null != jsonConfig;
    }

    /**
     * 根据车型更新配置相关信息。
     *
     * @param model model
     */
    public static void updateConfig(String model) {
        // Each step does its own lookup in the cache, so both use the same config only if no load
        // happens in between.
        initVehicleCommand(model);
        initVehicleInfoRegulation(model);
    }

    /**
     * configId校验。
     *
     * @param configId configId
     * @return boolean
     */
    public static boolean checkConfigAppId(String configId) {
        //配置文件无标识号时不做校验
        if (TextUtils.isEmpty(getConfigId())) {
            // An empty or null app id in the config accepts any configId, including null, because
            // this returns before configId is touched.
            return true;
        }
        return configId.equals(getConfigId());
    }

    /**
     * 初始化车控指令。
     *
     * @param model model
     */
    private static void initVehicleCommand(String model) {
        ArrayList<CommandBean> commandList = getCommandList(model);
        if (null == commandList) {
            // A matching vehicle with no command list still resets the pool, here to an empty
            // list.
            commandList = new ArrayList<>();
        }
        QuaririaCommandPool.getInstance().initCommand(commandList);
    }

    /**
     * 初始化车辆状态字节。
     * @param model model
     */
    private static void initVehicleInfoRegulation(String model) {
        VehicleInfoRegulation.get().setRegulation(getRegulation(model));
    }

    /**
     * 获取车控指令的集合。
     * @param model model
     * @return return
     */
    private static ArrayList<CommandBean> getCommandList(String model) {
        try {
            // cache JsonConfig
            JsonConfigResponse jsonConfig = ConfigJsonCache.get().getJsonConfig();
            ArrayList<VehicleItemBean> allVehicleItem = jsonConfig.getData();
            if (allVehicleItem.isEmpty()) {
                // No vehicles, no matching model, or any exception below all end in a fresh empty
                // list.
                return new ArrayList<>();
            }
            if (TextUtils.isEmpty(model)) {
                // 首个车型作为默认车型
                VehicleItemBean vehicleBean = allVehicleItem.get(0);
                return vehicleBean.getCommandList();
            }
            for (VehicleItemBean vitem : allVehicleItem) {
                if (model.equals(vitem.getModel())) {
                    return vitem.getCommandList();
                }
            }
        } catch (Exception e) {
            LogUtils.e(ConfigJsonManager.class, new Throwable("车控指令解析错误"));
        }
        return new ArrayList<>();
    }

    /**
     * 获取配置文件的标识号。
     *
     * @return return
     */
    private static String getConfigId() {
        // cache JsonConfig
        JsonConfigResponse jsonConfig = ConfigJsonCache.get().getJsonConfig();
        // 获取配置文件的标识号
        return jsonConfig.getAppId();
    }

    /**
     * 解析车辆状态。
     *
     * @param model model
     * @return regulation
     */
    private static Regulation getRegulation(String model) {
        try {
            // cache JsonConfig
            JsonConfigResponse jsonConfig = ConfigJsonCache.get().getJsonConfig();
            ArrayList<VehicleItemBean> allVehicleItem = jsonConfig.getData();
            if (allVehicleItem.isEmpty()) {
                // Unlike getCommandList, the failure paths here give null, which
                // initVehicleInfoRegulation passes on as the regulation.
                return null;
            }
            if (TextUtils.isEmpty(model)) {
                // 首个车型作为默认车型
                VehicleItemBean vehicleBean = allVehicleItem.get(0);
                return vehicleBean.getVehicleInfo();
            }
            for (VehicleItemBean vitem : allVehicleItem) {
                if (model.equals(vitem.getModel())) {
                    return vitem.getVehicleInfo();
                }
            }
        } catch (Exception e) {
            LogUtils.e(ConfigJsonManager.class, new Throwable("config id读取错误"));
        }
        return null;
    }

}
