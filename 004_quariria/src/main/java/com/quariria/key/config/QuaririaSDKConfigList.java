/*
 * A singleton, created eagerly, that holds the list of ConfigFeatureItem entries.
 * initConfigFeatureList can only be called from inside this package, and it stores the caller's
 * list by reference instead of copying it.
 */
package com.quariria.key.config;

import androidx.annotation.NonNull;

import com.quariria.key.config.bean.ConfigFeatureItem;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class QuaririaSDKConfigList {

    private static QuaririaSDKConfigList instance = new QuaririaSDKConfigList();

    private QuaririaSDKConfigList() {
    }

    public static QuaririaSDKConfigList getInstance() {
        return instance;
    }

    /**
     * Starts as an empty list, so anything read before initialisation finds no features rather
     * than null.
     */
    private ArrayList<ConfigFeatureItem> allConfigFeatureList = new ArrayList<>();

    void initConfigFeatureList(@NonNull ArrayList<ConfigFeatureItem> allConfigFeatureList) {
        this.allConfigFeatureList = allConfigFeatureList;
    }

    private ArrayList<ConfigFeatureItem> getAllConfigFeatureList() {
        return allConfigFeatureList;
    }

    void updateConfig() {
    }


}
