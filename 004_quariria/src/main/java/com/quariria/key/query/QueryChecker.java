/*
 * Answers whether KeyManager holds usable key data of given types for a vehicle. A type counts as
 * present only when its query code is not -3, it reports success and its data is non-null.
 */
package com.quariria.key.query;

import com.quariria.key.keystore.KeyManager;
import com.quariria.key.keystore.result.KeyResult;

public final class QueryChecker {
    /**
     * 检查是否有type5的数据
     *
     * @param vehicleId 车辆标识
     * @return true存在 false不存在
     */
    public static boolean hasType5(String vehicleId) {
        KeyResult type5Result = KeyManager.getInstance()
                .queryKey(vehicleId, 5);
        return type5Result.getCode() != -3 && type5Result.isSuccess()
                && null != type5Result.getData();
    }

    /**
     * 检查是否有type1 + type2 or type3的数据
     *
     * @param vehicleId 车辆标识
     * @return true存在 false不存在
     */
    public static boolean hasType1AndType2OrType3(String vehicleId) {
        KeyResult type1Result = KeyManager.getInstance()
                .queryKey(vehicleId, 1);
        boolean halfPointType1 = type1Result.getCode() != -3 && type1Result.isSuccess()
                && null != type1Result.getData();
        // Without type1 the method returns false after one query, without querying type2 or type3.
        if (halfPointType1) {
            boolean halfFullPointType2;
            KeyResult type2Result = KeyManager.getInstance()
                    .queryKey(vehicleId, 2);
            halfFullPointType2 = type2Result.getCode() != -3 && type2Result.isSuccess()
                    && null != type2Result.getData();

            // type2不存在时才查询type3
            if (!halfFullPointType2) {
                KeyResult type3Result = KeyManager.getInstance()
                        .queryKey(vehicleId, 3);
                halfFullPointType2 = type3Result.getCode() != -3 && type3Result.isSuccess()
                        && null != type3Result.getData();
            }

            // True for type1 plus type2, or type1 plus type3 when type2 is missing; for example
            // type1 present, type2 absent and type3 present gives true after three queries.
            return halfFullPointType2;
        } else {
            return false;
        }
    }
}
