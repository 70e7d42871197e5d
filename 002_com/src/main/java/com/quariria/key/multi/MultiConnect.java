/*
 * Coordinates four slave-module businesses for one vehicle identifier. startConnect builds the
 * module names, registers each business in slaveBusinessMap and starts its connection.
 * verifyRandomData requests random values for the modules. When that request succeeds, after 150
 * ms on the main thread, it hands each returned pair to the business whose map key equals the
 * device name. disConnect disconnects every business, removes the four names from
 * SlaveBusinessManager and empties the map, so a later startConnect rebuilds it.
 */
package com.quariria.key.multi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.multi.business.getter.MultiConnectInfoGetter;
import com.quariria.key.multi.business.slave.SlaveBusinessManager;
import com.quariria.key.multi.business.slave.SlaveDeviceBusiness;
import com.quariria.key.multi.business.slave.model.SlaveDevice;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultiConnect {

    /* 从模块集合 */
    private Map<String, SlaveDeviceBusiness> slaveBusinessMap = new HashMap<>(4);
    /* 回调接口 */
    private GetRandomCallback randomCallbacks;
    /* 记录从模块名称 */
    private String ddName;
    /* 记录从模块名称 */
    private String pdName;
    /* 记录从模块名称 */
    private String bcName;
    /* 记录从模块名称 */
    private String tcName;
    /**
     * 初始化
     */
    private void init(Context context, String vin) {
        // The map is created at declaration and disConnect clears it rather than nulling it, so
        // repeated startConnect calls normally reuse the same map.
        if (slaveBusinessMap == null) {
            slaveBusinessMap = new HashMap<>(4);
        }
        /* 按名称创建各从模块业务 */
        ddName = "STB".concat(vin).concat("DD");
        crateSlaveBusiness(context, vin, ddName);
        pdName = "STB".concat(vin).concat("PD");
        crateSlaveBusiness(context, vin, pdName);
        bcName = "STB".concat(vin).concat("BC");
        crateSlaveBusiness(context, vin, bcName);
        tcName = "STB".concat(vin).concat("TC");
        crateSlaveBusiness(context, vin, tcName);
    }

    private void crateSlaveBusiness(Context context, String vin, String stbName) {
        // The map stores whatever get returns for this name, and init is then applied to the
        // result of a second get call with the same name.
        slaveBusinessMap.put(stbName, SlaveBusinessManager.getInstance().get(stbName));
        LogUtils.i(this, "添加从模块" + stbName);
        SlaveBusinessManager.getInstance().get(stbName).init(context, vin, stbName);
    }

    /**
     * 开始连接入口
     */
    public void startConnect(Context context, String vin) {
        LogUtils.i(this, "开始扫描从模块");
        /* 初始化 */
        init(context, vin);
        // HashMap iteration order is unspecified, so the four startConnect calls run in no
        // guaranteed order.
        for (Map.Entry<String, SlaveDeviceBusiness> entry : slaveBusinessMap.entrySet()) {
            SlaveDeviceBusiness business = entry.getValue();
            business.startConnect();
        }
    }

    /**
     * 逻辑验证随机数
     */
    public void verifyRandomData(String vin, GetRandomCallback getRandomCallback) {
        // Only one callback is held; a second call before the first result arrives replaces it.
        randomCallbacks = getRandomCallback;
        new MultiConnectInfoGetter(vin, assistDeviceCallBack).getMultiModuleRandom(vin);
    }

    /* 获取随机数回调 */
    private MultiConnectInfoGetter.CallBack assistDeviceCallBack = new MultiConnectInfoGetter.CallBack() {
        @Override
        public void onGetSlaveInfoReturn(boolean result, List<SlaveDevice> models) {
            if (result) {
                /* 延迟150ms后处理从模块随机数 */
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        processSlaveVerify(models);
                    }
                }, 150);
            } else {
                LogUtils.i(this, "获取从模块数据失败");
            }
            // This runs on both branches and right away, so the caller is notified before the
            // delayed processSlaveVerify has run.
            randomCallbacks.onGetRandomResult();
        }
    };

    private void processSlaveVerify(List<SlaveDevice> infos) {
        for (SlaveDevice info : infos) {
            verifyRandom(info);
        }
    }

    private void verifyRandom(SlaveDevice info) {
        for (Map.Entry<String, SlaveDeviceBusiness> entry : slaveBusinessMap.entrySet()) {
            // getDeviceName must be non-null, since equals is called on it; devices matching no
            // key are ignored.
            if (info.getDeviceName().equals(entry.getKey())) {
                SlaveDeviceBusiness business = entry.getValue();
                business.setRandom(info.getRandomA(),info.getRandomB());
            }
        }
    }

    public void disConnect() {
        // After a disconnect the map is empty, so a repeat call skips the loop but still removes
        // the names from the latest init.
        if (slaveBusinessMap == null) return;
        for (Map.Entry<String, SlaveDeviceBusiness> entry : slaveBusinessMap.entrySet()) {
            SlaveDeviceBusiness business = entry.getValue();
            business.disConnect();
        }
        SlaveBusinessManager.getInstance().remove(ddName);
        SlaveBusinessManager.getInstance().remove(pdName);
        SlaveBusinessManager.getInstance().remove(bcName);
        SlaveBusinessManager.getInstance().remove(tcName);
        slaveBusinessMap.clear();
    }


    /**
     * Signals only that the random request finished; it carries no success flag.
     */
    public interface GetRandomCallback {
        void onGetRandomResult();
    }
}
