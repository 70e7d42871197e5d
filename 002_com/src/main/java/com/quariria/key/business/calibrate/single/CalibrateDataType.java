/*
 * Int constants for calibration data types, each a distinct bit, annotation kept in source only.
 */
package com.quariria.key.business.calibrate.single;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface CalibrateDataType {
    /**
     * 标定数据类型
     */
    int NONE = 0;
    int CCD = 0x01;
    int DCD = 0x02;
    int LCD = 0x04;
}
