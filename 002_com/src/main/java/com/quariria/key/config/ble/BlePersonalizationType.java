/*
 * Int codes for the personalization setting type. Source retention keeps the annotation out of
 * compiled classes.
 */
package com.quariria.key.config.ble;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Description : 个性化设置
 */
@Retention(RetentionPolicy.SOURCE)
public @interface BlePersonalizationType {

    int NOT_SYNC = 1;
    int SYNC = 2;

}
