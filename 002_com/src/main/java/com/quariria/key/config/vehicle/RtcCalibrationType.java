package com.quariria.key.config.vehicle;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Description : RTC校准类型
 */
@Retention(RetentionPolicy.SOURCE)
public @interface RtcCalibrationType {

    // 无校准过程
    int NONE = 1;
    // 无随机数的校准模式
    int WITHOUT_RANDOM = 2;
    // 带随机数的校准模式
    int WITH_RANDOM = 3;
}
