/*
 * Integer constants 0x01 to 0x06 naming calibration steps, held in an annotation type. SOURCE
 * retention means the annotation is not kept in class files, while the constants remain usable as
 * ints.
 */
package com.quariria.key.business.bean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface QuaririaCalibrateStep {

    //左前门5米校正
    int SET_CALIBRATION_LEFT_DOOR_5M = 0x01;
    //左前门10厘米校正
    int SET_CALIBRATION_LEFT_DOOR_OUT_10CM = 0x02;

    //左前门in_10厘米校正
    int SET_CALIBRATION_LEFT_DOOR_IN_10CM = 0x03;

    //左前门六阶段校正
    int SET_CALIBRATION_LEFT_DOOR_SIX_STEP = 0x04;

    //校正-正常解锁
    int SET_CALIBRATION_IN_NORMAL = 0x05;

    //校正-取消校正
    int SET_CALIBRATION_IN_CANCEL = 0x06;

}
