/*
 * Eager process-wide singleton holding the list of SDK config feature items; code in the same
 * package can replace the whole list through initConfigFeatureList.
 */
package com.quariria.key.config;

import androidx.annotation.NonNull;

import com.quariria.key.config.bean.ConfigFeatureItem;

import java.util.ArrayList;

/**
 * Sdk支持的配置项列表.
 */

public class QuaririaSDKConfigList {
    private static QuaririaSDKConfigList instance = new QuaririaSDKConfigList();

    private QuaririaSDKConfigList() {
    }

    public static QuaririaSDKConfigList getInstance() {
        return instance;
    }

    private ArrayList<ConfigFeatureItem> allConfigFeatureList = new ArrayList<>();

    /**
     * 初始化配置项列表.
     *
     * @param allConfigFeatureList sdk Config项
     */
    void initConfigFeatureList(@NonNull ArrayList<ConfigFeatureItem> allConfigFeatureList) {
        // The caller's list is kept by reference with no copy made here, so later changes the
        // caller makes to it show through.
        this.allConfigFeatureList = allConfigFeatureList;
    }

    /**
     * 获取所有sdk的配置项.
     * Warning: 不能保证线程安全
     *
     * @return list
     */
    private ArrayList<ConfigFeatureItem> getAllConfigFeatureList() {
        return allConfigFeatureList;
    }

    void updateConfig() {
    }
}
