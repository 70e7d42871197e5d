/*
 * Connects a vehicle's four slave modules and hands each its pair of random values. startConnect
 * builds four names from the vin ("STB" + vin + "DD", "PD", "BC" or "TC"), fetches a
 * SlaveDeviceBusiness for each from the SlaveBusinessManager singleton, initialises it and starts
 * its connection. verifyRandomData then asks a MultiConnectInfoGetter for the slave list; on
 * success, 150 ms later on the main thread, each returned SlaveDevice's random values go to the
 * business whose map key equals its device name. disConnect stops every business, removes the four
 * names from the manager and empties the map.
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

    /**
     * Keyed by slave name; for vin "ABC" the keys are "STBABCDD", "STBABCPD", "STBABCBC" and
     * "STBABCTC", which is why the capacity is 4.
     */
    private Map<String, SlaveDeviceBusiness> slaveBusinessMap = new HashMap<>(4);

    /**
     * Set by init and read by disConnect to remove the same four entries from
     * SlaveBusinessManager.
     */
    private String ddName;
    private String pdName;
    private String bcName;
    private String tcName;
    /**
     * Set by verifyRandomData and called from assistDeviceCallBack, so only the latest caller is
     * told.
     */
    private GetRandomCallback randomCallbacks;

    /**
     * Calling this again with the same vin puts the same four keys, replacing the earlier values
     * in the map.
     */
    private void init(Context context, String vin) {
        if (null == slaveBusinessMap) {
            slaveBusinessMap = new HashMap<>(4);
        }
        ddName = "STB".concat(vin).concat("DD");
        crateSlaveBusiness(context, vin, ddName);
        pdName = "STB".concat(vin).concat("PD");
        crateSlaveBusiness(context, vin, pdName);
        bcName = "STB".concat(vin).concat("BC");
        crateSlaveBusiness(context, vin, bcName);
        tcName = "STB".concat(vin).concat("TC");
        crateSlaveBusiness(context, vin, tcName);
    }

    /**
     * Both the map value and the init call come from get(name); the business is initialised with
     * the context, the vin and its own name.
     */
    private void crateSlaveBusiness(Context context, String vin, String ddName) {
        slaveBusinessMap.put(ddName, SlaveBusinessManager.getInstance().get(ddName));
        LogUtils.i(this, "添加从模块" + ddName);
        SlaveBusinessManager.getInstance().get(ddName).init(context, vin, ddName);
    }

    /**
     * 开始连接从模块
     */
    public void startConnect(Context context, String vin) {
        LogUtils.i(this, "开始扫描从模块");
        init(context, vin);
        // HashMap gives no fixed order, so the four startConnect calls run in an unspecified
        // order.
        for (Map.Entry<String, SlaveDeviceBusiness> entry : slaveBusinessMap.entrySet()) {
            entry.getValue().startConnect();
        }
    }

    public interface GetRandomCallback {
        void onGetRandomResult();
    }

    /**
     * 验证随机数
     */
    public void verifyRandomData(String vin, GetRandomCallback randomCallbacks) {
        this.randomCallbacks = randomCallbacks;
        // A new getter per call; its result arrives in assistDeviceCallBack.
        new MultiConnectInfoGetter(vin, assistDeviceCallBack).getMultiModuleRandom(vin);
    }

    private MultiConnectInfoGetter.CallBack assistDeviceCallBack = new MultiConnectInfoGetter.CallBack() {
        @Override
        public void onGetSlaveInfoReturn(boolean result, final List<SlaveDevice> models) {
            if (result) {
                // 获取从模块列表后延时150ms再进行随机数校验
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        processSlaveVerify(models);
                    }
                }, 150);
            } else {
                LogUtils.i(this,"获取从模块数据失败");
            }
            // Runs on both outcomes and right after the delay is posted, so onGetRandomResult is
            // called before processSlaveVerify has run.
            randomCallbacks.onGetRandomResult();
        }
    };

    /**
     * 处理从模块随机数
     */
    private void processSlaveVerify(List<SlaveDevice> slaveDevices) {
        for (SlaveDevice model : slaveDevices) {
            verifyRandom(model);
        }
    }

    // 将随机数设置给名称匹配的从模块
    private void verifyRandom(SlaveDevice slaveDevice) {
        for (Map.Entry<String, SlaveDeviceBusiness> entry : slaveBusinessMap.entrySet()) {
            // Exact name match only; a SlaveDevice whose name is not one of the keys sets nothing,
            // and since keys are unique at most one business gets the values.
            if (slaveDevice.getDeviceName().equals(entry.getKey())) {
                entry.getValue().setRandom(slaveDevice.getRandomA(), slaveDevice.getRandomB());
            }
        }
    }

    /**
     * 断开连接
     */
    public void disConnect() {
        if (null == slaveBusinessMap) {
            return;
        }
        for (Map.Entry<String, SlaveDeviceBusiness> entry : slaveBusinessMap.entrySet()) {
            entry.getValue().disConnect();
        }
        SlaveBusinessManager.getInstance().remove(ddName);
        SlaveBusinessManager.getInstance().remove(pdName);
        SlaveBusinessManager.getInstance().remove(bcName);
        SlaveBusinessManager.getInstance().remove(tcName);
        // After clearing, a later verifyRandom matches nothing until startConnect fills the map
        // again.
        slaveBusinessMap.clear();
    }


}
