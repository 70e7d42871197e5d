/*
 * Integer codes for Bluetooth calibration brands, plus a lookup from each code to its calibration
 * data length.
 */
package com.quariria.key.cache;

/**
 *
 * 蓝牙校准品牌
 *
 */
public class CalibrateBrand {
    /** 数据长度 10 */
    public static final int COMMON_10 = 0;
    /** 数据长度 15 */
    public static final int COMMON_15 = 1;
    /** 数据长度 31 **/
    public static final int COMMON_31 = 2;


    public static final int COMMON_KOSTAL = 3;

    /**
     * 数据长度 16
     */
    public static final int COMMON_16 = 4;

    public static int getDataSize(int brand){
        if(brand ==COMMON_10){
            return 10;
        }else if(brand ==COMMON_16){
            return 16;
        }
        else if(brand ==COMMON_31){
            return 31;
        }
        // COMMON_15, COMMON_KOSTAL and any code not listed all get 15.
        return 15;
    }

}
