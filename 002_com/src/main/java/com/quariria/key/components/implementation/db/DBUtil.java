package com.quariria.key.components.implementation.db;

import com.quariria.key.tools.StringUtils;

public class DBUtil {
    /**
     * 创建ObjectId
     * @param userId userId
     * @param vin vin
     * @return objectId
     */
    public static String generatePrimaryKey(String userId, String vin){
        // Returns the MD5 of userId and VIN joined with no separator. A null userId is joined as
        // "null".
        return StringUtils.getMD5(userId + vin);
    }
}
