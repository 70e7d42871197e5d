/*
 * Source-only annotation whose int constants number the park-out directions: 0 for no slot, then 1
 * to 6 for left cross, left parallel, front, right cross, right parallel and rear exits.
 */
package com.quariria.key.park.internal.rpa.config;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * SOURCE retention keeps this annotation from being visible at runtime through reflection.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface QuaririaParkOutDirection {
    /**
     * 无指定车位
     */
    int QUARIRIA_PARK_OUT_NO_PARK_SLOT = 0;
    /**
     * 左侧横向车位
     */
    int QUARIRIA_PARK_OUT_CROSS_LEFT_OUT = 1;

    /**
     * 左侧纵向车位
     */
    int QUARIRIA_PARK_OUT_PARALLEL_LEFT_OUT = 2;

    /**
     * 车头前方
     */
    int QUARIRIA_PARK_OUT_FRONT_OUT = 3;

    /**
     * 右侧横向车位
     */
    int QUARIRIA_PARK_OUT_CROSS_RIGHT_OUT = 4;

    /**
     * 右侧纵向车位
     */
    int QUARIRIA_PARK_OUT_PARALLEL_RIGHT_OUT = 5;

    /**
     * 车尾后侧
     */
    int QUARIRIA_PARK_OUT_REAR_OUT = 6;
}
