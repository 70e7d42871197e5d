/*
 * Int codes for the GATT version. SDKConfigManager documents 0 as 1.0 and 1 as 1.1.
 */
package com.quariria.key.config.vehicle;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

// Gatt版本定义
@Retention(RetentionPolicy.SOURCE)
public @interface QuaririaGattVersion {

    int V_0 = 0;
    // gatt 1.1 版本
    int V_1 = 1;
}
