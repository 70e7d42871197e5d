/*
 * Turns a JSON configuration string into per-vehicle-model commands and vehicle-info regulation.
 * loadConfigJson parses the string into ConfigJsonCache. updateConfig then selects the
 * VehicleItemBean for a model, pushes its command list into QuaririaCommandPool and sets its
 * regulation on VehicleInfoRegulation. The lookups read the cache at call time, so updateConfig
 * only sees new data after loadConfigJson has stored it.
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

public class ConfigJsonManager {

    /**
     * A null parse result is stored as well, which replaces any earlier configuration with the
     * cache's empty fallback. The return value only reports whether parsing produced an object.
     */
    public static boolean loadConfigJson(String jsonString) {
        JsonConfigResponse jsonConfig = JsonTool.deserialize(jsonString, JsonConfigResponse.class);
        ConfigJsonCache.get().setJsonConfig(jsonConfig);
        return jsonConfig != null;
    }

    /**静态配置来初始化*/
    public static void updateConfig(String vehicleModel){
        initVehicleCommand(vehicleModel);
        initVehicleInfoRegulation(vehicleModel);
    }

    /**
     * Returns true when the configuration carries no app id, so any caller passes. Otherwise the
     * match is exact: an id of "A" accepts "A" and rejects "a".
     */
    public static boolean checkConfigAppId(String appId){
        if(TextUtils.isEmpty(getConfigId())){
            return true;
        }else{
            return appId.equals(getConfigId());
        }
    }

    /**
     * 根据车型载入命令
     * @param vehicleModel
     */
    private static void initVehicleCommand(String vehicleModel){
        ArrayList<CommandBean> tempList= getCommandList(vehicleModel);
        // The selected item's own command list may be null, so it is replaced by an empty list
        // before the pool is initialised.
        if(tempList==null){
            tempList=new ArrayList<>();
        }
        QuaririaCommandPool.getInstance().initCommand(tempList);
    }

    private static void initVehicleInfoRegulation(String vehicleModel){
        Regulation tempRegulation= getRegulation(vehicleModel);
        VehicleInfoRegulation.get().setRegulation(tempRegulation);
    }


    private static ArrayList<CommandBean> getCommandList(String vehicleModel){
        try{
            ArrayList<VehicleItemBean> data = ConfigJsonCache.get().getJsonConfig().getData();
            // An empty model selects the first item; otherwise the first item whose model equals
            // it wins. With models "A" and "B", "B" returns B's commands and "C" falls through to
            // an empty list. A null data list makes isEmpty throw, and the catch gives the same
            // empty result.
            if(data.isEmpty()){
                return new ArrayList<>();
            }
            if(TextUtils.isEmpty(vehicleModel)){
                return data.get(0).getCommandList();
            }
            for (VehicleItemBean vehicleItemBean : data) {
                String model=vehicleItemBean.getModel();
                if(vehicleModel.equals(model)){
                    return vehicleItemBean.getCommandList();
                }
            }
        }catch (Exception e){
            LogUtils.e(ConfigJsonManager.class,new Throwable("车控指令解析错误"));
        }
        return new ArrayList<>();
    }

    private static String getConfigId(){
        return ConfigJsonCache.get().getJsonConfig().getAppId();
    }

    private static Regulation getRegulation(String vehicleModel){
        try{
            ArrayList<VehicleItemBean> data = ConfigJsonCache.get().getJsonConfig().getData();
            // Uses the same selection as getCommandList, but empty data, no match and any
            // exception all yield null, which is passed on unchanged to VehicleInfoRegulation.
            if(data.isEmpty()){
                return null;
            }
            if(TextUtils.isEmpty(vehicleModel)){
                return data.get(0).getVehicleInfo();
            }
            for (VehicleItemBean vehicleItemBean : data) {
                String model=vehicleItemBean.getModel();
                if(vehicleModel.equals(model)){
                    return vehicleItemBean.getVehicleInfo();
                }
            }
        }catch (Exception e){
            LogUtils.e(ConfigJsonManager.class,new Throwable("config id读取错误"));
        }
        return null;
    }
}
